package com.pelnelio.ide.internal.api.core;

import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Facts about the host machine, from the Java system properties and environment.
 */
public class HostUtils {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	private HostUtils() {
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isOSX() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	/**
	 * Whether this is a 64-bit Windows, also when a 32-bit Java runs on it.
	 */
	public static boolean WindowsIsx64() {
		if (!isWindows()) {
			return false;
		}
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
		return (arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64"));
	}

	/**
	 * "name.exe" on Windows, "name" elsewhere.
	 */
	public static String createExecutableName(String name) {
		return isWindows() ? name + ".exe" : name;
	}

	/**
	 * "name.dll" on Windows, "libname.dylib" on macOS, "libname.so" on Linux.
	 */
	public static String createSharedObjectName(String name) {
		return System.mapLibraryName(name);
	}

	/**
	 * Like {@link #createSharedObjectName(String)}; a plugin module (loaded by name from a plugins
	 * folder, not linked) carries no "lib" prefix: "name.dll", "name.dylib", "name.so".
	 */
	public static String createSharedObjectName(String name, boolean plugin) {
		String libName = createSharedObjectName(name);
		if (plugin && !isWindows() && libName.startsWith("lib")) {
			libName = libName.substring(3);
		}
		return libName;
	}

	public static IPath getTemporaryPath() {
		return new Path(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * The per-user folder for application data: %APPDATA% on Windows, ~/Library/Application
	 * Support on macOS, $XDG_DATA_HOME or ~/.local/share elsewhere; null if it can't be told.
	 */
	public static IPath getUserAppDataLocation() {
		String home = System.getProperty("user.home");
		if (isWindows()) {
			String appData = System.getenv("APPDATA");
			return appData != null ? new Path(appData) : null;
		}
		if (home == null) {
			return null;
		}
		if (isOSX()) {
			return new Path(home).append("Library/Application Support");
		}
		String xdg = System.getenv("XDG_DATA_HOME");
		if (xdg != null && !xdg.isEmpty()) {
			return new Path(xdg);
		}
		return new Path(home).append(".local/share");
	}

	public static String getNewline() {
		return System.lineSeparator();
	}

	/**
	 * The environment variable the dynamic linker searches for shared libraries.
	 */
	public static String getLibraryPathVar() {
		if (isWindows()) {
			return "PATH";
		}
		if (isOSX()) {
			return "DYLD_LIBRARY_PATH";
		}
		return "LD_LIBRARY_PATH";
	}

	/**
	 * The host's os/arch sub-path for native binaries, e.g. "linux/x86_64" or "win32/x86".
	 */
	public static IPath getExecutablePath() {
		String os = isWindows() ? "win32" : isOSX() ? "macosx" : isLinux() ? "linux" : OS_NAME.replace(' ', '_');
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);
		if (arch.equals("amd64") || arch.equals("x86_64")) {
			arch = "x86_64";
		} else if (arch.matches("i[3-6]86|x86")) {
			arch = "x86";
		}
		return new Path(os).append(arch);
	}

}
