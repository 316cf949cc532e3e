/*
 * Model class for a file entry, an MEntryImpl subtype with no extra features that only reports the
 * MFILE_ENTRY metaclass.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.ecore.EClass;

public class MFileEntryImpl extends MEntryImpl implements MFileEntry {
    
    protected MFileEntryImpl() {
        super();
    }
    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MFILE_ENTRY;
    }

} //MFileEntryImpl
