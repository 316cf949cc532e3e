/*
 * Builds, parses, copies and serializes process environments held as Properties. Environments come
 * in from envp arrays, string maps or shell dump text, and go out as NAME=value lists or arrays,
 * optionally sorted by name. Null input gives an empty result on the envp and dump paths, and null
 * from copyProperties and createFromMap.
 */
package com.pelnelio.ide.internal.api.process.core.env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EnvironmentProperties {
	public static Properties createFromEnvp(String[] envp) {
		Properties env = new Properties();
		if (envp == null)
			return env;
		for (String entry : envp) {
			int idx = entry.indexOf('=');
			if (idx < 0)
				env.put(entry, "");
			else
				env.put(entry.substring(0, idx), entry.substring(idx + 1));
		}
		return env;
	}

	@SuppressWarnings("boxing")
	public static Properties createFromShellEnvDump(String dump) {
		Properties env = new Properties();
		if (dump == null)
			return env;
		int idx = 0;
		while (idx < dump.length()) {
			StringBuilder nameBuilder = new StringBuilder();
			while (idx < dump.length()) {
				char ch = dump.charAt(idx++);
				if (ch == '=') {
					break;
				} else if (ch == '\r' || ch == '\n' || ch == ' ') {
					nameBuilder.setLength(0);
					break;						
				} else {
					nameBuilder.append(ch);
				}
			}
			if (nameBuilder.length() == 0)
				continue;
			String name = nameBuilder.toString();
			StringBuilder rawValue = new StringBuilder();
			char inString = 0;
			while (idx < dump.length()) {
				char ich = dump.charAt(idx++);
				// Tested first so the matching quote closes the string; the other quote character
				// inside a string is kept as a literal.
				if (ich == inString) {
					inString = 0;
				} else if (inString == 0 && ich == '\'') {
					inString = ich;
				} else if (inString == 0 && ich == '"') {
					inString = ich;
				} else if (inString == 0 && (ich == '\r' || ich == '\n'))
					break;
				else {
					rawValue.append(ich);
				}
			}
			// A later line with the same name overwrites the earlier value.
			env.setProperty(name, rawValue.toString());
		}
		return env;
	}
	
	public static List<String> createEnvpList(Properties env, boolean sort) {
		List<String> envp = new ArrayList<String>(env != null ? env.size() : 0);
		if (env == null)
			return envp;
		List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object,Object>>(env.entrySet());
		if (sort)
			Collections.sort(entries, new Comparator<Map.Entry<Object, Object>>() {
				@SuppressWarnings("boxing")
				@Override
				public int compare(Map.Entry<Object, Object> first, Map.Entry<Object, Object> second) {
					// Compares key strings with String.compareTo, so the order is case-sensitive:
					// 'Path' sorts before 'path'.
					return first.getKey().toString().compareTo(second.getKey().toString());
				}
			});
		for (Map.Entry<Object, Object> entry : entries) {
			Object value = entry.getValue();
			String mapping;
			// An empty value is written as the bare name with no '=', which createFromEnvp reads
			// back as that name with an empty value.
			if (value == null || value.toString().length() == 0)
			mapping = entry.getKey().toString();
			else 
				mapping = entry.getKey() + "=" + value;
			envp.add(mapping);
		}
		return envp;
	}

	public static String[] createEnvp(Properties env, boolean sort) {
		List<String> envList = createEnvpList(env, sort);
		return envList.toArray(new String[envList.size()]);
	}


	public static Properties copyProperties(Properties environment) {
		if (environment == null)
			return null;
		Properties env = new Properties();
		// Shallow copy: adding or removing entries on the result leaves the source unchanged.
		env.putAll(environment);
		return env;
	}


	public static Properties createFromMap(Map<String, String> env) {
		if (env == null)
			return null;
		Properties properties = new Properties();
		for (Map.Entry<String, String> entry : env.entrySet())
			properties.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
		return properties;
	}

}
