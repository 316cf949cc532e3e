/*
 * Holds per-configuration build settings: unique lists of source folders and excluded paths, an
 * output file base name, pre- and post-build step strings, a map from entries to settings sites,
 * and a contained list of modules. The collections are created on their first getter call and
 * bound to this object as features 0, 1, 3 and 4. The three strings (IDs 2, 5 and 6) are plain
 * fields whose setters fire SET notifications. The reflective eGet, eSet, eUnset and eIsSet
 * methods dispatch on these seven IDs and pass any other ID to the superclass. Inverse removal is
 * handled only for the entry map and the module list.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MConfigSettings;
import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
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
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MConfig Settings</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getSourceFolders <em>Source Folders</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getExcludedPaths <em>Excluded Paths</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getOutputFileBase <em>Output File Base</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getEntrySettings <em>Entry Settings</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getModules <em>Modules</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getPrebuildStep <em>Prebuild Step</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConfigSettingsImpl#getPostbuildStep <em>Postbuild Step</em>}</li>
 * </ul>
 */
public class MConfigSettingsImpl extends EObjectImpl implements MConfigSettings {
	/**
	 * The cached value of the '{@link #getSourceFolders() <em>Source Folders</em>}' attribute list.
	 * @see #getSourceFolders()
	 */
	protected EList<String> sourceFolders;

	/**
	 * The cached value of the '{@link #getExcludedPaths() <em>Excluded Paths</em>}' attribute list.
	 * @see #getExcludedPaths()
	 */
	protected EList<String> excludedPaths;

	/**
	 * The default value of the '{@link #getOutputFileBase() <em>Output File Base</em>}' attribute.
	 * @see #getOutputFileBase()
	 */
	protected static final String OUTPUT_FILE_BASE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOutputFileBase() <em>Output File Base</em>}' attribute.
	 * @see #getOutputFileBase()
	 */
	protected String outputFileBase = OUTPUT_FILE_BASE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getEntrySettings() <em>Entry Settings</em>}' map.
	 * @see #getEntrySettings()
	 */
	protected EMap<MEntry, MSettingsSite> entrySettings;

	/**
	 * The cached value of the '{@link #getModules() <em>Modules</em>}' containment reference list.
	 * @see #getModules()
	 */
	protected EList<MModule> modules;

	/**
	 * The default value of the '{@link #getPrebuildStep() <em>Prebuild Step</em>}' attribute.
	 * @see #getPrebuildStep()
	 */
	protected static final String PREBUILD_STEP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPrebuildStep() <em>Prebuild Step</em>}' attribute.
	 * @see #getPrebuildStep()
	 */
	protected String prebuildStep = PREBUILD_STEP_EDEFAULT;

	/**
	 * The default value of the '{@link #getPostbuildStep() <em>Postbuild Step</em>}' attribute.
	 * @see #getPostbuildStep()
	 */
	protected static final String POSTBUILD_STEP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPostbuildStep() <em>Postbuild Step</em>}' attribute.
	 * @see #getPostbuildStep()
	 */
	protected String postbuildStep = POSTBUILD_STEP_EDEFAULT;

	protected MConfigSettingsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCONFIG_SETTINGS;
	}

	public EList<String> getSourceFolders() {
		if (sourceFolders == null) {
			// A unique data-type list: adding a string that is already present is refused, so each
			// folder appears at most once.
			sourceFolders = new EDataTypeUniqueEList<String>(String.class, this, 0);
		}
		return sourceFolders;
	}

	public EList<String> getExcludedPaths() {
		if (excludedPaths == null) {
			// The same kind of unique list as the source folders, with changes reported as feature
			// 1.
			excludedPaths = new EDataTypeUniqueEList<String>(String.class, this, 1);
		}
		return excludedPaths;
	}

	public String getOutputFileBase() {
		return outputFileBase;
	}

	public void setOutputFileBase(String newOutputFileBase) {
		// The previous value is captured before assignment so that the SET notification for
		// feature 2 carries both old and new values. No notification object is built when nobody
		// is listening.
		String oldOutputFileBase = outputFileBase;
		outputFileBase = newOutputFileBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldOutputFileBase, outputFileBase));
	}

	public EMap<MEntry, MSettingsSite> getEntrySettings() {
		if (entrySettings == null) {
			// Each entry is a MEntryToMSettingsSiteMapImpl object owned by this map and keyed by
			// MEntry. Changes are reported as feature 3.
			entrySettings = new EcoreEMap<MEntry,MSettingsSite>(ProjectModelPackage.Literals.MENTRY_TO_MSETTINGS_SITE_MAP, MEntryToMSettingsSiteMapImpl.class, this, 3);
		}
		return entrySettings;
	}

	public EList<MModule> getModules() {
		if (modules == null) {
			// A containment list: adding a module makes this object its container, which in EMF
			// also removes the module from any previous container.
			modules = new EObjectContainmentEList<MModule>(MModule.class, this, 4);
		}
		return modules;
	}

	public String getPrebuildStep() {
		return prebuildStep;
	}

	public void setPrebuildStep(String newPrebuildStep) {
		String oldPrebuildStep = prebuildStep;
		prebuildStep = newPrebuildStep;
		// Follows the same notification pattern as the output file base setter, reporting as
		// feature 5.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldPrebuildStep, prebuildStep));
	}

	public String getPostbuildStep() {
		return postbuildStep;
	}

	public void setPostbuildStep(String newPostbuildStep) {
		String oldPostbuildStep = postbuildStep;
		postbuildStep = newPostbuildStep;
		// Same pattern again, reporting as feature 6.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldPostbuildStep, postbuildStep));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called when a contained object is detached from this one. Only the entry map and the
		// module list are handled here, so only they drop the reference; other IDs go to the
		// superclass.
		switch (featureID) {
			case 3:
				return ((InternalEList<?>)getEntrySettings()).basicRemove(otherEnd, msgs);
			case 4:
				return ((InternalEList<?>)getModules()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getSourceFolders();
			case 1:
				return getExcludedPaths();
			case 2:
				return getOutputFileBase();
			case 3:
				// With coreType the EMap itself is returned; otherwise its plain java.util.Map
				// view is returned.
				if (coreType) return getEntrySettings();
				else return getEntrySettings().map();
			case 4:
				return getModules();
			case 5:
				return getPrebuildStep();
			case 6:
				return getPostbuildStep();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the list contents with clear followed by addAll. Because the list is
				// unique, duplicates in the input collapse, so [src, src, gen] ends up as [src,
				// gen].
				getSourceFolders().clear();
				getSourceFolders().addAll((Collection<? extends String>)newValue);
				return;
			case 1:
				getExcludedPaths().clear();
				getExcludedPaths().addAll((Collection<? extends String>)newValue);
				return;
			case 2:
				setOutputFileBase((String)newValue);
				return;
			case 3:
				((EStructuralFeature.Setting)getEntrySettings()).set(newValue);
				return;
			case 4:
				// Clearing first detaches the old modules from this container, and then the new
				// ones are added and adopted.
				getModules().clear();
				getModules().addAll((Collection<? extends MModule>)newValue);
				return;
			case 5:
				setPrebuildStep((String)newValue);
				return;
			case 6:
				setPostbuildStep((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getSourceFolders().clear();
				return;
			case 1:
				getExcludedPaths().clear();
				return;
			case 2:
				// The string attributes go back to their null defaults, which still sends a
				// notification when one is required.
				setOutputFileBase(OUTPUT_FILE_BASE_EDEFAULT);
				return;
			case 3:
				// Collections are emptied in place and keep the same instance.
				getEntrySettings().clear();
				return;
			case 4:
				getModules().clear();
				return;
			case 5:
				setPrebuildStep(PREBUILD_STEP_EDEFAULT);
				return;
			case 6:
				setPostbuildStep(POSTBUILD_STEP_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// Fields are checked directly so that a query does not create an empty list; an
				// empty collection counts as unset.
				return sourceFolders != null && !sourceFolders.isEmpty();
			case 1:
				return excludedPaths != null && !excludedPaths.isEmpty();
			case 2:
				// With a null default this reduces to a non-null check, so even an empty string
				// counts as set.
				return OUTPUT_FILE_BASE_EDEFAULT == null ? outputFileBase != null : !OUTPUT_FILE_BASE_EDEFAULT.equals(outputFileBase);
			case 3:
				return entrySettings != null && !entrySettings.isEmpty();
			case 4:
				return modules != null && !modules.isEmpty();
			case 5:
				return PREBUILD_STEP_EDEFAULT == null ? prebuildStep != null : !PREBUILD_STEP_EDEFAULT.equals(prebuildStep);
			case 6:
				return POSTBUILD_STEP_EDEFAULT == null ? postbuildStep != null : !POSTBUILD_STEP_EDEFAULT.equals(postbuildStep);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Only the string fields and the two string lists are printed; the entry map and the
		// modules are left out. A list that was never accessed prints as null.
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
		result.append(')');
		return result.toString();
	}

} //MConfigSettingsImpl
