package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MLibraryPath;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MLibraryPath</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MLibraryPathImpl#getUri <em>Uri</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 6 = uri.
 */
public class MLibraryPathImpl extends MBuildSettingImpl implements MLibraryPath {
	/**
	 * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * @see #getUri()
	 */
	protected static final String URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * @see #getUri()
	 */
	protected String uri = URI_EDEFAULT;

	protected MLibraryPathImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MLIBRARY_PATH;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldUri, uri));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				return getUri();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				setUri((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 6:
				setUri(URI_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				return URI_EDEFAULT == null ? uri != null : !URI_EDEFAULT.equals(uri);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: ");
		result.append(uri);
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
		result = prime * result + (uri == null ? 0 : uri.hashCode());
		return result;
	}

	/**
	 * Equal means the superclass fields match, the EClass is the same and uri matches.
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
		MLibraryPath other = (MLibraryPath) obj;
		if (uri == null) {
			if (other.getUri() != null)
				return false;
		} else if (!uri.equals(other.getUri()))
			return false;
		return true;
	}

} //MLibraryPathImpl
