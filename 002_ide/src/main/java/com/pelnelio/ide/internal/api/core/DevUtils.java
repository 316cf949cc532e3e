package com.pelnelio.ide.internal.api.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * How the IDE was started: where it is installed, whether it runs from a PDE launch or under
 * JUnit.
 */
public class DevUtils {

	/** Set by PDE on the runtime workbench it launches. */
	private static final String PDE_LAUNCH_PROPERTY = "eclipse.pde.launch";

	private DevUtils() {
	}

	/**
	 * The installation folder of the running platform; outside a running platform, the
	 * osgi.install.area or else the working directory.
	 */
	public static IPath getInstallPath() {
		if (Platform.isRunning()) {
			Location location = Platform.getInstallLocation();
			if (location != null && location.getURL() != null) {
				return new Path(new File(location.getURL().getFile()).getAbsolutePath());
			}
		}
		String area = System.getProperty("osgi.install.area");
		if (area != null) {
			return new Path(new File(area.startsWith("file:") ? area.substring(5) : area).getAbsolutePath());
		}
		return new Path(new File(System.getProperty("user.dir")).getAbsolutePath());
	}

	/**
	 * Whether this platform is a runtime workbench launched from the PDE of a development IDE.
	 */
	public static boolean isPlatformPDELaunch() {
		return Boolean.parseBoolean(System.getProperty(PDE_LAUNCH_PROPERTY));
	}

	/**
	 * Whether the code runs inside a JUnit test: a PDE JUnit application, or a JUnit runner on
	 * the calling thread's stack.
	 */
	public static boolean isJUnitRunning() {
		String application = System.getProperty("eclipse.application");
		if (application != null && application.contains("junit")) {
			return true;
		}
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			if (frame.getClassName().startsWith("org.junit.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the folder is the root of a git work tree (holds .git).
	 */
	public static boolean isItAGitRepoRoot(File dir) {
		return dir != null && new File(dir, ".git").exists();
	}
}
