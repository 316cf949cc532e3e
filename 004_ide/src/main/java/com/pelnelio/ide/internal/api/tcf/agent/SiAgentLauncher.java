package com.pelnelio.ide.internal.api.tcf.agent;

import com.ember.workbench.core_rcp.Env;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.IProgramPathUtils;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.process.core.env.IEnvironmentModifierBlock;
import com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Agent launcher with management of a connected agent.
 */
public class SiAgentLauncher implements ITCFAgentLauncher {

    /**
     * Our operating system name for name purposes.
     */
    private final static String OS = Env.osName();

    /**
     * Our operating system architecture name for directory purposes.
     */
    private final static String OS_ARCH = Env.archName();

    /**
     * Singleton instance.
     */
    public static SiAgentLauncher INSTANCE = new SiAgentLauncher();

    /**
     * Name of the agent.
     */
    private final static String NAME = "Silicon Labs TCF Agent"; //$NON-NLS-1$

    /**
     * Peer attribute for agent advertising our debug support.
     */
    public static final String PEER_ATTR_DEBUG_SUPPORT = "DebugSupport"; //$NON-NLS-1$

    /**
     * Name of the agent support library.
     */
    private final static String AGENT_API = HostUtils.createSharedObjectName("agent_api"); //$NON-NLS-1$

    /**
     * Name of the shared library used by the CP210x.
     */
    private final static String SLABHIDDEVICE_LIB = HostUtils.createSharedObjectName("slabhiddevice"); //$NON-NLS-1$

    /**
     * Name of the ADI library
     */
    private final static String SLAB_ADI_LIB = HostUtils.createSharedObjectName("slab_adi"); //$NON-NLS-1$

    /**
     * Name of the ADI utilities library
     */
    private final static String SLAB_ADI_UTIL_LIB = HostUtils.createSharedObjectName("slab_adi_util"); //$NON-NLS-1$

    /**
     * Name of the 8051 debug library
     */
    private final static String SLAB_8051_LIB = HostUtils.createSharedObjectName("slab8051"); //$NON-NLS-1$

    /**
     * Name of the shared library for the connectivity plugin. This is used to locate the directory
     * of the built agent plugins.
     */
    private final static String CONNECTIVITY_PLUGIN = HostUtils
	    .createSharedObjectName("plugin_connectivity_core_transports", true); //$NON-NLS-1$

    /**
     * Our single instance of the TCF agent.
     */
    private IProcessMonitor agentProcessMonitor;

    /**
     * The last found development build agent we have used.
     */
    private File lastDevAgentBuild;

    /**
     * The constructor for our launcher, singleton pattern.
     */
    protected SiAgentLauncher() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#getPeerAttributes
     * ()
     */
    @Override 
    public Map<String, String> getPeerAttributes() {
	// A new map is built on every call, so a caller's changes do not affect later results.
	Map<String, String> attrs = new HashMap<String, String>();
	attrs.put("Name", NAME); //$NON-NLS-1$
	attrs.put(PEER_ATTR_DEBUG_SUPPORT, "Silicon Labs Debugger v3"); //$NON-NLS-1$
	return attrs;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#getPeerName
     * ()
     */
    @Override 
    public String getPeerName() {
	return NAME;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#
     * getServiceNames()
     */
    @Override 
    public List<String> getServiceNames() {
	// A new list is built on every call, so a caller's changes do not affect later results.
	List<String> serviceNames = new ArrayList<String>();
	serviceNames.add("Processes"); //$NON-NLS-1$
	serviceNames.add("RunControl"); //$NON-NLS-1$
	serviceNames.add("Registers"); //$NON-NLS-1$
	serviceNames.add("Memory"); //$NON-NLS-1$
	return serviceNames;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#
     * isLaunchable()
     */
    @Override 
    public boolean isLaunchable() {
	// We are always launchable, guaranteed.
	return true;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#
     * createProcessLauncher()
     */
    @Override 
    public IProcessLauncher createProcessLauncher() throws CoreException {
	IProcessLauncher launcher = null;
	IProcessLauncherFactory factory = new HostProcessLauncherFactory();

	if (DevModeUtils.isPlatformPDELaunch()) {
	    try {
		File sourceBase = SLSAgentUtils.findAgentSourceBase();
		launcher = createLaunchForBuiltAgent(factory, sourceBase);
	    } catch (IOException e) {
		// If we do not find a built development agent, we will
		// default to the regular deployed plugin agent.
	    }
	}
	// The launcher is still null if this is not a PDE launch, if no agent source base was found,
	// or if no development agent is built there. The deployed plugin agent is used in all of those
	// cases.
	if (launcher == null) {
	    try {
		launcher = createLaunchForPluginBasedAgent(factory);
	    } catch (IOException e) {
		// Only a failure of the plugin based agent reaches the caller, wrapped as a CoreException.
		throw Activator.reporter.newCoreException(null, e);
	    }
	}

	if (DevModeUtils.isJUnitRunning()) {
	    // We are running in JUnit, have the agent log to a file next to its executable.
	    String safeTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()); //$NON-NLS-1$
	    // The log file goes next to the executable. The yyyyMMddHHmmss stamp is 14 digits with no
	    // separators, so the name is siagent_log_ followed by those digits and .txt.
	    String logFilePath = launcher.getLaunchParameters().getExecutable().removeLastSegments(1)
		    .append("siagent_log_" + safeTimeStamp + ".txt").toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
	    // These are appended after the executable path, so they reach the agent as its first
	    // arguments.
	    launcher.getLaunchParameters().getCommandLine().add("-logfile"); //$NON-NLS-1$
	    launcher.getLaunchParameters().getCommandLine().add(logFilePath);
	}

	return launcher;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#launch(
     * com.pelnelio.ide.internal.api.process.core.IProcessLauncher)
     */
    @Override 
    public IProcessMonitor launch(IProcessLauncher launcher) throws CoreException {
	// Captured as final so the exit callback below can name the executable.
	final String filename = launcher.getLaunchParameters().getExecutable().lastSegment();
	launcher.queueProcessStreamMonitor(new BaseProcessStreamMonitor() {

	    /*
	     * (non-Javadoc)
	     * @see
	     * com.pelnelio.ide.internal.api.process.core.BaseProcessStreamMonitor#processExited(int)
	     */
	    @Override 
	    public void processExited(int exitCode) {
		// Exit code -1 is not reported on the error stream; any other code is.
		if (exitCode != -1) {
		    System.err.println("*** " + filename + " exited with code " + exitCode); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Clearing the field when the process exits makes isLaunched report false and lets
		// shutdown skip a process that is already gone.
		agentProcessMonitor = null;
	    }
	});
	// The exit monitor is queued before createProcess, so it is already in place when the process
	// is created.
	IProcessMonitor monitor = launcher.createProcess(new NullProgressMonitor());
	agentProcessMonitor = monitor;
	// Non-blocking: launch returns while the agent keeps running, and the monitor is kept for
	// isLaunched and shutdown.
	monitor.runNonBlocking();

	return monitor;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#
     * isLaunched()
     */
    @Override 
    public boolean isLaunched() {
	// True only while a monitor exists and its process has not completed.
	if ((agentProcessMonitor != null) && !agentProcessMonitor.isCompleted()) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Prepares a launch using the plugin directory based agent.
     * 
     * @param factory
     *            the launcher factory we are supposed to use for launching, must not be a null.
     * @return a prepared launcher, never a null.
     * @throws IOException
     *             Thrown if there was a problem when accessing the plugin location.
     */
    private IProcessLauncher createLaunchForPluginBasedAgent(IProcessLauncherFactory factory)
	    throws IOException {

	IPath agentDirectory = SLSAgentUtils.getPluginBasedAgentPath();

	IEnvironmentModifierBlock envBlock = factory.getDefaultEnvironmentModifierBlock();

	// Also add this agent dir and the plugins directory to our shared library path.
	IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, agentDirectory.toOSString(), true);
	// Plugin libraries are placed under the agent directory and need to be on the library path
	// too.
	IPath pluginsPath = agentDirectory.append("plugins"); //$NON-NLS-1$
	IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, pluginsPath.toOSString(), true);

	File agentExe = agentDirectory.append(SLSAgentUtils.DEBUG_AGENT).toFile();
	String absolutePath = null;
	try {
	    // The canonical path resolves relative parts of the path. If that fails, the absolute path
	    // is used instead.
	    absolutePath = agentExe.getCanonicalPath();
	} catch (IOException e) {
	    // No care, we'll go with the supplied one.
	    absolutePath = agentExe.getAbsolutePath();
	}

	ProcessLauncherParameters params = ProcessLauncherParameters.create(agentDirectory,
		CommandLineArguments.createFromVarArgs(new String[] { absolutePath }), envBlock);
	return factory.createProcessLauncher(params);
    }

    /**
     * Prepares a launch using a development agent in a source directory.
     * 
     * @param factory
     *            the launcher factory we are supposed to use for launching, must not be a null.
     * @param sourceBase
     *            The location of the SI source we are looking within for the agent path.
     * @return a prepared launcher, never a null.
     * @throws FileNotFoundException
     *             The development agent could not be found in the supplied source area.
     */
    private IProcessLauncher createLaunchForBuiltAgent(IProcessLauncherFactory factory, File sourceBase)
	    throws FileNotFoundException {
	File devAgentBuild = SLSAgentUtils.findDevAgentBuild(sourceBase);
	if (devAgentBuild == null) {
	    throw new FileNotFoundException("No SiAgent built in " + sourceBase); //$NON-NLS-1$
	} else {
	    // This is printed only for the first development agent found in this launcher's lifetime.
	    // Changes after that are logged further down.
	    if (lastDevAgentBuild == null) {
		System.err.println("*** using agent at: " + devAgentBuild.getAbsolutePath()); //$NON-NLS-1$
	    }
	}
	String absolutePath = null;
	try {
	    // The canonical path resolves relative parts of the path. If that fails, the absolute path
	    // is used instead.
	    absolutePath = devAgentBuild.getCanonicalPath();
	} catch (IOException e) {
	    // No care, we'll go with the supplied one.
	    absolutePath = devAgentBuild.getAbsolutePath();
	}

	ProcessLauncherParameters params = ProcessLauncherParameters
		.create(CommandLineArguments.createFromVarArgs(new String[] { absolutePath }));

	// Set up the environment to make sure we have the built components
	// accessible, i.e. the DLLs.
	IEnvironmentModifierBlock envBlock = factory.getDefaultEnvironmentModifierBlock();

	// The debug support API SO.
	addAgentLibraryToEnvPath(sourceBase, envBlock, "tcf/SiAgentApi", AGENT_API); //$NON-NLS-1$

	// The CP210x Library.
	addAgentLibraryToEnvPath(sourceBase, envBlock, "debug/SLABHIDDevice", SLABHIDDEVICE_LIB); //$NON-NLS-1$

	// The debug library for 8051.
	addAgentLibraryToEnvPath(sourceBase, envBlock, "debug/slab8051", SLAB_8051_LIB); //$NON-NLS-1$

	// The ADI debug library.
	addAgentLibraryToEnvPath(sourceBase, envBlock, "debug/SLAB_ADI", SLAB_ADI_LIB); //$NON-NLS-1$

	// Another ADI support library.
	addAgentLibraryToEnvPath(sourceBase, envBlock, "debug/SLAB_ADI_Util", SLAB_ADI_UTIL_LIB); //$NON-NLS-1$

	// The directory of the native debug library depends on bit-ness, alas.
	File nativeDebugLibDir = findNativeDebugLibraryDir(sourceBase);
	IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, nativeDebugLibDir.getAbsolutePath(), true);

	// These dependency trees are reached from sourceBase two levels up and are chosen by OS name.
	File otherDir = new File(sourceBase, "../../build-deps/segger/os/" + OS); //$NON-NLS-1$
	addArchDependentDirectory(envBlock, otherDir);

	otherDir = new File(sourceBase, "../../build-deps/emdll/os/" + OS); //$NON-NLS-1$
	addArchDependentDirectory(envBlock, otherDir);

	otherDir = new File(sourceBase, "../../build-deps/cp210x/os/" + OS); //$NON-NLS-1$
	addArchDependentDirectory(envBlock, otherDir);

	// Now to the plugins part; if we find the built plugins, we start the development agent
	// with them as well.
	String pluginsPathStr = System.getenv("SIAGENT_PLUGINS"); //$NON-NLS-1$
	if (pluginsPathStr == null) {
	    File pluginsSrcDir = new File(sourceBase, "tcf/SiAgentPlugins"); //$NON-NLS-1$
	    File pluginsBuild = DevModeUtils.findBuiltProject(pluginsSrcDir, CONNECTIVITY_PLUGIN);
	    IPath pluginsPath = null;
	    if (pluginsBuild != null) {
		// The plugins directory is the folder holding the built connectivity plugin library.
		pluginsPath = FileUtils.createPath(pluginsBuild.getParent());
	    }
	    if (pluginsPath != null) {
		pluginsPathStr = pluginsPath.toOSString();
	    }
	}
	// When a plugins directory is known, it is passed to the agent under the same variable and
	// also put on its library path. When none is found, the agent starts without plugins.
	if (pluginsPathStr != null) {
	    envBlock.define("SIAGENT_PLUGINS", pluginsPathStr); //$NON-NLS-1$
	    IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, pluginsPathStr, true);
	}

	params.setEnvironmentModifierBlock(envBlock);
	// The agent runs from its own build directory.
	params.setWorkingDirectory(new Path(devAgentBuild.getParent()));

	// Logs only when the found build differs from the last one used, then records it for the next
	// comparison.
	if (!devAgentBuild.equals(lastDevAgentBuild)) {
	    Activator.reporter.logInfo("Using development TCF agent: " + devAgentBuild); //$NON-NLS-1$
	    lastDevAgentBuild = devAgentBuild;
	}

	return factory.createProcessLauncher(params);
    }

    /**
     * Adds a directory for a built component to the environment passed in.
     * 
     * @param sourceBase
     *            the directory within which we know we are to search for components.
     * @param envBlock
     *            the environment block which we add to.
     * @param programPath
     *            the relative path within the source base to the program path where the
     *            development built executable (or whatever) is.
     * @param executableName
     *            the name of the executable, typically with an OS defined suffix.
     */
    public void addAgentLibraryToEnvPath(File sourceBase, IEnvironmentModifierBlock envBlock, String programPath,
	    String executableName) {
	// Components that have not been built locally are skipped without an error.
	File builtComponent = SLSAgentUtils.findDevBuild(sourceBase, programPath, executableName);
	if (builtComponent != null) {
	    IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, builtComponent.getParentFile().getAbsolutePath(),
		    true);
	}
    }

    /**
     * Adds the directory for a locally built project component which depends on bit-ness.
     * 
     * @param envBlock
     *            the block to modify.
     * @param otherDir
     *            the directory where the complete OS dependent directory is located.
     */
    private void addArchDependentDirectory(IEnvironmentModifierBlock envBlock, File otherDir) {
	// From here on otherDir names the arch subdirectory, so getParentFile further down returns the
	// OS directory again. In PDE launches this arch directory is added only when it exists.
	otherDir = new File(otherDir, OS_ARCH);
	if (DevModeUtils.isPlatformPDELaunch()) {
	    // Only add the existing arch dir for PDE launches.
	    if (otherDir.exists()) {
		IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, otherDir.getAbsolutePath(), true);
	    }
	}

	// If our OS arch is 64 bit, we also add the hardcoded 32 bit directory.
	if (OS_ARCH.equals("x86_64")) { //$NON-NLS-1$
	    // On x86_64 the x86 sibling takes the place of the 64 bit path for the unconditional add
	    // below. On every other arch the same arch directory is added again, whether it exists or
	    // not.
	    otherDir = new File(otherDir.getParentFile(), "x86"); //$NON-NLS-1$
	}
	IProgramPathUtils.INSTANCE.addToSharedLibraryPath(envBlock, otherDir.getAbsolutePath(), true);
    }

    /**
     * Locates the built binary directory containing the native debug library for the current
     * platform.
     * 
     * @param sourceBase
     *            the directory containing the SI source which may have a built such.
     * @return the directory where we expect to find the library, never a {@code null}.
     */
    protected File findNativeDebugLibraryDir(File sourceBase) {
	File nativeDebugLibDir = null;
	File baseNativeDebugLibDir = new File(sourceBase, "../../build-deps/debug-drivers/os/" + OS); //$NON-NLS-1$
	nativeDebugLibDir = new File(baseNativeDebugLibDir, OS_ARCH);
	// The x86 fallback applies only to x86_64 and only when the 64 bit directory is missing. Other
	// arches return their directory even if it does not exist, so the result is never null.
	if (!nativeDebugLibDir.isDirectory() && OS_ARCH.equals("x86_64")) { //$NON-NLS-1$
	    // No 64 bit directory, using 32 bit components instead.
	    nativeDebugLibDir = new File(baseNativeDebugLibDir, "x86"); //$NON-NLS-1$
	}
	return nativeDebugLibDir;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher#shutdown()
     */
    @Override 
    public void shutdown() throws Exception {
	// Terminates the agent, blocks until it has finished, then forgets the monitor. Nothing
	// happens if no agent is running.
	IProcessMonitor monitor = agentProcessMonitor;
	if (monitor != null) {
	    monitor.terminate();
	    monitor.waitForCompletion(new NullProgressMonitor());
	    agentProcessMonitor = null;
	}
    }

}
