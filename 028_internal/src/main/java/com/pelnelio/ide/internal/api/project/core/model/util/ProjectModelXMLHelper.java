package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;

/**
 * The XML helper class that helps loading and saving of the XML project model.
 */

public class ProjectModelXMLHelper extends XMLHelperImpl {
    /**
     * Constructs the project model XML helper without resource to be helped.
     * Separate resource must be set before this helper can be used.
     * @see #setResource(XMLResource) 
     */
    public ProjectModelXMLHelper() {
        init();
    }    

    /**
     * Constructs the project model XML helper specifying the resource to be helped.
     * @param resource  The resource to be helped
     */
    public ProjectModelXMLHelper(XMLResource resource) {
        this();
        setResource(resource);
    }    

    private void init() {
        // A private registry rather than the global one, with the package under the null namespace
        // key, so elements without a namespace resolve to the project model.
        EPackage.Registry registry = new EPackageRegistryImpl();
        registry.put(null, ProjectModelPackage.eINSTANCE);
        BasicExtendedMetaData xMetaData = new BasicExtendedMetaData(registry);
        // The package is treated as having no namespace, so its elements are read and written
        // unqualified.
        xMetaData.setQualified(ProjectModelPackage.eINSTANCE, false);
        setExtendedMetaData(xMetaData);
    }
}
