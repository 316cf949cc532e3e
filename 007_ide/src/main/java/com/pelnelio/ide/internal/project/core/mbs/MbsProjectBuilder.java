package com.pelnelio.ide.internal.project.core.mbs;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.StringBuilderStreamTextMonitor;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Builds the active build configuration of a Studio project with its toolchain: each C, C++ and
 * assembler source not excluded from the configuration is compiled into the configuration's
 * output folder, then the objects are linked into an executable or archived into a static
 * library. Compiler diagnostics become problem markers. Clean removes the output folder.
 * Automatic builds (workspace auto-build) do nothing: projects are built on request.
 */
public class MbsProjectBuilder extends IncrementalProjectBuilder {

	public static final String MARKER_TYPE = "com.pelnelio.ide.project.core.buildProblem"; //$NON-NLS-1$

	/** Marker attribute: the path of the source whose compilation reported the marker. */
	private static final String SOURCE = "source"; //$NON-NLS-1$

	/** The tool id that the toolchains' stock options give the compiler. */
	static final String COMPILER_TOOL_ID = "gcc"; //$NON-NLS-1$

	private static final List<String> SOURCE_EXTENSIONS = Arrays.asList("c", "cpp", "cc", "cxx", "s", "S"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** "file:line[:column]: error|warning|note: message" as GCC reports diagnostics. */
	private static final Pattern DIAGNOSTIC = Pattern.compile("^(.+?):(\\d+):(?:\\d+:)?\\s*(fatal error|error|warning|note):\\s*(.*)$"); //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IBuildConfiguration config = getActiveConfiguration();
		if (config == null || kind == AUTO_BUILD) {
			return null;
		}
		if (kind == FULL_BUILD) {
			getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		} else {
			// The markers of sources that are not compiled again stay.
			deleteMarkers(getProject(), null);
		}
		buildConfiguration(config, kind == FULL_BUILD, monitor);
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		IBuildConfiguration config = getActiveConfiguration();
		if (config != null) {
			IFolder out = getOutputFolder(getProject(), config);
			if (out.exists()) {
				out.delete(true, monitor);
			}
		}
	}

	private IBuildConfiguration getActiveConfiguration() {
		IProjectHandle handle = Project.manager().getProjectHandle(getProject());
		return handle != null ? handle.getCurrentConfiguration() : null;
	}

	/**
	 * The folder the configuration builds into, named after the configuration's label (its name
	 * when it has none).
	 */
	public static IFolder getOutputFolder(IProject project, IBuildConfiguration config) {
		String name = !TextUtils.isEmpty(config.getLabel()) ? config.getLabel() : config.getName();
		return project.getFolder(name.replaceAll("[^A-Za-z0-9._-]", "_")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void buildConfiguration(IBuildConfiguration config, boolean full, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		MConfiguration settings = ((MbsBuildConfiguration) config).getSettings();

		IToolchain toolchain = null;
		try {
			toolchain = config.getToolchain();
		} catch (CoreException e) {
			// reported below
		}
		MbsToolchainTools tools = null;
		if (toolchain != null) {
			try {
				tools = MbsToolchainTools.find(toolchain.getExecutablePath().toFile());
			} catch (IOException e) {
				// no tools: reported below
			}
		}
		if (tools == null) {
			addMarker(project, -1, IMarker.SEVERITY_ERROR, "No C compiler found for the toolchain "
					+ (toolchain != null ? toolchain.getLabel() : config.getProjectHandle().getDescriptor().getToolchainId())
					+ " of configuration " + config.getLabel());
			return;
		}

		IFolder out = getOutputFolder(project, config);
		List<IFile> sources = new ArrayList<IFile>();
		collectSources(project, config, settings, sources);
		SubMonitor sub = SubMonitor.convert(monitor, "Building " + config.getLabel(), sources.size() + 4);

		if (!TextUtils.isEmpty(settings.getPrebuildStep()) && !runStep(project, settings.getPrebuildStep(), sub.split(1))) {
			return;
		}
		createFolder(out);
		out.setDerived(true, null);

		List<String> flags = getCompilerFlags(project, config, settings);
		List<String> objects = new ArrayList<String>();
		boolean failed = false;
		for (IFile source : sources) {
			checkCancel(sub);
			IPath rel = source.getProjectRelativePath().removeFileExtension().addFileExtension("o"); //$NON-NLS-1$
			File object = out.getLocation().append(rel).toFile();
			objects.add(object.getAbsolutePath());
			File srcFile = source.getLocation().toFile();
			if (!full && object.isFile() && object.lastModified() >= srcFile.lastModified()) {
				sub.worked(1);
				continue;
			}
			deleteMarkers(project, source);
			object.getParentFile().mkdirs();
			List<String> cmd = new ArrayList<String>();
			cmd.add(tools.getCompiler().getAbsolutePath());
			cmd.add("-c"); //$NON-NLS-1$
			cmd.addAll(flags);
			cmd.add(srcFile.getAbsolutePath());
			cmd.add("-o"); //$NON-NLS-1$
			cmd.add(object.getAbsolutePath());
			failed |= !runTool(project, source, cmd, sub.split(1));
		}

		if (!failed && !objects.isEmpty()) {
			String base = !TextUtils.isEmpty(settings.getOutputFileBase()) ? settings.getOutputFileBase() : project.getName();
			IProjectDescriptor.BuildArtifactType type = config.getProjectHandle().getDescriptor().getBuildArtifactType();
			List<String> cmd = new ArrayList<String>();
			if (type == IProjectDescriptor.BuildArtifactType.STATIC_LIB) {
				if (tools.getArchiver() == null) {
					addMarker(project, -1, IMarker.SEVERITY_ERROR, "No archiver found beside " + tools.getCompiler());
					failed = true;
				} else {
					cmd.add(tools.getArchiver().getAbsolutePath());
					cmd.add("rcs"); //$NON-NLS-1$
					cmd.add(out.getLocation().append("lib" + base + ".a").toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
					cmd.addAll(objects);
				}
			} else {
				cmd.add(tools.getCompiler().getAbsolutePath());
				cmd.addAll(objects);
				cmd.add("-o"); //$NON-NLS-1$
				cmd.add(out.getLocation().append(base + ".elf").toOSString()); //$NON-NLS-1$
				cmd.addAll(getLinkerFlags(project, config, settings));
			}
			if (!failed) {
				failed = !runTool(project, project, cmd, sub.split(1));
			}
		}
		if (!failed && !TextUtils.isEmpty(settings.getPostbuildStep())) {
			runStep(project, settings.getPostbuildStep(), sub.split(1));
		}
		out.refreshLocal(IResource.DEPTH_INFINITE, sub.split(1));
	}

	private static void checkCancel(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	private static void createFolder(IContainer container) throws CoreException {
		if (container.exists() || !(container instanceof IFolder)) {
			return;
		}
		createFolder(container.getParent());
		((IFolder) container).create(true, true, null);
	}

	/**
	 * Sources of the configuration: files with a source extension that are neither derived, nor
	 * in a hidden folder or a configuration's output folder, nor excluded from the configuration.
	 */
	private void collectSources(IContainer container, IBuildConfiguration config, MConfiguration settings, List<IFile> sources) throws CoreException {
		for (IResource member : container.members()) {
			if (member.isDerived() || member.getName().startsWith(".") || isExcluded(member, settings)) { //$NON-NLS-1$
				continue;
			}
			if (member instanceof IContainer) {
				if (!isOutputFolder(member, config)) {
					collectSources((IContainer) member, config, settings, sources);
				}
			} else if (member instanceof IFile && SOURCE_EXTENSIONS.contains(member.getFileExtension())
					&& member.getLocation() != null) {
				sources.add((IFile) member);
			}
		}
	}

	private static boolean isOutputFolder(IResource resource, IBuildConfiguration config) {
		if (resource.getParent() != resource.getProject()) {
			return false;
		}
		for (IBuildConfiguration other : config.getProjectHandle().getBuildConfigurations()) {
			if (getOutputFolder(resource.getProject(), other).equals(resource)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A resource is excluded when it or one of its folders is among the configuration's excluded
	 * paths.
	 */
	static boolean isExcluded(IResource resource, MConfiguration settings) {
		IPath path = resource.getProjectRelativePath();
		for (String excl : settings.getExcludedPaths()) {
			IPath exclPath = Path.fromPortableString(excl).makeRelative();
			if (exclPath.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The values of the configuration's tool options for the compiler (tool id "gcc"), e.g. the
	 * stock "-O0 -g3" of a Debug configuration.
	 */
	static List<String> getToolFlags(List<IToolOption> options, String toolId) {
		List<String> flags = new ArrayList<String>();
		for (IToolOption opt : options) {
			if (!matchesTool(opt.getToolIdPattern(), toolId)) {
				continue;
			}
			if (!TextUtils.isEmpty(opt.getValueRepl())) {
				flags.addAll(Arrays.asList(opt.getValueRepl().trim().split("\\s+"))); //$NON-NLS-1$
			}
			if (opt.getListValues() != null) {
				for (String value : opt.getListValues()) {
					if (!TextUtils.isEmpty(value)) {
						flags.add(value.trim());
					}
				}
			}
		}
		return flags;
	}

	private static boolean matchesTool(String toolIdPattern, String toolId) {
		if (toolIdPattern == null) {
			return false;
		}
		try {
			return toolId.matches(toolIdPattern);
		} catch (PatternSyntaxException e) {
			return toolId.equals(toolIdPattern);
		}
	}

	private List<String> getCompilerFlags(IProject project, IBuildConfiguration config, MConfiguration settings) {
		List<String> flags = new ArrayList<String>(getToolFlags(config.getStockOptions(), COMPILER_TOOL_ID));
		for (MMacroDefinition macro : settings.getMacroDefinitions()) {
			flags.add("-D" + macro.getName() + (macro.getValue() != null && !macro.getValue().isEmpty() ? "=" + macro.getValue() : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (MIncludePath include : settings.getIncludePaths()) {
			File dir = resolveLocation(project, config, include.getUri());
			if (dir != null) {
				flags.add("-I" + dir.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		return flags;
	}

	private List<String> getLinkerFlags(IProject project, IBuildConfiguration config, MConfiguration settings) {
		List<String> flags = new ArrayList<String>();
		for (MLibraryPath libPath : settings.getLibraryPaths()) {
			File dir = resolveLocation(project, config, libPath.getUri());
			if (dir != null) {
				flags.add("-L" + dir.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		for (MLibraryFile lib : settings.getLibraryFiles()) {
			if (!TextUtils.isEmpty(lib.getName())) {
				flags.add("-l" + lib.getName()); //$NON-NLS-1$
			} else {
				File file = resolveLocation(project, config, lib.getUri());
				if (file != null) {
					flags.add(file.getAbsolutePath());
				}
			}
		}
		return flags;
	}

	/**
	 * Turns a setting's URI into a file: "studio:/project/..", "studio:/sdk/.." and
	 * "studio:/toolchain/.." are relative to the project, the configuration's SDK and its
	 * toolchain; file URIs and absolute paths stand for themselves; anything else is relative to
	 * the project. Null when it cannot be resolved.
	 */
	static File resolveLocation(IProject project, IBuildConfiguration config, String uriStr) {
		if (TextUtils.isEmpty(uriStr)) {
			return null;
		}
		try {
			if (uriStr.startsWith("studio:/")) { //$NON-NLS-1$
				String rest = uriStr.substring("studio:/".length()); //$NON-NLS-1$
				int idx = rest.indexOf('/');
				String type = idx < 0 ? rest : rest.substring(0, idx);
				String relPath = idx < 0 ? "" : URI.create(rest.substring(idx + 1).replace(" ", "%20")).getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				IPath base = null;
				if ("project".equals(type)) { //$NON-NLS-1$
					base = project.getLocation();
				} else if ("sdk".equals(type)) { //$NON-NLS-1$
					ISDK sdk = config.getSdk();
					base = sdk != null ? sdk.getInstallationPath() : null;
				} else if ("toolchain".equals(type)) { //$NON-NLS-1$
					IToolchain toolchain = config.getToolchain();
					base = toolchain != null ? toolchain.getInstallationPath() : null;
				}
				return base != null ? base.append(relPath).toFile() : null;
			}
			if (uriStr.startsWith("file:")) { //$NON-NLS-1$
				return new File(URI.create(uriStr));
			}
			File file = new File(uriStr);
			return file.isAbsolute() ? file : project.getLocation().append(uriStr).toFile();
		} catch (CoreException | IOException | IllegalArgumentException e) {
			Activator.reporter.logError("cannot resolve " + uriStr + " for " + project.getName(), e);
			return null;
		}
	}

	private boolean runStep(IProject project, String step, IProgressMonitor monitor) throws CoreException {
		List<String> cmd = HostUtils.isWindows() ? Arrays.asList("cmd", "/c", step) : Arrays.asList("sh", "-c", step); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return runTool(project, project, cmd, monitor);
	}

	/**
	 * Runs a tool in the project folder. Its diagnostics become markers on the files they name
	 * (on the given resource otherwise); a failure without an error diagnostic is reported with
	 * the tool's output.
	 *
	 * @return true if the tool exited with 0
	 */
	private boolean runTool(IProject project, IResource resource, List<String> cmd, IProgressMonitor monitor) throws CoreException {
		ProcessLauncherParameters params = ProcessLauncherParameters.create(project.getLocation(), cmd);
		IProcessLauncher launcher = new HostProcessLauncherFactory().createProcessLauncher(params);
		StringBuilderStreamTextMonitor output = new StringBuilderStreamTextMonitor(true);
		launcher.queueProcessStreamMonitor(output);
		IProcessMonitor process = launcher.createProcess(monitor);
		process.runNonBlocking();
		process.waitForCompletion(monitor);
		if (process.wasCanceled()) {
			throw new OperationCanceledException();
		}
		int exit = process.getExitValue();
		boolean reportedError = reportDiagnostics(project, resource, output.builder.toString());
		if (exit != 0 && !reportedError) {
			addMarker(resource, -1, IMarker.SEVERITY_ERROR, cmd.get(0) + " failed (" + exit + "): " + output.builder.toString().trim(), resource);
		}
		return exit == 0;
	}

	/**
	 * @return true if an error was reported
	 */
	private boolean reportDiagnostics(IProject project, IResource fallback, String output) throws CoreException {
		boolean error = false;
		for (String line : output.split("\\r?\\n")) { //$NON-NLS-1$
			Matcher m = DIAGNOSTIC.matcher(line);
			if (!m.matches() || m.group(3).equals("note")) { //$NON-NLS-1$
				continue;
			}
			boolean isError = !m.group(3).equals("warning"); //$NON-NLS-1$
			error |= isError;
			IResource target = fallback;
			File file = new File(m.group(1));
			if (!file.isAbsolute()) {
				file = project.getLocation().append(m.group(1)).toFile();
			}
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
			if (files.length > 0) {
				target = files[0];
			}
			addMarker(target, Integer.parseInt(m.group(2)), isError ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING, m.group(4), fallback);
		}
		return error;
	}

	private static void addMarker(IResource resource, int line, int severity, String message) throws CoreException {
		addMarker(resource, line, severity, message, null);
	}

	/**
	 * @param reporter the resource whose tool run reported the marker; a source file is recorded
	 *            on the marker
	 */
	private static void addMarker(IResource resource, int line, int severity, String message, IResource reporter) throws CoreException {
		IMarker marker = resource.createMarker(MARKER_TYPE);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.SEVERITY, severity);
		if (line > 0) {
			marker.setAttribute(IMarker.LINE_NUMBER, line);
		}
		if (reporter instanceof IFile) {
			marker.setAttribute(SOURCE, reporter.getFullPath().toPortableString());
		}
	}

	/**
	 * Deletes the project's markers that the compilation of the given source reported, wherever
	 * they are (on the headers it includes too); with no source, those that no compilation
	 * reported.
	 */
	private static void deleteMarkers(IProject project, IFile source) throws CoreException {
		String path = source != null ? source.getFullPath().toPortableString() : null;
		for (IMarker marker : project.findMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE)) {
			if (Objects.equals(path, marker.getAttribute(SOURCE, null))) {
				marker.delete();
			}
		}
	}
}
