package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MVersionable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.osgi.framework.Version;

/**
 * An implementation of the model object '<em><b>MVersionable</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link MVersionableImpl#getVersion <em>Version</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MVersionableImpl extends MinimalEObjectImpl.Container implements MVersionable {
	/**
	 * @generated
	 * @ordered
	 */
	protected static final Version VERSION_EDEFAULT = null;

	/**
	 * @generated
	 * @ordered
	 */
	protected Version version = VERSION_EDEFAULT;

	/**
	 * @generated
	 */
	protected MVersionableImpl() {
		super();
	}

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IDEModelPackage.Literals.MVERSIONABLE;
	}

	/**
	 * @generated
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * @generated
	 */
	public void setVersion(Version newVersion) {
		Version oldVersion = version;
		version = newVersion;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IDEModelPackage.MVERSIONABLE__VERSION, oldVersion, version));
	}

	/**
	 * A missing version, on either side, counts as the empty version.
	 * @generated NOT
	 */
	public int compareVersionTo(MVersionable other) {
		Version mine = version != null ? version : Version.emptyVersion;
		Version theirs = other != null && other.getVersion() != null ? other.getVersion() : Version.emptyVersion;
		return mine.compareTo(theirs);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IDEModelPackage.MVERSIONABLE__VERSION:
				return getVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IDEModelPackage.MVERSIONABLE__VERSION:
				setVersion((Version)newValue);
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
			case IDEModelPackage.MVERSIONABLE__VERSION:
				setVersion(VERSION_EDEFAULT);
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
			case IDEModelPackage.MVERSIONABLE__VERSION:
				return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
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
		result.append(" (version: ");
		result.append(version);
		result.append(')');
		return result.toString();
	}

} //MVersionableImpl
