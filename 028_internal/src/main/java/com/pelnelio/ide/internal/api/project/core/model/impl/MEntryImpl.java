package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescribableImpl;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>MEntry</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getKitCompatibility
 *   <em>Kit Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getPartCompatibility
 *   <em>Part Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getToolchainCompatibility
 *   <em>Toolchain Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getSdkCompatibility
 *   <em>Sdk Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#isBuiltin
 *   <em>Builtin</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getConvertedOptions
 *   <em>Converted Options</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getIncludePaths
 *   <em>Include Paths</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getMacroDefinitions
 *   <em>Macro Definitions</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getLibraryFiles
 *   <em>Library Files</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getLibraryPaths
 *   <em>Library Paths</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MEntryImpl#getToolOptions
 *   <em>Tool Options</em>}</li>
 * </ul>
 * 
 * @generated
 */
public abstract class MEntryImpl extends MDescribableImpl implements MEntry {
  /**
   * The default value of the '{@link #getKitCompatibility() <em>Kit Compatibility</em>}' attribute.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getKitCompatibility()
   * @generated
   * @ordered
   */
  protected static final String KIT_COMPATIBILITY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getKitCompatibility() <em>Kit Compatibility</em>}' attribute.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getKitCompatibility()
   * @generated
   * @ordered
   */
  protected String kitCompatibility = KIT_COMPATIBILITY_EDEFAULT;

  /**
   * The default value of the '{@link #getPartCompatibility() <em>Part Compatibility</em>}'
   * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getPartCompatibility()
   * @generated
   * @ordered
   */
  protected static final String PART_COMPATIBILITY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getPartCompatibility() <em>Part Compatibility</em>}'
   * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getPartCompatibility()
   * @generated
   * @ordered
   */
  protected String partCompatibility = PART_COMPATIBILITY_EDEFAULT;

  /**
   * The default value of the '{@link #getToolchainCompatibility() <em>Toolchain Compatibility</em>}'
   * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getToolchainCompatibility()
   * @generated
   * @ordered
   */
  protected static final String TOOLCHAIN_COMPATIBILITY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getToolchainCompatibility() <em>Toolchain Compatibility</em>}'
   * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getToolchainCompatibility()
   * @generated
   * @ordered
   */
  protected String toolchainCompatibility = TOOLCHAIN_COMPATIBILITY_EDEFAULT;

  /**
   * The default value of the '{@link #getSdkCompatibility() <em>Sdk Compatibility</em>}' attribute.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getSdkCompatibility()
   * @generated
   * @ordered
   */
  protected static final String SDK_COMPATIBILITY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getSdkCompatibility() <em>Sdk Compatibility</em>}' attribute.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getSdkCompatibility()
   * @generated
   * @ordered
   */
  protected String sdkCompatibility = SDK_COMPATIBILITY_EDEFAULT;

  /**
   * The default value of the '{@link #isBuiltin() <em>Builtin</em>}' attribute. <!--
   * begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #isBuiltin()
   * @generated
   * @ordered
   */
  protected static final boolean BUILTIN_EDEFAULT = false;

  /**
   * The cached value of the '{@link #isBuiltin() <em>Builtin</em>}' attribute. <!--
   * begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #isBuiltin()
   * @generated
   * @ordered
   */
  protected boolean builtin = BUILTIN_EDEFAULT;

  /**
   * The cached value of the '{@link #getConvertedOptions() <em>Converted Options</em>}' containment
   * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getConvertedOptions()
   * @generated
   * @ordered
   */
  protected EList<MConvertedOption> convertedOptions;

  /**
   * The cached value of the '{@link #getIncludePaths() <em>Include Paths</em>}' containment
   * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getIncludePaths()
   * @generated
   * @ordered
   */
  protected EList<MIncludePath> includePaths;

  /**
   * The cached value of the '{@link #getMacroDefinitions() <em>Macro Definitions</em>}' containment
   * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getMacroDefinitions()
   * @generated
   * @ordered
   */
  protected EList<MMacroDefinition> macroDefinitions;

  /**
   * The cached value of the '{@link #getLibraryFiles() <em>Library Files</em>}' containment
   * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getLibraryFiles()
   * @generated
   * @ordered
   */
  protected EList<MLibraryFile> libraryFiles;

  /**
   * The cached value of the '{@link #getLibraryPaths() <em>Library Paths</em>}' containment
   * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getLibraryPaths()
   * @generated
   * @ordered
   */
  protected EList<MLibraryPath> libraryPaths;

  /**
   * The cached value of the '{@link #getToolOptions() <em>Tool Options</em>}' containment reference
   * list. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getToolOptions()
   * @generated
   * @ordered
   */
  protected EList<MToolOption> toolOptions;

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  protected MEntryImpl() {
    super();
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  protected EClass eStaticClass() {
    return ProjectModelPackage.Literals.MENTRY;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String getKitCompatibility() {
    return kitCompatibility;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setKitCompatibility(String newKitCompatibility) {
    String oldKitCompatibility = kitCompatibility;
    kitCompatibility = newKitCompatibility;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ProjectModelPackage.MENTRY__KIT_COMPATIBILITY, oldKitCompatibility, kitCompatibility));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String getPartCompatibility() {
    return partCompatibility;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setPartCompatibility(String newPartCompatibility) {
    String oldPartCompatibility = partCompatibility;
    partCompatibility = newPartCompatibility;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ProjectModelPackage.MENTRY__PART_COMPATIBILITY, oldPartCompatibility, partCompatibility));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String getToolchainCompatibility() {
    return toolchainCompatibility;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setToolchainCompatibility(String newToolchainCompatibility) {
    String oldToolchainCompatibility = toolchainCompatibility;
    toolchainCompatibility = newToolchainCompatibility;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY, oldToolchainCompatibility,
          toolchainCompatibility));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String getSdkCompatibility() {
    return sdkCompatibility;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setSdkCompatibility(String newSdkCompatibility) {
    String oldSdkCompatibility = sdkCompatibility;
    sdkCompatibility = newSdkCompatibility;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ProjectModelPackage.MENTRY__SDK_COMPATIBILITY, oldSdkCompatibility, sdkCompatibility));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public boolean isBuiltin() {
    return builtin;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setBuiltin(boolean newBuiltin) {
    boolean oldBuiltin = builtin;
    builtin = newBuiltin;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MENTRY__BUILTIN,
          oldBuiltin, builtin));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MConvertedOption> getConvertedOptions() {
    if (convertedOptions == null) {
      convertedOptions = new EObjectContainmentEList<MConvertedOption>(MConvertedOption.class, this,
          ProjectModelPackage.MENTRY__CONVERTED_OPTIONS);
    }
    return convertedOptions;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MIncludePath> getIncludePaths() {
    if (includePaths == null) {
      includePaths = new EObjectContainmentEList<MIncludePath>(MIncludePath.class, this,
          ProjectModelPackage.MENTRY__INCLUDE_PATHS);
    }
    return includePaths;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MMacroDefinition> getMacroDefinitions() {
    if (macroDefinitions == null) {
      macroDefinitions = new EObjectContainmentEList<MMacroDefinition>(MMacroDefinition.class, this,
          ProjectModelPackage.MENTRY__MACRO_DEFINITIONS);
    }
    return macroDefinitions;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MLibraryFile> getLibraryFiles() {
    if (libraryFiles == null) {
      libraryFiles = new EObjectContainmentEList<MLibraryFile>(MLibraryFile.class, this,
          ProjectModelPackage.MENTRY__LIBRARY_FILES);
    }
    return libraryFiles;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MLibraryPath> getLibraryPaths() {
    if (libraryPaths == null) {
      libraryPaths = new EObjectContainmentEList<MLibraryPath>(MLibraryPath.class, this,
          ProjectModelPackage.MENTRY__LIBRARY_PATHS);
    }
    return libraryPaths;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public EList<MToolOption> getToolOptions() {
    if (toolOptions == null) {
      toolOptions = new EObjectContainmentEList<MToolOption>(MToolOption.class, this,
          ProjectModelPackage.MENTRY__TOOL_OPTIONS);
    }
    return toolOptions;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
      NotificationChain msgs) {
    switch (featureID) {
      case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
        return ((InternalEList<?>)getConvertedOptions()).basicRemove(otherEnd, msgs);
      case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
        return ((InternalEList<?>)getIncludePaths()).basicRemove(otherEnd, msgs);
      case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
        return ((InternalEList<?>)getMacroDefinitions()).basicRemove(otherEnd, msgs);
      case ProjectModelPackage.MENTRY__LIBRARY_FILES:
        return ((InternalEList<?>)getLibraryFiles()).basicRemove(otherEnd, msgs);
      case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
        return ((InternalEList<?>)getLibraryPaths()).basicRemove(otherEnd, msgs);
      case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
        return ((InternalEList<?>)getToolOptions()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case ProjectModelPackage.MENTRY__KIT_COMPATIBILITY:
        return getKitCompatibility();
      case ProjectModelPackage.MENTRY__PART_COMPATIBILITY:
        return getPartCompatibility();
      case ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY:
        return getToolchainCompatibility();
      case ProjectModelPackage.MENTRY__SDK_COMPATIBILITY:
        return getSdkCompatibility();
      case ProjectModelPackage.MENTRY__BUILTIN:
        return isBuiltin();
      case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
        return getConvertedOptions();
      case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
        return getIncludePaths();
      case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
        return getMacroDefinitions();
      case ProjectModelPackage.MENTRY__LIBRARY_FILES:
        return getLibraryFiles();
      case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
        return getLibraryPaths();
      case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
        return getToolOptions();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case ProjectModelPackage.MENTRY__KIT_COMPATIBILITY:
        setKitCompatibility((String)newValue);
        return;
      case ProjectModelPackage.MENTRY__PART_COMPATIBILITY:
        setPartCompatibility((String)newValue);
        return;
      case ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY:
        setToolchainCompatibility((String)newValue);
        return;
      case ProjectModelPackage.MENTRY__SDK_COMPATIBILITY:
        setSdkCompatibility((String)newValue);
        return;
      case ProjectModelPackage.MENTRY__BUILTIN:
        setBuiltin((Boolean)newValue);
        return;
      case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
        getConvertedOptions().clear();
        getConvertedOptions().addAll((Collection<? extends MConvertedOption>)newValue);
        return;
      case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
        getIncludePaths().clear();
        getIncludePaths().addAll((Collection<? extends MIncludePath>)newValue);
        return;
      case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
        getMacroDefinitions().clear();
        getMacroDefinitions().addAll((Collection<? extends MMacroDefinition>)newValue);
        return;
      case ProjectModelPackage.MENTRY__LIBRARY_FILES:
        getLibraryFiles().clear();
        getLibraryFiles().addAll((Collection<? extends MLibraryFile>)newValue);
        return;
      case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
        getLibraryPaths().clear();
        getLibraryPaths().addAll((Collection<? extends MLibraryPath>)newValue);
        return;
      case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
        getToolOptions().clear();
        getToolOptions().addAll((Collection<? extends MToolOption>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
      case ProjectModelPackage.MENTRY__KIT_COMPATIBILITY:
        setKitCompatibility(KIT_COMPATIBILITY_EDEFAULT);
        return;
      case ProjectModelPackage.MENTRY__PART_COMPATIBILITY:
        setPartCompatibility(PART_COMPATIBILITY_EDEFAULT);
        return;
      case ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY:
        setToolchainCompatibility(TOOLCHAIN_COMPATIBILITY_EDEFAULT);
        return;
      case ProjectModelPackage.MENTRY__SDK_COMPATIBILITY:
        setSdkCompatibility(SDK_COMPATIBILITY_EDEFAULT);
        return;
      case ProjectModelPackage.MENTRY__BUILTIN:
        setBuiltin(BUILTIN_EDEFAULT);
        return;
      case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
        getConvertedOptions().clear();
        return;
      case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
        getIncludePaths().clear();
        return;
      case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
        getMacroDefinitions().clear();
        return;
      case ProjectModelPackage.MENTRY__LIBRARY_FILES:
        getLibraryFiles().clear();
        return;
      case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
        getLibraryPaths().clear();
        return;
      case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
        getToolOptions().clear();
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case ProjectModelPackage.MENTRY__KIT_COMPATIBILITY:
        return KIT_COMPATIBILITY_EDEFAULT == null ? kitCompatibility != null : !KIT_COMPATIBILITY_EDEFAULT
            .equals(kitCompatibility);
      case ProjectModelPackage.MENTRY__PART_COMPATIBILITY:
        return PART_COMPATIBILITY_EDEFAULT == null ? partCompatibility != null : !PART_COMPATIBILITY_EDEFAULT
            .equals(partCompatibility);
      case ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY:
        return TOOLCHAIN_COMPATIBILITY_EDEFAULT == null ? toolchainCompatibility != null
            : !TOOLCHAIN_COMPATIBILITY_EDEFAULT.equals(toolchainCompatibility);
      case ProjectModelPackage.MENTRY__SDK_COMPATIBILITY:
        return SDK_COMPATIBILITY_EDEFAULT == null ? sdkCompatibility != null : !SDK_COMPATIBILITY_EDEFAULT
            .equals(sdkCompatibility);
      case ProjectModelPackage.MENTRY__BUILTIN:
        return builtin != BUILTIN_EDEFAULT;
      case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
        return convertedOptions != null && !convertedOptions.isEmpty();
      case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
        return includePaths != null && !includePaths.isEmpty();
      case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
        return macroDefinitions != null && !macroDefinitions.isEmpty();
      case ProjectModelPackage.MENTRY__LIBRARY_FILES:
        return libraryFiles != null && !libraryFiles.isEmpty();
      case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
        return libraryPaths != null && !libraryPaths.isEmpty();
      case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
        return toolOptions != null && !toolOptions.isEmpty();
    }
    return super.eIsSet(featureID);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
    if (baseClass == MSelectable.class) {
      switch (derivedFeatureID) {
        case ProjectModelPackage.MENTRY__KIT_COMPATIBILITY:
          return ProjectModelPackage.MSELECTABLE__KIT_COMPATIBILITY;
        case ProjectModelPackage.MENTRY__PART_COMPATIBILITY:
          return ProjectModelPackage.MSELECTABLE__PART_COMPATIBILITY;
        case ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY:
          return ProjectModelPackage.MSELECTABLE__TOOLCHAIN_COMPATIBILITY;
        case ProjectModelPackage.MENTRY__SDK_COMPATIBILITY:
          return ProjectModelPackage.MSELECTABLE__SDK_COMPATIBILITY;
        case ProjectModelPackage.MENTRY__BUILTIN:
          return ProjectModelPackage.MSELECTABLE__BUILTIN;
        default:
          return -1;
      }
    }
    if (baseClass == MSettingsSite.class) {
      switch (derivedFeatureID) {
        case ProjectModelPackage.MENTRY__CONVERTED_OPTIONS:
          return ProjectModelPackage.MSETTINGS_SITE__CONVERTED_OPTIONS;
        case ProjectModelPackage.MENTRY__INCLUDE_PATHS:
          return ProjectModelPackage.MSETTINGS_SITE__INCLUDE_PATHS;
        case ProjectModelPackage.MENTRY__MACRO_DEFINITIONS:
          return ProjectModelPackage.MSETTINGS_SITE__MACRO_DEFINITIONS;
        case ProjectModelPackage.MENTRY__LIBRARY_FILES:
          return ProjectModelPackage.MSETTINGS_SITE__LIBRARY_FILES;
        case ProjectModelPackage.MENTRY__LIBRARY_PATHS:
          return ProjectModelPackage.MSETTINGS_SITE__LIBRARY_PATHS;
        case ProjectModelPackage.MENTRY__TOOL_OPTIONS:
          return ProjectModelPackage.MSETTINGS_SITE__TOOL_OPTIONS;
        default:
          return -1;
      }
    }
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
    if (baseClass == MSelectable.class) {
      switch (baseFeatureID) {
        case ProjectModelPackage.MSELECTABLE__KIT_COMPATIBILITY:
          return ProjectModelPackage.MENTRY__KIT_COMPATIBILITY;
        case ProjectModelPackage.MSELECTABLE__PART_COMPATIBILITY:
          return ProjectModelPackage.MENTRY__PART_COMPATIBILITY;
        case ProjectModelPackage.MSELECTABLE__TOOLCHAIN_COMPATIBILITY:
          return ProjectModelPackage.MENTRY__TOOLCHAIN_COMPATIBILITY;
        case ProjectModelPackage.MSELECTABLE__SDK_COMPATIBILITY:
          return ProjectModelPackage.MENTRY__SDK_COMPATIBILITY;
        case ProjectModelPackage.MSELECTABLE__BUILTIN:
          return ProjectModelPackage.MENTRY__BUILTIN;
        default:
          return -1;
      }
    }
    if (baseClass == MSettingsSite.class) {
      switch (baseFeatureID) {
        case ProjectModelPackage.MSETTINGS_SITE__CONVERTED_OPTIONS:
          return ProjectModelPackage.MENTRY__CONVERTED_OPTIONS;
        case ProjectModelPackage.MSETTINGS_SITE__INCLUDE_PATHS:
          return ProjectModelPackage.MENTRY__INCLUDE_PATHS;
        case ProjectModelPackage.MSETTINGS_SITE__MACRO_DEFINITIONS:
          return ProjectModelPackage.MENTRY__MACRO_DEFINITIONS;
        case ProjectModelPackage.MSETTINGS_SITE__LIBRARY_FILES:
          return ProjectModelPackage.MENTRY__LIBRARY_FILES;
        case ProjectModelPackage.MSETTINGS_SITE__LIBRARY_PATHS:
          return ProjectModelPackage.MENTRY__LIBRARY_PATHS;
        case ProjectModelPackage.MSETTINGS_SITE__TOOL_OPTIONS:
          return ProjectModelPackage.MENTRY__TOOL_OPTIONS;
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String toString() {
    if (eIsProxy())
      return super.toString();  
    return getClass().getSimpleName() + ": " + getName();  
  }

} // MEntryImpl
