/*
 * Fills a caller's variable map with stock project variables for templates and build
 * configurations. The project pass records the trimmed name, a base name derived by regex, a
 * default source directory, a resolved disk location, and version parts split from an existing
 * version entry. The build-configuration pass resolves the owning project descriptor, applies its
 * variable adapter, then adds part, SDK and toolchain variables named by the descriptor's
 * properties, using the project's own managers when one is found. The public methods serve the
 * shared INSTANCE, and subclasses reuse the protected common methods.
 */
package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartStockVariableProvider;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.core.SDKStockVariableProvider;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainStockVariableProvider;
import com.pelnelio.ide.internal.api.variables.core.BaseStockVariableProvider;
import com.pelnelio.ide.internal.api.variables.core.IStockVariableAdapter;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Version;

/**
 * A basic stock provider for project variables
 */
public class ProjectStockVariableProvider {

	/** Project's name */
	public static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$

	/** Project's base name, without underscores, etc. */
	public static final String PROJECT_BASE_NAME = "projectBaseName"; //$NON-NLS-1$

	/** Project's location */
	public static final String PROJECT_LOCATION = "projectLocation"; //$NON-NLS-1$

	/** Project's version */
	public static final String VERSION = "version"; //$NON-NLS-1$

	/** Project's version - micro */
	public static final String VERSION_MICRO = "version.micro"; //$NON-NLS-1$

	/** Project's version - minor */
	public static final String VERSION_MINOR = "version.minor"; //$NON-NLS-1$

	/** Project's version - major */
	public static final String VERSION_MAJOR = "version.major"; //$NON-NLS-1$
	
	/** The name of the source directory */
	public static final String SOURCE_DIR = "sourceDir"; //$NON-NLS-1$
	
	/** Singleton Instance  */
	public static ProjectStockVariableProvider INSTANCE = new ProjectStockVariableProvider();

	/** Pattern used to derive baseProjectName from a project's name*/ 
	protected static Pattern baseNamePattern = Pattern.compile(".*?([a-zA-Z0-9\\-]+).*"); //$NON-NLS-1$
	
	/**
	 * Overridable hook so a subclass can change how the base name is cut out of the project name.
	 */
	protected Pattern getLegalBaseNamePattern() {
		return baseNamePattern;
	}

	/**
	 * The lazy prefix lets the group capture the first run of letters, digits and hyphens:
	 * "my_proj" gives "my", "__abc-1_x" gives "abc-1"; null, empty or names with no such character
	 * give "project".
	 */
	protected String getBaseProjectName(String name) {
		if ( name != null ) {
			Matcher m = getLegalBaseNamePattern().matcher( name );
			if ( m.matches() )
				return m.group(1);
		}
		return "project"; //$NON-NLS-1$
	}

	/**
	 * Location comes from the descriptor's description URI when it has one.
	 */
	public void setProjectVariables(IProjectDescriptor projectDesc, Map<String,?> variables) {
		commonSetProjectVariables(projectDesc.getProject(), projectDesc.getProjectDescriptionLocationURI(), variables);
	}

	public void setBuildConfigVariables(IBuildConfigurationDescriptor buildConfig, Map<String,?> variables) {
		commonSetBuildConfigVariables(buildConfig, variables);
	}

	/**
	 * The map is written in place, so the caller's map must accept new entries; entries written
	 * here replace same-named ones just set by setCommonVariables.
	 */
	@SuppressWarnings("unchecked")
	protected void commonSetProjectVariables(IProject project, URI projectLocation, Map<String,?> variablesIn) {

		// First make sure the common variables are set
		BaseStockVariableProvider.INSTANCE.setCommonVariables(variablesIn);

		// Since the variables may be used for a project that does not yet exist (i.e. during creation), we should do 
		// our best to locate the project's location on the disk
		
		String projName = project != null ? project.getName() : null;
		// A null project or name becomes "", so PROJECT_NAME is empty and the base name falls back
		// to "project".
		projName = projName != null ? projName.trim() : ""; //$NON-NLS-1$
		Map<String,Object> variables = (Map<String,Object>) variablesIn;
		variables.put(PROJECT_NAME, projName);

		String baseName = getBaseProjectName( projName );
		variables.put( PROJECT_BASE_NAME, baseName);

		// A source directory already present in the map is kept; "src" is only a default.
		if ( !variables.containsKey(SOURCE_DIR) ) {
			// TODO: Don't hard code directory
			variables.put(SOURCE_DIR, "src"); //$NON-NLS-1$
		}

		// Precedence is explicit URI, then an existing project's location, then the workspace root
		// plus the name; a project "foo" not yet created under root /ws gives "/ws/foo" in OS
		// form.
		String location = ""; //$NON-NLS-1$
		if ( projectLocation != null ) {
			location = new File(projectLocation).getAbsolutePath();
		} else if ( project != null && project.exists() ) {
			location = project.getLocation().toOSString();
		} else {
			location = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projName).toOSString();
		}
		variables.put(PROJECT_LOCATION, location);

		// A version "1.2.3" yields major "1", minor "2", micro "3"; "1.2" yields micro "0"; a
		// string the OSGi Version parser rejects leaves the three parts unset.
		String versionString = (String) variables.get(VERSION);
		if (versionString != null) {
			try {
				Version version = new Version(versionString);
				variables.put(VERSION_MAJOR, new StringBuilder().append(version.getMajor()).toString());
				variables.put(VERSION_MINOR, new StringBuilder().append(version.getMinor()).toString());
				variables.put(VERSION_MICRO, new StringBuilder().append(version.getMicro()).toString());
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Accepts either a build configuration, whose parent project descriptor is used, or a project
	 * descriptor itself.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void commonSetBuildConfigVariables(IDescriptor desc, Map<String,?> variablesIn) {
		Map<String,Object> variables = (Map<String,Object>) variablesIn;
		IProjectDescriptor prjDesc = (IProjectDescriptor) ((desc instanceof IBuildConfigurationDescriptor) ? 
				((IBuildConfigurationDescriptor) desc).getParent() : desc);
		
		// If the descriptor knows about the project's stock variables, add them
		IStockVariableAdapter variableAdapter = prjDesc.getTypedAdapter(IStockVariableAdapter.class);
		if ( variableAdapter != null ) 
			variableAdapter.setVariables(variables);

		// Global managers are the default; when a project manager is found, its adapters replace
		// all three.
		IPartManager partMgr = Part.manager();
		ISDKManager sdkMgr = SDK.manager();
		IToolchainManager tcMgr = Toolchain.manager();
		IProjectManager prjMgr = null;

		if (prjDesc instanceof IProjectHandle) {
			prjMgr = ((IProjectHandle)prjDesc).getProjectManager();
		} else if (prjDesc instanceof IProjectDescriptor) {
			prjMgr = prjDesc.getProjectManager();
		} else if (prjDesc instanceof IWriteableProjectDescriptor) {
			prjMgr = ((IWriteableProjectDescriptor)prjDesc).getProjectManager();
		}

		if (prjMgr != null) {
			partMgr = prjMgr.getTypedAdapter(IPartManager.class);
			sdkMgr = prjMgr.getTypedAdapter(ISDKManager.class);
			tcMgr = prjMgr.getTypedAdapter(IToolchainManager.class);
		}
		
		// The partId may name a part or a part group; parts are looked up first, and when neither
		// matches no part variables are added.
		if ( desc.getProperty("partId") != null ) { //$NON-NLS-1$
			// The ID may name either a part or a part group
			String pogId = (String) desc.getProperty("partId"); //$NON-NLS-1$
			
			IPartDescriptor part = partMgr.findDescriptor(pogId);
			Object pog = part != null ? part : partMgr.findGroupDescriptor(pogId);
			if ( pog != null ) 
				PartStockVariableProvider.INSTANCE.setPartVariables((IPartOrGroupDescriptorBase) pog,variables);				
		}
		// Empty or absent SDK and toolchain IDs are skipped; any failure is logged and swallowed
		// so the remaining providers still run.
		if ( !TextUtils.isEmpty((String) desc.getProperty("sdkId")) ) { //$NON-NLS-1$
			try {
				ISDK sdk = sdkMgr.getCompatible((String) desc.getProperty("sdkId")); //$NON-NLS-1$
				SDKStockVariableProvider.INSTANCE.setSDKVariables(sdk, variables);
			} catch (Exception e) {
				Activator.reporter.logError("could not add SDK variables", e);
			}
		}
		if ( !TextUtils.isEmpty((String) desc.getProperty("toolchainId")) ) { //$NON-NLS-1$
			try {
				IToolchain tc = tcMgr.getCompatible((String) desc.getProperty("toolchainId")); //$NON-NLS-1$
				ToolchainStockVariableProvider.INSTANCE.setToolchainVariables(tc, variables);
			} catch (Exception e) {
				Activator.reporter.logError("could not add toolchain variables", e);
			}
		}
	}
}
