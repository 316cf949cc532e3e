/*
 * Implements the EMF model object for a specific option, on top of the converted-option base
 * class. It holds three features. The first is a lazily created, non-owning list of generic
 * options. The second is a mapping status that falls back to UNMAPPED whenever null is given. The
 * third is a single reference to another specific option, which may be stored as an unresolved
 * proxy. The typed getters and setters carry the real logic, and the reflective eGet, eSet, eUnset
 * and eIsSet switch on the feature ID to call them, passing other IDs to the superclass. Setters
 * send SET notifications only when a listener needs them.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.EMappingStatus;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MSpecificOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * An implementation of the model object '<em><b>MSpecific Option</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSpecificOptionImpl#getGenericMappings <em>Generic Mappings</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSpecificOptionImpl#getMappingStatus <em>Mapping Status</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSpecificOptionImpl#getImportedOption <em>Imported Option</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 4 = generic mappings, 5 = mapping status, 6 = imported option.
 */
public class MSpecificOptionImpl extends MConvertedOptionImpl implements MSpecificOption {
	/**
	 * The cached value of the '{@link #getGenericMappings() <em>Generic Mappings</em>}' reference list.
	 * @see #getGenericMappings()
	 */
	protected EList<MGenericOption> genericMappings;

	/**
	 * The default value of the '{@link #getMappingStatus() <em>Mapping Status</em>}' attribute.
	 * @see #getMappingStatus()
	 */
	protected static final EMappingStatus MAPPING_STATUS_EDEFAULT = EMappingStatus.UNMAPPED;

	/**
	 * The cached value of the '{@link #getMappingStatus() <em>Mapping Status</em>}' attribute.
	 * @see #getMappingStatus()
	 */
	protected EMappingStatus mappingStatus = MAPPING_STATUS_EDEFAULT;

	/**
	 * The cached value of the '{@link #getImportedOption() <em>Imported Option</em>}' reference.
	 * @see #getImportedOption()
	 */
	protected MSpecificOption importedOption;

	protected MSpecificOptionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MSPECIFIC_OPTION;
	}

	/**
	 * The list is built on first call. It is a non-containment list that resolves proxies when its
	 * elements are read, and it is tagged with feature 4 so that its change notifications name
	 * this feature.
	 */
	public EList<MGenericOption> getGenericMappings() {
		if (genericMappings == null) {
			genericMappings = new EObjectResolvingEList<MGenericOption>(MGenericOption.class, this, 4);
		}
		return genericMappings;
	}

	public EMappingStatus getMappingStatus() {
		return mappingStatus;
	}

	public void setMappingStatus(EMappingStatus newMappingStatus) {
		EMappingStatus oldMappingStatus = mappingStatus;
		// Null is replaced by UNMAPPED, so the field never holds null. For example, passing null
		// while the status is UNMAPPED still sends a SET from UNMAPPED to UNMAPPED.
		mappingStatus = newMappingStatus == null ? MAPPING_STATUS_EDEFAULT : newMappingStatus;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldMappingStatus, mappingStatus));
	}

	public MSpecificOption getImportedOption() {
		// Resolution happens only when the stored object is a proxy. The resolved object replaces
		// the proxy in the field, so later reads skip this step.
		if (importedOption != null && importedOption.eIsProxy()) {
			InternalEObject oldImportedOption = (InternalEObject)importedOption;
			importedOption = (MSpecificOption)eResolveProxy(oldImportedOption);
			// If resolution fails, eResolveProxy hands back the same proxy, so no RESOLVE
			// notification is sent and the proxy stays stored.
			if (importedOption != oldImportedOption) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 6, oldImportedOption, importedOption));
			}
		}
		return importedOption;
	}

	/**
	 * Returns the stored reference as is, proxy or not, without triggering resolution.
	 */
	public MSpecificOption basicGetImportedOption() {
		return importedOption;
	}

	public void setImportedOption(MSpecificOption newImportedOption) {
		MSpecificOption oldImportedOption = importedOption;
		importedOption = newImportedOption;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldImportedOption, importedOption));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 4:
				return getGenericMappings();
			case 5:
				return getMappingStatus();
			case 6:
				// The resolve flag picks between the resolving getter and the raw field.
				if (resolve) return getImportedOption();
				return basicGetImportedOption();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 4:
				// Setting the list replaces its whole content. The new value must be a collection
				// of generic options, or the cast fails.
				getGenericMappings().clear();
				getGenericMappings().addAll((Collection<? extends MGenericOption>)newValue);
				return;
			case 5:
				setMappingStatus((EMappingStatus)newValue);
				return;
			case 6:
				setImportedOption((MSpecificOption)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 4:
				getGenericMappings().clear();
				return;
			case 5:
				// Goes through the setter, so listeners get a SET back to UNMAPPED.
				setMappingStatus(MAPPING_STATUS_EDEFAULT);
				return;
			case 6:
				setImportedOption((MSpecificOption)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 4:
				// An empty list counts as unset, the same as a list never created. Calling
				// getGenericMappings alone creates the list but does not mark it set.
				return genericMappings != null && !genericMappings.isEmpty();
			case 5:
				// Because the setter turns null into UNMAPPED, a status explicitly set to UNMAPPED
				// also reports as unset.
				return mappingStatus != MAPPING_STATUS_EDEFAULT;
			case 6:
				return importedOption != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, leaving out mappingStatus.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mappingStatus: ");
		result.append(mappingStatus);
		result.append(')');
		return result.toString();
	}

} //MSpecificOptionImpl
