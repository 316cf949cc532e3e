package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescribable;

/**
 * An {@link IRegistryConfig} that specifies an extension point, an extension element,
 * an element inside that element which specifies the name of an emf model file,
 * and a path where the model file lives in an osgi bundle.
 */
public interface IDatabaseBackedRegistryConfig<Descriptor extends IDescribable> extends IExtensionBackedRegistryConfig<Descriptor> {
    /**
     * This method should return the element name that is used in the extension point
     * to refer to an EMF file, for example "partDB". This element should have an attribute
     * in it that specifies the name of the emf file. It is the extension that give
     * the name of the EMF file, along with the name of the OSGi bundle that contains it.
     */
    public String getExtensionDatabaseElementName();
}
