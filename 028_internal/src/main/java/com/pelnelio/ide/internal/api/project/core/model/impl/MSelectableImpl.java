package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MSelectable;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MSelectable</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSelectableImpl#getKitCompatibility <em>Kit Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSelectableImpl#getPartCompatibility <em>Part Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSelectableImpl#getToolchainCompatibility <em>Toolchain Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSelectableImpl#getSdkCompatibility <em>Sdk Compatibility</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MSelectableImpl#isBuiltin <em>Builtin</em>}</li>
 * </ul>
 */
public class MSelectableImpl extends EObjectImpl implements MSelectable {
	/**
	 * The default value of the '{@link #getKitCompatibility() <em>Kit Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKitCompatibility()
	 * @ordered
	 */
	protected static final String KIT_COMPATIBILITY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getKitCompatibility() <em>Kit Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKitCompatibility()
	 * @ordered
	 */
	protected String kitCompatibility = KIT_COMPATIBILITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getPartCompatibility() <em>Part Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPartCompatibility()
	 * @ordered
	 */
	protected static final String PART_COMPATIBILITY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPartCompatibility() <em>Part Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPartCompatibility()
	 * @ordered
	 */
	protected String partCompatibility = PART_COMPATIBILITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getToolchainCompatibility() <em>Toolchain Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToolchainCompatibility()
	 * @ordered
	 */
	protected static final String TOOLCHAIN_COMPATIBILITY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getToolchainCompatibility() <em>Toolchain Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToolchainCompatibility()
	 * @ordered
	 */
	protected String toolchainCompatibility = TOOLCHAIN_COMPATIBILITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getSdkCompatibility() <em>Sdk Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSdkCompatibility()
	 * @ordered
	 */
	protected static final String SDK_COMPATIBILITY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSdkCompatibility() <em>Sdk Compatibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSdkCompatibility()
	 * @ordered
	 */
	protected String sdkCompatibility = SDK_COMPATIBILITY_EDEFAULT;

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

	protected MSelectableImpl() {
		super();
	}

	/**
	 * Feature IDs 0 to 4 (kit, part, toolchain, sdk, builtin) follow the feature order of the
	 * MSELECTABLE EClass and must stay in step with it.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MSELECTABLE;
	}

	public String getKitCompatibility() {
		return kitCompatibility;
	}

	/**
	 * Null is accepted and equals the default. A notification is sent even if the value is
	 * unchanged.
	 */
	public void setKitCompatibility(String newKitCompatibility) {
		String oldKitCompatibility = kitCompatibility;
		kitCompatibility = newKitCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKitCompatibility, kitCompatibility));
	}

	public String getPartCompatibility() {
		return partCompatibility;
	}

	public void setPartCompatibility(String newPartCompatibility) {
		String oldPartCompatibility = partCompatibility;
		partCompatibility = newPartCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPartCompatibility, partCompatibility));
	}

	public String getToolchainCompatibility() {
		return toolchainCompatibility;
	}

	public void setToolchainCompatibility(String newToolchainCompatibility) {
		String oldToolchainCompatibility = toolchainCompatibility;
		toolchainCompatibility = newToolchainCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldToolchainCompatibility, toolchainCompatibility));
	}

	public String getSdkCompatibility() {
		return sdkCompatibility;
	}

	public void setSdkCompatibility(String newSdkCompatibility) {
		String oldSdkCompatibility = sdkCompatibility;
		sdkCompatibility = newSdkCompatibility;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSdkCompatibility, sdkCompatibility));
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean newBuiltin) {
		boolean oldBuiltin = builtin;
		builtin = newBuiltin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldBuiltin, builtin));
	}

	/**
	 * All features here are attributes, so resolve and coreType make no difference for IDs 0 to 4.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getKitCompatibility();
		case 1:
			return getPartCompatibility();
		case 2:
			return getToolchainCompatibility();
		case 3:
			return getSdkCompatibility();
		case 4:
			return isBuiltin();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setKitCompatibility((String)newValue);
			return;
		case 1:
			setPartCompatibility((String)newValue);
			return;
		case 2:
			setToolchainCompatibility((String)newValue);
			return;
		case 3:
			setSdkCompatibility((String)newValue);
			return;
		case 4:
			// The unboxing cast throws NullPointerException for a null value.
			setBuiltin((Boolean)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			// Unsetting a compatibility string restores null, its default.
			setKitCompatibility(KIT_COMPATIBILITY_EDEFAULT);
			return;
		case 1:
			setPartCompatibility(PART_COMPATIBILITY_EDEFAULT);
			return;
		case 2:
			setToolchainCompatibility(TOOLCHAIN_COMPATIBILITY_EDEFAULT);
			return;
		case 3:
			setSdkCompatibility(SDK_COMPATIBILITY_EDEFAULT);
			return;
		case 4:
			setBuiltin(BUILTIN_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// With a null default this reduces to a null check: any non-null value counts as set.
			return KIT_COMPATIBILITY_EDEFAULT == null ? kitCompatibility != null : !KIT_COMPATIBILITY_EDEFAULT.equals(kitCompatibility);
		case 1:
			return PART_COMPATIBILITY_EDEFAULT == null ? partCompatibility != null : !PART_COMPATIBILITY_EDEFAULT.equals(partCompatibility);
		case 2:
			return TOOLCHAIN_COMPATIBILITY_EDEFAULT == null ? toolchainCompatibility != null : !TOOLCHAIN_COMPATIBILITY_EDEFAULT.equals(toolchainCompatibility);
		case 3:
			return SDK_COMPATIBILITY_EDEFAULT == null ? sdkCompatibility != null : !SDK_COMPATIBILITY_EDEFAULT.equals(sdkCompatibility);
		case 4:
			return builtin != BUILTIN_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies fall back to the inherited text.
		if (eIsProxy()) return super.toString();

		// Starts from the simple class name rather than super.toString(), so the text carries no
		// package name or hash code.
		StringBuffer result = new StringBuffer(this.getClass().getSimpleName()); //$NON-NLS-1$
		result.append(" (kitCompatibility: "); //$NON-NLS-1$
		result.append(kitCompatibility);
		result.append(", partCompatibility: "); //$NON-NLS-1$
		result.append(partCompatibility);
		result.append(", toolchainCompatibility: "); //$NON-NLS-1$
		result.append(toolchainCompatibility);
		result.append(", sdkCompatibility: "); //$NON-NLS-1$
		result.append(sdkCompatibility);
		result.append(", builtin: "); //$NON-NLS-1$
		result.append(builtin);
		result.append(')');
		return result.toString();
	}

	/**
	 * Must agree with equals and so uses exactly part, sdk and toolchain compatibility. Kit
	 * compatibility and builtin do not contribute. With all three null the result is 31 * (31 *
	 * (31 * 1)) = 29791. Because the hash follows mutable fields, changing one while the object
	 * sits in a hash-based set or map makes it unreachable there.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((partCompatibility == null) ? 0 : partCompatibility.hashCode());
	    result = prime * result + ((sdkCompatibility == null) ? 0 : sdkCompatibility.hashCode());
	    result = prime * result + ((toolchainCompatibility == null) ? 0 : toolchainCompatibility.hashCode());
	    return result;
	}

	/**
	 * Equal means the same EClass and the same part, sdk and toolchain values, with null matching
	 * null. Kit compatibility and builtin are ignored, so objects differing only in those compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if (obj == null)
	        return false;
	    if (!(obj instanceof EObject))
	        return false;
	    // Comparison is by EClass, not Java class, so instances of a sub-EClass never equal
	    // instances of MSELECTABLE itself. The cast below relies on a matching EClass implying
	    // MSelectable.
	    if (!((EObject) obj).eClass().equals(this.eClass()))
	        return false;
	    MSelectable other = (MSelectable) obj;
	    if (partCompatibility == null) {
	        if (other.getPartCompatibility() != null)
	            return false;
	    } else if (!partCompatibility.equals(other.getPartCompatibility()))
	        return false;
	    if (sdkCompatibility == null) {
	        if (other.getSdkCompatibility() != null)
	            return false;
	    } else if (!sdkCompatibility.equals(other.getSdkCompatibility()))
	        return false;
	    if (toolchainCompatibility == null) {
	        if (other.getToolchainCompatibility() != null)
	            return false;
	    } else if (!toolchainCompatibility.equals(other.getToolchainCompatibility()))
	        return false;
	    return true;
	}

} //MSelectableImpl
