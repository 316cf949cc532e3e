package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.project.core.model.EValueStatus;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>
 * MConvertedOption</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConvertedOptionImpl#getToolId
 *   <em>Tool Id</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConvertedOptionImpl#getOptionId
 *   <em>Option Id</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConvertedOptionImpl#getValue
 *   <em>Value</em>}</li>
 *   <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MConvertedOptionImpl#getValueStatus
 *   <em>Value Status</em>}</li>
 * </ul>
 * 
 * @generated
 */
public abstract class MConvertedOptionImpl extends EObjectImpl implements MConvertedOption {
	/**
	 * The default value of the '{@link #getToolId() <em>Tool Id</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getToolId()
	 * @generated
	 * @ordered
	 */
	protected static final String TOOL_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getToolId() <em>Tool Id</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getToolId()
	 * @generated
	 * @ordered
	 */
	protected String toolId = TOOL_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getOptionId() <em>Option Id</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getOptionId()
	 * @generated
	 * @ordered
	 */
	protected static final String OPTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOptionId() <em>Option Id</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getOptionId()
	 * @generated
	 * @ordered
	 */
	protected String optionId = OPTION_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected static final Object VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected Object value = VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getValueStatus() <em>Value Status</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getValueStatus()
	 * @generated
	 * @ordered
	 */
	protected static final EValueStatus VALUE_STATUS_EDEFAULT = EValueStatus.UNKNOWN;

	/**
	 * The cached value of the '{@link #getValueStatus() <em>Value Status</em>}' attribute. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getValueStatus()
	 * @generated
	 * @ordered
	 */
	protected EValueStatus valueStatus = VALUE_STATUS_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected MConvertedOptionImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ProjectModelPackage.Literals.MCONVERTED_OPTION;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getToolId() {
		return toolId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setToolId(String newToolId) {
		String oldToolId = toolId;
		toolId = newToolId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONVERTED_OPTION__TOOL_ID, oldToolId, toolId));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getOptionId() {
		return optionId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setOptionId(String newOptionId) {
		String oldOptionId = optionId;
		optionId = newOptionId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONVERTED_OPTION__OPTION_ID, oldOptionId, optionId));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONVERTED_OPTION__VALUE, oldValue, value));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EValueStatus getValueStatus() {
		return valueStatus;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setValueStatus(EValueStatus newValueStatus) {
		EValueStatus oldValueStatus = valueStatus;
		valueStatus = newValueStatus == null ? VALUE_STATUS_EDEFAULT : newValueStatus;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ProjectModelPackage.MCONVERTED_OPTION__VALUE_STATUS, oldValueStatus,
					valueStatus));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ProjectModelPackage.MCONVERTED_OPTION__TOOL_ID:
				return getToolId();
			case ProjectModelPackage.MCONVERTED_OPTION__OPTION_ID:
				return getOptionId();
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE:
				return getValue();
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE_STATUS:
				return getValueStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ProjectModelPackage.MCONVERTED_OPTION__TOOL_ID:
				setToolId((String)newValue);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__OPTION_ID:
				setOptionId((String)newValue);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE:
				setValue(newValue);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE_STATUS:
				setValueStatus((EValueStatus)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ProjectModelPackage.MCONVERTED_OPTION__TOOL_ID:
				setToolId(TOOL_ID_EDEFAULT);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__OPTION_ID:
				setOptionId(OPTION_ID_EDEFAULT);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE_STATUS:
				setValueStatus(VALUE_STATUS_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ProjectModelPackage.MCONVERTED_OPTION__TOOL_ID:
				return TOOL_ID_EDEFAULT == null ? toolId != null : !TOOL_ID_EDEFAULT.equals(toolId);
			case ProjectModelPackage.MCONVERTED_OPTION__OPTION_ID:
				return OPTION_ID_EDEFAULT == null ? optionId != null : !OPTION_ID_EDEFAULT.equals(optionId);
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case ProjectModelPackage.MCONVERTED_OPTION__VALUE_STATUS:
				return valueStatus != VALUE_STATUS_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (toolId: ");
		result.append(toolId);
		result.append(", optionId: ");
		result.append(optionId);
		result.append(", value: ");
		result.append(value);
		result.append(", valueStatus: ");
		result.append(valueStatus);
		result.append(')');
		return result.toString();
	}

  @SuppressWarnings("unchecked")
  @Override
  public void updateFrom(IProperty option, Object value)  {
    setToolId(option.getParent().getId());
    setOptionId(option.getId());
    if(value==null || "<<any value>>".equals(value)) {
      setValue(option.getDefaultValue());
      setValueStatus(EValueStatus.KNOWN_DEFAULT);
    }else{
      if(option.getType() instanceof IListType) {
        List<Object> valueAsList = (List<Object>)getValue();
        if(valueAsList==null) {
          valueAsList = new ArrayList<Object>(1);
        }
        if(value instanceof Collection<?>) {
          valueAsList.addAll((Collection<?>)value);
        }else{
          valueAsList.add(value);
        }        
        value = valueAsList;
      }else{
        Object oldValue=getValue();
        if(oldValue!=null && !oldValue.equals(value)) {
          throw new IllegalStateException("mapping " + this + " with two different values: " + oldValue + " vs. " + value);
        }        
      }
      if(option.getDefaultValue()==null) {
        setValueStatus(EValueStatus.UNKNOWN);
      }else{
       if(value.equals(option.getDefaultValue())) {
         setValueStatus(EValueStatus.KNOWN_DEFAULT);        
       }else{
         setValueStatus(EValueStatus.KNOWN_CUSTOMIZED);
       }
      }
      setValue(value);
      
    }
  }

} // MConvertedOptionImpl
