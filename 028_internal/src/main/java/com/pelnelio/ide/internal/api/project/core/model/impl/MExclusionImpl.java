/*
 * Model class for an exclusion, a customization with no state of its own that only reports the
 * MEXCLUSION metaclass for reflective access.
 */
package com.pelnelio.ide.internal.api.project.core.model.impl;

import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.ecore.EClass;

public class MExclusionImpl extends MCustomizationImpl implements MExclusion {
     
    protected MExclusionImpl() {
        super();
    }
    
    @Override
    protected EClass eStaticClass() {
        return ProjectModelPackage.Literals.MEXCLUSION;
    }

} //MExclusionImpl
