/*
 * Mutable record of one user account, holding the login name, password, account id, account label,
 * icon key and icon URL, each with its own getter and setter.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public interface IUserCredentials {

	public String getUsername();
	public String getPassword();
	public String getAccountId();
	public String getAccountLabel();
	public String getIconKey();
	public String getIconUrl();
	
	public void setUsername(String u);
	public void setPassword(String p);
	public void setAccountId(String accountId);
	public void setAccountLabel(String label);
	public void setIconKey(String iconKey);
	public void setIconUrl(String iconUrl);

}
