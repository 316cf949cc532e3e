/*
 * Plain holder for IUserCredentials with one field per property. Each setter stores its argument
 * as given, null included, and each getter returns it unchanged.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

public class UserCredentials implements IUserCredentials {

	private String username;
	private String password;
	private String accountId;
	/**
	 * Backs getAccountLabel and setAccountLabel.
	 */
	private String label;
	private String iconUrl;
	private String iconKey;
	
	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public String getAccountLabel() {
		return label;
	}
	
	public String getIconKey() {
		return iconKey;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public void setUsername(String u) {
		this.username = u;
	}

	@Override
	public void setPassword(String p) {
		this.password = p;
	}

	@Override
	public void setAccountId(String aId) {
		this.accountId = aId;
	}

	@Override
	public void setAccountLabel(String aLabel) {
		this.label = aLabel;
	}

	@Override
	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
