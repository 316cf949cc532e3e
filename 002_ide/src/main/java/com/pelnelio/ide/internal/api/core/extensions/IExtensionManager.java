/*
 * Contract for dispatching extension elements: register handlers and hooks, start, dispose, or
 * handle an element directly.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IExtensionManager {

    public void addHandler(String elementName, IExtensionElementHandler handler);
    public void addPostStartupHook(Runnable runnable);
    public void startup();
    public void dispose();
    public void handle(IConfigurationElement el, boolean added, Object context);
}
