package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>MModule</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MModuleImpl#getId <em>Id</em>}</li>
 * <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MModuleImpl#getCustomizationsGroup <em>Customizations Group</em>}</li>
 * <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MModuleImpl#getExclusions <em>Exclusions</em>}</li>
 * <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MModuleImpl#getInclusions <em>Inclusions</em>}</li>
 * <li>{@link com.pelnelio.ide.internal.api.project.core.model.impl.MModuleImpl#isPdm <em>Pdm</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class MModuleImpl extends MSelectableImpl implements MModule {
  /**
   * The default value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * 
   * @see #getId()
   * @generated
   * @ordered
   */
  protected static final String ID_EDEFAULT = null;
  /**
   * The cached value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * 
   * @see #getId()
   * @generated
   * @ordered
   */
  protected String id = ID_EDEFAULT;
  /**
   * The cached value of the '{@link #getCustomizationsGroup() <em>Customizations Group</em>}' attribute list. <!--
   * begin-user-doc --> <!-- end-user-doc -->
   * 
   * @see #getCustomizationsGroup()
   * @generated
   * @ordered
   */
  protected FeatureMap customizationsGroup;
  /**
   * The default value of the '{@link #isPdm() <em>Pdm</em>}' attribute. <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * 
   * @see #isPdm()
   * @generated
   * @ordered
   */
  protected static final boolean PDM_EDEFAULT = false;
  /**
   * The cached value of the '{@link #isPdm() <em>Pdm</em>}' attribute. <!-- begin-user-doc --> <!--
   * end-user-doc -->
   * 
   * @see #isPdm()
   * @generated
   * @ordered
   */
  protected boolean pdm = PDM_EDEFAULT;

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  protected EClass eStaticClass() {
    return ProjectModelPackage.Literals.MMODULE;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public String getId() {
    return id;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setId(String newId) {
    String oldId = id;
    id = newId;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5, oldId, id));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public FeatureMap getCustomizationsGroup() {
    if (customizationsGroup == null) {
      customizationsGroup =
          new BasicFeatureMap(this, 6);
    }
    return customizationsGroup;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public EList<MExclusion> getExclusions() {
    return getCustomizationsGroup().list(ProjectModelPackage.Literals.MMODULE__EXCLUSIONS);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public EList<MInclusion> getInclusions() {
    return getCustomizationsGroup().list(ProjectModelPackage.Literals.MMODULE__INCLUSIONS);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public boolean isPdm() {
    return pdm;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public void setPdm(boolean newPdm) {
    boolean oldPdm = pdm;
    pdm = newPdm;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 9,
              oldPdm, pdm));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
      NotificationChain msgs) {
    switch (featureID) {
      case 6:
        return ((InternalEList<?>) getCustomizationsGroup()).basicRemove(otherEnd, msgs);
      case 7:
        return ((InternalEList<?>) getExclusions()).basicRemove(otherEnd, msgs);
      case 8:
        return ((InternalEList<?>) getInclusions()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case 5:
        return getId();
      case 6:
        if (coreType)
          return getCustomizationsGroup();
        return ((FeatureMap.Internal) getCustomizationsGroup()).getWrapper();
      case 7:
        return getExclusions();
      case 8:
        return getInclusions();
      case 9:
        return isPdm();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case 5:
        setId((String) newValue);
        return;
      case 6:
        ((FeatureMap.Internal) getCustomizationsGroup()).set(newValue);
        return;
      case 7:
        getExclusions().clear();
        getExclusions().addAll((Collection<? extends MExclusion>) newValue);
        return;
      case 8:
        getInclusions().clear();
        getInclusions().addAll((Collection<? extends MInclusion>) newValue);
        return;
      case 9:
        setPdm((Boolean) newValue);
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
      case 5:
        setId(ID_EDEFAULT);
        return;
      case 6:
        getCustomizationsGroup().clear();
        return;
      case 7:
        getExclusions().clear();
        return;
      case 8:
        getInclusions().clear();
        return;
      case 9:
        setPdm(PDM_EDEFAULT);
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
      case 5:
        return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
      case 6:
        return customizationsGroup != null && !customizationsGroup.isEmpty();
      case 7:
        return !getExclusions().isEmpty();
      case 8:
        return !getInclusions().isEmpty();
      case 9:
        return pdm != PDM_EDEFAULT;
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
    result.append(" (id: ");
    result.append(id);
    result.append(", customizationsGroup: ");
    result.append(customizationsGroup);
    result.append(", pdm: ");
    result.append(pdm);
    result.append(')');
    return result.toString();
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated NOT
   */
  @Override
  public void addCustomization(MCustomization customization) {
    FeatureMap.Entry ent;
    ent = FeatureMapUtil.createEntry((customization instanceof MExclusion)
            ? ProjectModelPackage.Literals.MMODULE__EXCLUSIONS
            : ProjectModelPackage.Literals.MMODULE__INCLUSIONS, customization);
    getCustomizationsGroup().add(ent);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated NOT
   */
  @Override
  public boolean removeCustomization(MCustomization customization) {
    FeatureMap.Entry ent;
    for (Iterator<?> i = getCustomizationsGroup().iterator(); i.hasNext();) {
      ent = (FeatureMap.Entry) i.next();
      if (ent.getValue().equals(customization)) {
        getCustomizationsGroup().remove(ent);
        return true;
      }
    }
    return false;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated NOT
   */
  @Override
  public Collection<MCustomization> getCustomizations() {
    List<MCustomization> custs = new ArrayList<MCustomization>(getCustomizationsGroup().size());
    for (FeatureMap.Entry ent : getCustomizationsGroup()) {
      custs.add((MCustomization) ent.getValue());
    }
    return custs;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated NOT
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + (builtin ? 1231 : 1237);
    result =
        prime
            * result
            + ((getCustomizationsGroup() == null) ? 0 : getCustomizationsGroup().hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated NOT
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (!(obj instanceof EObject))
      return false;
    if (!((EObject) obj).eClass().equals(eClass()))
      return false;
    MModule other = (MModule) obj;
    if (id == null) {
      if (other.getId() != null)
        return false;
    } else if (!id.equals(other.getId()))
      return false;
    if (builtin != other.isBuiltin())
      return false;
    if (getCustomizationsGroup() == null) {
      if (other.getCustomizationsGroup() != null)
        return false;
    } else if (!getCustomizationsGroup().equals(other.getCustomizationsGroup()))
      return false;
    return true;
  }

} // MModuleImpl
