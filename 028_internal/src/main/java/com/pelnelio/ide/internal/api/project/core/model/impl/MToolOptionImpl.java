package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>MTool Option</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MToolOptionImpl#getToolId <em>Tool Id</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MToolOptionImpl#getOptionId <em>Option Id</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MToolOptionImpl#getValue <em>Value</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MToolOptionImpl#getToolListOptions <em>Tool List Options</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 6 = tool id, 7 = option id, 8 = value, 9 = tool list options.
 */
public class MToolOptionImpl extends MBuildSettingImpl implements MToolOption {
	/**
	 * The default value of the '{@link #getToolId() <em>Tool Id</em>}' attribute.
	 * @see #getToolId()
	 */
	protected static final String TOOL_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getToolId() <em>Tool Id</em>}' attribute.
	 * @see #getToolId()
	 */
	protected String toolId = TOOL_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getOptionId() <em>Option Id</em>}' attribute.
	 * @see #getOptionId()
	 */
	protected static final String OPTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOptionId() <em>Option Id</em>}' attribute.
	 * @see #getOptionId()
	 */
	protected String optionId = OPTION_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected String value = VALUE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getToolListOptions() <em>Tool List Options</em>}' containment reference list.
	 * @see #getToolListOptions()
	 */
	protected EList<MToolListOption> toolListOptions;

	protected MToolOptionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MTOOL_OPTION;
	}

	public String getToolId() {
		return toolId;
	}

	public void setToolId(String newToolId) {
		String oldToolId = toolId;
		toolId = newToolId;
		// A SET notification is built only when adapters are listening; the field is assigned
		// either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldToolId, toolId));
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String newOptionId) {
		String oldOptionId = optionId;
		optionId = newOptionId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldOptionId, optionId));
	}

	/**
	 * Feature 8 is read through getValue and written through setValue.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldValue, value));
	}

	public EList<MToolListOption> getToolListOptions() {
		if (toolListOptions == null) {
			// Containment list: adding an option makes this object its container and takes it out
			// of any previous one. The ID 9 here must match the case in eInverseRemove.
			toolListOptions = new EObjectContainmentEList<MToolListOption>(MToolListOption.class, this, 9);
		}
		return toolListOptions;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 9:
				// Called when a contained tool list option is removed from this object or moved to
				// another container; basicRemove drops it from the list without triggering the
				// inverse update again.
				return ((InternalEList<?>)getToolListOptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 6:
				return getToolId();
			case 7:
				return getOptionId();
			case 8:
				return getValue();
			case 9:
				return getToolListOptions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 6:
				setToolId((String)newValue);
				return;
			case 7:
				setOptionId((String)newValue);
				return;
			case 8:
				setValue((String)newValue);
				return;
			case 9:
				getToolListOptions().clear();
				// Clears first and then adds, so a failing add leaves the list partly filled or
				// empty; every element added is taken out of its former container.
				getToolListOptions().addAll((Collection<? extends MToolListOption>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 6:
				setToolId(TOOL_ID_EDEFAULT);
				return;
			case 7:
				setOptionId(OPTION_ID_EDEFAULT);
				return;
			case 8:
				setValue(VALUE_EDEFAULT);
				return;
			case 9:
				getToolListOptions().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 6:
				// All three defaults are null, so these attributes count as set whenever they are
				// non-null, including an empty string.
				return TOOL_ID_EDEFAULT == null ? toolId != null : !TOOL_ID_EDEFAULT.equals(toolId);
			case 7:
				return OPTION_ID_EDEFAULT == null ? optionId != null : !OPTION_ID_EDEFAULT.equals(optionId);
			case 8:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case 9:
				// A list that was never created and an empty list both count as unset.
				return toolListOptions != null && !toolListOptions.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// The tool list options are not included in the text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (toolId: ");
		result.append(toolId);
		result.append(", optionId: ");
		result.append(optionId);
		result.append(", value: ");
		result.append(value);
		result.append(')');
		return result.toString();
	}

	/**
	 * Uses the same four fields that equals compares, so equal objects hash alike. The hash
	 * changes whenever a setter runs or the list changes, so an instance must not be modified
	 * while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (optionId == null ? 0 : optionId.hashCode());
		result = prime * result + (toolId == null ? 0 : toolId.hashCode());
		result = prime * result + (value == null ? 0 : value.hashCode());
		// A list that was never created contributes 1, the hash of an empty list, so reading
		// getToolListOptions does not change the result.
		result = prime * result + (toolListOptions == null ? 1 : toolListOptions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Whatever the superclass compares must already match before these fields are checked.
		if (!super.equals(obj))
			return false;
		// Requires the exact same EClass, so an instance of a subclass with its own EClass is
		// never equal; this also makes the cast to MToolOption below hold.
		if (!(obj instanceof EObject))
			return false;
		if (!((EObject)obj).eClass().equals(eClass()))
			return false;
		MToolOption other = (MToolOption) obj;
		if (optionId == null) {
			if (other.getOptionId() != null)
				return false;
		} else if (!optionId.equals(other.getOptionId()))
			return false;
		if (toolId == null) {
			if (other.getToolId() != null)
				return false;
		} else if (!toolId.equals(other.getToolId()))
			return false;
		if (value == null) {
			if (other.getValue() != null)
				return false;
		} else if (!value.equals(other.getValue()))
			return false;
		if (toolListOptions == null || toolListOptions.isEmpty()) {
			if (((EObject)obj).eIsSet(eClass().getEStructuralFeature(9)))
				return false;
		} else if (!toolListOptions.equals(other.getToolListOptions()))
			return false;
		return true;
	}

} //MToolOptionImpl
