/*
 * Declares the Ecore metamodel of the project description: integer IDs for every class, feature
 * and enum, getters for the matching meta objects, and a nested Literals interface that caches
 * those getters. Each class gets a dense run of feature IDs from 0 and a _FEATURE_COUNT one past
 * the last, which are the numbers EMF's reflective calls by feature ID work with. The getters and
 * Literals return the EClass, EAttribute, EReference and EEnum objects held by eINSTANCE. Reading
 * eINSTANCE or any Literals field initialises the package through ProjectModelPackageImpl.init().
 * Reading only the int or String constants does not, because Java inlines compile-time constants
 * into the code that uses them.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.pelnelio.ide.internal.api.project.core.model.impl.ProjectModelPackageImpl;

/**
 * The <b>Package</b> for the project model. It contains accessors for the meta objects to represent
 * each class, each feature of each class, and each enum.
 * <p>
 * Classifier IDs follow the createEClass/createEEnum order in ProjectModelPackageImpl; a feature ID
 * counts all features of its class, inherited ones first, in supertype order.
 * </p>
 * @see com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory
 */
public interface ProjectModelPackage extends EPackage {
	String eNAME = "model";

	/**
	 * Namespace URI that identifies this package in EMF's package registry and in the namespace
	 * declarations of serialised project documents, so it has to match the namespace of the
	 * documents this model reads.
	 */
	String eNS_URI = "http://www.pelnelio.com/sls/Project.ecore";

	/**
	 * Namespace prefix paired with eNS_URI when documents are serialised.
	 */
	String eNS_PREFIX = "project";

	/**
	 * Built once by ProjectModelPackageImpl.init() when this interface is first initialised, and
	 * every getter result and Literals field comes from this single instance.
	 */
	ProjectModelPackage eINSTANCE = ProjectModelPackageImpl.init();

	/** The meta object id for the '<em><b>DocumentRoot</b></em>' class. */
	int DOCUMENT_ROOT = 0;
	/**
	 * Feature IDs restart at 0 in each class, so DOCUMENT_ROOT__MIXED and DOCUMENT_ROOT share the
	 * value 0, and a feature ID means nothing without its class. Mixed content, the xmlns prefix
	 * map and the xsi schema location are EMF's usual document-root features, and project at 3 is
	 * the element the document wraps. These values are compile-time constants copied into callers,
	 * so callers must be recompiled when they change.
	 */
	int DOCUMENT_ROOT__MIXED = 0;
	int DOCUMENT_ROOT__XMLNS_PREFIX_MAP = 1;
	int DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = 2;
	int DOCUMENT_ROOT__PROJECT = 3;
	/**
	 * Each _FEATURE_COUNT is the last feature ID plus one, here 3 + 1 = 4.
	 */
	int DOCUMENT_ROOT_FEATURE_COUNT = 4;

	/** The meta object id for the '<em><b>MProject</b></em>' class. */
	int MPROJECT = 1;
	/**
	 * MProject's IDs 0–14 line up name for name with MENTRY's, 15–16 with MFOLDER_ENTRY's folders
	 * and files, and 17–23 with MCONFIG_SETTINGS's 0–6, because inherited features come first.
	 */
	int MPROJECT__ID = 0;
	int MPROJECT__NAME = 1;
	int MPROJECT__LABEL = 2;
	int MPROJECT__DESCRIPTION = 3;
	int MPROJECT__KIT_COMPATIBILITY = 4;
	int MPROJECT__PART_COMPATIBILITY = 5;
	int MPROJECT__TOOLCHAIN_COMPATIBILITY = 6;
	int MPROJECT__SDK_COMPATIBILITY = 7;
	int MPROJECT__BUILTIN = 8;
	int MPROJECT__CONVERTED_OPTIONS = 9;
	int MPROJECT__INCLUDE_PATHS = 10;
	int MPROJECT__MACRO_DEFINITIONS = 11;
	int MPROJECT__LIBRARY_FILES = 12;
	int MPROJECT__LIBRARY_PATHS = 13;
	int MPROJECT__TOOL_OPTIONS = 14;
	int MPROJECT__FOLDERS = 15;
	int MPROJECT__FILES = 16;
	int MPROJECT__SOURCE_FOLDERS = 17;
	int MPROJECT__EXCLUDED_PATHS = 18;
	int MPROJECT__OUTPUT_FILE_BASE = 19;
	int MPROJECT__ENTRY_SETTINGS = 20;
	int MPROJECT__MODULES = 21;
	int MPROJECT__PREBUILD_STEP = 22;
	int MPROJECT__POSTBUILD_STEP = 23;
	/**
	 * Properties and property scope are 24–25 here but 4–5 in MCONFIGURATION. One feature name can
	 * carry different IDs in different classes, so always take the constant of the object's own
	 * class.
	 */
	int MPROJECT__PROPERTIES = 24;
	int MPROJECT__PROPERTY_SCOPE = 25;
	/**
	 * Only 26–28 are declared by MProject itself, which is why getMProject is followed by getters
	 * for just these three.
	 */
	int MPROJECT__CONTENT_ROOT = 26;
	int MPROJECT__CONFIGURATIONS = 27;
	int MPROJECT__PROJECT_DEFINED_MODULES = 28;
	/**
	 * 29 = 15 entry features + 2 folder features + 7 configuration settings + 2 property features
	 * + 3 own.
	 */
	int MPROJECT_FEATURE_COUNT = 29;

	/** The meta object id for the '<em><b>MSelectable</b></em>' class. */
	int MSELECTABLE = 2;
	/**
	 * Only in MSelectable do these five start at 0; in other classes their IDs depend on what
	 * comes before them. For example, kit compatibility is 4 in MENTRY, 0 in MBUILD_SETTING and 19
	 * in MCONFIGURATION.
	 */
	int MSELECTABLE__KIT_COMPATIBILITY = 0;
	int MSELECTABLE__PART_COMPATIBILITY = 1;
	int MSELECTABLE__TOOLCHAIN_COMPATIBILITY = 2;
	int MSELECTABLE__SDK_COMPATIBILITY = 3;
	int MSELECTABLE__BUILTIN = 4;
	int MSELECTABLE_FEATURE_COUNT = 5;

	/** The meta object id for the '<em><b>MEntry</b></em>' class. */
	int MENTRY = 3;
	/**
	 * Layout shared by the entry and content classes: 0–3 identity, 4–8 MSelectable's five, 9–14
	 * MSettingsSite's six.
	 */
	int MENTRY__ID = 0;
	int MENTRY__NAME = 1;
	int MENTRY__LABEL = 2;
	int MENTRY__DESCRIPTION = 3;
	int MENTRY__KIT_COMPATIBILITY = 4;
	int MENTRY__PART_COMPATIBILITY = 5;
	int MENTRY__TOOLCHAIN_COMPATIBILITY = 6;
	int MENTRY__SDK_COMPATIBILITY = 7;
	int MENTRY__BUILTIN = 8;
	int MENTRY__CONVERTED_OPTIONS = 9;
	int MENTRY__INCLUDE_PATHS = 10;
	int MENTRY__MACRO_DEFINITIONS = 11;
	int MENTRY__LIBRARY_FILES = 12;
	int MENTRY__LIBRARY_PATHS = 13;
	int MENTRY__TOOL_OPTIONS = 14;
	/**
	 * 4 + 5 + 6 = 15. MFILE_ENTRY keeps exactly these IDs, while MFOLDER_ENTRY and MCONTENT number
	 * their own additions from 15.
	 */
	int MENTRY_FEATURE_COUNT = 15;

	/** The meta object id for the '<em><b>MFileEntry</b></em>' class. */
	int MFILE_ENTRY = 4;
	/**
	 * Has no features beyond MENTRY's 15, so getMFileEntry has no feature getters.
	 */
	int MFILE_ENTRY__ID = 0;
	int MFILE_ENTRY__NAME = 1;
	int MFILE_ENTRY__LABEL = 2;
	int MFILE_ENTRY__DESCRIPTION = 3;
	int MFILE_ENTRY__KIT_COMPATIBILITY = 4;
	int MFILE_ENTRY__PART_COMPATIBILITY = 5;
	int MFILE_ENTRY__TOOLCHAIN_COMPATIBILITY = 6;
	int MFILE_ENTRY__SDK_COMPATIBILITY = 7;
	int MFILE_ENTRY__BUILTIN = 8;
	int MFILE_ENTRY__CONVERTED_OPTIONS = 9;
	int MFILE_ENTRY__INCLUDE_PATHS = 10;
	int MFILE_ENTRY__MACRO_DEFINITIONS = 11;
	int MFILE_ENTRY__LIBRARY_FILES = 12;
	int MFILE_ENTRY__LIBRARY_PATHS = 13;
	int MFILE_ENTRY__TOOL_OPTIONS = 14;
	int MFILE_ENTRY_FEATURE_COUNT = 15;

	/** The meta object id for the '<em><b>MFolderEntry</b></em>' class. */
	int MFOLDER_ENTRY = 5;
	int MFOLDER_ENTRY__ID = 0;
	int MFOLDER_ENTRY__NAME = 1;
	int MFOLDER_ENTRY__LABEL = 2;
	int MFOLDER_ENTRY__DESCRIPTION = 3;
	int MFOLDER_ENTRY__KIT_COMPATIBILITY = 4;
	int MFOLDER_ENTRY__PART_COMPATIBILITY = 5;
	int MFOLDER_ENTRY__TOOLCHAIN_COMPATIBILITY = 6;
	int MFOLDER_ENTRY__SDK_COMPATIBILITY = 7;
	int MFOLDER_ENTRY__BUILTIN = 8;
	int MFOLDER_ENTRY__CONVERTED_OPTIONS = 9;
	int MFOLDER_ENTRY__INCLUDE_PATHS = 10;
	int MFOLDER_ENTRY__MACRO_DEFINITIONS = 11;
	int MFOLDER_ENTRY__LIBRARY_FILES = 12;
	int MFOLDER_ENTRY__LIBRARY_PATHS = 13;
	int MFOLDER_ENTRY__TOOL_OPTIONS = 14;
	/**
	 * Folders and files follow at 15–16, for a count of 17.
	 */
	int MFOLDER_ENTRY__FOLDERS = 15;
	int MFOLDER_ENTRY__FILES = 16;
	int MFOLDER_ENTRY_FEATURE_COUNT = 17;

	/** The meta object id for the '<em><b>MContent</b></em>' class. */
	int MCONTENT = 6;
	int MCONTENT__ID = 0;
	int MCONTENT__NAME = 1;
	int MCONTENT__LABEL = 2;
	int MCONTENT__DESCRIPTION = 3;
	int MCONTENT__KIT_COMPATIBILITY = 4;
	int MCONTENT__PART_COMPATIBILITY = 5;
	int MCONTENT__TOOLCHAIN_COMPATIBILITY = 6;
	int MCONTENT__SDK_COMPATIBILITY = 7;
	int MCONTENT__BUILTIN = 8;
	int MCONTENT__CONVERTED_OPTIONS = 9;
	int MCONTENT__INCLUDE_PATHS = 10;
	int MCONTENT__MACRO_DEFINITIONS = 11;
	int MCONTENT__LIBRARY_FILES = 12;
	int MCONTENT__LIBRARY_PATHS = 13;
	int MCONTENT__TOOL_OPTIONS = 14;
	/**
	 * Linked, uri and virtual take 15–17 for a count of 18, and MFILE_CONTENT repeats these 18 IDs
	 * without additions.
	 */
	int MCONTENT__LINKED = 15;
	int MCONTENT__URI = 16;
	int MCONTENT__VIRTUAL = 17;
	int MCONTENT_FEATURE_COUNT = 18;

	/** The meta object id for the '<em><b>MFileContent</b></em>' class. */
	int MFILE_CONTENT = 7;
	int MFILE_CONTENT__ID = 0;
	int MFILE_CONTENT__NAME = 1;
	int MFILE_CONTENT__LABEL = 2;
	int MFILE_CONTENT__DESCRIPTION = 3;
	int MFILE_CONTENT__KIT_COMPATIBILITY = 4;
	int MFILE_CONTENT__PART_COMPATIBILITY = 5;
	int MFILE_CONTENT__TOOLCHAIN_COMPATIBILITY = 6;
	int MFILE_CONTENT__SDK_COMPATIBILITY = 7;
	int MFILE_CONTENT__BUILTIN = 8;
	int MFILE_CONTENT__CONVERTED_OPTIONS = 9;
	int MFILE_CONTENT__INCLUDE_PATHS = 10;
	int MFILE_CONTENT__MACRO_DEFINITIONS = 11;
	int MFILE_CONTENT__LIBRARY_FILES = 12;
	int MFILE_CONTENT__LIBRARY_PATHS = 13;
	int MFILE_CONTENT__TOOL_OPTIONS = 14;
	int MFILE_CONTENT__LINKED = 15;
	int MFILE_CONTENT__URI = 16;
	int MFILE_CONTENT__VIRTUAL = 17;
	int MFILE_CONTENT_FEATURE_COUNT = 18;

	/** The meta object id for the '<em><b>MFolderContent</b></em>' class. */
	int MFOLDER_CONTENT = 8;
	int MFOLDER_CONTENT__ID = 0;
	int MFOLDER_CONTENT__NAME = 1;
	int MFOLDER_CONTENT__LABEL = 2;
	int MFOLDER_CONTENT__DESCRIPTION = 3;
	int MFOLDER_CONTENT__KIT_COMPATIBILITY = 4;
	int MFOLDER_CONTENT__PART_COMPATIBILITY = 5;
	int MFOLDER_CONTENT__TOOLCHAIN_COMPATIBILITY = 6;
	int MFOLDER_CONTENT__SDK_COMPATIBILITY = 7;
	int MFOLDER_CONTENT__BUILTIN = 8;
	int MFOLDER_CONTENT__CONVERTED_OPTIONS = 9;
	int MFOLDER_CONTENT__INCLUDE_PATHS = 10;
	int MFOLDER_CONTENT__MACRO_DEFINITIONS = 11;
	int MFOLDER_CONTENT__LIBRARY_FILES = 12;
	int MFOLDER_CONTENT__LIBRARY_PATHS = 13;
	int MFOLDER_CONTENT__TOOL_OPTIONS = 14;
	int MFOLDER_CONTENT__LINKED = 15;
	int MFOLDER_CONTENT__URI = 16;
	int MFOLDER_CONTENT__VIRTUAL = 17;
	/**
	 * Folders and files are 18–19 here rather than 15–16 as in MFOLDER_ENTRY, because the three
	 * content features come before them.
	 */
	int MFOLDER_CONTENT__FOLDERS = 18;
	int MFOLDER_CONTENT__FILES = 19;
	/**
	 * 22 = 18 content features + folders and files + the two include-all flags at 20–21.
	 */
	int MFOLDER_CONTENT__INCLUDE_ALL_FILES = 20;
	int MFOLDER_CONTENT__INCLUDE_ALL_FOLDERS = 21;
	int MFOLDER_CONTENT_FEATURE_COUNT = 22;

	/** The meta object id for the '<em><b>MSettingsSite</b></em>' class. */
	int MSETTINGS_SITE = 9;
	/**
	 * The six settings references start at 0 only here. They sit at 9–14 in the entry and content
	 * classes and at 13–18 in MCONFIGURATION.
	 */
	int MSETTINGS_SITE__CONVERTED_OPTIONS = 0;
	int MSETTINGS_SITE__INCLUDE_PATHS = 1;
	int MSETTINGS_SITE__MACRO_DEFINITIONS = 2;
	int MSETTINGS_SITE__LIBRARY_FILES = 3;
	int MSETTINGS_SITE__LIBRARY_PATHS = 4;
	int MSETTINGS_SITE__TOOL_OPTIONS = 5;
	int MSETTINGS_SITE_FEATURE_COUNT = 6;

	/** The meta object id for the '<em><b>MBuildSetting</b></em>' class. */
	int MBUILD_SETTING = 10;
	/**
	 * MSelectable's five take 0–4 and language compatibility takes 5. MINCLUDE_PATH,
	 * MMACRO_DEFINITION, MLIBRARY_PATH, MLIBRARY_FILE, MTOOL_OPTION and MTOOL_LIST_OPTION all
	 * begin with these six IDs and number their own features from 6.
	 */
	int MBUILD_SETTING__KIT_COMPATIBILITY = 0;
	int MBUILD_SETTING__PART_COMPATIBILITY = 1;
	int MBUILD_SETTING__TOOLCHAIN_COMPATIBILITY = 2;
	int MBUILD_SETTING__SDK_COMPATIBILITY = 3;
	int MBUILD_SETTING__BUILTIN = 4;
	int MBUILD_SETTING__LANGUAGE_COMPATIBILITY = 5;
	int MBUILD_SETTING_FEATURE_COUNT = 6;

	/** The meta object id for the '<em><b>MIncludePath</b></em>' class. */
	int MINCLUDE_PATH = 11;
	int MINCLUDE_PATH__KIT_COMPATIBILITY = 0;
	int MINCLUDE_PATH__PART_COMPATIBILITY = 1;
	int MINCLUDE_PATH__TOOLCHAIN_COMPATIBILITY = 2;
	int MINCLUDE_PATH__SDK_COMPATIBILITY = 3;
	int MINCLUDE_PATH__BUILTIN = 4;
	int MINCLUDE_PATH__LANGUAGE_COMPATIBILITY = 5;
	/**
	 * Uri and user at 6–7 give 8 features.
	 */
	int MINCLUDE_PATH__URI = 6;
	int MINCLUDE_PATH__USER = 7;
	int MINCLUDE_PATH_FEATURE_COUNT = 8;

	/** The meta object id for the '<em><b>MMacroDefinition</b></em>' class. */
	int MMACRO_DEFINITION = 12;
	int MMACRO_DEFINITION__KIT_COMPATIBILITY = 0;
	int MMACRO_DEFINITION__PART_COMPATIBILITY = 1;
	int MMACRO_DEFINITION__TOOLCHAIN_COMPATIBILITY = 2;
	int MMACRO_DEFINITION__SDK_COMPATIBILITY = 3;
	int MMACRO_DEFINITION__BUILTIN = 4;
	int MMACRO_DEFINITION__LANGUAGE_COMPATIBILITY = 5;
	/**
	 * MMACRO_DEFINITION__NAME is 6 while MPROJECT__NAME is 1 and MLIBRARY_FILE__NAME is 7, so
	 * equal names do not mean equal IDs.
	 */
	int MMACRO_DEFINITION__NAME = 6;
	int MMACRO_DEFINITION__VALUE = 7;
	int MMACRO_DEFINITION_FEATURE_COUNT = 8;

	/** The meta object id for the '<em><b>MLibraryPath</b></em>' class. */
	int MLIBRARY_PATH = 13;
	int MLIBRARY_PATH__KIT_COMPATIBILITY = 0;
	int MLIBRARY_PATH__PART_COMPATIBILITY = 1;
	int MLIBRARY_PATH__TOOLCHAIN_COMPATIBILITY = 2;
	int MLIBRARY_PATH__SDK_COMPATIBILITY = 3;
	int MLIBRARY_PATH__BUILTIN = 4;
	int MLIBRARY_PATH__LANGUAGE_COMPATIBILITY = 5;
	/**
	 * Uri alone at 6 gives 7 features. MLIBRARY_FILE has uri at the same 6 and adds name at 7.
	 */
	int MLIBRARY_PATH__URI = 6;
	int MLIBRARY_PATH_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MLibraryFile</b></em>' class. */
	int MLIBRARY_FILE = 14;
	int MLIBRARY_FILE__KIT_COMPATIBILITY = 0;
	int MLIBRARY_FILE__PART_COMPATIBILITY = 1;
	int MLIBRARY_FILE__TOOLCHAIN_COMPATIBILITY = 2;
	int MLIBRARY_FILE__SDK_COMPATIBILITY = 3;
	int MLIBRARY_FILE__BUILTIN = 4;
	int MLIBRARY_FILE__LANGUAGE_COMPATIBILITY = 5;
	int MLIBRARY_FILE__URI = 6;
	int MLIBRARY_FILE__NAME = 7;
	int MLIBRARY_FILE_FEATURE_COUNT = 8;

	/** The meta object id for the '<em><b>MConvertedOption</b></em>' class. */
	int MCONVERTED_OPTION = 15;
	/**
	 * Tool id, option id, value and value status start at 0, with no MSelectable features before
	 * them. MGENERIC_OPTION and MSPECIFIC_OPTION repeat these four at 0–3 and add their own from
	 * 4.
	 */
	int MCONVERTED_OPTION__TOOL_ID = 0;
	int MCONVERTED_OPTION__OPTION_ID = 1;
	int MCONVERTED_OPTION__VALUE = 2;
	int MCONVERTED_OPTION__VALUE_STATUS = 3;
	int MCONVERTED_OPTION_FEATURE_COUNT = 4;

	/** The meta object id for the '<em><b>MToolOption</b></em>' class. */
	int MTOOL_OPTION = 16;
	int MTOOL_OPTION__KIT_COMPATIBILITY = 0;
	int MTOOL_OPTION__PART_COMPATIBILITY = 1;
	int MTOOL_OPTION__TOOLCHAIN_COMPATIBILITY = 2;
	int MTOOL_OPTION__SDK_COMPATIBILITY = 3;
	int MTOOL_OPTION__BUILTIN = 4;
	int MTOOL_OPTION__LANGUAGE_COMPATIBILITY = 5;
	/**
	 * Tool id, option id and value sit at 6–8 here, after the six build-setting features, not at
	 * 0–2 as in MCONVERTED_OPTION, and MToolOption has no value status.
	 */
	int MTOOL_OPTION__TOOL_ID = 6;
	int MTOOL_OPTION__OPTION_ID = 7;
	int MTOOL_OPTION__VALUE = 8;
	/**
	 * The tool list options reference closes the run at 9, for a count of 10.
	 */
	int MTOOL_OPTION__TOOL_LIST_OPTIONS = 9;
	int MTOOL_OPTION_FEATURE_COUNT = 10;

	/** The meta object id for the '<em><b>MGenericOption</b></em>' class. */
	int MGENERIC_OPTION = 17;
	int MGENERIC_OPTION__TOOL_ID = 0;
	int MGENERIC_OPTION__OPTION_ID = 1;
	int MGENERIC_OPTION__VALUE = 2;
	int MGENERIC_OPTION__VALUE_STATUS = 3;
	/**
	 * Specific mappings at 4 gives 5 features.
	 */
	int MGENERIC_OPTION__SPECIFIC_MAPPINGS = 4;
	int MGENERIC_OPTION_FEATURE_COUNT = 5;

	/** The meta object id for the '<em><b>MSpecificOption</b></em>' class. */
	int MSPECIFIC_OPTION = 18;
	int MSPECIFIC_OPTION__TOOL_ID = 0;
	int MSPECIFIC_OPTION__OPTION_ID = 1;
	int MSPECIFIC_OPTION__VALUE = 2;
	int MSPECIFIC_OPTION__VALUE_STATUS = 3;
	/**
	 * Generic mappings, mapping status and imported option take 4–6, so 4 + 3 = 7.
	 */
	int MSPECIFIC_OPTION__GENERIC_MAPPINGS = 4;
	int MSPECIFIC_OPTION__MAPPING_STATUS = 5;
	int MSPECIFIC_OPTION__IMPORTED_OPTION = 6;
	int MSPECIFIC_OPTION_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MConfiguration</b></em>' class. */
	int MCONFIGURATION = 19;
	/**
	 * MConfiguration orders its features differently from MProject: identity at 0–3, properties at
	 * 4–5, configuration settings at 6–12, the settings site at 13–18 and MSelectable's five at
	 * 19–23. Its own stock config compatibility comes last at 24, so 4 + 2 + 7 + 6 + 5 + 1 = 25.
	 */
	int MCONFIGURATION__ID = 0;
	int MCONFIGURATION__NAME = 1;
	int MCONFIGURATION__LABEL = 2;
	int MCONFIGURATION__DESCRIPTION = 3;
	int MCONFIGURATION__PROPERTIES = 4;
	int MCONFIGURATION__PROPERTY_SCOPE = 5;
	int MCONFIGURATION__SOURCE_FOLDERS = 6;
	int MCONFIGURATION__EXCLUDED_PATHS = 7;
	int MCONFIGURATION__OUTPUT_FILE_BASE = 8;
	int MCONFIGURATION__ENTRY_SETTINGS = 9;
	int MCONFIGURATION__MODULES = 10;
	int MCONFIGURATION__PREBUILD_STEP = 11;
	int MCONFIGURATION__POSTBUILD_STEP = 12;
	int MCONFIGURATION__CONVERTED_OPTIONS = 13;
	int MCONFIGURATION__INCLUDE_PATHS = 14;
	int MCONFIGURATION__MACRO_DEFINITIONS = 15;
	int MCONFIGURATION__LIBRARY_FILES = 16;
	int MCONFIGURATION__LIBRARY_PATHS = 17;
	int MCONFIGURATION__TOOL_OPTIONS = 18;
	int MCONFIGURATION__KIT_COMPATIBILITY = 19;
	int MCONFIGURATION__PART_COMPATIBILITY = 20;
	int MCONFIGURATION__TOOLCHAIN_COMPATIBILITY = 21;
	int MCONFIGURATION__SDK_COMPATIBILITY = 22;
	int MCONFIGURATION__BUILTIN = 23;
	int MCONFIGURATION__STOCK_CONFIG_COMPATIBILITY = 24;
	int MCONFIGURATION_FEATURE_COUNT = 25;

	/** The meta object id for the '<em><b>MConfigSettings</b></em>' class. */
	int MCONFIG_SETTINGS = 20;
	/**
	 * The seven configuration settings start at 0 only here; MProject holds them at 17–23 and
	 * MConfiguration at 6–12. The getters below show that entry settings and modules are
	 * references and the other five are attributes.
	 */
	int MCONFIG_SETTINGS__SOURCE_FOLDERS = 0;
	int MCONFIG_SETTINGS__EXCLUDED_PATHS = 1;
	int MCONFIG_SETTINGS__OUTPUT_FILE_BASE = 2;
	int MCONFIG_SETTINGS__ENTRY_SETTINGS = 3;
	int MCONFIG_SETTINGS__MODULES = 4;
	int MCONFIG_SETTINGS__PREBUILD_STEP = 5;
	int MCONFIG_SETTINGS__POSTBUILD_STEP = 6;
	int MCONFIG_SETTINGS_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MEntryToMSettingsSiteMap</b></em>' class. */
	int MENTRY_TO_MSETTINGS_SITE_MAP = 21;
	/**
	 * Key/value entry class in which both key and value are references, whereas in
	 * MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP the key is an attribute.
	 */
	int MENTRY_TO_MSETTINGS_SITE_MAP__KEY = 0;
	int MENTRY_TO_MSETTINGS_SITE_MAP__VALUE = 1;
	int MENTRY_TO_MSETTINGS_SITE_MAP_FEATURE_COUNT = 2;

	/** The meta object id for the '<em><b>MModule</b></em>' class. */
	int MMODULE = 22;
	/**
	 * MSelectable's five take 0–4, then id, customizations group, exclusions, inclusions and pdm
	 * take 5–9, for a count of 10. MModule has no name, label or description features, so its id
	 * is 5, not 0 as in MENTRY.
	 */
	int MMODULE__KIT_COMPATIBILITY = 0;
	int MMODULE__PART_COMPATIBILITY = 1;
	int MMODULE__TOOLCHAIN_COMPATIBILITY = 2;
	int MMODULE__SDK_COMPATIBILITY = 3;
	int MMODULE__BUILTIN = 4;
	int MMODULE__ID = 5;
	int MMODULE__CUSTOMIZATIONS_GROUP = 6;
	int MMODULE__EXCLUSIONS = 7;
	int MMODULE__INCLUSIONS = 8;
	int MMODULE__PDM = 9;
	int MMODULE_FEATURE_COUNT = 10;

	/** The meta object id for the '<em><b>MCustomization</b></em>' class. */
	int MCUSTOMIZATION = 23;
	int MCUSTOMIZATION__KIT_COMPATIBILITY = 0;
	int MCUSTOMIZATION__PART_COMPATIBILITY = 1;
	int MCUSTOMIZATION__TOOLCHAIN_COMPATIBILITY = 2;
	int MCUSTOMIZATION__SDK_COMPATIBILITY = 3;
	int MCUSTOMIZATION__BUILTIN = 4;
	/**
	 * MCUSTOMIZATION, MEXCLUSION and MINCLUSION share pattern at 5. Only MINCLUSION adds a
	 * feature, replacement at 6, for a count of 7.
	 */
	int MCUSTOMIZATION__PATTERN = 5;
	int MCUSTOMIZATION_FEATURE_COUNT = 6;

	/** The meta object id for the '<em><b>MExclusion</b></em>' class. */
	int MEXCLUSION = 24;
	int MEXCLUSION__KIT_COMPATIBILITY = 0;
	int MEXCLUSION__PART_COMPATIBILITY = 1;
	int MEXCLUSION__TOOLCHAIN_COMPATIBILITY = 2;
	int MEXCLUSION__SDK_COMPATIBILITY = 3;
	int MEXCLUSION__BUILTIN = 4;
	int MEXCLUSION__PATTERN = 5;
	int MEXCLUSION_FEATURE_COUNT = 6;

	/** The meta object id for the '<em><b>MInclusion</b></em>' class. */
	int MINCLUSION = 25;
	int MINCLUSION__KIT_COMPATIBILITY = 0;
	int MINCLUSION__PART_COMPATIBILITY = 1;
	int MINCLUSION__TOOLCHAIN_COMPATIBILITY = 2;
	int MINCLUSION__SDK_COMPATIBILITY = 3;
	int MINCLUSION__BUILTIN = 4;
	int MINCLUSION__PATTERN = 5;
	int MINCLUSION__REPLACEMENT = 6;
	int MINCLUSION_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MReference</b></em>' class. */
	int MREFERENCE = 26;
	/**
	 * MReference declares its own builtin at 0, read through getMReference_Builtin(), and it is a
	 * separate attribute from MSelectable's builtin. None of the reference classes carry the
	 * compatibility features.
	 */
	int MREFERENCE__BUILTIN = 0;
	int MREFERENCE__EXCLUDED = 1;
	int MREFERENCE__PROVIDING_MODULE = 2;
	int MREFERENCE__REMOVE = 3;
	int MREFERENCE_FEATURE_COUNT = 4;

	/** The meta object id for the '<em><b>MFolderReference</b></em>' class. */
	int MFOLDER_REFERENCE = 27;
	int MFOLDER_REFERENCE__BUILTIN = 0;
	int MFOLDER_REFERENCE__EXCLUDED = 1;
	int MFOLDER_REFERENCE__PROVIDING_MODULE = 2;
	int MFOLDER_REFERENCE__REMOVE = 3;
	/**
	 * Ref, files and folders take 4–6. MPROJECT_REFERENCE repeats all seven IDs with no getters of
	 * its own, while MFILE_REFERENCE stops after ref with 5.
	 */
	int MFOLDER_REFERENCE__REF = 4;
	int MFOLDER_REFERENCE__FILES = 5;
	int MFOLDER_REFERENCE__FOLDERS = 6;
	int MFOLDER_REFERENCE_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MFileReference</b></em>' class. */
	int MFILE_REFERENCE = 28;
	int MFILE_REFERENCE__BUILTIN = 0;
	int MFILE_REFERENCE__EXCLUDED = 1;
	int MFILE_REFERENCE__PROVIDING_MODULE = 2;
	int MFILE_REFERENCE__REMOVE = 3;
	int MFILE_REFERENCE__REF = 4;
	int MFILE_REFERENCE_FEATURE_COUNT = 5;

	/** The meta object id for the '<em><b>MProjectReference</b></em>' class. */
	int MPROJECT_REFERENCE = 29;
	int MPROJECT_REFERENCE__BUILTIN = 0;
	int MPROJECT_REFERENCE__EXCLUDED = 1;
	int MPROJECT_REFERENCE__PROVIDING_MODULE = 2;
	int MPROJECT_REFERENCE__REMOVE = 3;
	int MPROJECT_REFERENCE__REF = 4;
	int MPROJECT_REFERENCE__FILES = 5;
	int MPROJECT_REFERENCE__FOLDERS = 6;
	int MPROJECT_REFERENCE_FEATURE_COUNT = 7;

	/** The meta object id for the '<em><b>MProjectResourceTree</b></em>' class. */
	int MPROJECT_RESOURCE_TREE = 30;
	/**
	 * Has a single feature, so configurations is 0 and the count is 1.
	 */
	int MPROJECT_RESOURCE_TREE__CONFIGURATIONS = 0;
	int MPROJECT_RESOURCE_TREE_FEATURE_COUNT = 1;

	/** The meta object id for the '<em><b>MConfigIdToMProjectReferenceMap</b></em>' class. */
	int MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP = 31;
	/**
	 * The key is an attribute and the value a reference, as getMConfigIdToMProjectReferenceMap_Key
	 * and _Value show.
	 */
	int MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP__KEY = 0;
	int MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP__VALUE = 1;
	int MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP_FEATURE_COUNT = 2;

	/** The meta object id for the '<em><b>MToolListOption</b></em>' class. */
	int MTOOL_LIST_OPTION = 32;
	int MTOOL_LIST_OPTION__KIT_COMPATIBILITY = 0;
	int MTOOL_LIST_OPTION__PART_COMPATIBILITY = 1;
	int MTOOL_LIST_OPTION__TOOLCHAIN_COMPATIBILITY = 2;
	int MTOOL_LIST_OPTION__SDK_COMPATIBILITY = 3;
	int MTOOL_LIST_OPTION__BUILTIN = 4;
	int MTOOL_LIST_OPTION__LANGUAGE_COMPATIBILITY = 5;
	/**
	 * Value sits at 6 after the six build-setting features, for a count of 7. This is the last
	 * class, so its ID 32 is the highest class ID.
	 */
	int MTOOL_LIST_OPTION__VALUE = 6;
	int MTOOL_LIST_OPTION_FEATURE_COUNT = 7;

	/**
	 * Enum IDs continue the classifier numbering after the last class, giving 33–35. Enums have no
	 * feature constants.
	 */
	int ELANGUAGE = 33;

	int EVALUE_STATUS = 34;

	int EMAPPING_STATUS = 35;

	/**
	 * From here each class has one EClass getter, followed by getters only for the features it
	 * declares itself, named Class_Feature. Inherited features have no getter on the subclass and
	 * are reached through the declaring class, for example MProject's kit compatibility through
	 * getMSelectable_KitCompatibility().
	 */
	EClass getDocumentRoot();
	EAttribute getDocumentRoot_Mixed();
	EReference getDocumentRoot_XMLNSPrefixMap();
	EReference getDocumentRoot_XSISchemaLocation();
	EReference getDocumentRoot_Project();

	EClass getMProject();
	EAttribute getMProject_ContentRoot();
	EReference getMProject_Configurations();
	EReference getMProject_ProjectDefinedModules();

	EClass getMSelectable();
	EAttribute getMSelectable_KitCompatibility();
	EAttribute getMSelectable_PartCompatibility();
	EAttribute getMSelectable_ToolchainCompatibility();
	EAttribute getMSelectable_SdkCompatibility();
	EAttribute getMSelectable_Builtin();

	/**
	 * MEntry and MFileEntry have no feature getters, since all their features are inherited.
	 */
	EClass getMEntry();

	EClass getMFileEntry();

	EClass getMFolderEntry();
	EReference getMFolderEntry_Folders();
	EReference getMFolderEntry_Files();

	EClass getMContent();
	EAttribute getMContent_Linked();
	EAttribute getMContent_Uri();
	EAttribute getMContent_Virtual();

	/**
	 * MFileContent likewise declares nothing; its features are reached through getMContent's
	 * getters and those of the classes before it.
	 */
	EClass getMFileContent();

	EClass getMFolderContent();
	EAttribute getMFolderContent_IncludeAllFiles();
	EAttribute getMFolderContent_IncludeAllFolders();

	EClass getMSettingsSite();
	EReference getMSettingsSite_ConvertedOptions();
	EReference getMSettingsSite_IncludePaths();
	EReference getMSettingsSite_MacroDefinitions();
	EReference getMSettingsSite_LibraryFiles();
	EReference getMSettingsSite_LibraryPaths();
	EReference getMSettingsSite_ToolOptions();

	EClass getMBuildSetting();
	/**
	 * This is the only feature MBuildSetting declares, and the path, macro, library and tool
	 * option classes reach language compatibility through this getter.
	 */
	EAttribute getMBuildSetting_LanguageCompatibility();

	EClass getMIncludePath();
	EAttribute getMIncludePath_Uri();
	EAttribute getMIncludePath_User();

	EClass getMMacroDefinition();
	EAttribute getMMacroDefinition_Name();
	EAttribute getMMacroDefinition_Value();

	EClass getMLibraryPath();
	EAttribute getMLibraryPath_Uri();

	EClass getMLibraryFile();
	EAttribute getMLibraryFile_Uri();
	EAttribute getMLibraryFile_Name();

	EClass getMConvertedOption();
	EAttribute getMConvertedOption_ToolId();
	EAttribute getMConvertedOption_OptionId();
	EAttribute getMConvertedOption_Value();
	/**
	 * Value status is declared on MConvertedOption. MGenericOption and MSpecificOption share its
	 * first four IDs and have getters only for what they add.
	 */
	EAttribute getMConvertedOption_ValueStatus();

	EClass getMToolOption();
	EAttribute getMToolOption_ToolId();
	EAttribute getMToolOption_OptionId();
	EAttribute getMToolOption_Value();
	EReference getMToolOption_ToolListOptions();

	EClass getMGenericOption();
	EReference getMGenericOption_SpecificMappings();

	EClass getMSpecificOption();
	EReference getMSpecificOption_GenericMappings();
	/**
	 * Mapping status is an attribute, while generic mappings and imported option are references.
	 */
	EAttribute getMSpecificOption_MappingStatus();
	EReference getMSpecificOption_ImportedOption();

	EClass getMConfiguration();
	/**
	 * This is MConfiguration's only own getter, matching its single declared feature at 24.
	 */
	EAttribute getMConfiguration_StockConfigCompatibility();

	EClass getMConfigSettings();
	EAttribute getMConfigSettings_SourceFolders();
	EAttribute getMConfigSettings_ExcludedPaths();
	EAttribute getMConfigSettings_OutputFileBase();
	EReference getMConfigSettings_EntrySettings();
	EReference getMConfigSettings_Modules();
	EAttribute getMConfigSettings_PrebuildStep();
	EAttribute getMConfigSettings_PostbuildStep();

	EClass getMEntryToMSettingsSiteMap();
	EReference getMEntryToMSettingsSiteMap_Key();
	EReference getMEntryToMSettingsSiteMap_Value();

	EClass getMModule();
	EAttribute getMModule_Id();
	EAttribute getMModule_CustomizationsGroup();
	EReference getMModule_Exclusions();
	EReference getMModule_Inclusions();
	EAttribute getMModule_Pdm();

	EClass getMCustomization();
	EAttribute getMCustomization_Pattern();

	/**
	 * MExclusion declares nothing, so its pattern is read through getMCustomization_Pattern().
	 */
	EClass getMExclusion();

	EClass getMInclusion();
	EAttribute getMInclusion_Replacement();

	EClass getMReference();
	/**
	 * getMReference_Builtin is separate from getMSelectable_Builtin and returns a different
	 * attribute.
	 */
	EAttribute getMReference_Builtin();
	EAttribute getMReference_Excluded();
	EReference getMReference_ProvidingModule();
	EAttribute getMReference_Remove();

	EClass getMFolderReference();
	EReference getMFolderReference_Ref();
	EReference getMFolderReference_Files();
	EReference getMFolderReference_Folders();

	EClass getMFileReference();
	EReference getMFileReference_Ref();

	/**
	 * MProjectReference adds nothing, so its ref, files and folders are read through the
	 * MFolderReference getters.
	 */
	EClass getMProjectReference();

	EClass getMProjectResourceTree();
	EReference getMProjectResourceTree_Configurations();

	EClass getMConfigIdToMProjectReferenceMap();
	EAttribute getMConfigIdToMProjectReferenceMap_Key();
	EReference getMConfigIdToMProjectReferenceMap_Value();

	EClass getMToolListOption();
	EAttribute getMToolListOption_Value();

	/**
	 * Enum getters return EEnum meta objects, not Java enum values; the ELanguage, EValueStatus
	 * and EMappingStatus Java enums supply the literals.
	 */
	EEnum getELanguage();

	EEnum getEValueStatus();

	EEnum getEMappingStatus();

	/**
	 * Returns the factory paired with this package, through which instances of the classes above
	 * are created.
	 */
	ProjectModelFactory getProjectModelFactory();

	/**
	 * Defines literals for the meta objects that represent each class, each feature of each class,
	 * and each enum.
	 */
	interface Literals {
		/**
		 * Reading any Literals field first initialises the outer interface, and with it eINSTANCE,
		 * because every initialiser here calls a getter on it. Each field then holds the same
		 * object its getter returns. Inside Literals the simple names refer to these meta objects,
		 * which shadow the outer int IDs of the same name.
		 */
		EClass DOCUMENT_ROOT = eINSTANCE.getDocumentRoot();
		EAttribute DOCUMENT_ROOT__MIXED = eINSTANCE.getDocumentRoot_Mixed();
		EReference DOCUMENT_ROOT__XMLNS_PREFIX_MAP = eINSTANCE.getDocumentRoot_XMLNSPrefixMap();
		EReference DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = eINSTANCE.getDocumentRoot_XSISchemaLocation();
		EReference DOCUMENT_ROOT__PROJECT = eINSTANCE.getDocumentRoot_Project();

		EClass MPROJECT = eINSTANCE.getMProject();
		EAttribute MPROJECT__CONTENT_ROOT = eINSTANCE.getMProject_ContentRoot();
		EReference MPROJECT__CONFIGURATIONS = eINSTANCE.getMProject_Configurations();
		EReference MPROJECT__PROJECT_DEFINED_MODULES = eINSTANCE.getMProject_ProjectDefinedModules();

		/**
		 * Only declared features get literals, so MSelectable's five attributes appear here and
		 * under none of the classes that inherit them.
		 */
		EClass MSELECTABLE = eINSTANCE.getMSelectable();
		EAttribute MSELECTABLE__KIT_COMPATIBILITY = eINSTANCE.getMSelectable_KitCompatibility();
		EAttribute MSELECTABLE__PART_COMPATIBILITY = eINSTANCE.getMSelectable_PartCompatibility();
		EAttribute MSELECTABLE__TOOLCHAIN_COMPATIBILITY = eINSTANCE.getMSelectable_ToolchainCompatibility();
		EAttribute MSELECTABLE__SDK_COMPATIBILITY = eINSTANCE.getMSelectable_SdkCompatibility();
		EAttribute MSELECTABLE__BUILTIN = eINSTANCE.getMSelectable_Builtin();

		/**
		 * Classes that declare no features, such as MEntry and MFileEntry, get only their EClass
		 * literal.
		 */
		EClass MENTRY = eINSTANCE.getMEntry();

		EClass MFILE_ENTRY = eINSTANCE.getMFileEntry();

		EClass MFOLDER_ENTRY = eINSTANCE.getMFolderEntry();
		EReference MFOLDER_ENTRY__FOLDERS = eINSTANCE.getMFolderEntry_Folders();
		EReference MFOLDER_ENTRY__FILES = eINSTANCE.getMFolderEntry_Files();

		EClass MCONTENT = eINSTANCE.getMContent();
		EAttribute MCONTENT__LINKED = eINSTANCE.getMContent_Linked();
		EAttribute MCONTENT__URI = eINSTANCE.getMContent_Uri();
		EAttribute MCONTENT__VIRTUAL = eINSTANCE.getMContent_Virtual();

		EClass MFILE_CONTENT = eINSTANCE.getMFileContent();

		EClass MFOLDER_CONTENT = eINSTANCE.getMFolderContent();
		EAttribute MFOLDER_CONTENT__INCLUDE_ALL_FILES = eINSTANCE.getMFolderContent_IncludeAllFiles();
		EAttribute MFOLDER_CONTENT__INCLUDE_ALL_FOLDERS = eINSTANCE.getMFolderContent_IncludeAllFolders();

		EClass MSETTINGS_SITE = eINSTANCE.getMSettingsSite();
		EReference MSETTINGS_SITE__CONVERTED_OPTIONS = eINSTANCE.getMSettingsSite_ConvertedOptions();
		EReference MSETTINGS_SITE__INCLUDE_PATHS = eINSTANCE.getMSettingsSite_IncludePaths();
		EReference MSETTINGS_SITE__MACRO_DEFINITIONS = eINSTANCE.getMSettingsSite_MacroDefinitions();
		EReference MSETTINGS_SITE__LIBRARY_FILES = eINSTANCE.getMSettingsSite_LibraryFiles();
		EReference MSETTINGS_SITE__LIBRARY_PATHS = eINSTANCE.getMSettingsSite_LibraryPaths();
		EReference MSETTINGS_SITE__TOOL_OPTIONS = eINSTANCE.getMSettingsSite_ToolOptions();

		EClass MBUILD_SETTING = eINSTANCE.getMBuildSetting();
		/**
		 * LANGUAGE_COMPATIBILITY appears once, under MBUILD_SETTING, although six other classes
		 * carry it too.
		 */
		EAttribute MBUILD_SETTING__LANGUAGE_COMPATIBILITY = eINSTANCE.getMBuildSetting_LanguageCompatibility();

		EClass MINCLUDE_PATH = eINSTANCE.getMIncludePath();
		EAttribute MINCLUDE_PATH__URI = eINSTANCE.getMIncludePath_Uri();
		EAttribute MINCLUDE_PATH__USER = eINSTANCE.getMIncludePath_User();

		EClass MMACRO_DEFINITION = eINSTANCE.getMMacroDefinition();
		EAttribute MMACRO_DEFINITION__NAME = eINSTANCE.getMMacroDefinition_Name();
		EAttribute MMACRO_DEFINITION__VALUE = eINSTANCE.getMMacroDefinition_Value();

		EClass MLIBRARY_PATH = eINSTANCE.getMLibraryPath();
		EAttribute MLIBRARY_PATH__URI = eINSTANCE.getMLibraryPath_Uri();

		EClass MLIBRARY_FILE = eINSTANCE.getMLibraryFile();
		EAttribute MLIBRARY_FILE__URI = eINSTANCE.getMLibraryFile_Uri();
		EAttribute MLIBRARY_FILE__NAME = eINSTANCE.getMLibraryFile_Name();

		EClass MCONVERTED_OPTION = eINSTANCE.getMConvertedOption();
		EAttribute MCONVERTED_OPTION__TOOL_ID = eINSTANCE.getMConvertedOption_ToolId();
		EAttribute MCONVERTED_OPTION__OPTION_ID = eINSTANCE.getMConvertedOption_OptionId();
		EAttribute MCONVERTED_OPTION__VALUE = eINSTANCE.getMConvertedOption_Value();
		EAttribute MCONVERTED_OPTION__VALUE_STATUS = eINSTANCE.getMConvertedOption_ValueStatus();

		EClass MTOOL_OPTION = eINSTANCE.getMToolOption();
		EAttribute MTOOL_OPTION__TOOL_ID = eINSTANCE.getMToolOption_ToolId();
		EAttribute MTOOL_OPTION__OPTION_ID = eINSTANCE.getMToolOption_OptionId();
		EAttribute MTOOL_OPTION__VALUE = eINSTANCE.getMToolOption_Value();
		EReference MTOOL_OPTION__TOOL_LIST_OPTIONS = eINSTANCE.getMToolOption_ToolListOptions();

		EClass MGENERIC_OPTION = eINSTANCE.getMGenericOption();
		EReference MGENERIC_OPTION__SPECIFIC_MAPPINGS = eINSTANCE.getMGenericOption_SpecificMappings();

		EClass MSPECIFIC_OPTION = eINSTANCE.getMSpecificOption();
		EReference MSPECIFIC_OPTION__GENERIC_MAPPINGS = eINSTANCE.getMSpecificOption_GenericMappings();
		EAttribute MSPECIFIC_OPTION__MAPPING_STATUS = eINSTANCE.getMSpecificOption_MappingStatus();
		EReference MSPECIFIC_OPTION__IMPORTED_OPTION = eINSTANCE.getMSpecificOption_ImportedOption();

		EClass MCONFIGURATION = eINSTANCE.getMConfiguration();
		/**
		 * MCONFIGURATION has a single feature literal although the class carries 25 features.
		 */
		EAttribute MCONFIGURATION__STOCK_CONFIG_COMPATIBILITY = eINSTANCE.getMConfiguration_StockConfigCompatibility();

		EClass MCONFIG_SETTINGS = eINSTANCE.getMConfigSettings();
		EAttribute MCONFIG_SETTINGS__SOURCE_FOLDERS = eINSTANCE.getMConfigSettings_SourceFolders();
		EAttribute MCONFIG_SETTINGS__EXCLUDED_PATHS = eINSTANCE.getMConfigSettings_ExcludedPaths();
		EAttribute MCONFIG_SETTINGS__OUTPUT_FILE_BASE = eINSTANCE.getMConfigSettings_OutputFileBase();
		EReference MCONFIG_SETTINGS__ENTRY_SETTINGS = eINSTANCE.getMConfigSettings_EntrySettings();
		EReference MCONFIG_SETTINGS__MODULES = eINSTANCE.getMConfigSettings_Modules();
		EAttribute MCONFIG_SETTINGS__PREBUILD_STEP = eINSTANCE.getMConfigSettings_PrebuildStep();
		EAttribute MCONFIG_SETTINGS__POSTBUILD_STEP = eINSTANCE.getMConfigSettings_PostbuildStep();

		EClass MENTRY_TO_MSETTINGS_SITE_MAP = eINSTANCE.getMEntryToMSettingsSiteMap();
		EReference MENTRY_TO_MSETTINGS_SITE_MAP__KEY = eINSTANCE.getMEntryToMSettingsSiteMap_Key();
		EReference MENTRY_TO_MSETTINGS_SITE_MAP__VALUE = eINSTANCE.getMEntryToMSettingsSiteMap_Value();

		EClass MMODULE = eINSTANCE.getMModule();
		EAttribute MMODULE__ID = eINSTANCE.getMModule_Id();
		EAttribute MMODULE__CUSTOMIZATIONS_GROUP = eINSTANCE.getMModule_CustomizationsGroup();
		EReference MMODULE__EXCLUSIONS = eINSTANCE.getMModule_Exclusions();
		EReference MMODULE__INCLUSIONS = eINSTANCE.getMModule_Inclusions();
		EAttribute MMODULE__PDM = eINSTANCE.getMModule_Pdm();

		EClass MCUSTOMIZATION = eINSTANCE.getMCustomization();
		EAttribute MCUSTOMIZATION__PATTERN = eINSTANCE.getMCustomization_Pattern();

		/**
		 * MEXCLUSION has only its EClass, so use MCUSTOMIZATION__PATTERN for its pattern.
		 */
		EClass MEXCLUSION = eINSTANCE.getMExclusion();

		EClass MINCLUSION = eINSTANCE.getMInclusion();
		EAttribute MINCLUSION__REPLACEMENT = eINSTANCE.getMInclusion_Replacement();

		EClass MREFERENCE = eINSTANCE.getMReference();
		/**
		 * MREFERENCE__BUILTIN is a different attribute from MSELECTABLE__BUILTIN.
		 */
		EAttribute MREFERENCE__BUILTIN = eINSTANCE.getMReference_Builtin();
		EAttribute MREFERENCE__EXCLUDED = eINSTANCE.getMReference_Excluded();
		EReference MREFERENCE__PROVIDING_MODULE = eINSTANCE.getMReference_ProvidingModule();
		EAttribute MREFERENCE__REMOVE = eINSTANCE.getMReference_Remove();

		EClass MFOLDER_REFERENCE = eINSTANCE.getMFolderReference();
		EReference MFOLDER_REFERENCE__REF = eINSTANCE.getMFolderReference_Ref();
		EReference MFOLDER_REFERENCE__FILES = eINSTANCE.getMFolderReference_Files();
		EReference MFOLDER_REFERENCE__FOLDERS = eINSTANCE.getMFolderReference_Folders();

		EClass MFILE_REFERENCE = eINSTANCE.getMFileReference();
		EReference MFILE_REFERENCE__REF = eINSTANCE.getMFileReference_Ref();

		/**
		 * MPROJECT_REFERENCE has only its EClass literal, and its ref, files and folders use the
		 * MFOLDER_REFERENCE literals.
		 */
		EClass MPROJECT_REFERENCE = eINSTANCE.getMProjectReference();

		EClass MPROJECT_RESOURCE_TREE = eINSTANCE.getMProjectResourceTree();
		EReference MPROJECT_RESOURCE_TREE__CONFIGURATIONS = eINSTANCE.getMProjectResourceTree_Configurations();

		EClass MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP = eINSTANCE.getMConfigIdToMProjectReferenceMap();
		EAttribute MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP__KEY = eINSTANCE.getMConfigIdToMProjectReferenceMap_Key();
		EReference MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP__VALUE = eINSTANCE.getMConfigIdToMProjectReferenceMap_Value();

		EClass MTOOL_LIST_OPTION = eINSTANCE.getMToolListOption();
		EAttribute MTOOL_LIST_OPTION__VALUE = eINSTANCE.getMToolListOption_Value();

		/**
		 * These enum literals are EEnum objects, unlike the outer ELANGUAGE, EVALUE_STATUS and
		 * EMAPPING_STATUS, which are the int IDs 33–35.
		 */
		EEnum ELANGUAGE = eINSTANCE.getELanguage();

		EEnum EVALUE_STATUS = eINSTANCE.getEValueStatus();

		EEnum EMAPPING_STATUS = eINSTANCE.getEMappingStatus();
	}

} //ProjectModelPackage
