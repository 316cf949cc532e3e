/*
 * Implements a folder entry in a tree of entries, owning a list of subfolders and a list of files
 * as containment features 15 and 16. Both lists are created on first access. The reflective
 * methods map those ids to the lists, with eSet as clear-then-add and eUnset as clear. All other
 * ids go to MEntryImpl.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class MFolderEntryImpl extends MEntryImpl implements MFolderEntry {
    
    protected EList<MFolderEntry> folders;
    protected EList<MFileEntry> files;
    protected MFolderEntryImpl() {
        super();
    }

    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MFOLDER_ENTRY;
    }

    
    @Override
    public EList<MFolderEntry> getFolders() {
        if (folders == null) {
            // Lazily built containment list: adding a folder makes this entry its container under
            // feature 15, which is how eInverseRemove below later finds and removes it.
            folders = new EObjectContainmentEList<MFolderEntry>(MFolderEntry.class, this, 15);
        }
        return folders;
    }

    
    @Override
    public EList<MFileEntry> getFiles() {
        if (files == null) {
            // Same lazy containment for files, under feature 16.
            files = new EObjectContainmentEList<MFileEntry>(MFileEntry.class, this, 16);
        }
        return files;
    }

    
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            // Invoked when a contained child is moved to another container; basicRemove drops it
            // from the list without calling back into the child.
            case 15:
                return ((InternalEList<?>)getFolders()).basicRemove(otherEnd, msgs);
            case 16:
                return ((InternalEList<?>)getFiles()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 15:
                return getFolders();
            case 16:
                return getFiles();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            // Both lists are replaced wholesale, and elements added here are re-parented under
            // this folder.
            case 15:
                getFolders().clear();
                getFolders().addAll((Collection<? extends MFolderEntry>)newValue);
                return;
            case 16:
                getFiles().clear();
                getFiles().addAll((Collection<? extends MFileEntry>)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 15:
                getFolders().clear();
                return;
            case 16:
                getFiles().clear();
                return;
        }
        super.eUnset(featureID);
    }

    
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 15:
                // Empty lists and lists never created both count as unset.
                return folders != null && !folders.isEmpty();
            case 16:
                return files != null && !files.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    
} //MFolderEntryImpl
