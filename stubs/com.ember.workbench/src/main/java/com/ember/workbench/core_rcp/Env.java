// Stand-in for com.ember.workbench.core_rcp.Env: the host's OS and architecture names as used in folder names.
package com.ember.workbench.core_rcp;

import java.util.Locale;

public final class Env {

	private Env() {
	}

	/** "win32", "macosx" or "linux". */
	public static String osName() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
		if (os.startsWith("windows")) { //$NON-NLS-1$
			return "win32"; //$NON-NLS-1$
		}
		if (os.startsWith("mac")) { //$NON-NLS-1$
			return "macosx"; //$NON-NLS-1$
		}
		return "linux"; //$NON-NLS-1$
	}

	/** "x86_64", "x86", or the JVM's own name (e.g. "aarch64"). */
	public static String archName() {
		String arch = System.getProperty("os.arch", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (arch.equals("amd64") || arch.equals("x86_64")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "x86_64"; //$NON-NLS-1$
		}
		if (arch.matches("i[3-6]86|x86")) { //$NON-NLS-1$
			return "x86"; //$NON-NLS-1$
		}
		return arch;
	}
}
