// Stand-in for the user account descriptor interface (com.pelnelio.studio.internal.useraccounts).
package com.pelnelio.studio.internal.useraccounts.core.registry;

public interface IUserAccountDescriptor {

	String getLabel();

	String getUsername();

	String getPassword();

	/** A further property of the account, e.g. "accountId"; null when it has none. */
	Object getProperty(String name);
}
