package com.pelnelio.ide.internal.part.model.impl;

import com.pelnelio.ide.internal.part.model.MCollection;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MCollection</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MCollectionImpl extends MinimalEObjectImpl.Container implements MCollection {
	/** @generated */
	protected EList<MPartGroup> groups;

	/** @generated */
	protected EList<MPart> parts;

	/** @generated */
	protected MCollectionImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return PartModelPackage.Literals.MCOLLECTION;
	}

	/** @generated */
	public EList<MPartGroup> getGroups() {
		if (groups == null) {
			groups = new EObjectContainmentEList<MPartGroup>(MPartGroup.class, this, PartModelPackage.MCOLLECTION__GROUPS);
		}
		return groups;
	}

	/** @generated */
	public EList<MPart> getParts() {
		if (parts == null) {
			parts = new EObjectContainmentEList<MPart>(MPart.class, this, PartModelPackage.MCOLLECTION__PARTS);
		}
		return parts;
	}

	/** @generated */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case PartModelPackage.MCOLLECTION__GROUPS:
				return ((InternalEList<?>)getGroups()).basicRemove(otherEnd, msgs);
			case PartModelPackage.MCOLLECTION__PARTS:
				return ((InternalEList<?>)getParts()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case PartModelPackage.MCOLLECTION__GROUPS:
				return getGroups();
			case PartModelPackage.MCOLLECTION__PARTS:
				return getParts();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case PartModelPackage.MCOLLECTION__GROUPS:
				getGroups().clear();
				getGroups().addAll((Collection<? extends MPartGroup>)newValue);
				return;
			case PartModelPackage.MCOLLECTION__PARTS:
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
			case PartModelPackage.MCOLLECTION__GROUPS:
				getGroups().clear();
				return;
			case PartModelPackage.MCOLLECTION__PARTS:
				getParts().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case PartModelPackage.MCOLLECTION__GROUPS:
				return groups != null && !groups.isEmpty();
			case PartModelPackage.MCOLLECTION__PARTS:
				return parts != null && !parts.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //MCollectionImpl
