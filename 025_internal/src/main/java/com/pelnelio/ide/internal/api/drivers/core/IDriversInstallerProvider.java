/*
 * Factory that supplies a driver installer handler to callers.
 */
package com.pelnelio.ide.internal.api.drivers.core;

public interface IDriversInstallerProvider {

	public IDriversInstallerHandlerAdapter createDriverInstaller();

}
