package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MContent;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>MContent</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MContentImpl#isLinked <em>
 *   Linked</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MContentImpl#getUri <em>Uri</em>}
 *   </li>
 * </ul>
 *
 * @generated
 */
public class MContentImpl extends MEntryImpl implements MContent {
	/**
	 * The default value of the '{@link #isLinked() <em>Linked</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isLinked()
	 * @generated
	 * @ordered
	 */
	protected static final boolean LINKED_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isLinked() <em>Linked</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #isLinked()
	 * @generated NOT
	 * @ordered
	 */
	protected boolean linked = LINKED_EDEFAULT;

	/**
	 * The default value of the '{@link #getUri() <em>Uri</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected static final String URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected String uri = URI_EDEFAULT;

	/**
	 * The default value of the '{@link #isVirtual() <em>Virtual</em>}' attribute. <!--
   * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isVirtual()
	 * @generated
	 * @ordered
	 */
	protected static final boolean VIRTUAL_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isVirtual() <em>Virtual</em>}' attribute. <!--
   * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isVirtual()
	 * @generated
	 * @ordered
	 */
	protected boolean virtual = VIRTUAL_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected MContentImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCONTENT;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONTENT__URI,
					oldUri, uri));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public boolean isLinked() {
		return linked;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void setLinked(boolean newLinked) {
		boolean oldLinked = linked;
		linked = newLinked;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONTENT__LINKED,
					oldLinked, linked));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean isVirtual() {
		// Linked content pointing at the virtual URI is treated as virtual.
		if (!virtual && uri != null && linked && "virtual:/virtual".equals(uri.toString())) {
			setVirtual(true);
		}
		return virtual;
	}

	/**
	 * <!-- begin-user-doc
	 * -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void setVirtual(boolean newVirtual) {
		boolean oldVirtual = virtual;
		virtual = newVirtual;
		if (!oldVirtual && virtual) {
		  // If isVirtual() is set, and isLinked() is not set, then set it.
		  if (!linked) {
		    setLinked(true);
		  }
		  boolean uriForVirtual = uri != null && "virtual:/virtual".equals(uri.toString());
		  // If isVirtual() is set, and there is no URI of virtual flavor, then set it.
		  if (!uriForVirtual) {
		    setUri("virtual:/virtual");
		  }
		} else if (!virtual && linked && uri != null && "virtual:/virtual".equals(uri.toString())) {
		  // If isVirtual() is cleared, drop the virtual URI and link so it is not derived again.
		  // Not setUri(): a folder's setUri refuses null.
		  String oldUri = uri;
		  uri = URI_EDEFAULT;
		  if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONTENT__URI, oldUri, uri));
		  setLinked(LINKED_EDEFAULT);
		}
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONTENT__VIRTUAL,
					oldVirtual, virtual));
	}

  /**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ProjectModelPackage.MCONTENT__LINKED:
				return isLinked();
			case ProjectModelPackage.MCONTENT__URI:
				return getUri();
			case ProjectModelPackage.MCONTENT__VIRTUAL:
				return isVirtual();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ProjectModelPackage.MCONTENT__LINKED:
				setLinked((Boolean) newValue);
				return;
			case ProjectModelPackage.MCONTENT__URI:
				setUri((String) newValue);
				return;
			case ProjectModelPackage.MCONTENT__VIRTUAL:
        setVirtual((Boolean) newValue);
        return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ProjectModelPackage.MCONTENT__LINKED:
				setLinked(LINKED_EDEFAULT);
				return;
			case ProjectModelPackage.MCONTENT__URI:
				setUri(URI_EDEFAULT);
				return;
			case ProjectModelPackage.MCONTENT__VIRTUAL:
        setVirtual(VIRTUAL_EDEFAULT);
        return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ProjectModelPackage.MCONTENT__LINKED:
				return linked != LINKED_EDEFAULT;
			case ProjectModelPackage.MCONTENT__URI:
				return URI_EDEFAULT == null ? uri != null : !URI_EDEFAULT.equals(uri);
			case ProjectModelPackage.MCONTENT__VIRTUAL:
        return virtual != VIRTUAL_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (linked: ");
		result.append(linked);
		result.append(", uri: ");
		result.append(uri);
    result.append(", virtual: ");
    result.append(virtual);
		result.append(')');
		return result.toString();
	}

} // MContentImpl
