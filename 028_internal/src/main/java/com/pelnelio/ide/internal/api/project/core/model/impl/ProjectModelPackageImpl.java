/*
 * Builds and registers the Ecore metamodel for the project description model: 33 classes, 3 enums,
 * their features, inheritance and the XML mapping used to read and write project documents. The
 * static init() gets a single instance and runs createPackageContents(), which makes empty
 * classifiers and features with fixed IDs. It then runs initializePackageContents(), which names
 * and types them, links supertypes, adds enum literals and attaches ExtendedMetaData annotations,
 * and finally freezes the package and registers it under its namespace URI. The getters return the
 * stored classifiers or pick a feature by its position in the owning class's local feature list.
 * They therefore work only after createPackageContents() has run, and their indexes must match the
 * order in which features are created there.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.project.core.model.DocumentRoot;
import com.pelnelio.ide.internal.api.project.core.model.ELanguage;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.EValueStatus;
import com.pelnelio.ide.internal.api.project.core.model.MBuildSetting;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderReference;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MProjectReference;
import com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ProjectModelPackageImpl extends EPackageImpl implements ProjectModelPackage {
	/**
	 * Each classifier field stays null until createPackageContents() runs. Before that, class
	 * getters return null and feature getters throw NullPointerException when they dereference the
	 * field.
	 */
	private EClass documentRootEClass = null;

	/**
	 * Classifier ID 1. Its own three features get IDs 26–28 because they follow every feature
	 * inherited through its five supertypes.
	 */
	private EClass mProjectEClass = null;

	/**
	 * Its five attributes take IDs 0–4. In MBuildSetting, MModule and MCustomization it is the
	 * only supertype, so these IDs also begin the numbering of those classes and of their
	 * subclasses.
	 */
	private EClass mSelectableEClass = null;

	/**
	 * Extends MBuildSetting, whose features occupy IDs 0–5, so the two own attributes get IDs 6
	 * and 7.
	 */
	private EClass mIncludePathEClass = null;

	private EClass mMacroDefinitionEClass = null;

	private EClass mLibraryPathEClass = null;

	private EClass mLibraryFileEClass = null;

	/**
	 * Abstract base of MGenericOption and MSpecificOption. It has no supertype, so its four
	 * attributes are IDs 0–3 and the subclasses start at 4.
	 */
	private EClass mConvertedOptionEClass = null;

	private EClass mToolOptionEClass = null;

	private EClass mGenericOptionEClass = null;

	private EClass mSpecificOptionEClass = null;

	private EClass mConfigurationEClass = null;

	private EClass mConfigSettingsEClass = null;

	/**
	 * Map-entry class whose instance class is Map.Entry. Because of this, the entrySettings
	 * reference that uses it behaves as a map keyed by MEntry with MSettingsSite values.
	 */
	private EClass mEntryToMSettingsSiteMapEClass = null;

	private EClass mModuleEClass = null;

	/**
	 * The three enums take classifier IDs 33–35, directly after the last class ID, 32.
	 */
	private EEnum eLanguageEEnum = null;

	private EEnum eValueStatusEEnum = null;

	private EEnum eMappingStatusEEnum = null;

	/**
	 * Abstract and without own features. All its 15 features (IDs 0–14) come from MDescribable,
	 * MSelectable and MSettingsSite.
	 */
	private EClass mEntryEClass = null;

	private EClass mFileEntryEClass = null;

	private EClass mFolderEntryEClass = null;

	/**
	 * Local feature order is linked, uri, virtual. This differs from the getter order below, so
	 * the getters use indexes 0, 1 and 2 out of sequence.
	 */
	private EClass mContentEClass = null;

	private EClass mFileContentEClass = null;

	private EClass mFolderContentEClass = null;

	private EClass mCustomizationEClass = null;

	private EClass mExclusionEClass = null;

	private EClass mInclusionEClass = null;

	private EClass mReferenceEClass = null;

	private EClass mFolderReferenceEClass = null;

	private EClass mFileReferenceEClass = null;

	private EClass mProjectReferenceEClass = null;

	private EClass mProjectResourceTreeEClass = null;

	/**
	 * Second map-entry class, keyed by a string attribute with MProjectReference values. It backs
	 * MProjectResourceTree's configurations map.
	 */
	private EClass mConfigIdToMProjectReferenceMapEClass = null;

	private EClass mToolListOptionEClass = null;

	/**
	 * Holds six containment lists of build settings and has no supertype, so its features are IDs
	 * 0–5. It is mixed into MEntry, MProject and MConfiguration.
	 */
	private EClass mSettingsSiteEClass = null;

	/**
	 * Abstract. It adds languageCompatibility (ID 5) to MSelectable's five, and its default value
	 * is the string "ALL".
	 */
	private EClass mBuildSettingEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see #init()
	 */
	private ProjectModelPackageImpl()
	{
		// Passes the namespace URI and the factory singleton to EPackageImpl.
		// getProjectModelFactory later casts getEFactoryInstance() back to that factory. The
		// constructor is private, so only init() can create an instance.
		super("http://www.pelnelio.com/sls/Project.ecore", ProjectModelFactory.eINSTANCE);
	}

	/**
	 * Static flag shared by all callers. Once it is true, init() only reads the registry and never
	 * builds again.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static ProjectModelPackage init()
	{
		// On a repeat call the package built earlier is fetched from the registry by its namespace
		// URI. That entry was put there at the end of the first call.
		if (isInited) return (ProjectModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/Project.ecore");

		// Obtain or create and register package
		ProjectModelPackageImpl theProjectModelPackage = (ProjectModelPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/Project.ecore") instanceof ProjectModelPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/Project.ecore") : new ProjectModelPackageImpl());

		// The statement above reuses a ProjectModelPackageImpl already in the registry and
		// otherwise constructs one; any other kind of registry value is overwritten at the end.
		// The flag is set before the dependency packages are touched, so a nested call to init()
		// made while they initialize returns early instead of starting a second build.
		isInited = true;

		// Initialize simple dependencies
		EcorePackage.eINSTANCE.eClass();
		// Touching this singleton makes the IDE package initialize and register itself.
		// initializePackageContents() looks it up in the registry to get MDescriptor and
		// MDescribable, so this call must come before that method.
		IDEModelPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theProjectModelPackage.createPackageContents();
		// Initialize created meta-data
		theProjectModelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theProjectModelPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("http://www.pelnelio.com/sls/Project.ecore", theProjectModelPackage);
		// By now the package is frozen and registered, so later init() calls take the early return
		// above.
		return theProjectModelPackage;
	}

	public EClass getDocumentRoot()
	{
		return documentRootEClass;
	}

	public EAttribute getDocumentRoot_Mixed()
	{
		// The document root has no supertypes, so local positions 0–3 coincide with feature IDs
		// 0–3.
		return (EAttribute)documentRootEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDocumentRoot_XMLNSPrefixMap()
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(1);
	}

	public EReference getDocumentRoot_XSISchemaLocation()
	{
		return (EReference)documentRootEClass.getEStructuralFeatures().get(2);
	}

	public EReference getDocumentRoot_Project()
	{
		// Returns the derived, volatile project reference, which names the root XML element rather
		// than storing a value.
		return (EReference)documentRootEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMProject()
	{
		return mProjectEClass;
	}

	public EAttribute getMProject_ContentRoot()
	{
		// Local positions restart at 0 for each class while feature IDs count inherited features.
		// Position 0 here is therefore the attribute created with ID 26.
		return (EAttribute)mProjectEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMProject_Configurations()
	{
		return (EReference)mProjectEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMProject_ProjectDefinedModules()
	{
		return (EReference)mProjectEClass.getEStructuralFeatures().get(2);
	}

	public EClass getMSelectable()
	{
		return mSelectableEClass;
	}

	public EAttribute getMSelectable_KitCompatibility()
	{
		// The five MSelectable getters read positions 0–4 in the order the attributes were
		// created, which are also IDs 0–4.
		return (EAttribute)mSelectableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMSelectable_PartCompatibility()
	{
		return (EAttribute)mSelectableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMSelectable_ToolchainCompatibility()
	{
		return (EAttribute)mSelectableEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMSelectable_SdkCompatibility()
	{
		return (EAttribute)mSelectableEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMSelectable_Builtin()
	{
		return (EAttribute)mSelectableEClass.getEStructuralFeatures().get(4);
	}

	public EClass getMIncludePath()
	{
		return mIncludePathEClass;
	}

	public EAttribute getMIncludePath_Uri()
	{
		// Position 0 holds the attribute created with ID 6, because MBuildSetting's inherited
		// features take 0–5.
		return (EAttribute)mIncludePathEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMIncludePath_User()
	{
		return (EAttribute)mIncludePathEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMMacroDefinition()
	{
		return mMacroDefinitionEClass;
	}

	public EAttribute getMMacroDefinition_Name()
	{
		return (EAttribute)mMacroDefinitionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMMacroDefinition_Value()
	{
		return (EAttribute)mMacroDefinitionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMLibraryPath()
	{
		return mLibraryPathEClass;
	}

	public EAttribute getMLibraryPath_Uri()
	{
		return (EAttribute)mLibraryPathEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMLibraryFile()
	{
		return mLibraryFileEClass;
	}

	public EAttribute getMLibraryFile_Uri()
	{
		return (EAttribute)mLibraryFileEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMLibraryFile_Name()
	{
		return (EAttribute)mLibraryFileEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMConvertedOption()
	{
		return mConvertedOptionEClass;
	}

	public EAttribute getMConvertedOption_ToolId()
	{
		// Positions 0–3 of MConvertedOption correspond to toolId, optionId, value and valueStatus
		// as initialized in initializePackageContents().
		return (EAttribute)mConvertedOptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMConvertedOption_OptionId()
	{
		return (EAttribute)mConvertedOptionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMConvertedOption_Value()
	{
		return (EAttribute)mConvertedOptionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMConvertedOption_ValueStatus()
	{
		return (EAttribute)mConvertedOptionEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMToolOption()
	{
		return mToolOptionEClass;
	}

	public EAttribute getMToolOption_ToolId()
	{
		return (EAttribute)mToolOptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMToolOption_OptionId()
	{
		return (EAttribute)mToolOptionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMToolOption_Value()
	{
		return (EAttribute)mToolOptionEClass.getEStructuralFeatures().get(2);
	}

	public EReference getMToolOption_ToolListOptions()
	{
		// Position 3 was created as a reference (ID 9), so the cast to EReference matches what
		// createPackageContents() made.
		return (EReference)mToolOptionEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMGenericOption()
	{
		return mGenericOptionEClass;
	}

	public EReference getMGenericOption_SpecificMappings()
	{
		// Non-containment list of MSpecificOption objects. No opposite is declared, so it is not
		// kept in step with MSpecificOption's genericMappings.
		return (EReference)mGenericOptionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMSpecificOption()
	{
		return mSpecificOptionEClass;
	}

	public EReference getMSpecificOption_GenericMappings()
	{
		return (EReference)mSpecificOptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMSpecificOption_MappingStatus()
	{
		// Position 1 of MSpecificOption is an attribute between two references. The create calls
		// use the same attribute/reference order, so each cast here matches.
		return (EAttribute)mSpecificOptionEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMSpecificOption_ImportedOption()
	{
		// Single-valued non-containment reference whose type is MSpecificOption itself.
		return (EReference)mSpecificOptionEClass.getEStructuralFeatures().get(2);
	}

	public EClass getMConfiguration()
	{
		return mConfigurationEClass;
	}

	public EAttribute getMConfiguration_StockConfigCompatibility()
	{
		return (EAttribute)mConfigurationEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMConfigSettings()
	{
		return mConfigSettingsEClass;
	}

	public EAttribute getMConfigSettings_SourceFolders()
	{
		// Many-valued string attribute; the other package-level settings follow at positions 1–6.
		return (EAttribute)mConfigSettingsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMConfigSettings_ExcludedPaths()
	{
		return (EAttribute)mConfigSettingsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMConfigSettings_OutputFileBase()
	{
		return (EAttribute)mConfigSettingsEClass.getEStructuralFeatures().get(2);
	}

	public EReference getMConfigSettings_EntrySettings()
	{
		// Typed by the map-entry class, so the list behaves as a map from MEntry to an owned
		// MSettingsSite.
		return (EReference)mConfigSettingsEClass.getEStructuralFeatures().get(3);
	}

	public EReference getMConfigSettings_Modules()
	{
		return (EReference)mConfigSettingsEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getMConfigSettings_PrebuildStep()
	{
		return (EAttribute)mConfigSettingsEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getMConfigSettings_PostbuildStep()
	{
		return (EAttribute)mConfigSettingsEClass.getEStructuralFeatures().get(6);
	}

	public EClass getMEntryToMSettingsSiteMap()
	{
		return mEntryToMSettingsSiteMapEClass;
	}

	public EReference getMEntryToMSettingsSiteMap_Key()
	{
		// The key is a proxy-resolving non-containment reference: the map points at entries owned
		// elsewhere.
		return (EReference)mEntryToMSettingsSiteMapEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMEntryToMSettingsSiteMap_Value()
	{
		// The value is a containment reference, so each map entry owns its MSettingsSite.
		return (EReference)mEntryToMSettingsSiteMapEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMModule()
	{
		return mModuleEClass;
	}

	public EAttribute getMModule_Id()
	{
		return (EAttribute)mModuleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMModule_CustomizationsGroup()
	{
		// Feature-map attribute that stores exclusions and inclusions together in document order.
		return (EAttribute)mModuleEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMModule_Exclusions()
	{
		// Exclusions and inclusions (positions 2 and 3) are transient, volatile and derived views
		// over customizationsGroup rather than separate storage.
		return (EReference)mModuleEClass.getEStructuralFeatures().get(2);
	}

	public EReference getMModule_Inclusions()
	{
		return (EReference)mModuleEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMModule_Pdm()
	{
		return (EAttribute)mModuleEClass.getEStructuralFeatures().get(4);
	}

	public EEnum getELanguage()
	{
		return eLanguageEEnum;
	}

	public EEnum getEValueStatus()
	{
		return eValueStatusEEnum;
	}

	public EEnum getEMappingStatus()
	{
		return eMappingStatusEEnum;
	}

	public EClass getMEntry()
	{
		return mEntryEClass;
	}

	public EClass getMFileEntry()
	{
		return mFileEntryEClass;
	}

	public EClass getMFolderEntry()
	{
		return mFolderEntryEClass;
	}

	public EReference getMFolderEntry_Folders()
	{
		return (EReference)mFolderEntryEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMFolderEntry_Files()
	{
		return (EReference)mFolderEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMContent()
	{
		return mContentEClass;
	}

	public EAttribute getMContent_Uri()
	{
		// Index 1, not 0, because linked was initialized at position 0 of MContent's three
		// attributes (IDs 15, 16, 17).
		return (EAttribute)mContentEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMContent_Virtual()
	{
		// Transient and derived, so it is never written when a resource is saved.
		return (EAttribute)mContentEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMContent_Linked()
	{
		// Position 0, ID 15, the first of MContent's attributes.
		return (EAttribute)mContentEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMFileContent()
	{
		return mFileContentEClass;
	}

	public EClass getMFolderContent()
	{
		return mFolderContentEClass;
	}

	public EAttribute getMFolderContent_IncludeAllFiles()
	{
		// Boolean with default literal "true"; the neighbouring includeAllFolders at position 1
		// has the same default.
		return (EAttribute)mFolderContentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMFolderContent_IncludeAllFolders()
	{
		return (EAttribute)mFolderContentEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMCustomization()
	{
		return mCustomizationEClass;
	}

	public EAttribute getMCustomization_Pattern()
	{
		return (EAttribute)mCustomizationEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMExclusion()
	{
		return mExclusionEClass;
	}

	public EClass getMInclusion()
	{
		return mInclusionEClass;
	}

	public EAttribute getMInclusion_Replacement()
	{
		return (EAttribute)mInclusionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMReference()
	{
		return mReferenceEClass;
	}

	public EAttribute getMReference_Builtin()
	{
		return (EAttribute)mReferenceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMReference_Excluded()
	{
		return (EAttribute)mReferenceEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMReference_ProvidingModule()
	{
		// Non-containment reference to an MModule that may be a proxy into another resource.
		return (EReference)mReferenceEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMReference_Remove()
	{
		return (EAttribute)mReferenceEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMFolderReference()
	{
		return mFolderReferenceEClass;
	}

	public EReference getMFolderReference_Ref()
	{
		// Required reference with lower bound 1 to an MFolderEntry; files and folders at positions
		// 1 and 2 are owned children.
		return (EReference)mFolderReferenceEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMFolderReference_Files()
	{
		return (EReference)mFolderReferenceEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMFolderReference_Folders()
	{
		return (EReference)mFolderReferenceEClass.getEStructuralFeatures().get(2);
	}

	public EClass getMFileReference()
	{
		return mFileReferenceEClass;
	}

	public EReference getMFileReference_Ref()
	{
		return (EReference)mFileReferenceEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMProjectReference()
	{
		return mProjectReferenceEClass;
	}

	public EClass getMProjectResourceTree()
	{
		return mProjectResourceTreeEClass;
	}

	public EReference getMProjectResourceTree_Configurations()
	{
		// Only feature of MProjectResourceTree; it is declared unchangeable further down.
		return (EReference)mProjectResourceTreeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMConfigIdToMProjectReferenceMap()
	{
		return mConfigIdToMProjectReferenceMapEClass;
	}

	public EAttribute getMConfigIdToMProjectReferenceMap_Key()
	{
		// The map key is a plain string attribute rather than a reference.
		return (EAttribute)mConfigIdToMProjectReferenceMapEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMConfigIdToMProjectReferenceMap_Value()
	{
		return (EReference)mConfigIdToMProjectReferenceMapEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMToolListOption()
	{
		return mToolListOptionEClass;
	}

	public EAttribute getMToolListOption_Value()
	{
		return (EAttribute)mToolListOptionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMSettingsSite()
	{
		return mSettingsSiteEClass;
	}

	public EReference getMSettingsSite_ConvertedOptions()
	{
		// Transient containment, so converted options held here are not saved with the resource.
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMSettingsSite_IncludePaths()
	{
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMSettingsSite_MacroDefinitions()
	{
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(2);
	}

	public EReference getMSettingsSite_LibraryFiles()
	{
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(3);
	}

	public EReference getMSettingsSite_LibraryPaths()
	{
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(4);
	}

	public EReference getMSettingsSite_ToolOptions()
	{
		return (EReference)mSettingsSiteEClass.getEStructuralFeatures().get(5);
	}

	public EClass getMBuildSetting()
	{
		return mBuildSettingEClass;
	}

	public EAttribute getMBuildSetting_LanguageCompatibility()
	{
		// A string attribute, not typed by the ELanguage enum, with default "ALL".
		return (EAttribute)mBuildSettingEClass.getEStructuralFeatures().get(0);
	}

	public ProjectModelFactory getProjectModelFactory()
	{
		// The constructor stored ProjectModelFactory.eINSTANCE as the factory instance, so this
		// cast returns that same singleton.
		return (ProjectModelFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard, separate from the static isInited used by init().
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents()
	{
		if (isCreated) return;
		// The flag is set before any work, so a second call returns at once even if the first call
		// failed partway.
		isCreated = true;

		// Create classes and their features
		documentRootEClass = createEClass(0);
		// Each create call records an ID and an empty feature in the class's local list. Names and
		// types are assigned later by the init calls, which locate the features through the
		// getters' indexes.
		createEAttribute(documentRootEClass, 0);
		createEReference(documentRootEClass, 1);
		createEReference(documentRootEClass, 2);
		createEReference(documentRootEClass, 3);

		mProjectEClass = createEClass(1);
		// IDs 26–28: MFolderEntry supplies 0–16 and MConfigSettings the next seven, 17–23. The IDs
		// left before 26 come from the other package's MDescriptor.
		createEAttribute(mProjectEClass, 26);
		createEReference(mProjectEClass, 27);
		createEReference(mProjectEClass, 28);

		mSelectableEClass = createEClass(2);
		// No supertype here, so IDs start at 0.
		createEAttribute(mSelectableEClass, 0);
		createEAttribute(mSelectableEClass, 1);
		createEAttribute(mSelectableEClass, 2);
		createEAttribute(mSelectableEClass, 3);
		createEAttribute(mSelectableEClass, 4);

		// MEntry and MFileEntry create no own features; they take all of theirs from supertypes.
		mEntryEClass = createEClass(3);

		mFileEntryEClass = createEClass(4);

		mFolderEntryEClass = createEClass(5);
		// IDs 15 and 16 follow MEntry's 15 inherited features (0–14).
		createEReference(mFolderEntryEClass, 15);
		createEReference(mFolderEntryEClass, 16);

		mContentEClass = createEClass(6);
		// MContent also uses 15–17. It is a sibling of MFolderEntry under MEntry, and IDs are
		// counted within each class's own hierarchy, not across the package.
		createEAttribute(mContentEClass, 15);
		createEAttribute(mContentEClass, 16);
		createEAttribute(mContentEClass, 17);

		mFileContentEClass = createEClass(7);

		mFolderContentEClass = createEClass(8);
		// IDs 20 and 21. MFolderContent lists MContent first (18 features, 0–17), then
		// MFolderEntry adds only folders and files as 18 and 19, so its own attributes start at 18
		// + 2 = 20.
		createEAttribute(mFolderContentEClass, 20);
		createEAttribute(mFolderContentEClass, 21);

		mSettingsSiteEClass = createEClass(9);
		// MSettingsSite's six references are IDs 0–5, in the order the getters index them.
		createEReference(mSettingsSiteEClass, 0);
		createEReference(mSettingsSiteEClass, 1);
		createEReference(mSettingsSiteEClass, 2);
		createEReference(mSettingsSiteEClass, 3);
		createEReference(mSettingsSiteEClass, 4);
		createEReference(mSettingsSiteEClass, 5);

		mBuildSettingEClass = createEClass(10);
		// MBuildSetting adds ID 5 after MSelectable's 0–4.
		createEAttribute(mBuildSettingEClass, 5);

		mIncludePathEClass = createEClass(11);
		createEAttribute(mIncludePathEClass, 6);
		createEAttribute(mIncludePathEClass, 7);

		mMacroDefinitionEClass = createEClass(12);
		// MMacroDefinition reuses IDs 6 and 7 because, like MIncludePath, its only supertype is
		// MBuildSetting.
		createEAttribute(mMacroDefinitionEClass, 6);
		createEAttribute(mMacroDefinitionEClass, 7);

		mLibraryPathEClass = createEClass(13);
		createEAttribute(mLibraryPathEClass, 6);

		mLibraryFileEClass = createEClass(14);
		createEAttribute(mLibraryFileEClass, 6);
		createEAttribute(mLibraryFileEClass, 7);

		mConvertedOptionEClass = createEClass(15);
		// MConvertedOption has no supertype, so its attributes are 0–3.
		createEAttribute(mConvertedOptionEClass, 0);
		createEAttribute(mConvertedOptionEClass, 1);
		createEAttribute(mConvertedOptionEClass, 2);
		createEAttribute(mConvertedOptionEClass, 3);

		mToolOptionEClass = createEClass(16);
		// MToolOption's three attributes are IDs 6–8 and its reference is ID 9, all after
		// MBuildSetting's six.
		createEAttribute(mToolOptionEClass, 6);
		createEAttribute(mToolOptionEClass, 7);
		createEAttribute(mToolOptionEClass, 8);
		createEReference(mToolOptionEClass, 9);

		mGenericOptionEClass = createEClass(17);
		// MGenericOption's first own feature is ID 4, after MConvertedOption's 0–3.
		createEReference(mGenericOptionEClass, 4);

		mSpecificOptionEClass = createEClass(18);
		// MSpecificOption alternates reference, attribute, reference at IDs 4–6. The getters cast
		// by position, so the kinds must stay in this order.
		createEReference(mSpecificOptionEClass, 4);
		createEAttribute(mSpecificOptionEClass, 5);
		createEReference(mSpecificOptionEClass, 6);

		mConfigurationEClass = createEClass(19);
		// MConfiguration's single own attribute gets ID 24. The 18 features of MConfigSettings,
		// MSettingsSite and MSelectable, plus those of MDescriptor, fill 0–23.
		createEAttribute(mConfigurationEClass, 24);

		mConfigSettingsEClass = createEClass(20);
		// MConfigSettings has no supertype, so IDs run 0–6 and attributes and references
		// interleave as the getters expect.
		createEAttribute(mConfigSettingsEClass, 0);
		createEAttribute(mConfigSettingsEClass, 1);
		createEAttribute(mConfigSettingsEClass, 2);
		createEReference(mConfigSettingsEClass, 3);
		createEReference(mConfigSettingsEClass, 4);
		createEAttribute(mConfigSettingsEClass, 5);
		createEAttribute(mConfigSettingsEClass, 6);

		mEntryToMSettingsSiteMapEClass = createEClass(21);
		// Map-entry classes need exactly a key feature and a value feature; here both are
		// references.
		createEReference(mEntryToMSettingsSiteMapEClass, 0);
		createEReference(mEntryToMSettingsSiteMapEClass, 1);

		mModuleEClass = createEClass(22);
		// MModule's features are IDs 5–9 after MSelectable's five.
		createEAttribute(mModuleEClass, 5);
		createEAttribute(mModuleEClass, 6);
		createEReference(mModuleEClass, 7);
		createEReference(mModuleEClass, 8);
		createEAttribute(mModuleEClass, 9);

		mCustomizationEClass = createEClass(23);
		// MCustomization takes ID 5 for pattern; MInclusion below continues at 6 for replacement,
		// and MExclusion adds nothing.
		createEAttribute(mCustomizationEClass, 5);

		mExclusionEClass = createEClass(24);

		mInclusionEClass = createEClass(25);
		createEAttribute(mInclusionEClass, 6);

		mReferenceEClass = createEClass(26);
		// MReference has no supertype, so IDs 0–3; builtin, excluded, providingModule and remove
		// are assigned to these positions in that order.
		createEAttribute(mReferenceEClass, 0);
		createEAttribute(mReferenceEClass, 1);
		createEReference(mReferenceEClass, 2);
		createEAttribute(mReferenceEClass, 3);

		mFolderReferenceEClass = createEClass(27);
		// MFolderReference's three references are IDs 4–6; MFileReference below adds only ID 4.
		createEReference(mFolderReferenceEClass, 4);
		createEReference(mFolderReferenceEClass, 5);
		createEReference(mFolderReferenceEClass, 6);

		mFileReferenceEClass = createEClass(28);
		createEReference(mFileReferenceEClass, 4);

		// MProjectReference creates no features and inherits MFolderReference's seven.
		mProjectReferenceEClass = createEClass(29);

		mProjectResourceTreeEClass = createEClass(30);
		// MProjectResourceTree has no supertype, so its single reference is ID 0.
		createEReference(mProjectResourceTreeEClass, 0);

		mConfigIdToMProjectReferenceMapEClass = createEClass(31);
		createEAttribute(mConfigIdToMProjectReferenceMapEClass, 0);
		createEReference(mConfigIdToMProjectReferenceMapEClass, 1);

		mToolListOptionEClass = createEClass(32);
		// MToolListOption's value is ID 6 after MBuildSetting's six inherited features.
		createEAttribute(mToolListOptionEClass, 6);

		// Create enums
		eLanguageEEnum = createEEnum(33);
		// Enums are numbered after the classes, continuing from 33.
		eValueStatusEEnum = createEEnum(34);
		eMappingStatusEEnum = createEEnum(35);
	}

	/**
	 * Guards initializePackageContents() the same way isCreated guards creation.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents()
	{
		if (isInitialized) return;
		// Set first, so re-entry during initialization returns instead of adding supertypes and
		// literals twice.
		isInitialized = true;

		// Initialize package
		setName("model");
		// Prefix used for this package's namespace in serialized XML.
		setNsPrefix("project");
		// Same namespace URI that the constructor and init() use for the registry.
		setNsURI("http://www.pelnelio.com/sls/Project.ecore");

		// Obtain other dependent packages
		IDEModelPackage theIDEModelPackage = (IDEModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/IDE.ecore");

		// Add supertypes to classes
		mProjectEClass.getESuperTypes().add(this.getMFolderEntry());
		// The first supertype, MFolderEntry (unnumbered line above), fixes the start of MProject's
		// feature layout. Later supertypes contribute only features not already inherited, and
		// MSettingsSite and MSelectable already arrive through MEntry.
		mProjectEClass.getESuperTypes().add(this.getMConfigSettings());
		mProjectEClass.getESuperTypes().add(this.getMSettingsSite());
		mProjectEClass.getESuperTypes().add(this.getMSelectable());
		// Uses the other package obtained from the registry just above; if that package were not
		// registered the lookup would give null here.
		mProjectEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());
		// MDescribable comes first in MEntry's supertypes, followed by MSelectable and
		// MSettingsSite, which gives the 0–14 layout every entry subclass builds on.
		mEntryEClass.getESuperTypes().add(theIDEModelPackage.getMDescribable());
		mEntryEClass.getESuperTypes().add(this.getMSelectable());
		mEntryEClass.getESuperTypes().add(this.getMSettingsSite());
		mFileEntryEClass.getESuperTypes().add(this.getMEntry());
		mFolderEntryEClass.getESuperTypes().add(this.getMEntry());
		mContentEClass.getESuperTypes().add(this.getMEntry());
		mFileContentEClass.getESuperTypes().add(this.getMFileEntry());
		// MFileContent is both a file entry and a content item; MFileEntry first gives 0–14, then
		// MContent adds 15–17.
		mFileContentEClass.getESuperTypes().add(this.getMContent());
		mFolderContentEClass.getESuperTypes().add(this.getMContent());
		// The supertype order MContent then MFolderEntry is what places folders and files at IDs
		// 18 and 19 in MFolderContent.
		mFolderContentEClass.getESuperTypes().add(this.getMFolderEntry());
		mBuildSettingEClass.getESuperTypes().add(this.getMSelectable());
		mIncludePathEClass.getESuperTypes().add(this.getMBuildSetting());
		mMacroDefinitionEClass.getESuperTypes().add(this.getMBuildSetting());
		mLibraryPathEClass.getESuperTypes().add(this.getMBuildSetting());
		mLibraryFileEClass.getESuperTypes().add(this.getMBuildSetting());
		mToolOptionEClass.getESuperTypes().add(this.getMBuildSetting());
		mGenericOptionEClass.getESuperTypes().add(this.getMConvertedOption());
		// Both option kinds share MConvertedOption's toolId, optionId, value and valueStatus.
		mSpecificOptionEClass.getESuperTypes().add(this.getMConvertedOption());
		mConfigurationEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());
		mConfigurationEClass.getESuperTypes().add(this.getMConfigSettings());
		mConfigurationEClass.getESuperTypes().add(this.getMSettingsSite());
		// MConfiguration combines descriptor, settings and selectability like MProject, but
		// without the folder tree.
		mConfigurationEClass.getESuperTypes().add(this.getMSelectable());
		mModuleEClass.getESuperTypes().add(this.getMSelectable());
		mCustomizationEClass.getESuperTypes().add(this.getMSelectable());
		mExclusionEClass.getESuperTypes().add(this.getMCustomization());
		mInclusionEClass.getESuperTypes().add(this.getMCustomization());
		mFolderReferenceEClass.getESuperTypes().add(this.getMReference());
		mFileReferenceEClass.getESuperTypes().add(this.getMReference());
		// A project reference is a folder reference, so it carries ref, files and folders.
		mProjectReferenceEClass.getESuperTypes().add(this.getMFolderReference());
		mToolListOptionEClass.getESuperTypes().add(this.getMBuildSetting());

		// Initialize classes and features; add operations and parameters
		initEClass(documentRootEClass, DocumentRoot.class, "DocumentRoot", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unbounded, non-unique feature map that holds the whole document's content in order; the
		// other root features are views or bookkeeping around it.
		initEAttribute(getDocumentRoot_Mixed(), ecorePackage.getEFeatureMapEntry(), "mixed", null, 0, -1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Namespace prefix declarations and schema locations are kept as transient
		// string-to-string maps, so they are not saved as model content.
		initEReference(getDocumentRoot_XMLNSPrefixMap(), ecorePackage.getEStringToStringMapEntry(), null, "xMLNSPrefixMap", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDocumentRoot_XSISchemaLocation(), ecorePackage.getEStringToStringMapEntry(), null, "xSISchemaLocation", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound -2 means unspecified multiplicity. The feature is transient, volatile and
		// derived, so it stores nothing of its own.
		initEReference(getDocumentRoot_Project(), this.getMProject(), null, "project", null, 0, -2, null, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(mProjectEClass, MProject.class, "MProject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMProject_ContentRoot(), ecorePackage.getEString(), "contentRoot", null, 0, 1, MProject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMProject_Configurations(), this.getMConfiguration(), null, "configurations", null, 0, -1, MProject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Containment list whose element type is MProject itself, so projects can nest other
		// projects. The feature name begins with a capital letter, and reflective lookups by name
		// must use that exact case.
		initEReference(getMProject_ProjectDefinedModules(), this.getMProject(), null, "ProjectDefinedModules", null, 0, -1, MProject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mSelectableEClass, MSelectable.class, "MSelectable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMSelectable_KitCompatibility(), ecorePackage.getEString(), "kitCompatibility", null, 0, 1, MSelectable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMSelectable_PartCompatibility(), ecorePackage.getEString(), "partCompatibility", null, 0, 1, MSelectable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMSelectable_ToolchainCompatibility(), ecorePackage.getEString(), "toolchainCompatibility", null, 0, 1, MSelectable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMSelectable_SdkCompatibility(), ecorePackage.getEString(), "sdkCompatibility", null, 0, 1, MSelectable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// builtin is the only boolean among MSelectable's attributes; the other four are strings.
		initEAttribute(getMSelectable_Builtin(), ecorePackage.getEBoolean(), "builtin", null, 0, 1, MSelectable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Abstract, so the factory cannot instantiate MEntry directly; only its file, folder and
		// content subclasses can be created.
		initEClass(mEntryEClass, MEntry.class, "MEntry", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mFileEntryEClass, MFileEntry.class, "MFileEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mFolderEntryEClass, MFolderEntry.class, "MFolderEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Recursive containment: a folder entry owns child folder entries and file entries,
		// forming the project tree.
		initEReference(getMFolderEntry_Folders(), this.getMFolderEntry(), null, "folders", null, 0, -1, MFolderEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMFolderEntry_Files(), this.getMFileEntry(), null, "files", null, 0, -1, MFolderEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mContentEClass, MContent.class, "MContent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMContent_Linked(), ecorePackage.getEBoolean(), "linked", null, 0, 1, MContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMContent_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, MContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Transient and derived: not persisted, its value has to come from the implementation
		// class.
		initEAttribute(getMContent_Virtual(), ecorePackage.getEBoolean(), "virtual", null, 0, 1, MContent.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(mFileContentEClass, MFileContent.class, "MFileContent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mFolderContentEClass, MFolderContent.class, "MFolderContent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The default literal "true" is converted to a Boolean when the attribute is unset, so new
		// folder contents include all files and folders.
		initEAttribute(getMFolderContent_IncludeAllFiles(), ecorePackage.getEBoolean(), "includeAllFiles", "true", 0, 1, MFolderContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMFolderContent_IncludeAllFolders(), ecorePackage.getEBoolean(), "includeAllFolders", "true", 0, 1, MFolderContent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mSettingsSiteEClass, MSettingsSite.class, "MSettingsSite", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unlike the five lists below, converted options are transient and are dropped on save.
		initEReference(getMSettingsSite_ConvertedOptions(), this.getMConvertedOption(), null, "convertedOptions", null, 0, -1, MSettingsSite.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMSettingsSite_IncludePaths(), this.getMIncludePath(), null, "includePaths", null, 0, -1, MSettingsSite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMSettingsSite_MacroDefinitions(), this.getMMacroDefinition(), null, "macroDefinitions", null, 0, -1, MSettingsSite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMSettingsSite_LibraryFiles(), this.getMLibraryFile(), null, "libraryFiles", null, 0, -1, MSettingsSite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMSettingsSite_LibraryPaths(), this.getMLibraryPath(), null, "libraryPaths", null, 0, -1, MSettingsSite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMSettingsSite_ToolOptions(), this.getMToolOption(), null, "toolOptions", null, 0, -1, MSettingsSite.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Abstract base of the build-setting kinds.
		initEClass(mBuildSettingEClass, MBuildSetting.class, "MBuildSetting", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMBuildSetting_LanguageCompatibility(), ecorePackage.getEString(), "languageCompatibility", "ALL", 0, 1, MBuildSetting.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mIncludePathEClass, MIncludePath.class, "MIncludePath", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMIncludePath_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, MIncludePath.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMIncludePath_User(), ecorePackage.getEBoolean(), "user", null, 0, 1, MIncludePath.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mMacroDefinitionEClass, MMacroDefinition.class, "MMacroDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMMacroDefinition_Name(), ecorePackage.getEString(), "name", null, 0, 1, MMacroDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMMacroDefinition_Value(), ecorePackage.getEString(), "value", null, 0, 1, MMacroDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mLibraryPathEClass, MLibraryPath.class, "MLibraryPath", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMLibraryPath_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, MLibraryPath.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mLibraryFileEClass, MLibraryFile.class, "MLibraryFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMLibraryFile_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, MLibraryFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMLibraryFile_Name(), ecorePackage.getEString(), "name", null, 0, 1, MLibraryFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Abstract, so only MGenericOption and MSpecificOption instances exist.
		initEClass(mConvertedOptionEClass, MConvertedOption.class, "MConvertedOption", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMConvertedOption_ToolId(), ecorePackage.getEString(), "toolId", null, 0, 1, MConvertedOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMConvertedOption_OptionId(), ecorePackage.getEString(), "optionId", null, 0, 1, MConvertedOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Typed as a Java object, so any value type can be stored here, unlike MToolOption's
		// string value.
		initEAttribute(getMConvertedOption_Value(), ecorePackage.getEJavaObject(), "value", null, 0, 1, MConvertedOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Typed by the EValueStatus enum declared at the end of this method.
		initEAttribute(getMConvertedOption_ValueStatus(), this.getEValueStatus(), "valueStatus", null, 0, 1, MConvertedOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mToolOptionEClass, MToolOption.class, "MToolOption", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMToolOption_ToolId(), ecorePackage.getEString(), "toolId", null, 0, 1, MToolOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMToolOption_OptionId(), ecorePackage.getEString(), "optionId", null, 0, 1, MToolOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMToolOption_Value(), ecorePackage.getEString(), "value", null, 0, 1, MToolOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Each tool option owns its list-option values.
		initEReference(getMToolOption_ToolListOptions(), this.getMToolListOption(), null, "toolListOptions", null, 0, -1, MToolOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mGenericOptionEClass, MGenericOption.class, "MGenericOption", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both this and genericMappings below pass null for the opposite. The two directions are
		// independent lists and must be updated separately.
		initEReference(getMGenericOption_SpecificMappings(), this.getMSpecificOption(), null, "specificMappings", null, 0, -1, MGenericOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mSpecificOptionEClass, MSpecificOption.class, "MSpecificOption", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMSpecificOption_GenericMappings(), this.getMGenericOption(), null, "genericMappings", null, 0, -1, MSpecificOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMSpecificOption_MappingStatus(), this.getEMappingStatus(), "mappingStatus", null, 0, 1, MSpecificOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound 1 and non-containment, so it only points to another specific option held
		// elsewhere.
		initEReference(getMSpecificOption_ImportedOption(), this.getMSpecificOption(), null, "importedOption", null, 0, 1, MSpecificOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mConfigurationEClass, MConfiguration.class, "MConfiguration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMConfiguration_StockConfigCompatibility(), ecorePackage.getEString(), "stockConfigCompatibility", null, 0, 1, MConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mConfigSettingsEClass, MConfigSettings.class, "MConfigSettings", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unbounded and unique, so the list does not hold the same string twice; excludedPaths
		// below works the same way.
		initEAttribute(getMConfigSettings_SourceFolders(), ecorePackage.getEString(), "sourceFolders", null, 0, -1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMConfigSettings_ExcludedPaths(), ecorePackage.getEString(), "excludedPaths", null, 0, -1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMConfigSettings_OutputFileBase(), ecorePackage.getEString(), "outputFileBase", null, 0, 1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Containment of map-entry objects, so removing an entry also removes the MSettingsSite it
		// owns.
		initEReference(getMConfigSettings_EntrySettings(), this.getMEntryToMSettingsSiteMap(), null, "entrySettings", null, 0, -1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMConfigSettings_Modules(), this.getMModule(), null, "modules", null, 0, -1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMConfigSettings_PrebuildStep(), ecorePackage.getEString(), "prebuildStep", null, 0, 1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMConfigSettings_PostbuildStep(), ecorePackage.getEString(), "postbuildStep", null, 0, 1, MConfigSettings.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Instance class Map.Entry together with the non-generated flag is what makes this class a
		// map entry rather than an ordinary model class.
		initEClass(mEntryToMSettingsSiteMapEClass, Map.Entry.class, "MEntryToMSettingsSiteMap", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMEntryToMSettingsSiteMap_Key(), this.getMEntry(), null, "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Containment value: each entry owns its settings site, while the key only refers to an
		// MEntry.
		initEReference(getMEntryToMSettingsSiteMap_Value(), this.getMSettingsSite(), null, "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mModuleEClass, MModule.class, "MModule", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMModule_Id(), ecorePackage.getEString(), "id", null, 0, 1, MModule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Non-unique feature map; the exclusions and inclusions views below read and write through
		// it.
		initEAttribute(getMModule_CustomizationsGroup(), ecorePackage.getEFeatureMapEntry(), "customizationsGroup", null, 0, -1, MModule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Transient, volatile and derived: the list is computed from customizationsGroup, so it
		// has no separate storage or save format.
		initEReference(getMModule_Exclusions(), this.getMExclusion(), null, "exclusions", null, 0, -1, MModule.class, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEReference(getMModule_Inclusions(), this.getMInclusion(), null, "inclusions", null, 0, -1, MModule.class, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		// pdm is a plain boolean attribute, mapped to an XML attribute in the annotations below.
		initEAttribute(getMModule_Pdm(), ecorePackage.getEBoolean(), "pdm", null, 0, 1, MModule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mCustomizationEClass, MCustomization.class, "MCustomization", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMCustomization_Pattern(), ecorePackage.getEString(), "pattern", null, 0, 1, MCustomization.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mExclusionEClass, MExclusion.class, "MExclusion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mInclusionEClass, MInclusion.class, "MInclusion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMInclusion_Replacement(), ecorePackage.getEString(), "replacement", null, 0, 1, MInclusion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Abstract; folder, file and project references are the concrete kinds.
		initEClass(mReferenceEClass, MReference.class, "MReference", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMReference_Builtin(), ecorePackage.getEBoolean(), "builtin", null, 0, 1, MReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMReference_Excluded(), ecorePackage.getEBoolean(), "excluded", null, 0, 1, MReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Proxy-resolving reference, so the providing module may live in another resource and is
		// resolved on access.
		initEReference(getMReference_ProvidingModule(), this.getMModule(), null, "providingModule", null, 0, 1, MReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMReference_Remove(), ecorePackage.getEBoolean(), "remove", null, 0, 1, MReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mFolderReferenceEClass, MFolderReference.class, "MFolderReference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Lower bound 1 makes ref required, so validation reports a folder reference without a
		// target.
		initEReference(getMFolderReference_Ref(), this.getMFolderEntry(), null, "ref", null, 1, 1, MFolderReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMFolderReference_Files(), this.getMFileReference(), null, "files", null, 0, -1, MFolderReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMFolderReference_Folders(), this.getMFolderReference(), null, "folders", null, 0, -1, MFolderReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mFileReferenceEClass, MFileReference.class, "MFileReference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMFileReference_Ref(), this.getMFileEntry(), null, "ref", null, 1, 1, MFileReference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mProjectReferenceEClass, MProjectReference.class, "MProjectReference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mProjectResourceTreeEClass, MProjectResourceTree.class, "MProjectResourceTree", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Marked not changeable, so it cannot be set reflectively. It is still a containment map
		// of configuration IDs to owned project references.
		initEReference(getMProjectResourceTree_Configurations(), this.getMConfigIdToMProjectReferenceMap(), null, "configurations", null, 0, -1, MProjectResourceTree.class, !IS_TRANSIENT, !IS_VOLATILE, !IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mConfigIdToMProjectReferenceMapEClass, Map.Entry.class, "MConfigIdToMProjectReferenceMap", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMConfigIdToMProjectReferenceMap_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The map owns each MProjectReference value.
		initEReference(getMConfigIdToMProjectReferenceMap_Value(), this.getMProjectReference(), null, "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mToolListOptionEClass, MToolListOption.class, "MToolListOption", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMToolListOption_Value(), ecorePackage.getEString(), "value", null, 0, 1, MToolListOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(eLanguageEEnum, ELanguage.class, "ELanguage");
		// Literals are added in this order, taken from the ELanguage Java enum.
		addEEnumLiteral(eLanguageEEnum, ELanguage.OBJ);
		addEEnumLiteral(eLanguageEEnum, ELanguage.C);
		addEEnumLiteral(eLanguageEEnum, ELanguage.CPP);
		addEEnumLiteral(eLanguageEEnum, ELanguage.ASM);

		initEEnum(eValueStatusEEnum, EValueStatus.class, "EValueStatus");
		// The EValueStatus literals are registered in the same way from their Java enum.
		addEEnumLiteral(eValueStatusEEnum, EValueStatus.UNKNOWN);
		addEEnumLiteral(eValueStatusEEnum, EValueStatus.KNOWN_DEFAULT);
		addEEnumLiteral(eValueStatusEEnum, EValueStatus.KNOWN_CUSTOMIZED);

		initEEnum(eMappingStatusEEnum, EMappingStatus.class, "EMappingStatus");
		// The EMappingStatus literals follow the same pattern.
		addEEnumLiteral(eMappingStatusEEnum, EMappingStatus.UNMAPPED);
		addEEnumLiteral(eMappingStatusEEnum, EMappingStatus.MAPPED);
		addEEnumLiteral(eMappingStatusEEnum, EMappingStatus.PARTIALLY_MAPPED);

		// Create resource
		createResource("http://www.pelnelio.com/sls/Project.ecore");

		// Create annotations
		createExtendedMetaDataAnnotations();
	}

	/**
	 * Initializes the annotations for <b>http:///org/eclipse/emf/ecore/util/ExtendedMetaData</b>.
	 */
	protected void createExtendedMetaDataAnnotations()
	{
		// Each addAnnotation call attaches key/value string pairs under this source. EMF's
		// ExtendedMetaData reads them to map classes and features to XML names and kinds.
		String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData"; 
		// An empty name with kind "mixed" marks this class as the document itself rather than an
		// element.
		addAnnotation
		  (documentRootEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "",
			 "kind", "mixed"
		   });		
		// The mixed feature map is a wildcard that accepts any element as document content.
		addAnnotation
		  (getDocumentRoot_Mixed(), 
		   source, 
		   new String[] 
		   {
			 "kind", "elementWildcard",
			 "name", ":mixed"
		   });		
		// These two features map to the xmlns prefix declarations and the xsi:schemaLocation
		// attribute.
		addAnnotation
		  (getDocumentRoot_XMLNSPrefixMap(), 
		   source, 
		   new String[] 
		   {
			 "kind", "attribute",
			 "name", "xmlns:prefix"
		   });		
		addAnnotation
		  (getDocumentRoot_XSISchemaLocation(), 
		   source, 
		   new String[] 
		   {
			 "kind", "attribute",
			 "name", "xsi:schemaLocation"
		   });		
		// Declares the root element "project" in this package's target namespace, read and written
		// through the derived project reference.
		addAnnotation
		  (getDocumentRoot_Project(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "project",
			 "namespace", "##targetNamespace"
		   });		
		// MProject serializes as the "project" element with element-only content.
		addAnnotation
		  (mProjectEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "project",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace"
		   });		
		// Each configuration in the list is written as a "configuration" element.
		addAnnotation
		  (getMProject_Configurations(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "configuration",
			 "namespace", "##targetNamespace"
		   });		
		// Nested projects are written as "PDMDefinition" elements.
		addAnnotation
		  (getMProject_ProjectDefinedModules(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "PDMDefinition",
			 "namespace", "##targetNamespace"
		   });		
		// Kind "none" with the name "entry" makes this the abstract head that the file and folder
		// elements below affiliate with.
		addAnnotation
		  (mEntryEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "entry",
			 "kind", "none"
		   });		
		// Affiliation "entry" lets a "file" element appear wherever an entry element is allowed;
		// the folder, fileContent and folderContent classes do the same.
		addAnnotation
		  (mFileEntryEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "file",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		addAnnotation
		  (mFolderEntryEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "folder",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		// The folders and files lists map to "folder" and "file" elements carrying the same
		// affiliation.
		addAnnotation
		  (getMFolderEntry_Folders(), 
		   source, 
		   new String[] 
		   {
			 "name", "folder",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		addAnnotation
		  (getMFolderEntry_Files(), 
		   source, 
		   new String[] 
		   {
			 "name", "file",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		// File content and folder content get their own element names in the same entry
		// affiliation.
		addAnnotation
		  (mFileContentEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "fileContent",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		addAnnotation
		  (mFolderContentEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "folderContent",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "entry"
		   });		
		// Maps each settings-site list to a singular element name per item, such as "includePath"
		// or "toolOption".
		addAnnotation
		  (getMSettingsSite_ConvertedOptions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "convertedOption",
			 "namespace", "##targetNamespace"
		   });		
		addAnnotation
		  (getMSettingsSite_IncludePaths(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "includePath"
		   });		
		addAnnotation
		  (getMSettingsSite_MacroDefinitions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "macroDefinition"
		   });		
		addAnnotation
		  (getMSettingsSite_LibraryFiles(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "libraryFile"
		   });		
		addAnnotation
		  (getMSettingsSite_LibraryPaths(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "libraryPath"
		   });		
		addAnnotation
		  (getMSettingsSite_ToolOptions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "toolOption"
		   });		
		// MBuildSetting is mapped as a group named "buildSetting:0" rather than an element.
		addAnnotation
		  (mBuildSettingEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "buildSetting:0",
			 "kind", "group",
			 "namespace", "##targetNamespace"
		   });		
		// MIncludePath and MMacroDefinition name that group through "#buildSetting:0".
		addAnnotation
		  (mIncludePathEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "includePath",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "group", "#buildSetting:0"
		   });		
		addAnnotation
		  (mMacroDefinitionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "macroDefinition",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "group", "#buildSetting:0"
		   });		
		// MLibraryPath, MLibraryFile and the option classes instead declare affiliation with
		// "buildSetting".
		addAnnotation
		  (mLibraryPathEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "libraryPath",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		addAnnotation
		  (mLibraryFileEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "libraryFile",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		addAnnotation
		  (mConvertedOptionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "convertedOption",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		addAnnotation
		  (mToolOptionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "toolOption",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		// Each tool list option is written as a "toolListOption" element.
		addAnnotation
		  (getMToolOption_ToolListOptions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "namespace", "##targetNamespace",
			 "name", "toolListOption"
		   });		
		addAnnotation
		  (mGenericOptionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "genericOption",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		addAnnotation
		  (mSpecificOptionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "specificOption",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "buildSetting"
		   });		
		// MConfiguration maps to the "configuration" element, matching the element name of
		// MProject's configurations list.
		addAnnotation
		  (mConfigurationEClass, 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "configuration",
			 "namespace", "##targetNamespace"
		   });		
		// Each string in sourceFolders is written as its own "sourceFolder" element; excludedPaths
		// below works the same with "excludedPath".
		addAnnotation
		  (getMConfigSettings_SourceFolders(), 
		   source, 
		   new String[] 
		   {
			 "name", "sourceFolder",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace"
		   });		
		addAnnotation
		  (getMConfigSettings_ExcludedPaths(), 
		   source, 
		   new String[] 
		   {
			 "name", "excludedPath",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace"
		   });		
		// No name is given, so the XML element name falls back to the feature name; the build-step
		// attributes below work the same.
		addAnnotation
		  (getMConfigSettings_OutputFileBase(), 
		   source, 
		   new String[] 
		   {
			 "namespace", "##targetNamespace",
			 "kind", "element"
		   });		
		// Each map entry of entrySettings is written as an "entrySetting" element.
		addAnnotation
		  (getMConfigSettings_EntrySettings(), 
		   source, 
		   new String[] 
		   {
			 "name", "entrySetting",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace"
		   });		
		// Modules in the settings are written as "module" elements.
		addAnnotation
		  (getMConfigSettings_Modules(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "module",
			 "namespace", "##targetNamespace"
		   });		
		addAnnotation
		  (getMConfigSettings_PrebuildStep(), 
		   source, 
		   new String[] 
		   {
			 "namespace", "##targetNamespace",
			 "kind", "element"
		   });		
		addAnnotation
		  (getMConfigSettings_PostbuildStep(), 
		   source, 
		   new String[] 
		   {
			 "namespace", "##targetNamespace",
			 "kind", "element"
		   });		
		addAnnotation
		  (mModuleEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "module",
			 "kind", "element",
			 "namespace", "##targetNamespace"
		   });		
		// The feature map is a group named "group:0", and the exclusions and inclusions below join
		// it.
		addAnnotation
		  (getMModule_CustomizationsGroup(), 
		   source, 
		   new String[] 
		   {
			 "kind", "group",
			 "name", "group:0"
		   });		
		// "exclude" and "include" elements are stored in the group through "#group:0", which keeps
		// their relative order.
		addAnnotation
		  (getMModule_Exclusions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "exclude",
			 "group", "#group:0"
		   });		
		addAnnotation
		  (getMModule_Inclusions(), 
		   source, 
		   new String[] 
		   {
			 "kind", "element",
			 "name", "include",
			 "group", "#group:0"
		   });		
		// pdm is written as an XML attribute, not as a child element.
		addAnnotation
		  (getMModule_Pdm(), 
		   source, 
		   new String[] 
		   {
			 "kind", "attribute",
			 "name", "pdm",
			 "namespace", "##targetNamespace"
		   });		
		// Kind "none" with the name "customization" is the head that "exclude" and "include"
		// affiliate with.
		addAnnotation
		  (mCustomizationEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "customization",
			 "kind", "none"
		   });		
		// Affiliation "customization" lets "exclude" stand wherever a customization element is
		// allowed.
		addAnnotation
		  (mExclusionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "exclude",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "customization"
		   });		
		// "include" joins the same customization affiliation as "exclude".
		addAnnotation
		  (mInclusionEClass, 
		   source, 
		   new String[] 
		   {
			 "name", "include",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace",
			 "affiliation", "customization"
		   });
	}

} //ProjectModelPackageImpl
