/*
 * Implements folder content that also acts as a folder entry, holding contained lists of
 * subfolders and files plus two flags that say whether all files and all folders are included. Its
 * list ids 18 and 19 are translated to and from the MFolderEntry ids 15 and 16, so code written
 * against MFolderEntry reaches the same lists. setUri makes folder URIs end with a slash.
 * setVirtual clears both include flags when the folder becomes virtual, before the superclass
 * records the change. Reflective access handles ids 18 to 21 here and passes all others to
 * MContentImpl.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class MFolderContentImpl extends MContentImpl implements MFolderContent {
    
    protected EList<MFolderEntry> folders;
    protected EList<MFileEntry> files;
    /**
     * Both include flags default to true, so eIsSet reports them only once they are false, and
     * eUnset puts them back to true.
     */
    protected static final boolean INCLUDE_ALL_FILES_EDEFAULT = true;
    protected boolean includeAllFiles = INCLUDE_ALL_FILES_EDEFAULT;
    protected static final boolean INCLUDE_ALL_FOLDERS_EDEFAULT = true;
    protected boolean includeAllFolders = INCLUDE_ALL_FOLDERS_EDEFAULT;

    protected MFolderContentImpl() {
        super();
    }

    
    @Override
    public void setUri(String newUri) {
        // Appends a slash unless one is already there or the URI is exactly virtual:/virtual, so
        // src becomes src/ while src/ is kept; a null URI throws NullPointerException here.
        if (!newUri.endsWith("/") && !"virtual:/virtual".equals(newUri)) {
            newUri = newUri + "/";  // making sure all folder entries end with /
        }
        super.setUri(newUri);
    }

    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MFOLDER_CONTENT;
    }

    
    @Override
    public EList<MFolderEntry> getFolders() {
        if (folders == null) {
            // Created on first access; as a containment list it makes this object the container of
            // each added folder under feature 18.
            folders = new EObjectContainmentEList<MFolderEntry>(MFolderEntry.class, this, 18);
        }
        return folders;
    }

    
    @Override
    public EList<MFileEntry> getFiles() {
        if (files == null) {
            // Created on first access; added files become contained here under feature 19.
            files = new EObjectContainmentEList<MFileEntry>(MFileEntry.class, this, 19);
        }
        return files;
    }

    
    @Override
    public boolean isIncludeAllFiles() {
        return includeAllFiles;
    }

    
    @Override
    public void setIncludeAllFiles(boolean newIncludeAllFiles) {
        boolean oldIncludeAllFiles = includeAllFiles;
        includeAllFiles = newIncludeAllFiles;
        // SET on feature 20 is notified even when the flag keeps its value.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20, oldIncludeAllFiles, includeAllFiles));
    }

    
    @Override
    public boolean isIncludeAllFolders() {
        return includeAllFolders;
    }

    
    @Override
    public void setIncludeAllFolders(boolean newIncludeAllFolders) {
        boolean oldIncludeAllFolders = includeAllFolders;
        includeAllFolders = newIncludeAllFolders;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21, oldIncludeAllFolders, includeAllFolders));
    }

    
    @Override
    public void setVirtual(boolean newVirtual) {
        // Acts only on a false-to-true switch, so the flags' own SET notifications precede the
        // virtual change; turning virtual off, or setting it true again, leaves the flags
        // untouched.
        if (newVirtual && !virtual) {
            // A folder turning virtual stops including all files and folders.
            if (includeAllFiles) {
                setIncludeAllFiles(false);
            }
            if (includeAllFolders) {
                setIncludeAllFolders(false);
            }
        }
        super.setVirtual(newVirtual);
    }

    
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            // Called when a contained folder or file moves to another container; basicRemove drops
            // it from the matching list without calling back into it.
            case 18:
                return ((InternalEList<?>)getFolders()).basicRemove(otherEnd, msgs);
            case 19:
                return ((InternalEList<?>)getFiles()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 18:
                return getFolders();
            case 19:
                return getFiles();
            case 20:
                return isIncludeAllFiles();
            case 21:
                return isIncludeAllFolders();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            // A list is replaced by clearing it and adding the new elements, which become
            // contained here and so leave any previous container.
            case 18:
                getFolders().clear();
                getFolders().addAll((Collection<? extends MFolderEntry>)newValue);
                return;
            case 19:
                getFiles().clear();
                getFiles().addAll((Collection<? extends MFileEntry>)newValue);
                return;
            case 20:
                // Unboxes the argument, so a null Boolean throws NullPointerException.
                setIncludeAllFiles((Boolean)newValue);
                return;
            case 21:
                setIncludeAllFolders((Boolean)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 18:
                getFolders().clear();
                return;
            case 19:
                getFiles().clear();
                return;
            case 20:
                setIncludeAllFiles(INCLUDE_ALL_FILES_EDEFAULT);
                return;
            case 21:
                setIncludeAllFolders(INCLUDE_ALL_FOLDERS_EDEFAULT);
                return;
        }
        super.eUnset(featureID);
    }

    
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 18:
                // A list counts as set only when it exists and is non-empty, so a list created by
                // a getter but left empty is unset.
                return folders != null && !folders.isEmpty();
            case 19:
                return files != null && !files.isEmpty();
            case 20:
                return includeAllFiles != INCLUDE_ALL_FILES_EDEFAULT;
            case 21:
                return includeAllFolders != INCLUDE_ALL_FOLDERS_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    
    @Override
    public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
        // Maps this class's list ids 18 and 19 to MFolderEntry's 15 and 16; any other id has no
        // MFolderEntry counterpart and yields -1.
        if (baseClass == MFolderEntry.class) {
            switch (derivedFeatureID) {
                case 18: return 15;
                case 19: return 16;
                default: return -1;
            }
        }
        return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
    }

    
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
        // Inverse of eBaseStructuralFeatureID: MFolderEntry ids 15 and 16 become 18 and 19, and
        // any other id gives -1.
        if (baseClass == MFolderEntry.class) {
            switch (baseFeatureID) {
                case 15: return 18;
                case 16: return 19;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    
    @Override
    public String toString() {
        // A proxy prints only the superclass text; otherwise the flags are appended, for example
        // (includeAllFiles: true, includeAllFolders: false).
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (includeAllFiles: ");
        result.append(includeAllFiles);
        result.append(", includeAllFolders: ");
        result.append(includeAllFolders);
        result.append(')');
        return result.toString();
    }


}
