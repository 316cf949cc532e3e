/*
 * Implements a file reference that points at a file entry through feature 4 without containing it.
 * getRef resolves a proxy target when read, while basicGetRef returns the target as stored. The
 * reflective methods route feature 4 to these accessors and pass every other id to the reference
 * superclass. toString joins the target id with the inherited builtin, excluded and module state.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFileReference;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class MFileReferenceImpl extends MReferenceImpl implements MFileReference {
    
    protected MFileEntry ref;
    

    protected MFileReferenceImpl() {
        super();
    }
    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MFILE_REFERENCE;
    }

    
    @Override
    public MFileEntry getRef() {
        // A proxy target is swapped for the resolved file entry, and RESOLVE is notified only when
        // resolution returned a different object.
        if (ref != null && ref.eIsProxy()) {
            InternalEObject oldRef = (InternalEObject)ref;
            ref = (MFileEntry)eResolveProxy(oldRef);
            if (ref != oldRef) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldRef, ref));
            }
        }
        return ref;
    }

    public MFileEntry basicGetRef() {
        return ref;
    }

    @Override
    public void setRef(MFileEntry newRef) {
        MFileEntry oldRef = ref;
        // Non-containment set: the target is neither detached nor attached anywhere, and SET is
        // notified even if the value is unchanged.
        ref = newRef;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRef, ref));
    }

    
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 4:
                if (resolve) return getRef();
                return basicGetRef();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 4:
                setRef((MFileEntry)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 4:
                setRef((MFileEntry)null);
                return;
        }
        super.eUnset(featureID);
    }

    
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 4:
                return ref != null;
        }
        return super.eIsSet(featureID);
    }

    
    @Override
    public String toString() {
        // Reads the raw field, so a proxy target prints its own id without resolution; for
        // example, a builtin, non-excluded reference with a providing module prints ref=<id>;
        // builtin=true; excluded=false [module].
        return "ref=" + (ref != null ? ref.getId() : "<null>") + "; builtin=" + isBuiltin() + "; excluded=" + isExcluded() + (getProvidingModule() != null  ? " [module]" : "");
    }

    
} //MFileReferenceImpl
