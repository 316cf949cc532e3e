/*
 * Returns the stored user accounts as a list of credential objects.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import java.util.List;

public interface IUserAccountRetriever {

	public List<IUserCredentials> getUserAccounts();

}
