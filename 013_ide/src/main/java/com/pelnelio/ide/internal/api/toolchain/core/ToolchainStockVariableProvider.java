/*
 * Singleton that fills a variables map from a toolchain: its installation directory as a file URI,
 * plus whatever entries its stock variable adapter adds.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.variables.core.IStockVariableAdapter;
import com.pelnelio.ide.internal.toolchain.core.Activator;

import java.util.Map;

public class ToolchainStockVariableProvider {
	private ToolchainStockVariableProvider() {
	} // no other instances please

	public static ToolchainStockVariableProvider INSTANCE = new ToolchainStockVariableProvider();

	public static final String TOOLCHAIN_INSTALLATION_PATH = "toolchainInstallationPath";

	public void setToolchainVariables(IToolchain toolchain, Map<String, ?> variables) {
		// The map is cast so Object values can be written into it, which means the caller must
		// pass a mutable map.
		@SuppressWarnings("unchecked")
		Map<String, Object> data = ((Map<String, Object>)variables);

		try {
			data.put(TOOLCHAIN_INSTALLATION_PATH, toolchain.getInstallationPath().toFile().toURI().toString());
			// offer up other variables that this toolchain has
			IStockVariableAdapter variableAdapter = toolchain.getTypedAdapter(IStockVariableAdapter.class);
			if (variableAdapter != null) {
				variableAdapter.setVariables(data);
			}
		} catch (Exception e) {
			Activator.reporter.logError("could not resolve toolchainInstallationPath", e);
		}
	}

}
