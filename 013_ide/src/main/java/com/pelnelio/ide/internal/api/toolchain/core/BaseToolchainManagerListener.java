/*
 * Provides empty handlers for both toolchain listener callbacks, so subclasses override only the
 * registry or manager event they need.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.IEvent;

public class BaseToolchainManagerListener implements IToolchainManagerListener {

	@Override
	public void registryEventFired(IEvent<IToolchainDescriptor> event) {
	}

	@Override
	public void managerEventFired(IEvent<IToolchain> event) {
	}

}
