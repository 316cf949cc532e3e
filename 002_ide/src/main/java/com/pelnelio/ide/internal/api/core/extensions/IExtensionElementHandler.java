/*
 * Callback that receives one configuration element and whether it was added or removed.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IExtensionElementHandler {
    public void handle(IConfigurationElement el, boolean added, Object context) throws Exception;
}
