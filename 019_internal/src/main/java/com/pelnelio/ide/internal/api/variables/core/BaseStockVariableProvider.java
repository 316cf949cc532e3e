/*
 * Fills a caller's variable map with stock entries: file URIs for the install directory and its
 * "installers" and "doc" subdirectories, plus the current year. The constructor is private, so
 * INSTANCE is the only instance.
 */
package com.pelnelio.ide.internal.api.variables.core;

import com.pelnelio.ide.internal.api.core.DevUtils;

import java.util.Calendar;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class BaseStockVariableProvider {
	
	private BaseStockVariableProvider() {};
	public static BaseStockVariableProvider INSTANCE = new BaseStockVariableProvider();

	public static final String INSTALL_LOCATION = "installLocation";
	public static final String INSTALLERS_LOCATION = "installersLocation";
	public static final String DOCS_LOCATION = "docsLocation";
	public static final String YEAR = "year";

	
	/**
	 * The map is cast so that values can be put into it, so the caller must pass a map that
	 * accepts writes.
	 */
	public void setCommonVariables(Map<String, ?> variables) {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) variables;

		IPath installPath = DevUtils.getInstallPath();
		data.put(INSTALL_LOCATION, installPath.toFile().toURI());
		data.put(INSTALLERS_LOCATION, installPath.append("installers").toFile().toURI());
		data.put(DOCS_LOCATION, installPath.append("doc").toFile().toURI());

		Calendar now = Calendar.getInstance(); 
		// The year is stored as a decimal string built by concatenation, not as an Integer.
		data.put(YEAR, ""+now.get(Calendar.YEAR));
	}	
}
