package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.DeviceDebugRegistry;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class SLSAgentUtils {

	protected static final String PROP_SLS_8051_JSON_PATHS = "sls.8051.json.paths"; //$NON-NLS-1$
	protected static final String PROP_SLS_ARM_JSON_PATHS = "sls.arm.json.paths"; //$NON-NLS-1$
	private static final String BASE_DATA_URI_RELEASE = "platform:/base/common/tcf/json/";
	private static final String BASE_DATA_URI_DEV = "workspace:/SiAgent/data/json/";
	/**
	 * Platform-specific file name of the debug agent executable, built by
	 * HostUtils.createExecutableName.
	 */
	public static final String DEBUG_AGENT = HostUtils.createExecutableName("siagent");

	private SLSAgentUtils() {
	}

	/**
	 * Return a list of device descriptor paths for the given part.
	 * If the device descriptors cannot be determined, an exception will be thrown that contains appropriate
	 * error information.
	 */
	public static List<String> resolveDeviceDescriptors(IPart debugPart) throws CoreException {
		// The architecture comes from the part itself. With a null part it is null, so no default
		// descriptor applies and the result is an empty list.
		return resolveDeviceDescriptors(debugPart, debugPart != null ? debugPart.getArchitectureFamily() : null, Collections.<String, Object>emptyMap());
	}

	/**
	 * Return a list of device descriptor paths for the given part.
	 * <p>
	 * If the device descriptors cannot be determined, an exception will be thrown that contains appropriate
	 * error information.
	 * <p>
	 * If <code>debugPart</code> is null or has no usable descriptors, the default descriptor for the
	 * architecture family is used; <code>debugArch</code> gives the family when <code>debugPart</code> is null.
	 */
	public static List<String> resolveDeviceDescriptors(IPart debugPart, String debugArch, Map<String,Object> deviceAttrs) throws CoreException {
		List<String> descs = new ArrayList<String>();
		try {
			IPath[] paths = null;
			// Set when the registry gives no paths, or when any path is missing or too small. In
			// that case all registry paths are discarded in favour of the family default.
			boolean needDefault = false;
			if (debugPart != null) {
				//	System property overrides take precedence
				if (findDeviceDescriptorOverridesFromSystemProperty(debugPart, descs))
					return descs;

				// Only reached when no system property override applies to the part's family.
				paths = DeviceDebugRegistry.INSTANCE.getDeviceDescriptors(debugPart, deviceAttrs);
				if (paths == null)
					throw new IOException("getTCFDeviceDescriptors returned null");  //$NON-NLS-1$

				if (paths.length == 0)
					needDefault = true;
				else {
					for (IPath path: paths) {
						// A file of two bytes or less cannot hold a real descriptor (an empty JSON
						// object "{}" is 2 bytes). One such path makes the whole set fall back to
						// the default.
						if (!path.toFile().exists() || path.toFile().length() <= 2) {
							needDefault = true;
						}
					}
				}
			} else
				needDefault = true;				
			// For an architecture other than 8051 or ARM the default is an empty array, so the
			// method returns an empty list rather than failing.
			if (needDefault)
				paths = replaceEmptyDeviceDescriptors(debugPart != null ? debugPart.getArchitectureFamily() : debugArch);
			for (IPath path: paths) {
				descs.add(path.toOSString());
			}
		} catch (IOException e) {
			// Registry, override and default lookup failures are all reported as one
			// CoreException.
			throw Activator.reporter.newCoreException("Failed to get device descriptor(s) for agent", e); //$NON-NLS-1$
		}
		return descs;
	}

	/**
	 * Reads sls.8051.json.paths or sls.arm.json.paths according to the part descriptor's family.
	 * Returns true and fills descs when the property is set, which bypasses the registry entirely.
	 */
	private static boolean findDeviceDescriptorOverridesFromSystemProperty(IPart debugPart, List<String> descs) throws IOException {
		String family = debugPart.getDescriptor().getArchitectureFamily();
		String propName = null;
		if ("8051".equals(family)) { //$NON-NLS-1$
			propName = PROP_SLS_8051_JSON_PATHS;
		} else if ("ARM".equals(family)) { //$NON-NLS-1$
			propName = PROP_SLS_ARM_JSON_PATHS;
		} else
			return false;
		String pathsProp = System.getProperty(propName);
		try {
			if (pathsProp != null) {
				// The value is a ';'-separated list. Each entry is used as a file path if that
				// file exists, and is otherwise parsed as a URI. For example,
				// "a.json;platform:/x/b.json" gives two descriptors.
				for (String path: pathsProp.split(";")) { //$NON-NLS-1$
					IPath agentDescriptor;
					if (new File(path).exists())
						agentDescriptor = new Path(path);
					else
						agentDescriptor = URIUtils.resolveURIToPath(new URI(path));
					Activator.reporter.logWarning("Using overridden agent descriptor for " + debugPart.getLabel() + " from  " + propName + "=" + path); //$NON-NLS-1$
					descs.add(agentDescriptor.toOSString());
				}
				// Any set property counts as an override. A value of just ";" splits to no
				// entries, yet still returns true and leaves descs empty.
				return true;
			}
		} catch (URISyntaxException e) {
			// One malformed URI entry aborts the whole override instead of skipping that entry.
			throw new IOException("getTCFAgentDescriptor could not override agent descriptor from " + propName + " = " + pathsProp, e); //$NON-NLS-1$
		}
		return false;
	}

	private static IPath[] replaceEmptyDeviceDescriptors(String debugArch) throws IOException {
		// Development (PDE) launches read the defaults from the workspace SiAgent project instead
		// of the installed base.
		String base = DevModeUtils.isPlatformPDELaunch() ? BASE_DATA_URI_DEV : BASE_DATA_URI_RELEASE;
		if ("8051".equals(debugArch)) { //$NON-NLS-1$
			return new IPath[] { URIUtils.resolveURIToPath(URIUtils.createAbsoluteURI(base + "default_8051.json"))}; //$NON-NLS-1$ 
		} else if ("ARM".equals(debugArch)) { //$NON-NLS-1$
			return new IPath[] { URIUtils.resolveURIToPath(URIUtils.createAbsoluteURI(base + "default_arm.json"))}; //$NON-NLS-1$
		} else
			return new IPath[0];
	}

	/**
	 * Order-sensitive comparison: contexts must match pairwise by position, and neither array may
	 * be null. Properties are compared separately, so contexts equal by equals() but with
	 * different properties count as different.
	 */
	public static boolean contextsEqual(ISLSService.Context[] firstContexts, ISLSService.Context[] secondContexts) {
		if (firstContexts.length != secondContexts.length)
			return false;
		for (int i = 0; i < firstContexts.length; i++) {
			ISLSService.Context firstContext = firstContexts[i];
			ISLSService.Context secondContext = secondContexts[i];
			if (!firstContext.equals(secondContext))
				return false;
			if (!firstContext.getProperties().equals(secondContext.getProperties()))
				return false;
		}
		return true;
	}

	/**
	 * Returns the TCF agent source base, if it exists.
	 * @throws IOException 
	 */
	public static File findAgentSourceBase() throws IOException {
		return DevModeUtils.findInSources("ide", "native/common"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Installed agent directory is the install path plus common/tcf; the executable named
	 * DEBUG_AGENT lives inside it.
	 */
	public static IPath getPluginBasedAgentPath() {
		return DevUtils.getInstallPath().append("common/tcf"); //$NON-NLS-1$
	}
	
	public static IPath getPluginBasedAgentExecutablePath() {
		return getPluginBasedAgentPath().append(DEBUG_AGENT);
	}

	/**
	 * Finds the development build of the SiAgent, if available
	 */
	public static File findDevAgentBuild(File sourceBase) {
		String programPath = "tcf/SiAgent"; //$NON-NLS-1$
		File devBuild = findDevBuild(sourceBase, programPath, DEBUG_AGENT);
		// A null result is logged at info level and then returned to the caller.
		if (devBuild == null) {
			File srcDir = new File(sourceBase, programPath);
			Activator.reporter.logInfo(
					"No development build found for " + srcDir.getAbsolutePath() + ".  Will try to use installed feature."); //$NON-NLS-1$
		}
		return devBuild;
	}

	/**
	 * Returns null when sourceBase/programPath does not exist; otherwise the lookup is left to
	 * DevModeUtils.findBuiltProject.
	 */
	public static File findDevBuild(File sourceBase, String programPath, String program) {
		File srcDir = new File(sourceBase, programPath);
		if (!srcDir.exists())
			return null;
		return DevModeUtils.findBuiltProject(srcDir, program);
	}
}
