/*
 * Fills a caller's variable map with the SDK installation location, then lets an optional
 * stock-variable adapter add entries, working from either a realized SDK or only its descriptor.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.variables.core.IStockVariableAdapter;
import com.pelnelio.ide.internal.sdk.core.Activator;

import java.util.Map;

/**
 * Provides sdkInstallationPath.
 */

public class SDKStockVariableProvider {
	private SDKStockVariableProvider() {
	}

	public static SDKStockVariableProvider INSTANCE = new SDKStockVariableProvider();

	// project variable names
	public static final String SDK_INSTALLATION_PATH = "sdkInstallationPath";

	public void setSDKVariables(ISDK sdk, Map<String, ?> variables) {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) variables;

		try {
			// Stores the installation path as a file URI string, whereas the descriptor overload
			// stores the raw installationPath property.
			data.put(SDK_INSTALLATION_PATH, sdk.getInstallationPath().toFile().toURI().toString());
			IStockVariableAdapter variableAdapter = sdk.getTypedAdapter(IStockVariableAdapter.class);
			if (variableAdapter != null) {
				variableAdapter.setVariables(data);
			}
		} catch (Exception e) {
			// Any failure, including one from the adapter, is logged and swallowed, so the map
			// keeps whatever entries were added before it.
			Activator.reporter.logError("could not resolve sdkInstallationPath", e);
		}
	}

	public void setSDKVariables(ISDKDescriptor sdk, Map<String, ?> variables) {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) variables;

		try {
			data.put(SDK_INSTALLATION_PATH, sdk.getProperty("installationPath"));
			IStockVariableAdapter variableAdapter = sdk.getTypedAdapter(IStockVariableAdapter.class);
			if (variableAdapter != null) {
				variableAdapter.setVariables(data);
			}
		} catch (Exception e) {
			Activator.reporter.logError("could not resolve sdkInstallationPath", e);
		}
	}
}
