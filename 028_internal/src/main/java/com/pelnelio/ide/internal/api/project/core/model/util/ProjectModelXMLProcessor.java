package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.util.XMLProcessor;

/**
 * The XML processor for the project model.
 */

public class ProjectModelXMLProcessor extends XMLProcessor {
    /**
     * Constructs the processor populating the package registry with the project model package.
     */
    public ProjectModelXMLProcessor() {
        super(EPackage.Registry.INSTANCE);
        // Touching eINSTANCE initializes the package, which registers it in the global registry
        // handed to super.
        ProjectModelPackage.eINSTANCE.eClass();
    }

    /**
     * Extends the super class method with the resource factory registrations specific to the project model.
     */
    @Override
    protected Map<String, Resource.Factory> getRegistrations() {
        // Built only once; later calls return the same map. super fills the base entries first,
        // then "*" sends every other extension to the project factory too.
        if (registrations == null) {
            super.getRegistrations();
            registrations.put("*", new ProjectModelResourceFactoryImpl());
            registrations.put("proj", new ProjectModelResourceFactoryImpl());
            registrations.put("slsproj", new ProjectModelResourceFactoryImpl());
        }
        return registrations;
    }
}
