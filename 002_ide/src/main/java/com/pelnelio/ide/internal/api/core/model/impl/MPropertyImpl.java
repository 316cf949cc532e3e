package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.api.core.model.MType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MProperty</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MPropertyImpl#getTypeId <em>Type Id</em>}</li>
 *   <li>{@link MPropertyImpl#getDefaultValueLiteral <em>Default Value Literal</em>}</li>
 *   <li>{@link MPropertyImpl#getAliased <em>Aliased</em>}</li>
 *   <li>{@link MPropertyImpl#getBundleId <em>Bundle Id</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MPropertyImpl extends MDescriptorImpl implements MProperty {
	/**
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_ID_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String typeId = TYPE_ID_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String DEFAULT_VALUE_LITERAL_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String defaultValueLiteral = DEFAULT_VALUE_LITERAL_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected MProperty aliased;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final String BUNDLE_ID_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String bundleId = BUNDLE_ID_EDEFAULT;

	/**
	 * @generated
	 */
	protected MPropertyImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MPROPERTY;
	}

	/**
	 * Without an id of its own, a property in a group is named by the group: the id is
	 * <code>&lt;group id&gt;.&lt;name&gt;</code>, which is the key its values are stored under.
	 * @generated NOT
	 */
	@Override
	public String getId() {
		if (id == null && name != null && eContainer() instanceof MPropertyGroup) {
			String groupId = ((MPropertyGroup)eContainer()).getId();
			if (groupId != null)
				return groupId + '.' + name;
		}
		return super.getId();
	}

	/**
	 * @generated
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * @generated
	 */
	public void setTypeId(String newTypeId) {
		String oldTypeId = typeId;
		typeId = newTypeId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MPROPERTY__TYPE_ID, oldTypeId, typeId));
	}

	/**
	 * @generated
	 */
	public String getDefaultValueLiteral() {
		return defaultValueLiteral;
	}

	/**
	 * @generated
	 */
	public void setDefaultValueLiteral(String newDefaultValueLiteral) {
		String oldDefaultValueLiteral = defaultValueLiteral;
		defaultValueLiteral = newDefaultValueLiteral;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MPROPERTY__DEFAULT_VALUE_LITERAL, oldDefaultValueLiteral, defaultValueLiteral));
	}

	/**
	 * @generated
	 */
	public MProperty getAliased() {
		if (aliased != null && aliased.eIsProxy()) {
			InternalEObject oldAliased = (InternalEObject)aliased;
			aliased = (MProperty)eResolveProxy(oldAliased);
			if (aliased != oldAliased) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, IDEModelPackage.MPROPERTY__ALIASED, oldAliased, aliased));
			}
		}
		return aliased;
	}

	/**
	 * @generated
	 */
	public MProperty basicGetAliased() {
		return aliased;
	}

	/**
	 * @generated
	 */
	public void setAliased(MProperty newAliased) {
		MProperty oldAliased = aliased;
		aliased = newAliased;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MPROPERTY__ALIASED, oldAliased, aliased));
	}

	/**
	 * @generated
	 */
	public String getBundleId() {
		return bundleId;
	}

	/**
	 * @generated
	 */
	public void setBundleId(String newBundleId) {
		String oldBundleId = bundleId;
		bundleId = newBundleId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MPROPERTY__BUNDLE_ID, oldBundleId, bundleId));
	}

	/**
	 * The registered type named by the type id; an alias without a type id of its own has the
	 * type of the property it aliases.
	 * @generated NOT
	 */
	public MType getType() {
		MType type = typeId != null ? TypeRegistry.INSTANCE.findMType(typeId) : null;
		if (type == null && getAliased() != null)
			type = getAliased().getType();
		return type;
	}

	/**
	 * The declaring bundle is not part of a property's value: an equal declaration from another
	 * bundle is a re-registration.
	 * @generated NOT
	 */
	@Override
	protected boolean isValueFeature(EStructuralFeature feature) {
		return feature != IDEModelPackage.Literals.MPROPERTY__BUNDLE_ID && super.isValueFeature(feature);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MPROPERTY__TYPE_ID:
				return getTypeId();
			case IDEModelPackage.MPROPERTY__DEFAULT_VALUE_LITERAL:
				return getDefaultValueLiteral();
			case IDEModelPackage.MPROPERTY__ALIASED:
				if (resolve) return getAliased();
				return basicGetAliased();
			case IDEModelPackage.MPROPERTY__BUNDLE_ID:
				return getBundleId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MPROPERTY__TYPE_ID:
				setTypeId((String)newValue);
				return;
			case IDEModelPackage.MPROPERTY__DEFAULT_VALUE_LITERAL:
				setDefaultValueLiteral((String)newValue);
				return;
			case IDEModelPackage.MPROPERTY__ALIASED:
				setAliased((MProperty)newValue);
				return;
			case IDEModelPackage.MPROPERTY__BUNDLE_ID:
				setBundleId((String)newValue);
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
			case IDEModelPackage.MPROPERTY__TYPE_ID:
				setTypeId(TYPE_ID_EDEFAULT);
				return;
			case IDEModelPackage.MPROPERTY__DEFAULT_VALUE_LITERAL:
				setDefaultValueLiteral(DEFAULT_VALUE_LITERAL_EDEFAULT);
				return;
			case IDEModelPackage.MPROPERTY__ALIASED:
				setAliased((MProperty)null);
				return;
			case IDEModelPackage.MPROPERTY__BUNDLE_ID:
				setBundleId(BUNDLE_ID_EDEFAULT);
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
			case IDEModelPackage.MPROPERTY__TYPE_ID:
				return TYPE_ID_EDEFAULT == null ? typeId != null : !TYPE_ID_EDEFAULT.equals(typeId);
			case IDEModelPackage.MPROPERTY__DEFAULT_VALUE_LITERAL:
				return DEFAULT_VALUE_LITERAL_EDEFAULT == null ? defaultValueLiteral != null : !DEFAULT_VALUE_LITERAL_EDEFAULT.equals(defaultValueLiteral);
			case IDEModelPackage.MPROPERTY__ALIASED:
				return aliased != null;
			case IDEModelPackage.MPROPERTY__BUNDLE_ID:
				return BUNDLE_ID_EDEFAULT == null ? bundleId != null : !BUNDLE_ID_EDEFAULT.equals(bundleId);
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
		result.append(" (typeId: ");
		result.append(typeId);
		result.append(", defaultValueLiteral: ");
		result.append(defaultValueLiteral);
		result.append(", bundleId: ");
		result.append(bundleId);
		result.append(')');
		return result.toString();
	}

} //MPropertyImpl
