package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;
import com.pelnelio.ide.internal.api.core.model.util.EcoreIdentityCopier;
import com.pelnelio.ide.internal.api.project.core.model.IResourceFilterInfo;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>MProject</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MProjectImpl#getSourceFolders <em>Source Folders</em>}</li>
 *   <li>{@link MProjectImpl#getExcludedPaths <em>Excluded Paths</em>}</li>
 *   <li>{@link MProjectImpl#getOutputFileBase <em>Output File Base</em>}</li>
 *   <li>{@link MProjectImpl#getEntrySettings <em>Entry Settings</em>}</li>
 *   <li>{@link MProjectImpl#getModules <em>Modules</em>}</li>
 *   <li>{@link MProjectImpl#getPrebuildStep <em>Prebuild Step</em>}</li>
 *   <li>{@link MProjectImpl#getPostbuildStep <em>Postbuild Step</em>}</li>
 *   <li>{@link MProjectImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link MProjectImpl#getPropertyScope <em>propertyScope</em>}</li>
 *   <li>{@link MProjectImpl#getContentRoot <em>Content Root</em>}</li>
 *   <li>{@link MProjectImpl#getConfigurations <em>Configurations</em>}</li>
 *   <li>{@link MProjectImpl#getProjectDefinedModules <em>Project Defined Modules</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MProjectImpl extends MFolderEntryImpl implements MProject {

	/**
	 * The cached value of the '{@link #getSourceFolders() <em>Source Folders</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getSourceFolders()
	 * @generated
	 * @ordered
	 */
	protected EList<String> sourceFolders;

	/**
	 * The cached value of the '{@link #getExcludedPaths() <em>Excluded Paths</em>}' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getExcludedPaths()
	 * @generated
	 * @ordered
	 */
	protected EList<String> excludedPaths;

	/**
	 * The default value of the '{@link #getOutputFileBase() <em>Output File Base</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputFileBase()
	 * @generated
	 * @ordered
	 */
	protected static final String OUTPUT_FILE_BASE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOutputFileBase() <em>Output File Base</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputFileBase()
	 * @generated
	 * @ordered
	 */
	protected String outputFileBase = OUTPUT_FILE_BASE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getEntrySettings() <em>Entry Settings</em>}' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getEntrySettings()
	 * @generated
	 * @ordered
	 */
	protected EMap<MEntry, MSettingsSite> entrySettings;

	/**
	 * The cached value of the '{@link #getModules() <em>Modules</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getModules()
	 * @generated
	 * @ordered
	 */
	protected EList<MModule> modules;

	/**
	 * The default value of the '{@link #getPrebuildStep() <em>Prebuild Step</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPrebuildStep()
	 * @generated
	 * @ordered
	 */
	protected static final String PREBUILD_STEP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPrebuildStep() <em>Prebuild Step</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPrebuildStep()
	 * @generated
	 * @ordered
	 */
	protected String prebuildStep = PREBUILD_STEP_EDEFAULT;

	/**
	 * The default value of the '{@link #getPostbuildStep() <em>Postbuild Step</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPostbuildStep()
	 * @generated
	 * @ordered
	 */
	protected static final String POSTBUILD_STEP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPostbuildStep() <em>Postbuild Step</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPostbuildStep()
	 * @generated
	 * @ordered
	 */
	protected String postbuildStep = POSTBUILD_STEP_EDEFAULT;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EMap<String, String> properties;

	/**
	 * The default value of the '{@link #getPropertyScope() <em>propertyScope</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPropertyScope()
	 * @generated
	 * @ordered
	 */
	protected static final String PROPERTY_SCOPE_EDEFAULT = "";

	private Map<IPath, List<IResourceFilterInfo>> filterInfos;

	private String propertyScope;

	/**
	 * The default value of the '{@link #getContentRoot() <em>Content Root</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getContentRoot()
	 * @generated
	 * @ordered
	 */
	protected static final String CONTENT_ROOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getContentRoot() <em>Content Root</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getContentRoot()
	 * @generated
	 * @ordered
	 */
	protected String contentRoot = CONTENT_ROOT_EDEFAULT;

	/**
	 * The cached value of the '{@link #getConfigurations() <em>Configurations</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getConfigurations()
	 * @generated
	 * @ordered
	 */
	protected EList<MConfiguration> configurations;

	/**
	 * The cached value of the '{@link #getProjectDefinedModules() <em>Project Defined Modules</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getProjectDefinedModules()
	 * @generated
	 * @ordered
	 */
	protected EList<MProject> projectDefinedModules;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MProjectImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MPROJECT;
	}

	public String getPropertyScope() {
		if (propertyScope == null) {
			propertyScope = "project";
		}

		return propertyScope;
	}

	public void setPropertyScope(String newPropertyScope) {
		String oldPropertyScope = propertyScope;
		propertyScope = newPropertyScope;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25, oldPropertyScope, propertyScope));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getContentRoot() {
		return contentRoot;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setContentRoot(String newContentRoot) {
		String oldContentRoot = contentRoot;
		contentRoot = newContentRoot;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26, oldContentRoot, contentRoot));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getOutputFileBase() {
		return outputFileBase;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setOutputFileBase(String newOutputFileBase) {
		String oldOutputFileBase = outputFileBase;
		outputFileBase = newOutputFileBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19, oldOutputFileBase, outputFileBase));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EMap<MEntry, MSettingsSite> getEntrySettings() {
		if (entrySettings == null) {
			entrySettings = new EcoreEMap<MEntry,MSettingsSite>(ProjectModelPackage.Literals.MENTRY_TO_MSETTINGS_SITE_MAP, MEntryToMSettingsSiteMapImpl.class, this, 20);
		}
		return entrySettings;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<MModule> getModules() {
		if (modules == null) {
			modules = new EObjectContainmentEList<MModule>(MModule.class, this, 21);
		}
		return modules;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getPrebuildStep() {
		return prebuildStep;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setPrebuildStep(String newPrebuildStep) {
		String oldPrebuildStep = prebuildStep;
		prebuildStep = newPrebuildStep;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22, oldPrebuildStep, prebuildStep));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getPostbuildStep() {
		return postbuildStep;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setPostbuildStep(String newPostbuildStep) {
		String oldPostbuildStep = postbuildStep;
		postbuildStep = newPostbuildStep;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23, oldPostbuildStep, postbuildStep));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<String> getSourceFolders() {
		if (sourceFolders == null) {
			sourceFolders = new EDataTypeUniqueEList<String>(String.class, this, 17);
		}
		return sourceFolders;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<String> getExcludedPaths() {
		if (excludedPaths == null) {
			excludedPaths = new EDataTypeUniqueEList<String>(String.class, this, 18);
		}
		return excludedPaths;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<MConfiguration> getConfigurations() {
		if (configurations == null) {
			configurations = new EObjectContainmentEList<MConfiguration>(MConfiguration.class, this, 27);
		}
		return configurations;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<MProject> getProjectDefinedModules() {
		if (projectDefinedModules == null) {
			projectDefinedModules = new EObjectContainmentEList<MProject>(MProject.class, this, 28);
		}
		return projectDefinedModules;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EMap<String, String> getProperties() {
		if (properties == null) {
			properties = new EcoreEMap<String,String>(IDEModelPackage.Literals.STRING_TO_STRING_MAP, StringToStringMapImpl.class, this, 24);
		}
		return properties;
	}

	/**
	 * Resolves the content root against the location of the model resource.
	 *
	 * @return the content root URI, or null if no content root is set
	 */
	public URI getContentRootURI() {
		try {
			// no content root set
			String dirContentRoot = getContentRoot();
			if (dirContentRoot == null)
				return null;
			// make sure the dir content root ends with a slash
			if (!dirContentRoot.endsWith("/")) //$NON-NLS-1$
				dirContentRoot += '/';
			// construct the URI from the content root, its parsing may throw an exception
			URI contentRoot = new URI(dirContentRoot);
	
			if (eResource() == null) {
				return contentRoot;
			}
			
			// already absolute
			if (contentRoot.isAbsolute()) {
				return contentRoot;
			}
			
			// resolve relative to the directory of the model resource
			org.eclipse.emf.common.util.URI eUri = eResource().getURI();
			URI modelRoot = 
					eUri != null ? 
							new URI(eUri.toString()) :
							new URI("./"); //$NON-NLS-1$
			URI modelBase = modelRoot;
			if(!modelBase.getPath().endsWith("/")) //$NON-NLS-1$
				modelBase = URIUtil.append(modelRoot, "../"); //$NON-NLS-1$
			// apply content root URI
			modelBase = URIUtil.append(modelBase, dirContentRoot);
	
			return modelBase;
		} catch (URISyntaxException ex) {
			// parsing has gone wrong
			throw new IllegalArgumentException("could not form content root URI", ex); //$NON-NLS-1$
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 20:
				return ((InternalEList<?>)getEntrySettings()).basicRemove(otherEnd, msgs);
			case 21:
				return ((InternalEList<?>)getModules()).basicRemove(otherEnd, msgs);
			case 24:
				return ((InternalEList<?>)getProperties()).basicRemove(otherEnd, msgs);
			case 27:
				return ((InternalEList<?>)getConfigurations()).basicRemove(otherEnd, msgs);
			case 28:
				return ((InternalEList<?>)getProjectDefinedModules()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 17:
				return getSourceFolders();
			case 18:
				return getExcludedPaths();
			case 19:
				return getOutputFileBase();
			case 20:
				if (coreType) return getEntrySettings();
				else return getEntrySettings().map();
			case 21:
				return getModules();
			case 22:
				return getPrebuildStep();
			case 23:
				return getPostbuildStep();
			case 24:
				if (coreType) return getProperties();
				else return getProperties().map();
			case 25:
				return getPropertyScope();
			case 26:
				return getContentRoot();
			case 27:
				return getConfigurations();
			case 28:
				return getProjectDefinedModules();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 17:
				getSourceFolders().clear();
				getSourceFolders().addAll((Collection<? extends String>)newValue);
				return;
			case 18:
				getExcludedPaths().clear();
				getExcludedPaths().addAll((Collection<? extends String>)newValue);
				return;
			case 19:
				setOutputFileBase((String)newValue);
				return;
			case 20:
				((EStructuralFeature.Setting)getEntrySettings()).set(newValue);
				return;
			case 21:
				getModules().clear();
				getModules().addAll((Collection<? extends MModule>)newValue);
				return;
			case 22:
				setPrebuildStep((String)newValue);
				return;
			case 23:
				setPostbuildStep((String)newValue);
				return;
			case 24:
				((EStructuralFeature.Setting)getProperties()).set(newValue);
				return;
			case 25:
				setPropertyScope((String)newValue);
				return;
			case 26:
				setContentRoot((String)newValue);
				return;
			case 27:
				getConfigurations().clear();
				getConfigurations().addAll((Collection<? extends MConfiguration>)newValue);
				return;
			case 28:
				getProjectDefinedModules().clear();
				getProjectDefinedModules().addAll((Collection<? extends MProject>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 17:
				getSourceFolders().clear();
				return;
			case 18:
				getExcludedPaths().clear();
				return;
			case 19:
				setOutputFileBase(OUTPUT_FILE_BASE_EDEFAULT);
				return;
			case 20:
				getEntrySettings().clear();
				return;
			case 21:
				getModules().clear();
				return;
			case 22:
				setPrebuildStep(PREBUILD_STEP_EDEFAULT);
				return;
			case 23:
				setPostbuildStep(POSTBUILD_STEP_EDEFAULT);
				return;
			case 24:
				getProperties().clear();
				return;
			case 25:
				setPropertyScope(PROPERTY_SCOPE_EDEFAULT);
				return;
			case 26:
				setContentRoot(CONTENT_ROOT_EDEFAULT);
				return;
			case 27:
				getConfigurations().clear();
				return;
			case 28:
				getProjectDefinedModules().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 17:
				return sourceFolders != null && !sourceFolders.isEmpty();
			case 18:
				return excludedPaths != null && !excludedPaths.isEmpty();
			case 19:
				return OUTPUT_FILE_BASE_EDEFAULT == null ? outputFileBase != null : !OUTPUT_FILE_BASE_EDEFAULT.equals(outputFileBase);
			case 20:
				return entrySettings != null && !entrySettings.isEmpty();
			case 21:
				return modules != null && !modules.isEmpty();
			case 22:
				return PREBUILD_STEP_EDEFAULT == null ? prebuildStep != null : !PREBUILD_STEP_EDEFAULT.equals(prebuildStep);
			case 23:
				return POSTBUILD_STEP_EDEFAULT == null ? postbuildStep != null : !POSTBUILD_STEP_EDEFAULT.equals(postbuildStep);
			case 24:
				return properties != null && !properties.isEmpty();
			case 25:
				return PROPERTY_SCOPE_EDEFAULT == null ? propertyScope != null : !PROPERTY_SCOPE_EDEFAULT.equals(propertyScope);
			case 26:
				return CONTENT_ROOT_EDEFAULT == null ? contentRoot != null : !CONTENT_ROOT_EDEFAULT.equals(contentRoot);
			case 27:
				return configurations != null && !configurations.isEmpty();
			case 28:
				return projectDefinedModules != null && !projectDefinedModules.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == MConfigSettings.class) {
			switch (derivedFeatureID) {
				case 17: return 0;
				case 18: return 1;
				case 19: return 2;
				case 20: return 3;
				case 21: return 4;
				case 22: return 5;
				case 23: return 6;
				default: return -1;
			}
		}
		if (baseClass == MDescriptor.class) {
			switch (derivedFeatureID) {
				case 24: return 4;
				case 25: return 5;
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == MConfigSettings.class) {
			switch (baseFeatureID) {
				case 0: return 17;
				case 1: return 18;
				case 2: return 19;
				case 3: return 20;
				case 4: return 21;
				case 5: return 22;
				case 6: return 23;
				default: return -1;
			}
		}
		if (baseClass == MDescriptor.class) {
			switch (baseFeatureID) {
				case 4: return 24;
				case 5: return 25;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (sourceFolders: ");
		result.append(sourceFolders);
		result.append(", excludedPaths: ");
		result.append(excludedPaths);
		result.append(", outputFileBase: ");
		result.append(outputFileBase);
		result.append(", prebuildStep: ");
		result.append(prebuildStep);
		result.append(", postbuildStep: ");
		result.append(postbuildStep);
		result.append(", propertyScope: ");
		result.append(propertyScope);
		result.append(", contentRoot: ");
		result.append(contentRoot);
		result.append(')');
		return result.toString();
	}

	/**
	 *
	 * @return the resource filter infos per path, created lazily
	 */
	@Override
	public Map<IPath, List<IResourceFilterInfo>> getFilterInfoMap() {
		if (filterInfos == null) {
			filterInfos = new LinkedHashMap<IPath, List<IResourceFilterInfo>>();
		}
		return filterInfos;
	}

	/**
	 * Merge contents of another project to the current one. All including paths, options and defines are added.
	 * @param project
	 * @param mergeConfigs - if configuration settings are merged to corresponding configurations or not
	 */
	@Override
	public void mergeFrom(MProject project, boolean mergeConfigs) {
		if (mergeConfigs) {
			for (MConfiguration conf : new ArrayList<MConfiguration>(project.getConfigurations())) {
				MConfiguration exist = findConfigurationByName(conf.getName());
				if (exist == null) {
					getConfigurations().add(conf);
				} else {
					mergeSettings(exist, conf);
					mergeConfigSettings(exist, conf);
				}
			}
		}
		mergeFolder(this, project);
		mergeSettings(this, project);
		mergeConfigSettings(this, project);
	}

	private void mergeConfigSettings(MConfigSettings toConfig, MConfigSettings fromConfig) {
		toConfig.getEntrySettings().putAll(fromConfig.getEntrySettings());
		toConfig.getExcludedPaths().addAll(fromConfig.getExcludedPaths());
		toConfig.getSourceFolders().addAll(fromConfig.getSourceFolders());
	}

	private void mergeSettings(MSettingsSite toConfig, MSettingsSite fromConfig) {
		toConfig.getIncludePaths().addAll(fromConfig.getIncludePaths());
		toConfig.getMacroDefinitions().addAll(fromConfig.getMacroDefinitions());
		toConfig.getLibraryPaths().addAll(fromConfig.getLibraryPaths());
		toConfig.getLibraryFiles().addAll(fromConfig.getLibraryFiles());
		toConfig.getConvertedOptions().addAll(fromConfig.getConvertedOptions());
		toConfig.getToolOptions().addAll(fromConfig.getToolOptions());
	}

	private void mergeFolder(MFolderEntry toEntry, MFolderEntry fromFolder) {
		for (MFileEntry file : new ArrayList<MFileEntry>(fromFolder.getFiles())) {
			String uniq = getUniqueName(toEntry.getFiles(), file.getName());
			file.setName(uniq);
			toEntry.getFiles().add(file);
		}
		for (MFolderEntry folder : new ArrayList<MFolderEntry>(fromFolder.getFolders())) {
			MFolderEntry exist = null;
			for (MFolderEntry ex : toEntry.getFolders()) {
				if (ex.getName().equals(folder.getName())) {
					if (folder instanceof MFolderContent) {
						if (!(ex instanceof MFolderContent)) {
							exist = null;
						} else {
							if (((MFolderContent)ex).getUri().equals(((MFolderContent)folder).getUri())) {
								exist = ex;
							}
						}
					} else {
						exist = ex;
					}
					break;
				}
			}
			if (exist == null) {
				String uniq = getUniqueName(toEntry.getFolders(), folder.getName());
				folder.setName(uniq);

				toEntry.getFolders().add(folder);
			} else {
				// a newly added folder is taken over as a whole, only existing ones need merging
				mergeFolder(exist, folder);
			}
		}
	}

	private String getUniqueName(Collection<? extends MDescribable> descs, String name) {
		String uniq = name;
		int count = 1;
		boolean found;
		do {
			found = false;
			for (MDescribable ex : descs) {
				if (ex.getName().equals(uniq)) {
					found = true;
					count++;
					uniq = name + "_" + count;
					break;
				}
			}
		} while (found);
		return uniq;
	}

	@Override
	public MProject copy() {
		EcoreIdentityCopier copier = new EcoreIdentityCopier();
		MProject copy = (MProject) copier.copy(this);
		copier.copyReferences();
		return copy;
	}

	@Override
	public MConfiguration findConfigurationByName(String name) {
		for (MConfiguration c : getConfigurations()) {
			if (c.getName().equals(name))
				return c;
		}
		return null;
	}

	@Override
	public MConfiguration findConfigurationById(String id) {
		for (MConfiguration mconf : getConfigurations()) {
			if (mconf.getId().equals(id))
				return mconf;
		}
		return null;
	}

} //MProjectImpl
