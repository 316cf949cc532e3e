/*
 * Implements an EMF map entry that pairs a String key (feature 0) with an MProjectReference value
 * (feature 1) for use inside an EMap. The typed accessors hold the state, and the reflective eGet,
 * eSet, eUnset and eIsSet methods and the Map.Entry methods all route to them. Setting the value
 * keeps the containment link on both sides in step and sends all the resulting notifications
 * together.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MProjectReference;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Map entry for an EMap keyed by configuration id with MProjectReference values. Feature 0 is the
 * key and feature 1 is the value, which the entry contains.
 */
public class MConfigIdToMProjectReferenceMapImpl extends EObjectImpl implements BasicEMap.Entry<String,MProjectReference> {

	protected static final String KEY_EDEFAULT = null;

	/**
	 * Starts at null, so eIsSet(0) is false until a non-null key is set.
	 */
	protected String key = KEY_EDEFAULT;

	protected MProjectReference value;

	protected MConfigIdToMProjectReferenceMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCONFIG_ID_TO_MPROJECT_REFERENCE_MAP;
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		// The cached hash is not cleared here, so getHash keeps the hash of the earlier key until
		// setHash is called.
		key = newKey;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key));
	}

	public MProjectReference getTypedValue() {
		return value;
	}

	/**
	 * Changes only the field and appends a SET notification for feature 1, creating the chain when
	 * msgs is null; the caller must dispatch it, and no containment link is updated.
	 */
	public NotificationChain basicSetTypedValue(MProjectReference newValue, NotificationChain msgs) {
		MProjectReference oldValue = value;
		value = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldValue, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setTypedValue(MProjectReference newValue) {
		// The old value is detached before the new one is attached and the field is set, so all
		// notifications share one chain dispatched once; EOPPOSITE_FEATURE_BASE - 1 marks the
		// container side of containment feature 1.
		if (newValue != value) {
			NotificationChain msgs = null;
			if (value != null)
				msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetTypedValue(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newValue, newValue));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				// Reached when the contained value is taken away by its other end; clearing the
				// field directly avoids calling back into that value.
				return basicSetTypedValue(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getTypedKey();
			case 1:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTypedKey((String)newValue);
				return;
			case 1:
				setTypedValue((MProjectReference)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setTypedKey(KEY_EDEFAULT);
				return;
			case 1:
				setTypedValue((MProjectReference)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
			case 1:
				return value != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		result.append(key);
		result.append(')');
		return result.toString();
	}

	/**
	 * -1 means the hash is not yet computed; only setHash resets it.
	 */
	protected int hash = -1;

	public int getHash() {
		// For key "debug" the hash is computed once and reused; a null key gives 0, and a key
		// whose hashCode is -1 is recomputed on each call.
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public String getKey() {
		return getTypedKey();
	}

	public void setKey(String key) {
		setTypedKey(key);
	}

	public MProjectReference getValue() {
		return getTypedValue();
	}

	/**
	 * Returns the previous value, as Map.Entry.setValue does.
	 */
	public MProjectReference setValue(MProjectReference value) {
		MProjectReference oldValue = getValue();
		setTypedValue(value);
		return oldValue;
	}

	/**
	 * Returns null when the entry has no container; otherwise the map the container holds in the
	 * feature that contains this entry.
	 */
	@SuppressWarnings("unchecked")
	public EMap<String,MProjectReference> getEMap() {
		EObject container = eContainer();
		// eGet on the containing feature yields the map that holds this entry.
		return container == null ? null : (EMap<String,MProjectReference>)container.eGet(eContainmentFeature());
	}

} //MConfigIdToMProjectReferenceMapImpl
