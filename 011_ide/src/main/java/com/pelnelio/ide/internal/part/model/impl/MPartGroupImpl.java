package com.pelnelio.ide.internal.part.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MPart Group</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MPartGroupImpl extends MDescriptorImpl implements MPartGroup {
	/** @generated */
	protected static final String PARENT_EDEFAULT = null;

	/** @generated */
	protected String parent = PARENT_EDEFAULT;

	/** @generated */
	protected EList<MPartGroup> groups;

	/** @generated */
	protected EList<MPart> parts;

	/** @generated */
	protected MPartGroupImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return PartModelPackage.Literals.MPART_GROUP;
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
			eNotify(new ENotificationImpl(this, Notification.SET, PartModelPackage.MPART_GROUP__PARENT, oldParent, parent));
	}

	/** @generated */
	public EList<MPartGroup> getGroups() {
		if (groups == null) {
			groups = new EObjectContainmentEList<MPartGroup>(MPartGroup.class, this, PartModelPackage.MPART_GROUP__GROUPS);
		}
		return groups;
	}

	/** @generated */
	public EList<MPart> getParts() {
		if (parts == null) {
			parts = new EObjectContainmentEList<MPart>(MPart.class, this, PartModelPackage.MPART_GROUP__PARTS);
		}
		return parts;
	}

	/** @generated */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case PartModelPackage.MPART_GROUP__GROUPS:
				return ((InternalEList<?>)getGroups()).basicRemove(otherEnd, msgs);
			case PartModelPackage.MPART_GROUP__PARTS:
				return ((InternalEList<?>)getParts()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case PartModelPackage.MPART_GROUP__PARENT:
				return getParent();
			case PartModelPackage.MPART_GROUP__GROUPS:
				return getGroups();
			case PartModelPackage.MPART_GROUP__PARTS:
				return getParts();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case PartModelPackage.MPART_GROUP__PARENT:
				setParent((String)newValue);
				return;
			case PartModelPackage.MPART_GROUP__GROUPS:
				getGroups().clear();
				getGroups().addAll((Collection<? extends MPartGroup>)newValue);
				return;
			case PartModelPackage.MPART_GROUP__PARTS:
				getParts().clear();
				getParts().addAll((Collection<? extends MPart>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case PartModelPackage.MPART_GROUP__PARENT:
				setParent(PARENT_EDEFAULT);
				return;
			case PartModelPackage.MPART_GROUP__GROUPS:
				getGroups().clear();
				return;
			case PartModelPackage.MPART_GROUP__PARTS:
				getParts().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case PartModelPackage.MPART_GROUP__PARENT:
				return PARENT_EDEFAULT == null ? parent != null : !PARENT_EDEFAULT.equals(parent);
			case PartModelPackage.MPART_GROUP__GROUPS:
				return groups != null && !groups.isEmpty();
			case PartModelPackage.MPART_GROUP__PARTS:
				return parts != null && !parts.isEmpty();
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

} //MPartGroupImpl
