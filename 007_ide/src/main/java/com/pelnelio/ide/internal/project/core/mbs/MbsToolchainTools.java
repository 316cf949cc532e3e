package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainProperties;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * The C compiler and archiver of a GCC-style toolchain: the first "[prefix-]gcc" found in the
 * toolchain's executable folder (or its bin subfolder), and the "[prefix-]ar" beside it.
 */
public final class MbsToolchainTools {

	private static final Pattern COMPILER = Pattern.compile("(.*?)gcc(\\.exe)?"); //$NON-NLS-1$

	private final File compiler;
	private final File archiver;

	private MbsToolchainTools(File compiler, File archiver) {
		this.compiler = compiler;
		this.archiver = archiver;
	}

	public File getCompiler() {
		return compiler;
	}

	/** Null when the toolchain has no archiver. */
	public File getArchiver() {
		return archiver;
	}

	/**
	 * The tools under the toolchain's installation path plus its tool executable path, or null
	 * when there is no compiler there.
	 */
	public static MbsToolchainTools find(IToolchainDescriptor toolchain) {
		if (toolchain == null) {
			return null;
		}
		IPath dir;
		try {
			dir = toolchain.getInstallationPath();
		} catch (IOException e) {
			return null;
		}
		if (dir == null || dir.isEmpty()) {
			return null;
		}
		Object rel = toolchain.getProperty(ToolchainProperties.TOOL_EXECUTABLE_PATH);
		if (rel instanceof String && !TextUtils.isEmpty((String) rel)) {
			dir = dir.append((String) rel);
		}
		return find(dir.toFile());
	}

	/**
	 * The tools in the given folder or its bin subfolder; a compiler file itself is taken as is.
	 */
	public static MbsToolchainTools find(File location) {
		if (location.isFile()) {
			return forCompiler(location);
		}
		for (File dir : new File[] { location, new File(location, "bin") }) { //$NON-NLS-1$
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isFile() && COMPILER.matcher(file.getName()).matches()) {
					return forCompiler(file);
				}
			}
		}
		return null;
	}

	private static MbsToolchainTools forCompiler(File compiler) {
		Matcher m = COMPILER.matcher(compiler.getName());
		if (!m.matches()) {
			return null;
		}
		String suffix = m.group(2) != null ? m.group(2) : ""; //$NON-NLS-1$
		File archiver = new File(compiler.getParentFile(), m.group(1) + "ar" + suffix); //$NON-NLS-1$
		return new MbsToolchainTools(compiler, archiver.isFile() ? archiver : null);
	}
}
