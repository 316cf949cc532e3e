package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherUtils;
import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchainDetector;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Finds a GNU toolchain in a folder: a compiler bin/gcc, or bin/&lt;prefix&gt;-gcc for a cross
 * toolchain, next to the other tools of the same prefix. Every tool found is run with --version;
 * the compiler's version becomes the toolchain's.
 */
public class GnuToolchainDetector extends BaseToolchainDetector {

	private static final String BIN = "bin";
	private static final String COMPILER = "gcc";
	private static final String[] TOOLS = { COMPILER, "g++", "as", "ld", "ar" };
	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+){1,2}");

	public GnuToolchainDetector() {
		super("Scanning toolchains...", IToolchainDescriptor.class);
	}

	/**
	 * No toolchain is installed with the IDE; toolchains come from the folders the user adds.
	 */
	@Override
	protected void quickScan(List<IToolchainDescriptor> descs, IProgressMonitor mon, String family) {
	}

	@Override
	protected boolean detectInDirectory(List<IToolchainDescriptor> descs, File rootDir) {
		File compiler = findCompiler(new File(rootDir, BIN));
		if (compiler == null) {
			return false;
		}
		// "arm-none-eabi-gcc.exe" gives the prefix "arm-none-eabi-" and the suffix ".exe"
		String compilerName = compiler.getName();
		int at = compilerName.lastIndexOf(COMPILER);
		String prefix = compilerName.substring(0, at);
		String suffix = compilerName.substring(at + COMPILER.length());

		List<String> tools = new ArrayList<String>();
		for (String tool : TOOLS) {
			if (new File(compiler.getParentFile(), prefix + tool + suffix).isFile()) {
				tools.add(prefix + tool + suffix);
			}
		}

		ToolchainDescriptor desc = new ToolchainDescriptor();
		String id = Activator.ID + ".gnu." + prefix + COMPILER;
		desc.setUnversionedId(id);
		desc.setName(id);
		desc.setDescription("GNU toolchain in " + rootDir.getAbsolutePath());
		desc.setProperty("installationPath", rootDir.getAbsoluteFile().toURI());
		desc.setProperty(ToolchainProperties.TOOL_EXECUTABLE_PATH, BIN + "/" + compilerName);
		desc.setProperty(ToolchainProperties.VENDOR, ToolchainProperties.VENDOR_GCC);

		IPath installPath = new Path(rootDir.getAbsolutePath());
		if (!fetchInfo(desc, installPath, compilerName, tools.toArray(new String[tools.size()]))
				|| desc.getPropertyAccess().getValueString("version") == null) {
			// the compiler does not run or tells no version: no toolchain here
			return false;
		}
		desc.setLabel("GNU " + prefix + COMPILER + " " + desc.getVersion());
		descs.add(desc);
		return true;
	}

	/**
	 * The compiler "gcc" if the folder has one, else the shortest "&lt;prefix&gt;-gcc".
	 */
	private File findCompiler(File binDir) {
		File[] files = binDir.listFiles();
		if (files == null) {
			return null;
		}
		File found = null;
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".exe")) {
				name = name.substring(0, name.length() - 4);
			}
			if (!file.isFile() || !file.canExecute() || !(name.equals(COMPILER) || name.endsWith("-" + COMPILER))) {
				continue;
			}
			if (name.equals(COMPILER)) {
				return file;
			}
			if (found == null || file.getName().length() < found.getName().length()) {
				found = file;
			}
		}
		return found;
	}

	@Override
	protected ToolInfoStreamMonitor launchAndGetToolStreamMonitor(IWriteableVersionedDescriptor toolchain,
			IPath installPath, String tool) throws CoreException {
		ToolInfoStreamMonitor info = new ToolInfoStreamMonitor() {
			@Override
			public void handleLine(String line, boolean stdErr) {
				// the first line names the tool and its version, e.g. "gcc (Debian 12.2.0-14) 12.2.0"
				if (description == null && !stdErr && !line.trim().isEmpty()) {
					description = line.trim();
					Matcher m = VERSION.matcher(line.replaceAll("\\([^)]*\\)", ""));
					if (m.find()) {
						version = m.group();
					}
				}
			}
		};
		IProcessLauncher launcher = new HostProcessLauncherFactory().createProcessLauncher(
				ProcessLauncherParameters.create(installPath.append(BIN).append(tool).toOSString(), "--version"));
		int exit = ProcessLauncherUtils.launchAndMonitorStandardStreams(launcher, null, info);
		if (exit != 0) {
			info.status = Activator.reporter.newErrorStatus(tool + " --version exited with " + exit, null);
		} else if (tool.contains(COMPILER) && info.version != null) {
			toolchain.setVersion(new Version(info.version));
		}
		return info;
	}
}
