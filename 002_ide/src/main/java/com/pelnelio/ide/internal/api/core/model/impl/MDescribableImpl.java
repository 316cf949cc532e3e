package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>MDescribable</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MDescribableImpl#getId <em>Id</em>}</li>
 *   <li>{@link MDescribableImpl#getName <em>Name</em>}</li>
 *   <li>{@link MDescribableImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link MDescribableImpl#getDescription <em>Description</em>}</li>
 * </ul>
 * Describables compare by identity; subclasses in other models (project entries) are used as
 * hash keys.
 *
 * @generated
 */
public class MDescribableImpl extends MinimalEObjectImpl.Container implements MDescribable {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute: the id set explicitly,
	 * or null when the id is derived from the name.
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String LABEL_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String label = LABEL_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * @generated
	 */
	protected MDescribableImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MDESCRIBABLE;
	}

	/**
	 * The id is transient, so a loaded describable has none stored: the name then serves as the id.
	 * @generated NOT
	 */
	public String getId() {
		return id != null ? id : name;
	}

	/**
	 * A describable without a name also takes the id as its name, so the id survives saving.
	 * @generated NOT
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIBABLE__ID, oldId, id));
		if (name == null && newId != null)
			setName(newId);
	}

	/**
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIBABLE__NAME, oldName, name));
	}

	/**
	 * @generated
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @generated
	 */
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIBABLE__LABEL, oldLabel, label));
	}

	/**
	 * @generated
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @generated
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIBABLE__DESCRIPTION, oldDescription, description));
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIBABLE__ID:
				return getId();
			case IDEModelPackage.MDESCRIBABLE__NAME:
				return getName();
			case IDEModelPackage.MDESCRIBABLE__LABEL:
				return getLabel();
			case IDEModelPackage.MDESCRIBABLE__DESCRIPTION:
				return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIBABLE__ID:
				setId((String)newValue);
				return;
			case IDEModelPackage.MDESCRIBABLE__NAME:
				setName((String)newValue);
				return;
			case IDEModelPackage.MDESCRIBABLE__LABEL:
				setLabel((String)newValue);
				return;
			case IDEModelPackage.MDESCRIBABLE__DESCRIPTION:
				setDescription((String)newValue);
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
			case IDEModelPackage.MDESCRIBABLE__ID:
				setId(ID_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIBABLE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIBABLE__LABEL:
				setLabel(LABEL_EDEFAULT);
				return;
			case IDEModelPackage.MDESCRIBABLE__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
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
			case IDEModelPackage.MDESCRIBABLE__ID:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case IDEModelPackage.MDESCRIBABLE__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case IDEModelPackage.MDESCRIBABLE__LABEL:
				return LABEL_EDEFAULT == null ? label != null : !LABEL_EDEFAULT.equals(label);
			case IDEModelPackage.MDESCRIBABLE__DESCRIPTION:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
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
		result.append(" (id: ");
		result.append(id);
		result.append(", name: ");
		result.append(name);
		result.append(", label: ");
		result.append(label);
		result.append(", description: ");
		result.append(description);
		result.append(')');
		return result.toString();
	}

} //MDescribableImpl
