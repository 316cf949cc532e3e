// Stand-in for the user accounts bundle's Activator (com.pelnelio.studio.internal.useraccounts): holds the
// user account registry.
package com.pelnelio.studio.internal.useraccounts.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry;
import com.pelnelio.studio.internal.useraccounts.core.registry.UserAccountRegistry;

public class Activator implements BundleActivator {

	public static final String ID = "com.pelnelio.studio.internal.useraccounts"; //$NON-NLS-1$

	public static final IUserAccountRegistry USER_ACCOUNT_REGISTRY = new UserAccountRegistry();

	@Override
	public void start(BundleContext context) {
	}

	@Override
	public void stop(BundleContext context) {
	}
}
