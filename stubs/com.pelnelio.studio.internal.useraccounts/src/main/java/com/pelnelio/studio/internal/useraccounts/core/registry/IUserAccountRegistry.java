// Stand-in for the user account registry interface (com.pelnelio.studio.internal.useraccounts).
package com.pelnelio.studio.internal.useraccounts.core.registry;

public interface IUserAccountRegistry {

	/** Drops what was read, so the next getUserAccounts() reads the stored accounts again. */
	void resetRegistry();

	IUserAccountDescriptor[] getUserAccounts();
}
