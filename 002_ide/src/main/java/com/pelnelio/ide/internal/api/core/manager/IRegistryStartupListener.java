/*
 * A single no-argument callback, named for use after registry startup.
 */
package com.pelnelio.ide.internal.api.core.manager;

public interface IRegistryStartupListener {

	void postRegistryStartup();
}
