package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MType</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MTypeImpl#getTypeId <em>Type Id</em>}</li>
 *   <li>{@link MTypeImpl#getBundleId <em>Bundle Id</em>}</li>
 *   <li>{@link MTypeImpl#getDefaultValueLiteral <em>Default Value Literal</em>}</li>
 *   <li>{@link MTypeImpl#getType <em>Type</em>}</li>
 *   <li>{@link MTypeImpl#isBean <em>Bean</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MTypeImpl extends MDescriptorImpl implements MType {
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
	protected static final String BUNDLE_ID_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected String bundleId = BUNDLE_ID_EDEFAULT;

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
	protected static final EGenericType TYPE_EDEFAULT = null;

	/**
	 * The cached value of the derived '{@link #getType() <em>Type</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected EGenericType type = TYPE_EDEFAULT;

	/**
	 * @generated
	 * @ordered
	 */
	protected static final boolean BEAN_EDEFAULT = false;

	/**
	 * @generated
	 * @ordered
	 */
	protected boolean bean = BEAN_EDEFAULT;

	/**
	 * @generated
	 */
	protected MTypeImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MTYPE;
	}

	/**
	 * @generated
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * A new type id also drops the type derived from the old one.
	 * @generated NOT
	 */
	public void setTypeId(String newTypeId) {
		String oldTypeId = typeId;
		typeId = newTypeId;
		type = null;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MTYPE__TYPE_ID, oldTypeId, typeId));
	}

	/**
	 * @generated
	 */
	public String getBundleId() {
		return bundleId;
	}

	/**
	 * The type id is resolved in this bundle, so the derived type is dropped too.
	 * @generated NOT
	 */
	public void setBundleId(String newBundleId) {
		String oldBundleId = bundleId;
		bundleId = newBundleId;
		type = null;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MTYPE__BUNDLE_ID, oldBundleId, bundleId));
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
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MTYPE__DEFAULT_VALUE_LITERAL, oldDefaultValueLiteral, defaultValueLiteral));
	}

	/**
	 * Derived from the type id, looked up in the bundle of the bundle id: a well-known type
	 * name, an EMF classifier URI or a class name. The result is kept once found.
	 * @generated NOT
	 */
	public EGenericType getType() {
		if (type == null && typeId != null) {
			type = EcoreTypeUtils.INSTANCE.lookupGenericType(bundleId, typeId);
		}
		return type;
	}

	/**
	 * @generated
	 */
	public void setType(EGenericType newType) {
		EGenericType oldType = type;
		type = newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MTYPE__TYPE, oldType, type));
	}

	/**
	 * @generated
	 */
	public boolean isBean() {
		return bean;
	}

	/**
	 * @generated
	 */
	public void setBean(boolean newBean) {
		boolean oldBean = bean;
		bean = newBean;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MTYPE__BEAN, oldBean, bean));
	}

	/**
	 * The declaring bundle is not part of a type's value.
	 * @generated NOT
	 */
	@Override
	protected boolean isValueFeature(EStructuralFeature feature) {
		return feature != IDEModelPackage.Literals.MTYPE__BUNDLE_ID && super.isValueFeature(feature);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MTYPE__TYPE_ID:
				return getTypeId();
			case IDEModelPackage.MTYPE__BUNDLE_ID:
				return getBundleId();
			case IDEModelPackage.MTYPE__DEFAULT_VALUE_LITERAL:
				return getDefaultValueLiteral();
			case IDEModelPackage.MTYPE__TYPE:
				return getType();
			case IDEModelPackage.MTYPE__BEAN:
				return isBean();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MTYPE__TYPE_ID:
				setTypeId((String)newValue);
				return;
			case IDEModelPackage.MTYPE__BUNDLE_ID:
				setBundleId((String)newValue);
				return;
			case IDEModelPackage.MTYPE__DEFAULT_VALUE_LITERAL:
				setDefaultValueLiteral((String)newValue);
				return;
			case IDEModelPackage.MTYPE__TYPE:
				setType((EGenericType)newValue);
				return;
			case IDEModelPackage.MTYPE__BEAN:
				setBean((Boolean)newValue);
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
			case IDEModelPackage.MTYPE__TYPE_ID:
				setTypeId(TYPE_ID_EDEFAULT);
				return;
			case IDEModelPackage.MTYPE__BUNDLE_ID:
				setBundleId(BUNDLE_ID_EDEFAULT);
				return;
			case IDEModelPackage.MTYPE__DEFAULT_VALUE_LITERAL:
				setDefaultValueLiteral(DEFAULT_VALUE_LITERAL_EDEFAULT);
				return;
			case IDEModelPackage.MTYPE__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case IDEModelPackage.MTYPE__BEAN:
				setBean(BEAN_EDEFAULT);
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
			case IDEModelPackage.MTYPE__TYPE_ID:
				return TYPE_ID_EDEFAULT == null ? typeId != null : !TYPE_ID_EDEFAULT.equals(typeId);
			case IDEModelPackage.MTYPE__BUNDLE_ID:
				return BUNDLE_ID_EDEFAULT == null ? bundleId != null : !BUNDLE_ID_EDEFAULT.equals(bundleId);
			case IDEModelPackage.MTYPE__DEFAULT_VALUE_LITERAL:
				return DEFAULT_VALUE_LITERAL_EDEFAULT == null ? defaultValueLiteral != null : !DEFAULT_VALUE_LITERAL_EDEFAULT.equals(defaultValueLiteral);
			case IDEModelPackage.MTYPE__TYPE:
				return TYPE_EDEFAULT == null ? type != null : !TYPE_EDEFAULT.equals(type);
			case IDEModelPackage.MTYPE__BEAN:
				return bean != BEAN_EDEFAULT;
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
		result.append(", bundleId: ");
		result.append(bundleId);
		result.append(", defaultValueLiteral: ");
		result.append(defaultValueLiteral);
		result.append(", type: ");
		result.append(type);
		result.append(", bean: ");
		result.append(bean);
		result.append(')');
		return result.toString();
	}

} //MTypeImpl
