package com.pelnelio.ide.internal.kit.model.impl;

import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MKits</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class MKitsImpl extends MinimalEObjectImpl.Container implements MKits {
	/** @generated */
	protected static final String CATEGORY_EDEFAULT = null;

	/** @generated */
	protected String category = CATEGORY_EDEFAULT;

	/** @generated */
	protected EList<MKit> kits;

	/** @generated */
	protected MKitsImpl() {
		super();
	}

	/** @generated */
	@Override
	protected EClass eStaticClass() {
		return KitModelPackage.Literals.MKITS;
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
			eNotify(new ENotificationImpl(this, Notification.SET, KitModelPackage.MKITS__CATEGORY, oldCategory, category));
	}

	/** @generated */
	public EList<MKit> getKits() {
		if (kits == null) {
			kits = new EObjectContainmentEList<MKit>(MKit.class, this, KitModelPackage.MKITS__KITS);
		}
		return kits;
	}

	/** @generated */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case KitModelPackage.MKITS__KITS:
				return ((InternalEList<?>)getKits()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/** @generated */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case KitModelPackage.MKITS__CATEGORY:
				return getCategory();
			case KitModelPackage.MKITS__KITS:
				return getKits();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case KitModelPackage.MKITS__CATEGORY:
				setCategory((String)newValue);
				return;
			case KitModelPackage.MKITS__KITS:
				getKits().clear();
				getKits().addAll((Collection<? extends MKit>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case KitModelPackage.MKITS__CATEGORY:
				setCategory(CATEGORY_EDEFAULT);
				return;
			case KitModelPackage.MKITS__KITS:
				getKits().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case KitModelPackage.MKITS__CATEGORY:
				return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
			case KitModelPackage.MKITS__KITS:
				return kits != null && !kits.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/** @generated */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (category: ");
		result.append(category);
		result.append(')');
		return result.toString();
	}

} //MKitsImpl
