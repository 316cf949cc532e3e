package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MDescriptors</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MDescriptorsImpl#getDescriptors <em>Descriptors</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MDescriptorsImpl extends MinimalEObjectImpl.Container implements MDescriptors {
	/**
	 * @generated
	 * @ordered
	 */
	protected EList<MDescriptor> descriptors;

	/**
	 * @generated
	 */
	protected MDescriptorsImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MDESCRIPTORS;
	}

	/**
	 * @generated
	 */
	public EList<MDescriptor> getDescriptors() {
		if (descriptors == null) {
			descriptors = new EObjectContainmentEList<MDescriptor>(MDescriptor.class, this, IDEModelPackage.MDESCRIPTORS__DESCRIPTORS);
		}
		return descriptors;
	}

	/**
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTORS__DESCRIPTORS:
				return ((InternalEList<?>)getDescriptors()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTORS__DESCRIPTORS:
				return getDescriptors();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTORS__DESCRIPTORS:
				getDescriptors().clear();
				getDescriptors().addAll((Collection<? extends MDescriptor>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTORS__DESCRIPTORS:
				getDescriptors().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTORS__DESCRIPTORS:
				return descriptors != null && !descriptors.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //MDescriptorsImpl
