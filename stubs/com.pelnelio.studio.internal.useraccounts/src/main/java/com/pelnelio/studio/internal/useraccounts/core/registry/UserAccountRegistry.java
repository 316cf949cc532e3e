// Stand-in for the user account registry (com.pelnelio.studio.internal.useraccounts): the accounts kept in
// Eclipse secure storage under /com.pelnelio.studio.internal.useraccounts/accounts/<account id>, each with
// the keys username, password (encrypted), label and any further properties; "accountId" is the node name.
package com.pelnelio.studio.internal.useraccounts.core.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class UserAccountRegistry implements IUserAccountRegistry {

	private static final String NODE = "/com.pelnelio.studio.internal.useraccounts/accounts"; //$NON-NLS-1$

	private static final class Descriptor implements IUserAccountDescriptor {
		private final Map<String, String> properties;

		Descriptor(Map<String, String> properties) {
			this.properties = properties;
		}

		@Override
		public String getLabel() {
			String label = properties.get("label"); //$NON-NLS-1$
			return label != null ? label : properties.get("username"); //$NON-NLS-1$
		}

		@Override
		public String getUsername() {
			return properties.get("username"); //$NON-NLS-1$
		}

		@Override
		public String getPassword() {
			return properties.get("password"); //$NON-NLS-1$
		}

		@Override
		public Object getProperty(String name) {
			return properties.get(name);
		}
	}

	private IUserAccountDescriptor[] accounts;

	@Override
	public synchronized void resetRegistry() {
		accounts = null;
	}

	@Override
	public synchronized IUserAccountDescriptor[] getUserAccounts() {
		if (accounts == null) {
			List<IUserAccountDescriptor> list = new ArrayList<IUserAccountDescriptor>();
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			if (root != null && root.nodeExists(NODE)) {
				ISecurePreferences node = root.node(NODE);
				for (String accountId : node.childrenNames()) {
					ISecurePreferences account = node.node(accountId);
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("accountId", accountId); //$NON-NLS-1$
					try {
						for (String key : account.keys()) {
							properties.put(key, account.get(key, null));
						}
						list.add(new Descriptor(properties));
					} catch (StorageException e) {
						// an account that cannot be read is left out
					}
				}
			}
			accounts = list.toArray(new IUserAccountDescriptor[list.size()]);
		}
		return accounts;
	}
}
