package com.pelnelio.ide.internal.kit.model.impl;

import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MContainedPart</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MContainedPartImpl extends MinimalEObjectImpl.Container implements MContainedPart {
	/** @generated */
	protected static final String ID_EDEFAULT = null;

	/** @generated */
	protected String id = ID_EDEFAULT;

	/** @generated */
	protected static final String PART_COMPATIBILITY_EDEFAULT = null;

	/** @generated */
	protected String partCompatibility = PART_COMPATIBILITY_EDEFAULT;

	/** @generated */
	protected MContainedPartImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return KitModelPackage.Literals.MCONTAINED_PART;
	}

	/** @generated */
	public String getId() {
		return id;
	}

	/** @generated */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, KitModelPackage.MCONTAINED_PART__ID, oldId, id));
	}

	/** @generated */
	public String getPartCompatibility() {
		return partCompatibility;
	}

	/** @generated */
	public void setPartCompatibility(String newPartCompatibility) {
		String oldPartCompatibility = partCompatibility;
		partCompatibility = newPartCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, KitModelPackage.MCONTAINED_PART__PART_COMPATIBILITY, oldPartCompatibility, partCompatibility));
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case KitModelPackage.MCONTAINED_PART__ID:
				return getId();
			case KitModelPackage.MCONTAINED_PART__PART_COMPATIBILITY:
				return getPartCompatibility();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case KitModelPackage.MCONTAINED_PART__ID:
				setId((String)newValue);
				return;
			case KitModelPackage.MCONTAINED_PART__PART_COMPATIBILITY:
				setPartCompatibility((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case KitModelPackage.MCONTAINED_PART__ID:
				setId(ID_EDEFAULT);
				return;
			case KitModelPackage.MCONTAINED_PART__PART_COMPATIBILITY:
				setPartCompatibility(PART_COMPATIBILITY_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case KitModelPackage.MCONTAINED_PART__ID:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case KitModelPackage.MCONTAINED_PART__PART_COMPATIBILITY:
				return PART_COMPATIBILITY_EDEFAULT == null ? partCompatibility != null : !PART_COMPATIBILITY_EDEFAULT.equals(partCompatibility);
		}
		return super.eIsSet(featureID);
	}

	/** @generated */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(", partCompatibility: ");
		result.append(partCompatibility);
		result.append(')');
		return result.toString();
	}

} //MContainedPartImpl
