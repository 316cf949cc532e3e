/*
 * Implements one entry of an EMF map from an MEntry key to an MSettingsSite value, so the entry
 * can sit in a containment list that its owner exposes as an EMap. Feature 0 is the key, a plain
 * reference that is proxy-resolved when read. Feature 1 is the value, which this entry contains,
 * so setting it re-parents the site under this entry. The reflective eGet, eSet, eUnset and eIsSet
 * dispatch those two ids to the typed accessors. The BasicEMap.Entry methods delegate to the same
 * accessors and cache the key hash that the map uses for lookup.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MEntry;
import com.pelnelio.ide.internal.api.project.core.model.MSettingsSite;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class MEntryToMSettingsSiteMapImpl extends EObjectImpl implements BasicEMap.Entry<MEntry,MSettingsSite> {
    
    protected MEntry key;
    protected MSettingsSite value;
    
    
    
    protected MEntryToMSettingsSiteMapImpl() {
        super();
    }

    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MENTRY_TO_MSETTINGS_SITE_MAP;
    }

    
    public MEntry getTypedKey() {
        // A proxy key is replaced by the resolved object on first read, and RESOLVE is notified
        // only when resolution returned a different object.
        if (key != null && key.eIsProxy()) {
            InternalEObject oldKey = (InternalEObject)key;
            key = (MEntry)eResolveProxy(oldKey);
            if (key != oldKey) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldKey, key));
            }
        }
        return key;
    }

    
    /**
     * Returns the stored key without proxy resolution; eGet uses it when resolve is false.
     */
    public MEntry basicGetTypedKey() {
        return key;
    }

    
    /**
     * A plain reference set with no containment bookkeeping; SET on feature 0 is notified even
     * when the key is unchanged.
     */
    public void setTypedKey(MEntry newKey) {
        MEntry oldKey = key;
        key = newKey;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key));
    }

    
    public MSettingsSite getTypedValue() {
        return value;
    }

    
    /**
     * Only assigns the field and adds a SET notification to msgs, or starts a chain with it if
     * msgs is null; the caller must dispatch the chain and handle containment.
     */
    public NotificationChain basicSetTypedValue(MSettingsSite newValue, NotificationChain msgs) {
        MSettingsSite oldValue = value;
        value = newValue;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldValue, newValue);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    
    public void setTypedValue(MSettingsSite newValue) {
        // On a real change the old site is detached from this entry and the new one attached as
        // its contained child before the field is set, so every resulting notification goes out in
        // one dispatch; setting the same site only emits a SET whose old and new values match.
        if (newValue != value) {
            NotificationChain msgs = null;
            if (value != null)
                msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            if (newValue != null)
                msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            msgs = basicSetTypedValue(newValue, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newValue, newValue));
    }

    
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            // Reached when the contained site is moved into another container: the field is
            // cleared here without calling back into the site.
            case 1:
                return basicSetTypedValue(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                if (resolve) return getTypedKey();
                return basicGetTypedKey();
            case 1:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setTypedKey((MEntry)newValue);
                return;
            case 1:
                setTypedValue((MSettingsSite)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                setTypedKey((MEntry)null);
                return;
            case 1:
                setTypedValue((MSettingsSite)null);
                return;
        }
        super.eUnset(featureID);
    }

    
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return key != null;
            case 1:
                return value != null;
        }
        return super.eIsSet(featureID);
    }

    
    /**
     * Cached key hash where -1 means not yet computed, so a key whose hashCode happens to be -1 is
     * recomputed on every call.
     */
    protected int hash = -1;

    
    @Override
    public int getHash() {
        // Computed lazily from the resolved key, with a null key hashing to 0.
        if (hash == -1) {
            Object theKey = getKey();
            hash = (theKey == null ? 0 : theKey.hashCode());
        }
        return hash;
    }

    
    @Override
    public void setHash(int hash) {
        this.hash = hash;
    }

    
    @Override
    public MEntry getKey() {
        return getTypedKey();
    }

    
    @Override
    public void setKey(MEntry key) {
        setTypedKey(key);
    }

    
    @Override
    public MSettingsSite getValue() {
        return getTypedValue();
    }

    
    @Override
    public MSettingsSite setValue(MSettingsSite value) {
        MSettingsSite oldValue = getValue();
        setTypedValue(value);
        return oldValue;
    }

    
    @SuppressWarnings("unchecked")
    public EMap<MEntry,MSettingsSite> getEMap() {
        // Reads, from the container, the list feature that holds this entry and views it as the
        // map; a detached entry yields null.
        EObject container = eContainer();
        return container == null ? null : (EMap<MEntry,MSettingsSite>)container.eGet(eContainmentFeature());
    }

} //MEntryToMSettingsSiteMapImpl
