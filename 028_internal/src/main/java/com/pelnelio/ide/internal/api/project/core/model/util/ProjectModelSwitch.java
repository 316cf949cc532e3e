/*
 * Dispatches a project-model object to a type-specific handler chosen by its classifier ID, so
 * callers can compute a per-type result without instanceof chains. A subclass overrides only the
 * case methods it needs. Each numbered branch calls the most specific case method first, then the
 * case methods of the type's supertypes in a fixed order, stops at the first non-null result and
 * ends at defaultCase. Every case method here returns null, so an unextended switch yields null
 * for any object. The package instance sits in a static field shared by all instances and is
 * filled by the first constructor call.
 */
package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.DocumentRoot;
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
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

public class ProjectModelSwitch<T> extends Switch<T> {

	/**
	 * Compared by identity in isSwitchFor; because it is static and filled lazily, it stays null
	 * until the first instance is constructed.
	 */
	protected static ProjectModelPackage modelPackage;

	public ProjectModelSwitch() {
		// The check runs on each construction but assigns only once; two threads constructing the
		// first instances at once would both store the same eINSTANCE singleton, so the outcome is
		// unchanged.
		if (modelPackage == null) {
			modelPackage = ProjectModelPackage.eINSTANCE;
		}
	}

	/**
	 * EMF's Switch calls this with the package of the object's EClass; only the exact project
	 * model package object routes dispatch to the numbered branches below.
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * The classifier ID comes from the object's EClass, and each branch casts on the assumption
	 * that the ID matches the model type, so an object passed with a mismatched ID would fail with
	 * ClassCastException.
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
		// DocumentRoot has no supertype fallbacks, so an unhandled root goes straight to
		// defaultCase.
		case 0: {
			DocumentRoot documentRoot = (DocumentRoot)theEObject;
			T result = caseDocumentRoot(documentRoot);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		// MProject tries MFolderEntry before MConfigSettings and MDescriptor; if a subclass
		// overrides both caseMFolderEntry and caseMConfigSettings, a project gets the folder-entry
		// result.
		case 1: {
			MProject mProject = (MProject)theEObject;
			T result = caseMProject(mProject);
			if (result == null) result = caseMFolderEntry(mProject);
			if (result == null) result = caseMConfigSettings(mProject);
			if (result == null) result = caseMDescriptor(mProject);
			if (result == null) result = caseMEntry(mProject);
			if (result == null) result = caseMDescribable(mProject);
			if (result == null) result = caseMSelectable(mProject);
			if (result == null) result = caseMSettingsSite(mProject);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 2: {
			MSelectable mSelectable = (MSelectable)theEObject;
			T result = caseMSelectable(mSelectable);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 3: {
			// Entry types fall back through MDescribable, MSelectable and MSettingsSite in that
			// order, so the first of those that returns non-null wins.
			MEntry mEntry = (MEntry)theEObject;
			T result = caseMEntry(mEntry);
			if (result == null) result = caseMDescribable(mEntry);
			if (result == null) result = caseMSelectable(mEntry);
			if (result == null) result = caseMSettingsSite(mEntry);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 4: {
			MFileEntry mFileEntry = (MFileEntry)theEObject;
			T result = caseMFileEntry(mFileEntry);
			if (result == null) result = caseMEntry(mFileEntry);
			if (result == null) result = caseMDescribable(mFileEntry);
			if (result == null) result = caseMSelectable(mFileEntry);
			if (result == null) result = caseMSettingsSite(mFileEntry);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 5: {
			MFolderEntry mFolderEntry = (MFolderEntry)theEObject;
			T result = caseMFolderEntry(mFolderEntry);
			if (result == null) result = caseMEntry(mFolderEntry);
			if (result == null) result = caseMDescribable(mFolderEntry);
			if (result == null) result = caseMSelectable(mFolderEntry);
			if (result == null) result = caseMSettingsSite(mFolderEntry);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 6: {
			MContent mContent = (MContent)theEObject;
			T result = caseMContent(mContent);
			if (result == null) result = caseMEntry(mContent);
			if (result == null) result = caseMDescribable(mContent);
			if (result == null) result = caseMSelectable(mContent);
			if (result == null) result = caseMSettingsSite(mContent);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 7: {
			// Worked order: with only caseMContent and caseMEntry overridden, an MFileContent
			// first gets null from caseMFileContent and caseMFileEntry, then takes the
			// caseMContent result, and caseMEntry is never called.
			MFileContent mFileContent = (MFileContent)theEObject;
			T result = caseMFileContent(mFileContent);
			if (result == null) result = caseMFileEntry(mFileContent);
			if (result == null) result = caseMContent(mFileContent);
			if (result == null) result = caseMEntry(mFileContent);
			if (result == null) result = caseMDescribable(mFileContent);
			if (result == null) result = caseMSelectable(mFileContent);
			if (result == null) result = caseMSettingsSite(mFileContent);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 8: {
			// Unlike the file branch, folder content tries caseMContent before caseMFolderEntry,
			// so when both are overridden, folder content takes the content result while file
			// content takes the file-entry result.
			MFolderContent mFolderContent = (MFolderContent)theEObject;
			T result = caseMFolderContent(mFolderContent);
			if (result == null) result = caseMContent(mFolderContent);
			if (result == null) result = caseMFolderEntry(mFolderContent);
			if (result == null) result = caseMEntry(mFolderContent);
			if (result == null) result = caseMDescribable(mFolderContent);
			if (result == null) result = caseMSelectable(mFolderContent);
			if (result == null) result = caseMSettingsSite(mFolderContent);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 9: {
			MSettingsSite mSettingsSite = (MSettingsSite)theEObject;
			T result = caseMSettingsSite(mSettingsSite);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 10: {
			// Build setting types fall back only to MSelectable and then defaultCase.
			MBuildSetting mBuildSetting = (MBuildSetting)theEObject;
			T result = caseMBuildSetting(mBuildSetting);
			if (result == null) result = caseMSelectable(mBuildSetting);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 11: {
			MIncludePath mIncludePath = (MIncludePath)theEObject;
			T result = caseMIncludePath(mIncludePath);
			if (result == null) result = caseMBuildSetting(mIncludePath);
			if (result == null) result = caseMSelectable(mIncludePath);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 12: {
			MMacroDefinition mMacroDefinition = (MMacroDefinition)theEObject;
			T result = caseMMacroDefinition(mMacroDefinition);
			if (result == null) result = caseMBuildSetting(mMacroDefinition);
			if (result == null) result = caseMSelectable(mMacroDefinition);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 13: {
			MLibraryPath mLibraryPath = (MLibraryPath)theEObject;
			T result = caseMLibraryPath(mLibraryPath);
			if (result == null) result = caseMBuildSetting(mLibraryPath);
			if (result == null) result = caseMSelectable(mLibraryPath);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 14: {
			MLibraryFile mLibraryFile = (MLibraryFile)theEObject;
			T result = caseMLibraryFile(mLibraryFile);
			if (result == null) result = caseMBuildSetting(mLibraryFile);
			if (result == null) result = caseMSelectable(mLibraryFile);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 15: {
			// MConvertedOption has no fallback besides defaultCase; it is not routed through
			// caseMBuildSetting or caseMSelectable.
			MConvertedOption mConvertedOption = (MConvertedOption)theEObject;
			T result = caseMConvertedOption(mConvertedOption);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 16: {
			// MToolOption falls back to caseMBuildSetting, not to caseMConvertedOption, so an
			// override of caseMConvertedOption does not see tool options.
			MToolOption mToolOption = (MToolOption)theEObject;
			T result = caseMToolOption(mToolOption);
			if (result == null) result = caseMBuildSetting(mToolOption);
			if (result == null) result = caseMSelectable(mToolOption);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 17: {
			// Generic and specific options fall back to caseMConvertedOption, so one override
			// there covers both.
			MGenericOption mGenericOption = (MGenericOption)theEObject;
			T result = caseMGenericOption(mGenericOption);
			if (result == null) result = caseMConvertedOption(mGenericOption);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 18: {
			MSpecificOption mSpecificOption = (MSpecificOption)theEObject;
			T result = caseMSpecificOption(mSpecificOption);
			if (result == null) result = caseMConvertedOption(mSpecificOption);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 19: {
			// MConfiguration tries MDescriptor, MConfigSettings, MSettingsSite, MSelectable,
			// MDescribable in that order, which differs from the order MProject uses for the same
			// shared types.
			MConfiguration mConfiguration = (MConfiguration)theEObject;
			T result = caseMConfiguration(mConfiguration);
			if (result == null) result = caseMDescriptor(mConfiguration);
			if (result == null) result = caseMConfigSettings(mConfiguration);
			if (result == null) result = caseMSettingsSite(mConfiguration);
			if (result == null) result = caseMSelectable(mConfiguration);
			if (result == null) result = caseMDescribable(mConfiguration);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 20: {
			MConfigSettings mConfigSettings = (MConfigSettings)theEObject;
			T result = caseMConfigSettings(mConfigSettings);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 21: {
			// The model object for this ID also implements Map.Entry; the cast is unchecked, so
			// the generic key and value types are not verified at runtime.
			@SuppressWarnings("unchecked") Map.Entry<MEntry, MSettingsSite> mEntryToMSettingsSiteMap = (Map.Entry<MEntry, MSettingsSite>)theEObject;
			T result = caseMEntryToMSettingsSiteMap(mEntryToMSettingsSiteMap);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 22: {
			// Module and customization types fall back only to MSelectable before defaultCase.
			MModule mModule = (MModule)theEObject;
			T result = caseMModule(mModule);
			if (result == null) result = caseMSelectable(mModule);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 23: {
			MCustomization mCustomization = (MCustomization)theEObject;
			T result = caseMCustomization(mCustomization);
			if (result == null) result = caseMSelectable(mCustomization);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 24: {
			// Exclusions and inclusions go through caseMCustomization before caseMSelectable, so a
			// customization override handles both kinds.
			MExclusion mExclusion = (MExclusion)theEObject;
			T result = caseMExclusion(mExclusion);
			if (result == null) result = caseMCustomization(mExclusion);
			if (result == null) result = caseMSelectable(mExclusion);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 25: {
			MInclusion mInclusion = (MInclusion)theEObject;
			T result = caseMInclusion(mInclusion);
			if (result == null) result = caseMCustomization(mInclusion);
			if (result == null) result = caseMSelectable(mInclusion);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 26: {
			MReference mReference = (MReference)theEObject;
			T result = caseMReference(mReference);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 27: {
			// Reference types never reach caseMSelectable; their chain ends at caseMReference and
			// then defaultCase.
			MFolderReference mFolderReference = (MFolderReference)theEObject;
			T result = caseMFolderReference(mFolderReference);
			if (result == null) result = caseMReference(mFolderReference);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 28: {
			MFileReference mFileReference = (MFileReference)theEObject;
			T result = caseMFileReference(mFileReference);
			if (result == null) result = caseMReference(mFileReference);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 29: {
			// A project reference is tried as a folder reference before the general reference
			// case.
			MProjectReference mProjectReference = (MProjectReference)theEObject;
			T result = caseMProjectReference(mProjectReference);
			if (result == null) result = caseMFolderReference(mProjectReference);
			if (result == null) result = caseMReference(mProjectReference);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 30: {
			MProjectResourceTree mProjectResourceTree = (MProjectResourceTree)theEObject;
			T result = caseMProjectResourceTree(mProjectResourceTree);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 31: {
			// Same unchecked Map.Entry cast as above, here with String keys and project reference
			// values.
			@SuppressWarnings("unchecked") Map.Entry<String, MProjectReference> mConfigIdToMProjectReferenceMap = (Map.Entry<String, MProjectReference>)theEObject;
			T result = caseMConfigIdToMProjectReferenceMap(mConfigIdToMProjectReferenceMap);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		case 32: {
			MToolListOption mToolListOption = (MToolListOption)theEObject;
			T result = caseMToolListOption(mToolListOption);
			if (result == null) result = caseMBuildSetting(mToolListOption);
			if (result == null) result = caseMSelectable(mToolListOption);
			if (result == null) result = defaultCase(theEObject);
			return result;
		}
		// Any classifier ID without a branch, such as a negative value or one above 32, goes
		// straight to defaultCase.
		default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returning null from any case method means not handled and lets the branch try the next
	 * supertype, so a subclass cannot make null a final answer except through defaultCase.
	 */
	public T caseDocumentRoot(DocumentRoot object) {
		return null;
	}

	public T caseMProject(MProject object) {
		return null;
	}

	/**
	 * Reached as the last fallback before defaultCase by the build setting, module, customization
	 * and MBuildSetting-based option branches, so overriding it gives one result for many
	 * unrelated types.
	 */
	public T caseMSelectable(MSelectable object) {
		return null;
	}

	public T caseMIncludePath(MIncludePath object) {
		return null;
	}

	public T caseMMacroDefinition(MMacroDefinition object) {
		return null;
	}

	public T caseMLibraryPath(MLibraryPath object) {
		return null;
	}

	public T caseMLibraryFile(MLibraryFile object) {
		return null;
	}

	public T caseMConvertedOption(MConvertedOption object) {
		return null;
	}

	public T caseMToolOption(MToolOption object) {
		return null;
	}

	public T caseMGenericOption(MGenericOption object) {
		return null;
	}

	public T caseMSpecificOption(MSpecificOption object) {
		return null;
	}

	public T caseMConfiguration(MConfiguration object) {
		return null;
	}

	public T caseMConfigSettings(MConfigSettings object) {
		return null;
	}

	/**
	 * Receives the map-entry view of the object, not a typed model interface.
	 */
	public T caseMEntryToMSettingsSiteMap(Map.Entry<MEntry, MSettingsSite> object) {
		return null;
	}

	public T caseMModule(MModule object) {
		return null;
	}

	public T caseMDescribable(MDescribable object) {
		return null;
	}

	public T caseMDescriptor(MDescriptor object) {
		return null;
	}

	/**
	 * Reached by every entry and content branch and by MProject, so an override here acts as a
	 * catch-all for the resource-tree entry types.
	 */
	public T caseMEntry(MEntry object) {
		return null;
	}

	public T caseMFileEntry(MFileEntry object) {
		return null;
	}

	public T caseMFolderEntry(MFolderEntry object) {
		return null;
	}

	public T caseMContent(MContent object) {
		return null;
	}

	public T caseMFileContent(MFileContent object) {
		return null;
	}

	public T caseMFolderContent(MFolderContent object) {
		return null;
	}

	public T caseMCustomization(MCustomization object) {
		return null;
	}

	public T caseMExclusion(MExclusion object) {
		return null;
	}

	public T caseMInclusion(MInclusion object) {
		return null;
	}

	public T caseMReference(MReference object) {
		return null;
	}

	public T caseMFolderReference(MFolderReference object) {
		return null;
	}

	public T caseMFileReference(MFileReference object) {
		return null;
	}

	public T caseMProjectReference(MProjectReference object) {
		return null;
	}

	public T caseMProjectResourceTree(MProjectResourceTree object) {
		return null;
	}

	public T caseMConfigIdToMProjectReferenceMap(Map.Entry<String, MProjectReference> object) {
		return null;
	}

	public T caseMToolListOption(MToolListOption object) {
		return null;
	}

	/**
	 * Tried after the entry cases by the entry and content branches and by MProject, and used as a
	 * direct case for MSettingsSite objects.
	 */
	public T caseMSettingsSite(MSettingsSite object) {
		return null;
	}

	/**
	 * Tried before caseMSelectable by include path, macro, library, tool option and tool list
	 * option objects.
	 */
	public T caseMBuildSetting(MBuildSetting object) {
		return null;
	}

	/**
	 * Final step of every branch and of the default branch; overriding it sets the value returned
	 * when no more specific case produced one.
	 */
	public T defaultCase(EObject object) {
		return null;
	}

} //ProjectModelSwitch
