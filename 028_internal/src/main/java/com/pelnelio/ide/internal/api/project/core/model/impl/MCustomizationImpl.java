package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MCustomization</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MCustomizationImpl#getPattern <em>Pattern</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 5 = pattern.
 */
public class MCustomizationImpl extends MSelectableImpl implements MCustomization {
	/**
	 * The default value of the '{@link #getPattern() <em>Pattern</em>}' attribute.
	 * @see #getPattern()
	 */
	protected static final String PATTERN_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPattern() <em>Pattern</em>}' attribute.
	 * @see #getPattern()
	 */
	protected String pattern = PATTERN_EDEFAULT;

	protected MCustomizationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCUSTOMIZATION;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String newPattern) {
		String oldPattern = pattern;
		pattern = newPattern;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldPattern, pattern));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 5:
				return getPattern();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 5:
				setPattern((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 5:
				setPattern(PATTERN_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 5:
				return PATTERN_EDEFAULT == null ? pattern != null : !PATTERN_EDEFAULT.equals(pattern);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pattern: ");
		result.append(pattern);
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
		result = prime * result + (pattern == null ? 0 : pattern.hashCode());
		return result;
	}

	/**
	 * Equal means the superclass fields match, the EClass is the same and pattern matches.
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
		MCustomization other = (MCustomization) obj;
		if (pattern == null) {
			if (other.getPattern() != null)
				return false;
		} else if (!pattern.equals(other.getPattern()))
			return false;
		return true;
	}

} //MCustomizationImpl
