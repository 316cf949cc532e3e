package com.pelnelio.ide.internal.kit.model.impl;

import com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;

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
 * An implementation of the model object '<em><b>MKit</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MKitImpl extends MDescriptorImpl implements MKit {
	/** @generated */
	protected static final String BASE_EDEFAULT = null;

	/** @generated */
	protected String base = BASE_EDEFAULT;

	/** @generated */
	protected static final String CATEGORY_EDEFAULT = null;

	/** @generated */
	protected String category = CATEGORY_EDEFAULT;

	/** @generated */
	protected EList<MContainedPart> containedParts;

	/** @generated */
	protected MKitImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return KitModelPackage.Literals.MKIT;
	}

	/** @generated */
	public String getBase() {
		return base;
	}

	/** @generated */
	public void setBase(String newBase) {
		String oldBase = base;
		base = newBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, KitModelPackage.MKIT__BASE, oldBase, base));
	}

	/** @generated */
	public String getCategory() {
		return category;
	}

	/** @generated */
	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, KitModelPackage.MKIT__CATEGORY, oldCategory, category));
	}

	/** @generated */
	public EList<MContainedPart> getContainedParts() {
		if (containedParts == null) {
			containedParts = new EObjectContainmentEList<MContainedPart>(MContainedPart.class, this, KitModelPackage.MKIT__CONTAINED_PARTS);
		}
		return containedParts;
	}

	/** @generated */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case KitModelPackage.MKIT__CONTAINED_PARTS:
				return ((InternalEList<?>)getContainedParts()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case KitModelPackage.MKIT__BASE:
				return getBase();
			case KitModelPackage.MKIT__CATEGORY:
				return getCategory();
			case KitModelPackage.MKIT__CONTAINED_PARTS:
				return getContainedParts();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case KitModelPackage.MKIT__BASE:
				setBase((String)newValue);
				return;
			case KitModelPackage.MKIT__CATEGORY:
				setCategory((String)newValue);
				return;
			case KitModelPackage.MKIT__CONTAINED_PARTS:
				getContainedParts().clear();
				getContainedParts().addAll((Collection<? extends MContainedPart>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case KitModelPackage.MKIT__BASE:
				setBase(BASE_EDEFAULT);
				return;
			case KitModelPackage.MKIT__CATEGORY:
				setCategory(CATEGORY_EDEFAULT);
				return;
			case KitModelPackage.MKIT__CONTAINED_PARTS:
				getContainedParts().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case KitModelPackage.MKIT__BASE:
				return BASE_EDEFAULT == null ? base != null : !BASE_EDEFAULT.equals(base);
			case KitModelPackage.MKIT__CATEGORY:
				return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
			case KitModelPackage.MKIT__CONTAINED_PARTS:
				return containedParts != null && !containedParts.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/** @generated */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (base: ");
		result.append(base);
		result.append(", category: ");
		result.append(category);
		result.append(')');
		return result.toString();
	}

} //MKitImpl
