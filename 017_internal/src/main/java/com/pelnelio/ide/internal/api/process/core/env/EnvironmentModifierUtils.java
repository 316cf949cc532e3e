/*
 * Converts envp arrays, string maps and Properties into environment modifier blocks made only of
 * define operations, and turns a block back into an insertion-ordered name-to-value map. A null
 * envp yields an empty block, while the other null inputs yield null.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class EnvironmentModifierUtils {
	public static IEnvironmentModifierBlock createFromEnvp(String[] envp) {
		IEnvironmentModifierBlock block = new EnvironmentModifierBlock();
		if (envp == null)
			return block;
		for (String entry : envp) {
			// Splits at the first '=', so 'A=b=c' defines A as 'b=c'; an entry with no '=' defines
			// the whole entry with an empty value.
			int idx = entry.indexOf('=');
			if (idx < 0)
				block.define(entry, "");
			else
				block.define(entry.substring(0, idx), entry.substring(idx + 1));
		}		
		return block;
	}

	public static IEnvironmentModifierBlock createFromMap(Map<String, String> env) {
		if (env == null)
			return null;
		IEnvironmentModifierBlock block = new EnvironmentModifierBlock();
		for (Map.Entry<String, String> entry : env.entrySet()) {
			block.define(entry.getKey(), entry.getValue());
		}
		return block;
	}

	public static IEnvironmentModifierBlock createFromProperties(Properties env) {
		if (env == null)
			return null;
		IEnvironmentModifierBlock block = new EnvironmentModifierBlock();
		for (Map.Entry<Object, Object> entry : env.entrySet()) {
			block.define(entry.getKey().toString(), entry.getValue() != null ? entry.getValue().toString() : "");
		}
		return block;
	}

	public static Map<String, String> createMap(IEnvironmentModifierBlock envBlock) {
		if (envBlock == null)
			return null;
		Map<String, String> envMap = new LinkedHashMap<String, String>();	
		for (IEnvironmentOperation operation : envBlock.getOperations()) {
			// Undefine operations come out as entries with a null value.
			envMap.put(operation.getName(), operation.getValue());
		}
		return envMap;
	}
}
