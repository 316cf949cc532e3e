package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MReference;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MReference</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MReferenceImpl#isBuiltin <em>Builtin</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MReferenceImpl#isExcluded <em>Excluded</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MReferenceImpl#getProvidingModule <em>Providing Module</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MReferenceImpl#isRemove <em>Remove</em>}</li>
 * </ul>
 */
public abstract class MReferenceImpl extends EObjectImpl implements MReference {
	/**
	 * The default value of the '{@link #isBuiltin() <em>Builtin</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isBuiltin()
	 * @ordered
	 */
	protected static final boolean BUILTIN_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isBuiltin() <em>Builtin</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isBuiltin()
	 * @ordered
	 */
	protected boolean builtin = BUILTIN_EDEFAULT;

	/**
	 * The default value of the '{@link #isExcluded() <em>Excluded</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isExcluded()
	 * @ordered
	 */
	protected static final boolean EXCLUDED_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isExcluded() <em>Excluded</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isExcluded()
	 * @ordered
	 */
	protected boolean excluded = EXCLUDED_EDEFAULT;

	/**
	 * The cached value of the '{@link #getProvidingModule() <em>Providing Module</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProvidingModule()
	 * @ordered
	 */
	protected MModule providingModule;

	/**
	 * The default value of the '{@link #isRemove() <em>Remove</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRemove()
	 * @ordered
	 */
	protected static final boolean REMOVE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isRemove() <em>Remove</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRemove()
	 * @ordered
	 */
	protected boolean remove = REMOVE_EDEFAULT;

	protected MReferenceImpl() {
		super();
	}

	/**
	 * The numeric feature IDs used throughout this class (0 builtin, 1 excluded, 2
	 * providingModule, 3 remove) are positions in the MREFERENCE EClass. They must stay in step
	 * with that class's feature order, or eGet/eSet and notifications will address the wrong
	 * feature.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MREFERENCE;
	}

	public boolean isBuiltin() {
		return builtin;
	}

	/**
	 * A SET notification goes out whenever listeners are attached, even when the new value equals
	 * the old one.
	 */
	public void setBuiltin(boolean newBuiltin) {
		boolean oldBuiltin = builtin;
		builtin = newBuiltin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldBuiltin, builtin));
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean newExcluded) {
		boolean oldExcluded = excluded;
		excluded = newExcluded;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldExcluded, excluded));
	}

	/**
	 * A proxy is replaced by the resolved module on first access, and the field then holds the
	 * resolved object. A RESOLVE notification is sent only if resolution produced a different
	 * object. If resolution fails, the proxy is kept and no notification is sent.
	 */
	public MModule getProvidingModule() {
		if (providingModule != null && providingModule.eIsProxy()) {
			InternalEObject oldProvidingModule = (InternalEObject)providingModule;
			providingModule = (MModule)eResolveProxy(oldProvidingModule);
			if (providingModule != oldProvidingModule) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldProvidingModule, providingModule));
			}
		}
		return providingModule;
	}

	/**
	 * Returns the stored value as is, which may still be an unresolved proxy. It never triggers
	 * resolution.
	 */
	public MModule basicGetProvidingModule() {
		return providingModule;
	}

	public void setProvidingModule(MModule newProvidingModule) {
		MModule oldProvidingModule = providingModule;
		providingModule = newProvidingModule;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldProvidingModule, providingModule));
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean newRemove) {
		boolean oldRemove = remove;
		remove = newRemove;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldRemove, remove));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return isBuiltin();
		case 1:
			return isExcluded();
		case 2:
			// With resolve false the reference is read without loading its target.
			if (resolve) return getProvidingModule();
			return basicGetProvidingModule();
		case 3:
			return isRemove();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// The unboxing cast throws NullPointerException for a null value. Use eUnset to go
			// back to the default.
			setBuiltin((Boolean)newValue);
			return;
		case 1:
			setExcluded((Boolean)newValue);
			return;
		case 2:
			setProvidingModule((MModule)newValue);
			return;
		case 3:
			setRemove((Boolean)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			setBuiltin(BUILTIN_EDEFAULT);
			return;
		case 1:
			setExcluded(EXCLUDED_EDEFAULT);
			return;
		case 2:
			// Unsetting the reference stores null, which eIsSet then reports as not set.
			setProvidingModule((MModule)null);
			return;
		case 3:
			setRemove(REMOVE_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// Only a difference from the false default counts. A flag explicitly set to false
			// reports as unset.
			return builtin != BUILTIN_EDEFAULT;
		case 1:
			return excluded != EXCLUDED_EDEFAULT;
		case 2:
			return providingModule != null;
		case 3:
			return remove != REMOVE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the base form. providingModule is never printed, so toString does
		// not resolve it.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (builtin: ");
		result.append(builtin);
		result.append(", excluded: ");
		result.append(excluded);
		result.append(", remove: ");
		result.append(remove);
		result.append(')');
		return result.toString();
	}

} //MReferenceImpl
