package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>MIncludePath</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MIncludePathImpl#getUri <em>Uri</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MIncludePathImpl#isUser <em>User</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 6 = uri, 7 = user.
 */
public class MIncludePathImpl extends MBuildSettingImpl implements MIncludePath {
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

	/**
	 * The default value of the '{@link #isUser() <em>User</em>}' attribute.
	 * @see #isUser()
	 */
	protected static final boolean USER_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isUser() <em>User</em>}' attribute.
	 * @see #isUser()
	 */
	protected boolean user = USER_EDEFAULT;

	protected MIncludePathImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MINCLUDE_PATH;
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

	public boolean isUser() {
		return user;
	}

	public void setUser(boolean newUser) {
		boolean oldUser = user;
		user = newUser;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldUser, user));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				return getUri();
			case 7:
				return isUser();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				setUri((String)newValue);
				return;
			case 7:
				setUser((Boolean)newValue);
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
			case 7:
				setUser(USER_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				return URI_EDEFAULT == null ? uri != null : !URI_EDEFAULT.equals(uri);
			case 7:
				return user != USER_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: ");
		result.append(uri);
		result.append(", user: ");
		result.append(user);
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
		result = prime * result + (user ? 1231 : 1237);
		return result;
	}

	/**
	 * Equal means the superclass fields match, the EClass is the same and uri and user match.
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
		MIncludePath other = (MIncludePath) obj;
		if (uri == null) {
			if (other.getUri() != null)
				return false;
		} else if (!uri.equals(other.getUri()))
			return false;
		if (user != other.isUser())
			return false;
		return true;
	}

} //MIncludePathImpl
