/*
 * Adds a language compatibility string, defaulting to "ALL", to the selectable base type as
 * feature 5. Equality and hashing extend the superclass results with this value and the inherited
 * builtin flag. The reflective methods handle only feature 5 and pass every other ID to the
 * superclass. The class is abstract, so concrete build settings extend it.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MBuildSetting;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MBuild Setting</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MBuildSettingImpl#getLanguageCompatibility <em>Language Compatibility</em>}</li>
 * </ul>
 */
public abstract class MBuildSettingImpl extends MSelectableImpl implements MBuildSetting {
	/**
	 * The default value of the '{@link #getLanguageCompatibility() <em>Language Compatibility</em>}' attribute.
	 * @see #getLanguageCompatibility()
	 */
	protected static final String LANGUAGE_COMPATIBILITY_EDEFAULT = "ALL";

	/**
	 * The cached value of the '{@link #getLanguageCompatibility() <em>Language Compatibility</em>}' attribute.
	 * @see #getLanguageCompatibility()
	 */
	protected String languageCompatibility = LANGUAGE_COMPATIBILITY_EDEFAULT;

	protected MBuildSettingImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MBUILD_SETTING;
	}

	public String getLanguageCompatibility() {
		return languageCompatibility;
	}

	public void setLanguageCompatibility(String newLanguageCompatibility) {
		// The old value is kept so that the SET notification for feature 5 can carry both the old
		// and new values. The notification is only built when eNotificationRequired reports that
		// someone is listening.
		String oldLanguageCompatibility = languageCompatibility;
		languageCompatibility = newLanguageCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldLanguageCompatibility, languageCompatibility));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 5:
				return getLanguageCompatibility();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 5:
				setLanguageCompatibility((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 5:
				// Unsetting restores "ALL" rather than null.
				setLanguageCompatibility(LANGUAGE_COMPATIBILITY_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 5:
				// Set means different from "ALL". For example, "C" gives true and "ALL" gives
				// false, while null gives true because "ALL".equals(null) is false.
				return LANGUAGE_COMPATIBILITY_EDEFAULT == null ? languageCompatibility != null : !LANGUAGE_COMPATIBILITY_EDEFAULT.equals(languageCompatibility);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (languageCompatibility: ");
		result.append(languageCompatibility);
		result.append(')');
		return result.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the hash values Boolean gives for true and false. The two fields mixed
		// in here are the same ones equals compares, added on top of the superclass result.
		result = prime * result + ((builtin) ? 1231 : 1237);
		result = prime * result + ((languageCompatibility == null) ? 0 : languageCompatibility.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof EObject))
			return false;
		// Requires exactly the same EClass, so instances of different subclasses never compare
		// equal, even when their values match.
		if (!((EObject) obj).eClass().equals(eClass()))
			return false;
		MBuildSetting other = (MBuildSetting) obj;
		if (builtin != other.isBuiltin())
			return false;
		// Null-safe comparison: two nulls match, but null against a value does not.
		if (languageCompatibility == null) {
			if (other.getLanguageCompatibility() != null)
				return false;
		} else if (!languageCompatibility.equals(other.getLanguageCompatibility()))
			return false;
		return true;
	}

} //MBuildSettingImpl
