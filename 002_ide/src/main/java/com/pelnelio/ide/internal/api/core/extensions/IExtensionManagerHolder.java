/*
 * Supplies an extension manager, which the registry fetches on each call.
 */
package com.pelnelio.ide.internal.api.core.extensions;

public interface IExtensionManagerHolder {
    public IExtensionManager getExtensionManager();
}
