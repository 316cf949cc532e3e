package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MDescriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MDescriptorImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link MDescriptorImpl#getPropertyScope <em>Property Scope</em>}</li>
 * </ul>
 * Descriptors compare by value: the registries accept a type, property or group declared again
 * when it is equal to the one they hold. Keep them out of hash-based maps keyed by identity
 * (use IdentityHashMap, and EcoreIdentityCopier instead of EcoreUtil.Copier).
 *
 * @generated
 */
public class MDescriptorImpl extends MDescribableImpl implements MDescriptor {
	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 * @generated
	 * @ordered
	 */
	protected EMap<String, String> properties;

	/**
	 * The default value of the '{@link #getPropertyScope() <em>Property Scope</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected static final String PROPERTY_SCOPE_EDEFAULT = "";

	/**
	 * @generated
	 * @ordered
	 */
	protected String propertyScope = PROPERTY_SCOPE_EDEFAULT;

	/**
	 * @generated
	 */
	protected MDescriptorImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MDESCRIPTOR;
	}

	/**
	 * @generated
	 */
	public EMap<String, String> getProperties() {
		if (properties == null) {
			properties = new EcoreEMap<String,String>(IDEModelPackage.Literals.STRING_TO_STRING_MAP, StringToStringMapImpl.class, this, IDEModelPackage.MDESCRIPTOR__PROPERTIES);
		}
		return properties;
	}

	/**
	 * @generated
	 */
	public String getPropertyScope() {
		return propertyScope;
	}

	/**
	 * @generated
	 */
	public void setPropertyScope(String newPropertyScope) {
		String oldPropertyScope = propertyScope;
		propertyScope = newPropertyScope;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE, oldPropertyScope, propertyScope));
	}

	/**
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				return ((InternalEList<?>)getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				if (coreType) return getProperties();
				else return getProperties().map();
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				return getPropertyScope();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				((EStructuralFeature.Setting)getProperties()).set(newValue);
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				setPropertyScope((String)newValue);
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
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				getProperties().clear();
				return;
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				setPropertyScope(PROPERTY_SCOPE_EDEFAULT);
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
			case IDEModelPackage.MDESCRIPTOR__PROPERTIES:
				return properties != null && !properties.isEmpty();
			case IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE:
				return PROPERTY_SCOPE_EDEFAULT == null ? propertyScope != null : !PROPERTY_SCOPE_EDEFAULT.equals(propertyScope);
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Equal when of the same class with equal values in every feature that
	 * {@link #isValueFeature(EStructuralFeature)} accepts; contained lists compare element by
	 * element, maps by their entries.
	 * @generated NOT
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EObject) || ((EObject)obj).eClass() != eClass())
			return false;
		EObject other = (EObject)obj;
		for (EStructuralFeature feature : eClass().getEAllStructuralFeatures()) {
			if (isValueFeature(feature) && !valueEquals(eGet(feature), other.eGet(feature)))
				return false;
		}
		return true;
	}

	/**
	 * Consistent with {@link #equals(Object)}: the class and the name.
	 * @generated NOT
	 */
	@Override
	public int hashCode() {
		return 31 * eClass().hashCode() + (name == null ? 0 : name.hashCode());
	}

	/**
	 * Whether the feature is part of the value compared by equals. Derived features are not;
	 * subclasses also leave out where a declaration came from.
	 * @generated NOT
	 */
	protected boolean isValueFeature(EStructuralFeature feature) {
		return !feature.isDerived();
	}

	/**
	 * EMF lists of objects compare by identity, so maps are compared here by their entries and
	 * lists element by element.
	 * @generated NOT
	 */
	private static boolean valueEquals(Object value, Object otherValue) {
		if (value instanceof EMap<?, ?> && otherValue instanceof EMap<?, ?>) {
			return new HashMap<Object, Object>(((EMap<?, ?>)value).map()).equals(new HashMap<Object, Object>(((EMap<?, ?>)otherValue).map()));
		}
		if (value instanceof List<?> && otherValue instanceof List<?>) {
			List<?> list = (List<?>)value;
			List<?> otherList = (List<?>)otherValue;
			if (list.size() != otherList.size())
				return false;
			for (int i = 0; i < list.size(); i++) {
				if (!Objects.equals(list.get(i), otherList.get(i)))
					return false;
			}
			return true;
		}
		return Objects.equals(value, otherValue);
	}

	/**
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (propertyScope: ");
		result.append(propertyScope);
		result.append(')');
		return result.toString();
	}

} //MDescriptorImpl
