/*
 * Converts the user account registry's descriptors into UserCredentials objects. It copies the
 * username, the password, the accountId property and the label, and leaves both icon fields unset.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import com.pelnelio.studio.internal.useraccounts.core.Activator;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;
import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountRegistry;

import java.util.ArrayList;
import java.util.List;

public class UserAccountRetriever implements IUserAccountRetriever {

	@Override
	public List<IUserCredentials> getUserAccounts() {
		IUserAccountRegistry registry = getUserAccountRegistry();
		registry.resetRegistry();
		List<IUserCredentials> userAccounts = new ArrayList<IUserCredentials>();
		for (IUserAccountDescriptor descriptor : registry.getUserAccounts()) {
			IUserCredentials creds = new UserCredentials();
			creds.setUsername(descriptor.getUsername());
			creds.setPassword(descriptor.getPassword());
			// The property value is cast to String, so a non-String value throws
			// ClassCastException and the whole call fails.
			creds.setAccountId((String) descriptor.getProperty("accountId"));
			creds.setAccountLabel(descriptor.getLabel());
			userAccounts.add(creds);
		}
		return userAccounts;
	}
	
	public IUserAccountRegistry getUserAccountRegistry() {
		// The registry comes from a static field of the user accounts bundle's activator, not from
		// this bundle's Activator.
		return Activator.USER_ACCOUNT_REGISTRY;
	}

}
