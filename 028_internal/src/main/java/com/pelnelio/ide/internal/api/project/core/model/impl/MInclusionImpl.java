package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MInclusion</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MInclusionImpl#getReplacement <em>Replacement</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 6 = replacement.
 */
public class MInclusionImpl extends MCustomizationImpl implements MInclusion {
	/**
	 * The default value of the '{@link #getReplacement() <em>Replacement</em>}' attribute.
	 * @see #getReplacement()
	 */
	protected static final String REPLACEMENT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReplacement() <em>Replacement</em>}' attribute.
	 * @see #getReplacement()
	 */
	protected String replacement = REPLACEMENT_EDEFAULT;

	protected MInclusionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MINCLUSION;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String newReplacement) {
		String oldReplacement = replacement;
		replacement = newReplacement;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldReplacement, replacement));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				return getReplacement();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				setReplacement((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 6:
				setReplacement(REPLACEMENT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				return REPLACEMENT_EDEFAULT == null ? replacement != null : !REPLACEMENT_EDEFAULT.equals(replacement);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (replacement: ");
		result.append(replacement);
		result.append(')');
		return result.toString();
	}

	/**
	 * Uses the same fields that equals compares, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (replacement == null ? 0 : replacement.hashCode());
		return result;
	}

	/**
	 * Equal means the superclass fields match, the EClass is the same and replacement matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof EObject))
			return false;
		if (!((EObject)obj).eClass().equals(eClass()))
			return false;
		MInclusion other = (MInclusion) obj;
		if (replacement == null) {
			if (other.getReplacement() != null)
				return false;
		} else if (!replacement.equals(other.getReplacement()))
			return false;
		return true;
	}

} //MInclusionImpl
