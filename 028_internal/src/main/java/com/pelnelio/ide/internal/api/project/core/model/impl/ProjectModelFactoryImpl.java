/*
 * Creates model objects and converts enumerated data values for the project model package. init
 * first asks the global EMF package registry for a factory registered under the package namespace
 * URI. It falls back to a new instance when none is found or the lookup throws. create switches on
 * the classifier ID of the requested EClass, and each case calls a creator that instantiates the
 * matching implementation class. createFromString and convertToString switch in the same way on
 * datatype IDs 33 to 35, covering three enumerations. The two map-entry creators return their
 * entry objects typed as Map.Entry.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.DocumentRoot;
import com.pelnelio.ide.internal.api.project.core.model.ELanguage;
import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.EValueStatus;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MContent;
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
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ProjectModelFactoryImpl extends EFactoryImpl implements ProjectModelFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static ProjectModelFactory init() {
		// The lookup and cast sit in a try block: any exception, including a registered factory of
		// another type failing the cast, is logged and leads to the fallback.
		try {
			ProjectModelFactory theProjectModelFactory = (ProjectModelFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.pelnelio.com/sls/Project.ecore");
			// The registry gives null when nothing is registered under this URI.
			if (theProjectModelFactory != null) {
				return theProjectModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached on a null result or after a logged exception. The new instance is returned
		// without being put in the registry.
		return new ProjectModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public ProjectModelFactoryImpl() {
		super();
	}

	/**
	 * For example, an EClass with classifier ID 18 yields a new MSpecificOptionImpl. IDs without a
	 * case, such as 3, 10, 15 and 26, reach the default and throw IllegalArgumentException naming
	 * the class.
	 */
	@Override
	public EObject create(EClass eClass) {
		// Classifier IDs of the project model package
		switch (eClass.getClassifierID()) {
			case 0: return createDocumentRoot();
			case 1: return createMProject();
			case 2: return createMSelectable();
			case 4: return createMFileEntry();
			case 5: return createMFolderEntry();
			case 6: return createMContent();
			case 7: return createMFileContent();
			case 8: return createMFolderContent();
			case 9: return createMSettingsSite();
			case 11: return createMIncludePath();
			case 12: return createMMacroDefinition();
			case 13: return createMLibraryPath();
			case 14: return createMLibraryFile();
			case 16: return createMToolOption();
			case 17: return createMGenericOption();
			case 18: return createMSpecificOption();
			case 19: return createMConfiguration();
			case 20: return createMConfigSettings();
			// The map-entry creators are typed to return Map.Entry, so their result is cast to
			// EObject to fit create's return type.
			case 21: return (EObject)createMEntryToMSettingsSiteMap();
			case 22: return createMModule();
			case 23: return createMCustomization();
			case 24: return createMExclusion();
			case 25: return createMInclusion();
			case 27: return createMFolderReference();
			case 28: return createMFileReference();
			case 29: return createMProjectReference();
			case 30: return createMProjectResourceTree();
			case 31: return (EObject)createMConfigIdToMProjectReferenceMap();
			case 32: return createMToolListOption();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Only datatype IDs 33, 34 and 35 are handled. Any other datatype throws with its name in the
	 * message.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 33:
				return createELanguageFromString(eDataType, initialValue);
			case 34:
				return createEValueStatusFromString(eDataType, initialValue);
			case 35:
				return createEMappingStatusFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		// Mirrors createFromString over the same three datatype IDs, throwing for any other.
		switch (eDataType.getClassifierID()) {
			case 33:
				return convertELanguageToString(eDataType, instanceValue);
			case 34:
				return convertEValueStatusToString(eDataType, instanceValue);
			case 35:
				return convertEMappingStatusToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public DocumentRoot createDocumentRoot() {
		DocumentRootImpl documentRoot = new DocumentRootImpl();
		return documentRoot;
	}

	public MProject createMProject() {
		MProjectImpl mProject = new MProjectImpl();
		return mProject;
	}

	public MSelectable createMSelectable() {
		MSelectableImpl mSelectable = new MSelectableImpl();
		return mSelectable;
	}

	public MIncludePath createMIncludePath() {
		MIncludePathImpl mIncludePath = new MIncludePathImpl();
		return mIncludePath;
	}

	public MMacroDefinition createMMacroDefinition() {
		MMacroDefinitionImpl mMacroDefinition = new MMacroDefinitionImpl();
		return mMacroDefinition;
	}

	public MLibraryPath createMLibraryPath() {
		MLibraryPathImpl mLibraryPath = new MLibraryPathImpl();
		return mLibraryPath;
	}

	public MLibraryFile createMLibraryFile() {
		MLibraryFileImpl mLibraryFile = new MLibraryFileImpl();
		return mLibraryFile;
	}

	public MToolOption createMToolOption() {
		MToolOptionImpl mToolOption = new MToolOptionImpl();
		return mToolOption;
	}

	public MGenericOption createMGenericOption() {
		MGenericOptionImpl mGenericOption = new MGenericOptionImpl();
		return mGenericOption;
	}

	public MSpecificOption createMSpecificOption() {
		MSpecificOptionImpl mSpecificOption = new MSpecificOptionImpl();
		return mSpecificOption;
	}

	public MConfiguration createMConfiguration() {
		MConfigurationImpl mConfiguration = new MConfigurationImpl();
		return mConfiguration;
	}

	public MConfigSettings createMConfigSettings() {
		MConfigSettingsImpl mConfigSettings = new MConfigSettingsImpl();
		return mConfigSettings;
	}

	@SuppressWarnings("unchecked")
	public Map.Entry<MEntry, MSettingsSite> createMEntryToMSettingsSiteMap() {
		MEntryToMSettingsSiteMapImpl mEntryToMSettingsSiteMap = new MEntryToMSettingsSiteMapImpl();
		return (Map.Entry<MEntry, MSettingsSite>)(Map.Entry<?, ?>)mEntryToMSettingsSiteMap;
	}

	public MModule createMModule() {
		MModuleImpl mModule = new MModuleImpl();
		return mModule;
	}

	public ELanguage createELanguageFromString(EDataType eDataType, String initialValue) {
		// Lookup yields null for text that matches no literal of the enumeration, and that case is
		// turned into an exception. For example, "foo" fails with "The value 'foo' is not a valid
		// enumerator of" followed by the datatype name.
		ELanguage result = ELanguage.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertELanguageToString(EDataType eDataType, Object instanceValue) {
		// A null value converts to null. Any other value is written as its toString text.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public EValueStatus createEValueStatusFromString(EDataType eDataType, String initialValue) {
		// Same lookup-or-throw rule as for languages, applied to value statuses.
		EValueStatus result = EValueStatus.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertEValueStatusToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public EMappingStatus createEMappingStatusFromString(EDataType eDataType, String initialValue) {
		// Same lookup-or-throw rule, applied to mapping statuses. An unknown text throws rather
		// than falling back to a default status.
		EMappingStatus result = EMappingStatus.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertEMappingStatusToString(EDataType eDataType, Object instanceValue) {
		// Null stays null. Otherwise the enumerator's toString text is returned.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public MFileEntry createMFileEntry() {
		MFileEntryImpl mFileEntry = new MFileEntryImpl();
		return mFileEntry;
	}

	public MFolderEntry createMFolderEntry() {
		MFolderEntryImpl mFolderEntry = new MFolderEntryImpl();
		return mFolderEntry;
	}

	public MContent createMContent() {
		MContentImpl mContent = new MContentImpl();
		return mContent;
	}

	public MFileContent createMFileContent() {
		MFileContentImpl mFileContent = new MFileContentImpl();
		return mFileContent;
	}

	public MFolderContent createMFolderContent() {
		MFolderContentImpl mFolderContent = new MFolderContentImpl();
		return mFolderContent;
	}

	public MCustomization createMCustomization() {
		MCustomizationImpl mCustomization = new MCustomizationImpl();
		return mCustomization;
	}

	public MExclusion createMExclusion() {
		MExclusionImpl mExclusion = new MExclusionImpl();
		return mExclusion;
	}

	public MInclusion createMInclusion() {
		MInclusionImpl mInclusion = new MInclusionImpl();
		return mInclusion;
	}

	public MFolderReference createMFolderReference() {
		MFolderReferenceImpl mFolderReference = new MFolderReferenceImpl();
		return mFolderReference;
	}

	public MFileReference createMFileReference() {
		MFileReferenceImpl mFileReference = new MFileReferenceImpl();
		return mFileReference;
	}

	public MProjectReference createMProjectReference() {
		MProjectReferenceImpl mProjectReference = new MProjectReferenceImpl();
		return mProjectReference;
	}

	public MProjectResourceTree createMProjectResourceTree() {
		MProjectResourceTreeImpl mProjectResourceTree = new MProjectResourceTreeImpl();
		return mProjectResourceTree;
	}

	@SuppressWarnings("unchecked")
	public Map.Entry<String, MProjectReference> createMConfigIdToMProjectReferenceMap() {
		// Same pattern as the other map-entry creator, here typed with a String key and an
		// MProjectReference value.
		MConfigIdToMProjectReferenceMapImpl mConfigIdToMProjectReferenceMap = new MConfigIdToMProjectReferenceMapImpl();
		return (Map.Entry<String, MProjectReference>)(Map.Entry<?, ?>)mConfigIdToMProjectReferenceMap;
	}

	public MToolListOption createMToolListOption() {
		MToolListOptionImpl mToolListOption = new MToolListOptionImpl();
		return mToolListOption;
	}

	public MSettingsSite createMSettingsSite() {
		MSettingsSiteImpl mSettingsSite = new MSettingsSiteImpl();
		return mSettingsSite;
	}

	public ProjectModelPackage getProjectModelPackage() {
		// Returns the package this factory instance is attached to, cast to the project model
		// package type.
		return (ProjectModelPackage)getEPackage();
	}

	/**
	 * The deprecated static accessor returns the package singleton directly, without going through
	 * any factory instance.
	 */
	@Deprecated
	public static ProjectModelPackage getPackage() {
		return ProjectModelPackage.eINSTANCE;
	}

} //ProjectModelFactoryImpl
