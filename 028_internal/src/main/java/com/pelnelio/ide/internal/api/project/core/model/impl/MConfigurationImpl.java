/*
 * Represents one configuration as a model object that holds strings, a boolean, two unique string
 * lists, a map from MEntry to MSettingsSite, and six lists of contained child objects, with
 * feature IDs 6 through 24 following those of MDescriptorImpl. Typed getters and setters own the
 * state, and the reflective methods eGet, eSet, eUnset and eIsSet route an integer feature ID to
 * those accessors. Each setter notifies listeners with the old and new value, and every list or
 * map is created on first access. The two ID-translation methods tie these IDs to the positions
 * used by MConfigSettings, MSettingsSite and MSelectable.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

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
 * Feature IDs 0–5 belong to MDescriptorImpl and are reached through the super calls at the end of
 * each switch. This class handles 6–24, and every ID literal in the setters, list constructors and
 * switches must match the same feature.
 */
public class MConfigurationImpl extends MDescriptorImpl implements MConfiguration {
	/**
	 * Null until getSourceFolders first runs; eIsSet reads this field directly so a list that was
	 * never touched still counts as unset.
	 */
	protected EList<String> sourceFolders;
	protected EList<String> excludedPaths;
	/**
	 * Every string default here is null, so eUnset puts these fields back to null and eIsSet
	 * reports a string feature as set exactly when it is non-null.
	 */
	protected static final String OUTPUT_FILE_BASE_EDEFAULT = null;
	protected String outputFileBase = OUTPUT_FILE_BASE_EDEFAULT;
	/**
	 * Keyed by MEntry with MSettingsSite values, created lazily as feature 9; eGet and eSet treat
	 * it specially because it is a map rather than a plain list.
	 */
	protected EMap<MEntry, MSettingsSite> entrySettings;
	/**
	 * Children added here are contained by this configuration, so adding one detaches it from any
	 * previous container.
	 */
	protected EList<MModule> modules;
	protected static final String PREBUILD_STEP_EDEFAULT = null;
	protected String prebuildStep = PREBUILD_STEP_EDEFAULT;
	protected static final String POSTBUILD_STEP_EDEFAULT = null;
	protected String postbuildStep = POSTBUILD_STEP_EDEFAULT;
	protected EList<MConvertedOption> convertedOptions;
	protected EList<MIncludePath> includePaths;
	protected EList<MMacroDefinition> macroDefinitions;
	protected EList<MLibraryFile> libraryFiles;
	protected EList<MLibraryPath> libraryPaths;
	protected EList<MToolOption> toolOptions;
	protected static final String KIT_COMPATIBILITY_EDEFAULT = null;
	protected String kitCompatibility = KIT_COMPATIBILITY_EDEFAULT;
	protected static final String PART_COMPATIBILITY_EDEFAULT = null;
	protected String partCompatibility = PART_COMPATIBILITY_EDEFAULT;
	protected static final String TOOLCHAIN_COMPATIBILITY_EDEFAULT = null;
	protected String toolchainCompatibility = TOOLCHAIN_COMPATIBILITY_EDEFAULT;
	protected static final String SDK_COMPATIBILITY_EDEFAULT = null;
	protected String sdkCompatibility = SDK_COMPATIBILITY_EDEFAULT;
	/**
	 * False by default, so eIsSet reports builtin as set only when it is true.
	 */
	protected static final boolean BUILTIN_EDEFAULT = false;
	protected boolean builtin = BUILTIN_EDEFAULT;
	protected static final String STOCK_CONFIG_COMPATIBILITY_EDEFAULT = null;
	protected String stockConfigCompatibility = STOCK_CONFIG_COMPATIBILITY_EDEFAULT;
	
	/**
	 * Only the field initializers run here; no list or map is allocated until its getter is
	 * called.
	 */
	protected MConfigurationImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCONFIGURATION;
	}
	
	@Override
	public String getOutputFileBase() {
		return outputFileBase;
	}
	
	@Override
	public void setOutputFileBase(String newOutputFileBase) {
		String oldOutputFileBase = outputFileBase;
		outputFileBase = newOutputFileBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldOutputFileBase, outputFileBase));
	}
	
 	@Override
	public EMap<MEntry, MSettingsSite> getEntrySettings() {
		// Lazy creation passes this object as owner and 9 as the feature ID, so the map reports
		// its changes as feature 9 of this configuration; the entry objects are instances of
		// MEntryToMSettingsSiteMapImpl.
		if (entrySettings == null) {
			entrySettings = new EcoreEMap<MEntry, MSettingsSite>(ProjectModelPackage.Literals.MENTRY_TO_MSETTINGS_SITE_MAP, MEntryToMSettingsSiteMapImpl.class, this, 9);
		}
		return entrySettings;
	}
	
	@Override
	public EList<MModule> getModules() {
		if (modules == null) {
			// The containment list records this object as the container of each added module under
			// ID 10, which is the ID eInverseRemove later receives when a module leaves.
			modules = new EObjectContainmentEList<MModule>(MModule.class, this, 10);
		}
		return modules;
	}
	
	@Override
	public String getPrebuildStep() {
		return prebuildStep;
	}
	
	@Override
	public void setPrebuildStep(String newPrebuildStep) {
		String oldPrebuildStep = prebuildStep;
		prebuildStep = newPrebuildStep;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldPrebuildStep, prebuildStep));
	}

	
	@Override
	public String getPostbuildStep() {
		return postbuildStep;
	}
	
	@Override
	public void setPostbuildStep(String newPostbuildStep) {
		String oldPostbuildStep = postbuildStep;
		postbuildStep = newPostbuildStep;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldPostbuildStep, postbuildStep));
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 9:
				return ((InternalEList<?>)getEntrySettings()).basicRemove(otherEnd, msgs);
			case 10:
				return ((InternalEList<?>)getModules()).basicRemove(otherEnd, msgs);
			case 13:
				return ((InternalEList<?>)getConvertedOptions()).basicRemove(otherEnd, msgs);
			case 14:
				return ((InternalEList<?>)getIncludePaths()).basicRemove(otherEnd, msgs);
			case 15:
				return ((InternalEList<?>)getMacroDefinitions()).basicRemove(otherEnd, msgs);
			case 16:
				return ((InternalEList<?>)getLibraryFiles()).basicRemove(otherEnd, msgs);
			case 17:
				return ((InternalEList<?>)getLibraryPaths()).basicRemove(otherEnd, msgs);
			case 18:
				return ((InternalEList<?>)getToolOptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}
	
	@Override
	public EList<String> getExcludedPaths() {
		if (excludedPaths == null) {
			// The unique list does not add a string it already holds, so adding the same path
			// twice leaves one copy.
			excludedPaths = new EDataTypeUniqueEList<String>(String.class, this, 7);
		}
		return excludedPaths;
	}
	
	@Override
	public EList<MConvertedOption> getConvertedOptions() {
		if (convertedOptions == null) {
			// Each of the six child-object lists is built the same way with its own ID (13–18),
			// and that ID must also appear in eInverseRemove, eGet, eSet, eUnset and eIsSet.
			convertedOptions = new EObjectContainmentEList<MConvertedOption>(MConvertedOption.class, this, 13);
		}
		return convertedOptions;
	}
	
	@Override
	public EList<MIncludePath> getIncludePaths() {
		if (includePaths == null) {
			includePaths = new EObjectContainmentEList<MIncludePath>(MIncludePath.class, this, 14);
		}
		return includePaths;
	}
	
	@Override
	public EList<MMacroDefinition> getMacroDefinitions() {
		if (macroDefinitions == null) {
			macroDefinitions = new EObjectContainmentEList<MMacroDefinition>(MMacroDefinition.class, this, 15);
		}
		return macroDefinitions;
	}
	
	@Override
	public EList<MLibraryFile> getLibraryFiles() {
		if (libraryFiles == null) {
			libraryFiles = new EObjectContainmentEList<MLibraryFile>(MLibraryFile.class, this, 16);
		}
		return libraryFiles;
	}
	
	@Override
	public EList<MLibraryPath> getLibraryPaths() {
		if (libraryPaths == null) {
			libraryPaths = new EObjectContainmentEList<MLibraryPath>(MLibraryPath.class, this, 17);
		}
		return libraryPaths;
	}
	
	@Override
	public EList<MToolOption> getToolOptions() {
		if (toolOptions == null) {
			toolOptions = new EObjectContainmentEList<MToolOption>(MToolOption.class, this, 18);
		}
		return toolOptions;
	}
	
	@Override
	public String getKitCompatibility() {
		return kitCompatibility;
	}
	
	@Override
	public void setKitCompatibility(String newKitCompatibility) {
		String oldKitCompatibility = kitCompatibility;
		kitCompatibility = newKitCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19, oldKitCompatibility, kitCompatibility));
	}
	
	@Override
	public String getPartCompatibility() {
		return partCompatibility;
	}
	
	@Override
	public void setPartCompatibility(String newPartCompatibility) {
		String oldPartCompatibility = partCompatibility;
		partCompatibility = newPartCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20, oldPartCompatibility, partCompatibility));
	}
	
	@Override
	public String getToolchainCompatibility() {
		return toolchainCompatibility;
	}
	
	@Override
	public void setToolchainCompatibility(String newToolchainCompatibility) {
		String oldToolchainCompatibility = toolchainCompatibility;
		toolchainCompatibility = newToolchainCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21, oldToolchainCompatibility, toolchainCompatibility));
	}
	
	@Override
	public String getSdkCompatibility() {
		return sdkCompatibility;
	}
	
	@Override
	public void setSdkCompatibility(String newSdkCompatibility) {
		String oldSdkCompatibility = sdkCompatibility;
		sdkCompatibility = newSdkCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22, oldSdkCompatibility, sdkCompatibility));
	}
	
	@Override
	public boolean isBuiltin() {
		return builtin;
	}
	
	@Override
	public void setBuiltin(boolean newBuiltin) {
		boolean oldBuiltin = builtin;
		builtin = newBuiltin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23, oldBuiltin, builtin));
	}
	
	@Override
	public String getStockConfigCompatibility() {
		return stockConfigCompatibility;
	}
	
	@Override
	public void setStockConfigCompatibility(String newStockConfigCompatibility) {
		String oldStockConfigCompatibility = stockConfigCompatibility;
		stockConfigCompatibility = newStockConfigCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24, oldStockConfigCompatibility, stockConfigCompatibility));
	}
	
	@Override
	public EList<String> getSourceFolders() {
		if (sourceFolders == null) {
			// ID 6 is the first feature of this class and position 0 for MConfigSettings, as
			// eBaseStructuralFeatureID maps it.
			sourceFolders = new EDataTypeUniqueEList<String>(String.class, this, 6);
		}
		return sourceFolders;
	}
	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				return getSourceFolders();
			case 7:
				return getExcludedPaths();
			case 8:
				return getOutputFileBase();
			case 9:
				if (coreType) return getEntrySettings();
				else return getEntrySettings().map();
			case 10:
				return getModules();
			case 11:
				return getPrebuildStep();
			case 12:
				return getPostbuildStep();
			case 13:
				return getConvertedOptions();
			case 14:
				return getIncludePaths();
			case 15:
				return getMacroDefinitions();
			case 16:
				return getLibraryFiles();
			case 17:
				return getLibraryPaths();
			case 18:
				return getToolOptions();
			case 19:
				return getKitCompatibility();
			case 20:
				return getPartCompatibility();
			case 21:
				return getToolchainCompatibility();
			case 22:
				return getSdkCompatibility();
			case 23:
				return isBuiltin();
			case 24:
				return getStockConfigCompatibility();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				getSourceFolders().clear();
				getSourceFolders().addAll((Collection<? extends String>)newValue);
				return;
			case 7:
				getExcludedPaths().clear();
				getExcludedPaths().addAll((Collection<? extends String>)newValue);
				return;
			case 8:
				setOutputFileBase((String)newValue);
				return;
			case 9:
				((EStructuralFeature.Setting)getEntrySettings()).set(newValue);
				return;
			case 10:
				getModules().clear();
				getModules().addAll((Collection<? extends MModule>)newValue);
				return;
			case 11:
				setPrebuildStep((String)newValue);
				return;
			case 12:
				setPostbuildStep((String)newValue);
				return;
			case 13:
				getConvertedOptions().clear();
				getConvertedOptions().addAll((Collection<? extends MConvertedOption>)newValue);
				return;
			case 14:
				getIncludePaths().clear();
				getIncludePaths().addAll((Collection<? extends MIncludePath>)newValue);
				return;
			case 15:
				getMacroDefinitions().clear();
				getMacroDefinitions().addAll((Collection<? extends MMacroDefinition>)newValue);
				return;
			case 16:
				getLibraryFiles().clear();
				getLibraryFiles().addAll((Collection<? extends MLibraryFile>)newValue);
				return;
			case 17:
				getLibraryPaths().clear();
				getLibraryPaths().addAll((Collection<? extends MLibraryPath>)newValue);
				return;
			case 18:
				getToolOptions().clear();
				getToolOptions().addAll((Collection<? extends MToolOption>)newValue);
				return;
			case 19:
				setKitCompatibility((String)newValue);
				return;
			case 20:
				setPartCompatibility((String)newValue);
				return;
			case 21:
				setToolchainCompatibility((String)newValue);
				return;
			case 22:
				setSdkCompatibility((String)newValue);
				return;
			case 23:
				setBuiltin((Boolean)newValue);
				return;
			case 24:
				setStockConfigCompatibility((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 6:
				getSourceFolders().clear();
				return;
			case 7:
				getExcludedPaths().clear();
				return;
			case 8:
				setOutputFileBase(OUTPUT_FILE_BASE_EDEFAULT);
				return;
			case 9:
				getEntrySettings().clear();
				return;
			case 10:
				getModules().clear();
				return;
			case 11:
				setPrebuildStep(PREBUILD_STEP_EDEFAULT);
				return;
			case 12:
				setPostbuildStep(POSTBUILD_STEP_EDEFAULT);
				return;
			case 13:
				getConvertedOptions().clear();
				return;
			case 14:
				getIncludePaths().clear();
				return;
			case 15:
				getMacroDefinitions().clear();
				return;
			case 16:
				getLibraryFiles().clear();
				return;
			case 17:
				getLibraryPaths().clear();
				return;
			case 18:
				getToolOptions().clear();
				return;
			case 19:
				setKitCompatibility(KIT_COMPATIBILITY_EDEFAULT);
				return;
			case 20:
				setPartCompatibility(PART_COMPATIBILITY_EDEFAULT);
				return;
			case 21:
				setToolchainCompatibility(TOOLCHAIN_COMPATIBILITY_EDEFAULT);
				return;
			case 22:
				setSdkCompatibility(SDK_COMPATIBILITY_EDEFAULT);
				return;
			case 23:
				setBuiltin(BUILTIN_EDEFAULT);
				return;
			case 24:
				setStockConfigCompatibility(STOCK_CONFIG_COMPATIBILITY_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				return sourceFolders != null && !sourceFolders.isEmpty();
			case 7:
				return excludedPaths != null && !excludedPaths.isEmpty();
			case 8:
				// The default is null, so only the first branch of the conditional ever runs; it
				// stays correct if a non-null default is introduced.
				return OUTPUT_FILE_BASE_EDEFAULT == null ? outputFileBase != null : !OUTPUT_FILE_BASE_EDEFAULT.equals(outputFileBase);
			case 9:
				return entrySettings != null && !entrySettings.isEmpty();
			case 10:
				return modules != null && !modules.isEmpty();
			case 11:
				return PREBUILD_STEP_EDEFAULT == null ? prebuildStep != null : !PREBUILD_STEP_EDEFAULT.equals(prebuildStep);
			case 12:
				return POSTBUILD_STEP_EDEFAULT == null ? postbuildStep != null : !POSTBUILD_STEP_EDEFAULT.equals(postbuildStep);
			case 13:
				return convertedOptions != null && !convertedOptions.isEmpty();
			case 14:
				return includePaths != null && !includePaths.isEmpty();
			case 15:
				return macroDefinitions != null && !macroDefinitions.isEmpty();
			case 16:
				return libraryFiles != null && !libraryFiles.isEmpty();
			case 17:
				return libraryPaths != null && !libraryPaths.isEmpty();
			case 18:
				return toolOptions != null && !toolOptions.isEmpty();
			case 19:
				return KIT_COMPATIBILITY_EDEFAULT == null ? kitCompatibility != null : !KIT_COMPATIBILITY_EDEFAULT.equals(kitCompatibility);
			case 20:
				return PART_COMPATIBILITY_EDEFAULT == null ? partCompatibility != null : !PART_COMPATIBILITY_EDEFAULT.equals(partCompatibility);
			case 21:
				return TOOLCHAIN_COMPATIBILITY_EDEFAULT == null ? toolchainCompatibility != null : !TOOLCHAIN_COMPATIBILITY_EDEFAULT.equals(toolchainCompatibility);
			case 22:
				return SDK_COMPATIBILITY_EDEFAULT == null ? sdkCompatibility != null : !SDK_COMPATIBILITY_EDEFAULT.equals(sdkCompatibility);
			case 23:
				// With a false default, only a builtin value of true counts as set.
				return builtin != BUILTIN_EDEFAULT;
			case 24:
				return STOCK_CONFIG_COMPATIBILITY_EDEFAULT == null ? stockConfigCompatibility != null : !STOCK_CONFIG_COMPATIBILITY_EDEFAULT.equals(stockConfigCompatibility);
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == MConfigSettings.class) {
			switch (derivedFeatureID) {
				case 6: return 0;
				case 7: return 1;
				case 8: return 2;
				case 9: return 3;
				case 10: return 4;
				case 11: return 5;
				case 12: return 6;
				default: return -1;
			}
		}
		if (baseClass == MSettingsSite.class) {
			switch (derivedFeatureID) {
				case 13: return 0;
				case 14: return 1;
				case 15: return 2;
				case 16: return 3;
				case 17: return 4;
				case 18: return 5;
				default: return -1;
			}
		}
		if (baseClass == MSelectable.class) {
			switch (derivedFeatureID) {
				case 19: return 0;
				case 20: return 1;
				case 21: return 2;
				case 22: return 3;
				case 23: return 4;
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}
	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == MConfigSettings.class) {
			switch (baseFeatureID) {
				case 0: return 6;
				case 1: return 7;
				case 2: return 8;
				case 3: return 9;
				case 4: return 10;
				case 5: return 11;
				case 6: return 12;
				default: return -1;
			}
		}
		if (baseClass == MSettingsSite.class) {
			switch (baseFeatureID) {
				case 0: return 13;
				case 1: return 14;
				case 2: return 15;
				case 3: return 16;
				case 4: return 17;
				case 5: return 18;
				default: return -1;
			}
		}
		if (baseClass == MSelectable.class) {
			switch (baseFeatureID) {
				case 0: return 19;
				case 1: return 20;
				case 2: return 21;
				case 3: return 22;
				case 4: return 23;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	@Override
	public String toString() {
		// A proxy prints only the superclass form, since its own fields have not been loaded.
		if (eIsProxy()) return super.toString();
		
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (sourceFolders: ");
		// Appends the fields directly, so a string list never accessed prints as null rather than
		// []; the map and the child-object lists are left out of the text.
		result.append(sourceFolders);
		result.append(", excludedPaths: ");
		result.append(excludedPaths);
		result.append(", outputFileBase: ");
		result.append(outputFileBase);
		result.append(", prebuildStep: ");
		result.append(prebuildStep);
		result.append(", postbuildStep: ");
		result.append(postbuildStep);
		result.append(", kitCompatibility: ");
		result.append(kitCompatibility);
		result.append(", partCompatibility: ");
		result.append(partCompatibility);
		result.append(", toolchainCompatibility: ");
		result.append(toolchainCompatibility);
		result.append(", sdkCompatibility: ");
		result.append(sdkCompatibility);
		result.append(", builtin: ");
		result.append(builtin);
		result.append(", stockConfigCompatibility: ");
		result.append(stockConfigCompatibility);
		result.append(')');
		return result.toString();
	}
}
