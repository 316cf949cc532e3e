package com.pelnelio.ide.internal.api.platform.core;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.IProgramPathUtils;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.env.EnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;
import com.pelnelio.ide.internal.platform.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Helpers for running Windows tools through wine. On Windows each method returns its input, null
 * or an empty string.
 */
public class WineUtils {

	private final static String WINE_CMD = "wine";   // unix executable name
	private static final String WINELOADER = "WINELOADER";
	private static final String WINEDEBUG = "WINEDEBUG";
	private static final String WINEPREFIX = "WINEPREFIX";

	private static final boolean DEBUG = false;

	/**
	 * Wine is used on every host that is not Windows.
	 */
	public static boolean useWine() {
		return !HostUtils.isWindows();
	}

	/**
	 * Prepends wine to a command if it is used on non-windows platform
	 *
	 * @param commandName Name of the command executable.
	 * @return Prepended string with wine.
	 */
	public static String prefixCommandName(String commandName, String wineDevice) {
		if (!useWine()) {
			return commandName;
		}


		// No separator is added between wineDevice and commandName: "dev " and "tool.exe" give
		// "wine dev tool.exe".
		StringBuilder sb = new StringBuilder(WINE_CMD);
		sb.append(' ');
		sb.append(wineDevice);

		sb.append(commandName);
		return sb.toString();
	}

	/**
	 * Escapes backslashes in the path when wine is used.
	 *
	 * @param path Path to format
	 * @return Formatted path
	 */
	public static String formatWindowsPath(String path) {
		if (!useWine()) {
			return path;
		}

		return TextUtils.escape(path, '\\');
	}

	/**
	 * Get WINEPREFIX assignment pointing to the studio-wine directory in the user app data location
	 *
	 * @return WINEPREFIX variable for wine/ call
	 */
	public static String getWinePrefix() {
		if (!useWine()) {
			return "";
		}

		String winePrefixPath = getWinePrefixPath();
		if (winePrefixPath == null) {
			return "";
		}

		// Built as WINEPREFIX="<path>" followed by a space, so it can be placed directly before a
		// command. It is empty when no path is known.
		StringBuilder winePrefixSb = new StringBuilder(WINEPREFIX);
		winePrefixSb.append("=\"");
		winePrefixSb.append(winePrefixPath);
		winePrefixSb.append("\"");

		winePrefixSb.append(" ");
		return winePrefixSb.toString();
	}

	public static String getWinePrefixPath() {
		if (!useWine()) {
			return null;
		}

		// place the wine/ prefix in a location that can be written to.

		IPath baseLoc = HostUtils.getUserAppDataLocation();
		if (baseLoc == null) {
			return null;
		}

		// The prefix lives under the user app data location, which is writable.
		baseLoc = baseLoc.append("studio-wine");
		return baseLoc.toString();
	}

	/**
	 * @return location of wine/ executable.
	 */
	public static File getWineExePath() {
		if (!useWine()) {
			return null;
		}

		String hostPath;
		// The bin directory differs per host and is appended under the wine root, not used as an
		// absolute path.
		if (HostUtils.isOSX()) {
			hostPath = "/opt/local/bin";
		} else {
			hostPath = "/usr/bin";
		}
		// Same directory as getWinePath, plus the "wine" executable.
		return getWineRootDirectory().append(hostPath).append(WINE_CMD).toFile();
	}

	public static File getWinePath() {
		if (!useWine()) {
			return null;
		}

		String hostPath;
		if (HostUtils.isOSX()) {
			hostPath = "/opt/local/bin";
		} else {
			hostPath = "/usr/bin";
		}
		return getWineRootDirectory().append(hostPath).toFile();
	}

	/**
	 * Gives the Wine installation path, which can be different depending on the host OS.
	 */
	public static IPath getWineRootDirectory() {
		IPath rootPath = null;

		String path = "/utilities/third-party/wine/";
		// A PDE launch uses the 1.6 binaries for the host from the sources; the result stays null
		// if they are not found.
		if (DevModeUtils.isPlatformPDELaunch()) {

			try {
				File wineDir = DevModeUtils.findInSources("ide-binaries", path + "1.6/" + HostUtils.getExecutablePath().toPortableString());
				rootPath = Path.fromOSString(wineDir.getCanonicalPath());
			} catch(IOException e) {
				// wine binaries not available in the sources
			}
		} else {
			rootPath = DevUtils.getInstallPath();
			// Installed layout: <install>/developer/utilities/third-party/wine/.
			rootPath = rootPath.append("developer").append(path);
		}

		return rootPath;
	}

	/**
	* Retrieves the path for libraries that need to be linked against wine
	*
	* @return Path to lib directory for wine
	*/
	public static String getWineLibPath() {
		File winePath = getWinePath();

		// navigate up one level to /usr and then create path to libs 
		IPath path = FileUtils.createPath(winePath.getParent());
		path = path.append("lib");
		if (HostUtils.isLinux()) {
			path = path.append("i386-linux-gnu");
		}
		return path.toOSString();
	}

	/**
	 * Convenience method for calling the real variant with runWithWine set to true.
	 *
	 * @see #updateLauncherParamsForWine(com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters, boolean)
	 */
	public static ProcessLauncherParameters updateLauncherParamsForWine(ProcessLauncherParameters params) {
		// The public overload always prepends the wine executable to the command line.
		return updateLauncherParamsForWine(params, true);
	}

	/**
	 * Updates a provided process launcher parameters object with wine specific environmental settings (WINEPREFIX, PATH).
	 * Both wine/ exe and WINEPREFIX would have to be specified on a command (which is usual way to launch applications in
	 * wine/ environment).
	 *
	 * @param params Process launcher parameters to update.
	 * @return Updated launcher parameters.
	 */
	private static ProcessLauncherParameters updateLauncherParamsForWine(ProcessLauncherParameters params, boolean runWithWine) {
		// On Windows the parameters are returned unchanged.
		if (!useWine()) {
			return params;
		}

		// A new block is attached to params so the settings below take effect.
		IEnvironmentModifierBlock block = params.getEnvironmentModifierBlock();
		if (block == null) {
			block = new EnvironmentModifierBlock();
			params.setEnvironmentModifierBlock(block);
		}

		String winePrefixPath = getWinePrefixPath();
		if (winePrefixPath != null) {
			block.define(WINEPREFIX, winePrefixPath);
		}

		File winePath = getWinePath();
		if (winePath != null) {
			IProgramPathUtils.INSTANCE.addToPath(block, winePath.toString(), true);
			block.define(WINELOADER, winePath.toString() + "/" + WINE_CMD);
		}

		String wineLibPath = getWineLibPath();
		if (wineLibPath != null) {
			IProgramPathUtils.INSTANCE.addToSharedLibraryPath(block, wineLibPath, true);
		}

		// disable all wine debug output
		block.define(WINEDEBUG, "-all");

		if (runWithWine) {
			List<String> cmdLine = params.getCommandLine();
			// The list is modified in place: ["tool.exe","-x"] becomes
			// ["<bin>/wine","tool.exe","-x"].
			params.setCommandLine(cmdLine);

			IPath wine = new Path(winePath.getAbsolutePath());
			wine = wine.append(WINE_CMD);

			cmdLine.add(0, wine.toOSString());
		}

		return params;
	}

	/**
	 * This method launches the installdll command to register a DLL with the Wine registry.
	 *
	 * @param src Path to the library to register.
	 */
	public static void installDll(IPath src) {

		String execPath = buildWineUtilityPath("installdll");
		String[] args = { execPath, src.toPortableString() };

		launchWineUtilityProcess(args);
	}

	/**
	 * This method launches the winetricks command to install software through one of the prepared recipes.
	 *
	 * @param dllName Name of the dll recipe.
	 */
	public static void installDllThroughWinetricks(String dllName) {

		String execPath = buildWineUtilityPath("winetricks");
		String[] args = { execPath, dllName };

		launchWineUtilityProcess(args);
	}

	/**
	 * Registers a dll via the wine/ specific regsvr32 command. The operation is synchronous.
	 */
	public static void registerDll(IPath dllPath) {

		String execPath = buildWineUtilityPath("regsvr32");
		String[] args = { execPath, dllPath.toOSString() };

		launchWineUtilityProcess(args);
	}

	private static void launchWineUtilityProcess(String... args) {
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		ProcessLauncherParameters params = ProcessLauncherParameters.create(args);
		// Only the environment is set; the wine utilities are run directly, without a wine prefix
		// command.
		updateLauncherParamsForWine(params, false);

		IProcessLauncher launcher = factory.createProcessLauncher(params);
		IProcessMonitor monitor;
		try {
			monitor = launcher.createProcess(new NullProgressMonitor());
		} catch (CoreException e) {
			Activator.reporter.logError("Could not launch process.", e);
			return;
		}

		// Output is discarded and the call blocks until the process ends. A launch failure is only
		// logged.
		monitor.runWithoutOutput();
		monitor.waitForCompletion(new NullProgressMonitor());
	}

	private static String buildWineUtilityPath(String executable) {
		File winePath = getWinePath();
		// Builds "<wine bin>/<executable>", for example ".../usr/bin/regsvr32".
		String execPath = winePath.getAbsolutePath();
		execPath = execPath.concat("/");
		execPath = execPath.concat(executable);
		return execPath;
	}

}
