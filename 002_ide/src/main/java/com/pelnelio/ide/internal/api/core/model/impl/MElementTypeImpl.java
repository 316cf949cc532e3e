package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MElementType;
import com.pelnelio.ide.internal.api.core.model.MType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MElement Type</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MElementTypeImpl#getElementType <em>Element Type</em>}</li>
 *   <li>{@link MElementTypeImpl#getElementTypeId <em>Element Type Id</em>}</li>
 * </ul>
 *
 * @generated
 */
public abstract class MElementTypeImpl extends MTypeImpl implements MElementType {
	/**
	 * The cached value of the derived '{@link #getElementType() <em>Element Type</em>}' reference.
	 * @generated
	 * @ordered
	 */
	protected MType elementType;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String ELEMENT_TYPE_ID_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String elementTypeId = ELEMENT_TYPE_ID_EDEFAULT;

	/**
	 * @generated
	 */
	protected MElementTypeImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MELEMENT_TYPE;
	}

	/**
	 * Derived: unless set, the registered type named by the element type id (a copy or a loaded
	 * type has only the id).
	 * @generated NOT
	 */
	public MType getElementType() {
		if (elementType == null && elementTypeId != null) {
			elementType = TypeRegistry.INSTANCE.findMType(elementTypeId);
		}
		if (elementType != null && elementType.eIsProxy()) {
			InternalEObject oldElementType = (InternalEObject)elementType;
			elementType = (MType)eResolveProxy(oldElementType);
			if (elementType != oldElementType) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE, oldElementType, elementType));
			}
		}
		return elementType;
	}

	/**
	 * @generated
	 */
	public MType basicGetElementType() {
		return elementType;
	}

	/**
	 * Also records the id of the element type, which is what copies and saved types keep.
	 * @generated NOT
	 */
	public void setElementType(MType newElementType) {
		MType oldElementType = elementType;
		setElementTypeId(newElementType != null ? newElementType.getId() : null);
		elementType = newElementType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE, oldElementType, elementType));
	}

	/**
	 * @generated
	 */
	public String getElementTypeId() {
		return elementTypeId;
	}

	/**
	 * A different id drops the cached element type, so it is found again by the new id.
	 * @generated NOT
	 */
	public void setElementTypeId(String newElementTypeId) {
		String oldElementTypeId = elementTypeId;
		elementTypeId = newElementTypeId;
		if (newElementTypeId == null ? oldElementTypeId != null : !newElementTypeId.equals(oldElementTypeId))
			elementType = null;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE_ID, oldElementTypeId, elementTypeId));
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE:
				if (resolve) return getElementType();
				return basicGetElementType();
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE_ID:
				return getElementTypeId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE:
				setElementType((MType)newValue);
				return;
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE_ID:
				setElementTypeId((String)newValue);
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
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE:
				setElementType((MType)null);
				return;
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE_ID:
				setElementTypeId(ELEMENT_TYPE_ID_EDEFAULT);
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
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE:
				return elementType != null;
			case IDEModelPackage.MELEMENT_TYPE__ELEMENT_TYPE_ID:
				return ELEMENT_TYPE_ID_EDEFAULT == null ? elementTypeId != null : !ELEMENT_TYPE_ID_EDEFAULT.equals(elementTypeId);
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
		result.append(" (elementTypeId: ");
		result.append(elementTypeId);
		result.append(')');
		return result.toString();
	}

} //MElementTypeImpl
