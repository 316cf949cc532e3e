package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MProperty Group</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MPropertyGroupImpl#getGroups <em>Groups</em>}</li>
 *   <li>{@link MPropertyGroupImpl#getIncludes <em>Includes</em>}</li>
 *   <li>{@link MPropertyGroupImpl#getChildren <em>Children</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MPropertyGroupImpl extends MDescriptorImpl implements MPropertyGroup {
	/**
	 * @generated
	 * @ordered
	 */
	protected EList<MPropertyGroup> groups;

	/**
	 * @generated
	 * @ordered
	 */
	protected EList<String> includes;

	/**
	 * @generated
	 * @ordered
	 */
	protected EList<MDescribable> children;

	/**
	 * @generated
	 */
	protected MPropertyGroupImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MPROPERTY_GROUP;
	}

	/**
	 * @generated
	 */
	public EList<MPropertyGroup> getGroups() {
		if (groups == null) {
			groups = new EObjectContainmentEList<MPropertyGroup>(MPropertyGroup.class, this, IDEModelPackage.MPROPERTY_GROUP__GROUPS);
		}
		return groups;
	}

	/**
	 * @generated
	 */
	public EList<String> getIncludes() {
		if (includes == null) {
			includes = new EDataTypeUniqueEList<String>(String.class, this, IDEModelPackage.MPROPERTY_GROUP__INCLUDES);
		}
		return includes;
	}

	/**
	 * @generated
	 */
	public EList<MDescribable> getChildren() {
		if (children == null) {
			children = new EObjectContainmentEList<MDescribable>(MDescribable.class, this, IDEModelPackage.MPROPERTY_GROUP__CHILDREN);
		}
		return children;
	}

	/**
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case IDEModelPackage.MPROPERTY_GROUP__GROUPS:
				return ((InternalEList<?>)getGroups()).basicRemove(otherEnd, msgs);
			case IDEModelPackage.MPROPERTY_GROUP__CHILDREN:
				return ((InternalEList<?>)getChildren()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MPROPERTY_GROUP__GROUPS:
				return getGroups();
			case IDEModelPackage.MPROPERTY_GROUP__INCLUDES:
				return getIncludes();
			case IDEModelPackage.MPROPERTY_GROUP__CHILDREN:
				return getChildren();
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
			case IDEModelPackage.MPROPERTY_GROUP__GROUPS:
				getGroups().clear();
				getGroups().addAll((Collection<? extends MPropertyGroup>)newValue);
				return;
			case IDEModelPackage.MPROPERTY_GROUP__INCLUDES:
				getIncludes().clear();
				getIncludes().addAll((Collection<? extends String>)newValue);
				return;
			case IDEModelPackage.MPROPERTY_GROUP__CHILDREN:
				getChildren().clear();
				getChildren().addAll((Collection<? extends MDescribable>)newValue);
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
			case IDEModelPackage.MPROPERTY_GROUP__GROUPS:
				getGroups().clear();
				return;
			case IDEModelPackage.MPROPERTY_GROUP__INCLUDES:
				getIncludes().clear();
				return;
			case IDEModelPackage.MPROPERTY_GROUP__CHILDREN:
				getChildren().clear();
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
			case IDEModelPackage.MPROPERTY_GROUP__GROUPS:
				return groups != null && !groups.isEmpty();
			case IDEModelPackage.MPROPERTY_GROUP__INCLUDES:
				return includes != null && !includes.isEmpty();
			case IDEModelPackage.MPROPERTY_GROUP__CHILDREN:
				return children != null && !children.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (includes: ");
		result.append(includes);
		result.append(')');
		return result.toString();
	}

} //MPropertyGroupImpl
