package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.adapters.IStockProjectTemplateFactoryAdapter;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.templates.model.ProjectModelTemplateFactory;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPart;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * Tools for dealing with project templates.
 */
public abstract class TemplateUtils {

	private TemplateUtils() {}

	private static final String NEW_STATIC_LIB_TEMPLATE_ID = "com.pelnelio.ide.project.core.templates.model.staticLibProject";

	/**
	 * Generic template generated count - only used for generating unique template IDs 
	 */
	private static int gGeneratedCount;

	/**
	 * @param proj - MProject instance
	 * @return the expected type in the fetched MProject
	 * 
	 * @see IProjectDescriptor.BuildArtifactType
	 */
	public static IProjectDescriptor.BuildArtifactType fetchBuildArtifactType(MProject proj) {
		// EXE is kept when neither property is set and when the stored value names no
		// BuildArtifactType constant.
		IProjectDescriptor.BuildArtifactType artifactType = IProjectDescriptor.BuildArtifactType.EXE;		// default

		// the common property wins, the plain one is the fallback
		String artifactString = proj.getProperties().get("projectCommon.buildArtifactType");
		if (artifactString == null) {
			artifactString = proj.getProperties().get("buildArtifactType");
		}
		if (artifactString != null) {						// if present..
			// valueOf needs the exact constant name, case included; an unknown value is only
			// logged and the EXE default is returned.
			try {	artifactType = IProjectDescriptor.BuildArtifactType.valueOf(artifactString); }
			catch (IllegalArgumentException ex) { Activator.reporter.logError("Unexpected build artifact type:" + artifactString); }
		}

		return artifactType;
	}

	/**
	 * @return the default import modes compatibility string, suitable as a template property value.
	 */
	public static String getDefaultTemplateImportMode() {
		// every mode except the in-place import
		return TemplateUtils.importModeCompatAllBut(ImportMode.IN_PLACE);
	}

	/**
	 * @param invalidModes an array of invalid import types
	 * @return the compatibility modes string, suitable as a template property value.
	 */
	public static String importModeCompatAllBut(ImportMode... invalidModes) {
		// Null or no arguments means nothing is excluded, so every mode is compatible.
		if (invalidModes == null || invalidModes.length == 0) {
			return "ALL";
		}
		StringBuilder compat = new StringBuilder();
		for (ImportMode mode : invalidModes) {
			// Each excluded mode gets a leading "-" and a trailing space; trim removes the last
			// space, so two modes give "-<id1> -<id2>".
			compat.append("-").append(mode.getId()).append(" ");
		}
		return compat.toString().trim();
	}

	/**
	 * @param validModes an array of valid modes
	 * @return the compatibility modes string, suitable as a template property value.
	 */
	public static String importModeCompatOnlyThese(ImportMode... validModes) {
		if (validModes == null || validModes.length == 0) {
			// "-ALL" is the keyword that getValidImportModes decodes to an empty set.
			return "-ALL";
		}
		StringBuilder compat = new StringBuilder();
		for (ImportMode mode : validModes) {
			compat.append(mode.getId()).append(" ");
		}
		return compat.toString().trim();
	}

	/**
	 * Decodes an import modes compatibility string. See keywords in
	 * the ImportMode enum.
	 *
	 * Algorithm: - An empty string or "ALL" gives all modes, "-ALL" gives none.
	 * - If any keyword starts with "-", start with all modes. For each
	 * keyword - add the keyword's mode unless the keyword starts with "-" - if
	 * keyword starts with "-" then remove that mode
	 *
	 * @param compatibility value string of the compatibility property
	 * @return the set of valid import modes
	 * @throws IllegalArgumentException on unknown keywords
	 */
	public static Set<ImportMode> getValidImportModes(String compatibility) {
		// "-ALL" and "ALL" are found by substring search, so "-ALL" must be tested first: every
		// string that contains "-ALL" also contains "ALL".
		if (TextUtils.isEmpty(compatibility)) {
			// not specified.. default to all modes
			return new HashSet<ImportMode>(Arrays.asList(ImportMode.values()));
		}
		else if (compatibility.contains("-ALL")) {
			return new HashSet<ImportMode>();
		}
		else if (compatibility.contains("ALL")) {
			return new HashSet<ImportMode>(Arrays.asList(ImportMode.values()));
		}

		// split the string
		Set<ImportMode> validModes = new HashSet<ImportMode>();
		// A "-" anywhere makes the set start full, so in a mixed string the positive keywords add
		// nothing and only the removals change the result.
		if (compatibility.contains("-")) {
			// start with all for exclusion parsing
			validModes.addAll(Arrays.asList(ImportMode.values()));
		}

		// Tokens are split on single spaces and matched by enum constant name. An unknown token,
		// or the empty token left by two spaces in a row, makes valueOf throw
		// IllegalArgumentException.
		String[] compats = compatibility.split(" ");
		for (String compat : compats) {
			// Only the first "-" is removed. A length change shows the token was an exclusion.
			String importModeStr = compat.replaceFirst("-", "");
			if (compat.length() == importModeStr.length()) {			// - sign not removed, add this
				validModes.add(ImportMode.valueOf(importModeStr));
			}
			else {
				// exclude this
				validModes.remove(ImportMode.valueOf(importModeStr));
			}
		}

		return validModes;
	}

	/**
	 * Core project MM creator.
	 *
	 * @param templFolderName - template folder name will be used as project name
	 * @param withSrcContent - true if source folder is to be pre-configured for src content discovery
	 * @return stock project template data structure
	 */
	public static MProject createProject(String templFolderName, boolean withSrcContent) {
		// Make up a new template
		MProject project = ProjectModelFactory.eINSTANCE.createMProject();
		// The project takes the template folder name; the single source folder below is named by
		// the "$(sourceDir)" variable.
		project.setName(templFolderName);
        MFolderEntry src;
        if (withSrcContent) {
        	MFolderContent folder = ProjectModelFactory.eINSTANCE.createMFolderContent();
        	// With both flags false the folder content starts with no files or subfolders.
        	folder.setIncludeAllFolders(false);
        	folder.setIncludeAllFiles(false);
        	src = folder;
        } else {
        	src = ProjectModelFactory.eINSTANCE.createMFolderEntry();
        }
		src.setName("$(sourceDir)"); //$NON-NLS-1$
        project.getFolders().add(src);
        // The source folder is added to the folder list and is also recorded by name as a source
        // folder.
        project.getSourceFolders().add(src.getName());

		return project;
	}

	/**
	 * Core template project model creator (Factory).
	 *
	 * @param project - project as created with the {@link #createProject(String, boolean)} method
	 * @param baseId - user input base template ID (a unique suffix will be added)
	 * @return the registered hidden template descriptor
	 */
	public static ITemplateDescriptor registerProjectTemplate(MProject project, String baseId) {

		IProjectModelTemplateDescriptor emptyTemplate = ProjectModelTemplateFactory.INSTANCE.createProjectModelTemplateDescriptor();
		// The counter is shared by all base IDs and is incremented before use. The first call
		// gives "<baseId>#1", and each later call gives a name no earlier call in this process has
		// used.
		emptyTemplate.setName(baseId + '#' + ++gGeneratedCount);		// Must have distinct names
		emptyTemplate.setProperty("hidden", true);	// hidden from the user

		// The project is wrapped in a new resource so that the template's resource set carries the
		// model.
		Resource emptyRsrc = new ResourceImpl();
		emptyRsrc.getContents().add(project);
		emptyTemplate.getResourceSet().getResources().add(emptyRsrc);

		// Every call registers one more descriptor. Nothing here removes earlier ones.
		Template.manager().registerDescriptor(emptyTemplate);
		return emptyTemplate;
	}

	/**
	 * In-memory empty project template used to expose built-in functionalities
	 * of libraries/frameworks to (external) Higher Level MDE framework.
	 *
	 * @return the blank empty template, or null if no sdk is given
	 */
	public static ITemplateDescriptor getBlankProjectTemplate(ISDK sdk, IPart part) {

		// A null SDK returns before any adapter lookup, so no descriptor is created.
		if (sdk == null) {
			return null;
		}
		IStockProjectTemplateFactoryAdapter adapter = getStockTemplateAdapter(sdk);
		ITemplateDescriptor templ = adapter.createBlankProjectTemplate(sdk, part);
		setParentSDKProperty(sdk, templ);
		return templ;
	}

	/**
	 * In-memory only 'hello world' equivalent project template used to expose
	 * built-in functionalities of libraries/frameworks to (external) Higher
	 * Level MDE framework.
	 *
	 * @return a trivial project, or null if no sdk is given
	 */
	public static ITemplateDescriptor getSimpleProjectTemplate(ISDK sdk, IPart part) {

		if (sdk == null) {
			return null;
		}

		IStockProjectTemplateFactoryAdapter adapter = getStockTemplateAdapter(sdk);
		ITemplateDescriptor templ = adapter.createSimpleProjectTemplate(sdk, part);
		setParentSDKProperty(sdk, templ);
		return templ;
	}

	/**
	 * In-memory only C++ flavored 'hello world' equivalent project template
	 * used to expose built-in functionalities of libraries/frameworks to
	 * (external) Higher Level MDE framework.
	 *
	 * @return a trivial C++ project, or null if no sdk is given
	 */
	public static ITemplateDescriptor getSimpleCxxProjectTemplate(ISDK sdk, IPart part) {

		if (sdk == null) {
			return null;
		}

		IStockProjectTemplateFactoryAdapter adapter = getStockTemplateAdapter(sdk);
		ITemplateDescriptor templ = adapter.createSimpleCxxProjectTemplate(sdk, part);
		setParentSDKProperty(sdk, templ);
		return templ;
	}

	/**
	 * In-memory only 'configuration only' project template used to expose
	 * built-in functionalities of libraries/frameworks to (external) Higher
	 * Level MDE framework.
	 *
	 * @return a trivial project, or null if no sdk is given
	 */
	public static ITemplateDescriptor getConfigurationProjectTemplate(ISDK sdk, IPart part) {

		if (sdk == null) {
			return null;
		}

		IStockProjectTemplateFactoryAdapter adapter = getStockTemplateAdapter(sdk);
		ITemplateDescriptor templ = adapter.createConfiguratorProjectTemplate(sdk, part);
		setParentSDKProperty(sdk, templ);
		return templ;
	}

	/**
	 * Add the sdk id to the template descriptor returned by an adapter.
	 */
	private static void setParentSDKProperty(ISDK sdk, ITemplateDescriptor templ) {
		// The adapter may return null, and then nothing is set. A descriptor that already names
		// this SDK is left alone. Any other descriptor must implement IWriteableDescriptor, or the
		// cast throws ClassCastException.
		if ((null == templ) || sdk.getId().equals(templ.getProperty("contributingSdk")))
			return;
		((IWriteableDescriptor)templ).setProperty("contributingSdk", sdk.getId());
	}

	/**
	 * SDK may not have a stock project template adapter. In which case a base implementation is provided
	 * that will still allow the user to generate the core stock project templates for the provided SDK.
	 *
	 * @param sdk The SDK required to generate the stock template information
	 * @return The adapter that should be used to access the stock templates.
	 */
	private static IStockProjectTemplateFactoryAdapter getStockTemplateAdapter(ISDK sdk) {
		IStockProjectTemplateFactoryAdapter adapter = sdk.getTypedAdapter(IStockProjectTemplateFactoryAdapter.class);
		if (adapter == null ) {
			// The "None" SDK falls back to the base adapter without a warning.
			if (!sdk.getId().equals(ISDKManager.NONE_SDK_ID)) {
				// If it is the "None" SDK then do not log this as there will never be a
				// stock template adapter associated with it.
				Activator.reporter.logWarning("Stock project template factory is not registered with SDK " + sdk.getId());
			}
			adapter = getBaseAdapter();
		}
		return adapter;
	}

	private static IStockProjectTemplateFactoryAdapter baseStockTemplateAdapter;

	/**
	 * This base stock adapter will build base stock project templates.
	 *
	 * @return The base adapter
	 */
	private static IStockProjectTemplateFactoryAdapter getBaseAdapter() {
		// The base adapter is created on first use and then shared by every SDK that has no
		// adapter of its own.
		if (baseStockTemplateAdapter == null) {
			baseStockTemplateAdapter = new BaseSDKStockProjectTemplateFactoryAdapter();
		}

		return baseStockTemplateAdapter;
	}

	/**
	 * In-memory empty project template used to support static library generation requests.
	 *
	 * @return the blank empty instance, registered under the static library template ID
	 */
	public static ITemplateDescriptor getStaticLibraryTemplate() {
		// The project has no source-content discovery, and each call registers a new descriptor
		// named "<static lib id>#n".
		MProject project = createProject("blank", false);
		return registerProjectTemplate(project, NEW_STATIC_LIB_TEMPLATE_ID);
	}

	
	/**
	 * Migrates template properties to an object map. Convenience method to safely
	 * migrate the template properties to the object map. Existing keys are not
	 * overwritten.
	 * 
	 * @param template
	 *            The template model
	 * @param objectMap
	 *            Key-value map with string and object values.
	 */
	public static void propagateTemplatePropertiesToObjectMap(ITemplate template, Map<String, Object> objectMap) {
		// Only keys with non-default values are visited.
		for (String key : template.getPropertyAccess().getNonDefaultPropertyKeys()) {
			// Bring the property name
			String shortKey = key;
			
			// But try to query the property mapper to make sure
			IProperty prop = template.getPropertyMapper().findProperty(key);
			// If we cannot retrieve it, it is not a 'dpl' property, so just put it as is
			// In other case, if it is template property (template.option), use its name
			if (prop != null) {
				// A key the mapper knows is copied only if its ID starts with "template.", and it
				// is copied under the property's short name. A key the mapper does not know is
				// copied under the full key.
				if (prop.getId().startsWith("template.")) {
					shortKey = prop.getName();
				} else {
					// No need to propagate properties not coming from template
					continue;
				}
			}
			// The first value for a short key wins. Null property values are stored as they are.
			if (!objectMap.containsKey(shortKey)) {
				objectMap.put(shortKey, template.getProperty(key));
			}
		}
	}

	/**
	 * Migrates template properties to a variables map. Convenience method to safely
	 * migrate the template properties to the variable map. Values are stored
	 * as strings, null values are skipped and existing keys are not overwritten.
	 * 
	 * @param template
	 *            The template model
	 * @param varMap
	 *            String map with string key-value pairs.
	 */
	public static void propagateTemplatePropertiesToVariableMap(ITemplate template, Map<String, String> varMap) {

		// We go through all non default properties in the template, to make sure we get
		// also properties imported from previous models, which would not be provided in
		// the default property names.
		for (String key : template.getPropertyAccess().getNonDefaultPropertyKeys()) {
			// Bring the property name
			String shortKey = key;
			
			// But try to query the property mapper to make sure
			IProperty prop = template.getPropertyMapper().findProperty(key);
			// If we cannot retrieve it, it is not a 'dpl' property, so just put it as is
			// In other case, if it is template property (template.option), use its name
			if (prop != null) {
				if (prop.getId().startsWith("template.")) {
					shortKey = prop.getName();
				} else {
					// No need to propagate properties not coming from template
					continue;
				}
			}
			// Entries already in the map are kept. Null values are skipped, and all other values
			// are stored as their toString().
			if (!varMap.containsKey(shortKey)) {
				final Object val = template.getProperty(key);
				if (val != null) {
					varMap.put(shortKey, val.toString());
				}
			}
		}

	}
	
}
