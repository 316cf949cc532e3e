package com.pelnelio.ide.internal.api.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Windows registry through the system's reg.exe. Hives are given by their
 * predefined handle values (HKEY_CLASSES_ROOT 0x80000000 ... HKEY_USERS 0x80000003).
 */
public class WinRegistry {

	public static final int HKEY_CLASSES_ROOT = 0x80000000;
	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int HKEY_USERS = 0x80000003;

	private WinRegistry() {
	}

	/**
	 * The string data of the named value under the key, or null if key or value is missing.
	 */
	public static String readString(int hkey, String key, String valueName) throws IOException, InterruptedException {
		String fullKey = hiveName(hkey) + "\\" + key;
		List<String> lines = runReg("query", fullKey, "/v", valueName);
		if (lines == null) {
			return null;
		}
		for (String line : lines) {
			// "    <name>    REG_SZ    <data>"
			String trimmed = line.trim();
			if (!trimmed.regionMatches(true, 0, valueName, 0, valueName.length())) {
				continue;
			}
			String rest = trimmed.substring(valueName.length());
			int typeIdx = rest.indexOf("REG_");
			if (typeIdx < 0 || !rest.substring(0, typeIdx).trim().isEmpty()) {
				continue;
			}
			rest = rest.substring(typeIdx);
			int sep = rest.indexOf("    ");
			return sep < 0 ? "" : rest.substring(sep).trim();
		}
		return null;
	}

	/**
	 * The names of the direct sub keys of the key, or null if the key is missing.
	 */
	public static List<String> readStringSubKeys(int hkey, String key) throws IOException, InterruptedException {
		String fullKey = hiveName(hkey) + "\\" + key;
		List<String> lines = runReg("query", fullKey);
		if (lines == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		String prefix = fullKey + "\\";
		for (String line : lines) {
			String trimmed = line.trim();
			if (trimmed.regionMatches(true, 0, prefix, 0, prefix.length())) {
				result.add(trimmed.substring(prefix.length()));
			}
		}
		return result;
	}

	private static String hiveName(int hkey) {
		switch (hkey) {
		case HKEY_CLASSES_ROOT:
			return "HKEY_CLASSES_ROOT";
		case HKEY_CURRENT_USER:
			return "HKEY_CURRENT_USER";
		case HKEY_LOCAL_MACHINE:
			return "HKEY_LOCAL_MACHINE";
		case HKEY_USERS:
			return "HKEY_USERS";
		default:
			throw new IllegalArgumentException("unknown registry hive: 0x" + Integer.toHexString(hkey));
		}
	}

	/**
	 * Runs reg.exe; its output lines, or null when it fails (missing key or value).
	 */
	private static List<String> runReg(String... args) throws IOException, InterruptedException {
		if (!HostUtils.isWindows()) {
			throw new IOException("the Windows registry exists only on Windows");
		}
		List<String> command = new ArrayList<String>();
		command.add("reg");
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return process.waitFor() == 0 ? lines : null;
	}
}
