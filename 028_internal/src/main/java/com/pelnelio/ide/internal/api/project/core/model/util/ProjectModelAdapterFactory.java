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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see ProjectModelPackage
 * @generated
 */
public class ProjectModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static ProjectModelPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public ProjectModelAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ProjectModelPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object. <!--
	 * begin-user-doc --> This implementation returns <code>true</code> if the
	 * object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected ProjectModelSwitch<Adapter> modelSwitch = new ProjectModelSwitch<Adapter>() {
		@Override
		public Adapter caseDocumentRoot(DocumentRoot object) {
			return createDocumentRootAdapter();
		}

		@Override
		public Adapter caseMProject(MProject object) {
			return createMProjectAdapter();
		}

		@Override
		public Adapter caseMSelectable(MSelectable object) {
			return createMSelectableAdapter();
		}

		@Override
		public Adapter caseMEntry(MEntry object) {
			return createMEntryAdapter();
		}

		@Override
		public Adapter caseMFileEntry(MFileEntry object) {
			return createMFileEntryAdapter();
		}

		@Override
		public Adapter caseMFolderEntry(MFolderEntry object) {
			return createMFolderEntryAdapter();
		}

		@Override
		public Adapter caseMContent(MContent object) {
			return createMContentAdapter();
		}

		@Override
		public Adapter caseMFileContent(MFileContent object) {
			return createMFileContentAdapter();
		}

		@Override
		public Adapter caseMFolderContent(MFolderContent object) {
			return createMFolderContentAdapter();
		}

		@Override
		public Adapter caseMSettingsSite(MSettingsSite object) {
			return createMSettingsSiteAdapter();
		}

		@Override
		public Adapter caseMBuildSetting(MBuildSetting object) {
			return createMBuildSettingAdapter();
		}

		@Override
		public Adapter caseMIncludePath(MIncludePath object) {
			return createMIncludePathAdapter();
		}

		@Override
		public Adapter caseMMacroDefinition(MMacroDefinition object) {
			return createMMacroDefinitionAdapter();
		}

		@Override
		public Adapter caseMLibraryPath(MLibraryPath object) {
			return createMLibraryPathAdapter();
		}

		@Override
		public Adapter caseMLibraryFile(MLibraryFile object) {
			return createMLibraryFileAdapter();
		}

		@Override
		public Adapter caseMConvertedOption(MConvertedOption object) {
			return createMConvertedOptionAdapter();
		}

		@Override
		public Adapter caseMToolOption(MToolOption object) {
			return createMToolOptionAdapter();
		}

		@Override
		public Adapter caseMGenericOption(MGenericOption object) {
			return createMGenericOptionAdapter();
		}

		@Override
		public Adapter caseMSpecificOption(MSpecificOption object) {
			return createMSpecificOptionAdapter();
		}

		@Override
		public Adapter caseMConfiguration(MConfiguration object) {
			return createMConfigurationAdapter();
		}

		@Override
		public Adapter caseMConfigSettings(MConfigSettings object) {
			return createMConfigSettingsAdapter();
		}

		@Override
		public Adapter caseMEntryToMSettingsSiteMap(
				Map.Entry<MEntry, MSettingsSite> object) {
			return createMEntryToMSettingsSiteMapAdapter();
		}

		@Override
		public Adapter caseMModule(MModule object) {
			return createMModuleAdapter();
		}

		@Override
		public Adapter caseMCustomization(MCustomization object) {
			return createMCustomizationAdapter();
		}

		@Override
		public Adapter caseMExclusion(MExclusion object) {
			return createMExclusionAdapter();
		}

		@Override
		public Adapter caseMInclusion(MInclusion object) {
			return createMInclusionAdapter();
		}

		@Override
		public Adapter caseMReference(MReference object) {
			return createMReferenceAdapter();
		}

		@Override
		public Adapter caseMFolderReference(MFolderReference object) {
			return createMFolderReferenceAdapter();
		}

		@Override
		public Adapter caseMFileReference(MFileReference object) {
			return createMFileReferenceAdapter();
		}

		@Override
		public Adapter caseMProjectReference(MProjectReference object) {
			return createMProjectReferenceAdapter();
		}

		@Override
		public Adapter caseMProjectResourceTree(MProjectResourceTree object) {
			return createMProjectResourceTreeAdapter();
		}

		@Override
		public Adapter caseMConfigIdToMProjectReferenceMap(
				Map.Entry<String, MProjectReference> object) {
			return createMConfigIdToMProjectReferenceMapAdapter();
		}

		@Override
		public Adapter caseMToolListOption(MToolListOption object) {
			return createMToolListOptionAdapter();
		}

		@Override
		public Adapter caseMDescribable(MDescribable object) {
			return createMDescribableAdapter();
		}

		@Override
		public Adapter caseMDescriptor(MDescriptor object) {
			return createMDescriptorAdapter();
		}

		@Override
		public Adapter defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.DocumentRoot
	 * <em>Document Root</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.DocumentRoot
	 * @generated
	 */
	public Adapter createDocumentRootAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MProject
	 * <em>MProject</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MProject
	 * @generated
	 */
	public Adapter createMProjectAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MSelectable
	 * <em>MSelectable</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MSelectable
	 * @generated
	 */
	public Adapter createMSelectableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MIncludePath
	 * <em>MInclude Path</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MIncludePath
	 * @generated
	 */
	public Adapter createMIncludePathAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition
	 * <em>MMacro Definition</em>} '.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition
	 * @generated
	 */
	public Adapter createMMacroDefinitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MLibraryPath
	 * <em>MLibrary Path</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MLibraryPath
	 * @generated
	 */
	public Adapter createMLibraryPathAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MLibraryFile
	 * <em>MLibrary File</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MLibraryFile
	 * @generated
	 */
	public Adapter createMLibraryFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MConvertedOption
	 * <em>MConverted Option</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MConvertedOption
	 * @generated
	 */
	public Adapter createMConvertedOptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MToolOption
	 * <em>MTool Option</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MToolOption
	 * @generated
	 */
	public Adapter createMToolOptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MGenericOption
	 * <em>MGeneric Option</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MGenericOption
	 * @generated
	 */
	public Adapter createMGenericOptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MSpecificOption
	 * <em>MSpecific Option</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MSpecificOption
	 * @generated
	 */
	public Adapter createMSpecificOptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MConfiguration
	 * <em>MConfiguration</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MConfiguration
	 * @generated
	 */
	public Adapter createMConfigurationAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MConfigSettings
	 * <em>MConfig Settings</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MConfigSettings
	 * @generated
	 */
	public Adapter createMConfigSettingsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link java.util.Map.Entry <em>MEntry To MSettings Site Map</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	public Adapter createMEntryToMSettingsSiteMapAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MModule
	 * <em>MModule</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MModule
	 * @generated
	 */
	public Adapter createMModuleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.core.model.MDescribable <em>MDescribable</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MDescribable
	 * @generated
	 */
	public Adapter createMDescribableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.core.model.MDescriptor <em>MDescriptor</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.core.model.MDescriptor
	 * @generated
	 */
	public Adapter createMDescriptorAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MEntry
	 * <em>MEntry</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MEntry
	 * @generated
	 */
	public Adapter createMEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFileEntry
	 * <em>MFile Entry</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFileEntry
	 * @generated
	 */
	public Adapter createMFileEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFolderEntry
	 * <em>MFolder Entry</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFolderEntry
	 * @generated
	 */
	public Adapter createMFolderEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MContent
	 * <em>MContent</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MContent
	 * @generated
	 */
	public Adapter createMContentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFileContent
	 * <em>MFile Content</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFileContent
	 * @generated
	 */
	public Adapter createMFileContentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFolderContent
	 * <em>MFolder Content</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFolderContent
	 * @generated
	 */
	public Adapter createMFolderContentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MCustomization
	 * <em>MCustomization</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MCustomization
	 * @generated
	 */
	public Adapter createMCustomizationAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MExclusion
	 * <em>MExclusion</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MExclusion
	 * @generated
	 */
	public Adapter createMExclusionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MInclusion
	 * <em>MInclusion</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MInclusion
	 * @generated
	 */
	public Adapter createMInclusionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MReference
	 * <em>MReference</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MReference
	 * @generated
	 */
	public Adapter createMReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFolderReference
	 * <em>MFolder Reference</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFolderReference
	 * @generated
	 */
	public Adapter createMFolderReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MFileReference
	 * <em>MFile Reference</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MFileReference
	 * @generated
	 */
	public Adapter createMFileReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MProjectReference
	 * <em>MProject Reference</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MProjectReference
	 * @generated
	 */
	public Adapter createMProjectReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree
	 * <em>MProject Resource Tree</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MProjectResourceTree
	 * @generated
	 */
	public Adapter createMProjectResourceTreeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link java.util.Map.Entry <em>MConfig Id To MProject Reference Map</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	public Adapter createMConfigIdToMProjectReferenceMapAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MToolListOption
	 * <em>MTool List Option</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MToolListOption
	 * @generated
	 */
	public Adapter createMToolListOptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MSettingsSite
	 * <em>MSettings Site</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MSettingsSite
	 * @generated
	 */
	public Adapter createMSettingsSiteAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.pelnelio.ide.internal.api.project.core.model.MBuildSetting
	 * <em>MBuild Setting</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch
	 * all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.pelnelio.ide.internal.api.project.core.model.MBuildSetting
	 * @generated
	 */
	public Adapter createMBuildSettingAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This
	 * default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

} // ProjectModelAdapterFactory
