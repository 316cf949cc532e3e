package com.pelnelio.ide.internal.part.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MPart</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MPartImpl extends MDescriptorImpl implements MPart {
	/** @generated */
	protected static final String PARENT_EDEFAULT = null;

	/** @generated */
	protected String parent = PARENT_EDEFAULT;

	/** @generated */
	protected MPartImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return PartModelPackage.Literals.MPART;
	}

	/** @generated */
	public String getParent() {
		return parent;
	}

	/** @generated */
	public void setParent(String newParent) {
		String oldParent = parent;
		parent = newParent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PartModelPackage.MPART__PARENT, oldParent, parent));
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case PartModelPackage.MPART__PARENT:
				return getParent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case PartModelPackage.MPART__PARENT:
				setParent((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case PartModelPackage.MPART__PARENT:
				setParent(PARENT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case PartModelPackage.MPART__PARENT:
				return PARENT_EDEFAULT == null ? parent != null : !PARENT_EDEFAULT.equals(parent);
		}
		return super.eIsSet(featureID);
	}

	/** @generated */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (parent: ");
		result.append(parent);
		result.append(')');
		return result.toString();
	}

} //MPartImpl
