package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for implementation of ISLSRegistryModuleBase. Clients may extend this class to try and implement
 * basic support for their registry module implementation
 *
 * @param <Descriptor> the module's descriptor type
 */
public abstract class BaseSLSRegistryModule<Descriptor extends IDescriptor> implements ISLSRegistryModuleBase<Descriptor> {
    
    /**
     * Private, so subclasses use it only through formatToDescriptor(Object).
     */
    private IRegistry<Descriptor> registry;
    
    /**
     * consturctor 
     * 
     * @param registry the base module's registry
     */
    public BaseSLSRegistryModule(IRegistry<Descriptor> registry) {
        this.registry = registry;
    }
    
    /**
     * This method implements base support for finding a module's descriptors with ids that
     * match a supplied regular expression. It delegates that support to the expression
     * matching support found in {@link String}'s
     * {@link String#matches(String) matches(idRegex)}
     * method.
     * 
     * @throws if the contents of the supplied string are not considered a valid regular
     * expression
     */
    public List<Descriptor> findDescriptorsById(String idRegex) {
        List<Descriptor> matchingDescriptors = new ArrayList<Descriptor>();
        for (Descriptor descriptor : registry.getAllDescriptors()) {
            // The whole id must match the pattern; an invalid pattern only throws when the
            // registry has at least one descriptor.
            if (descriptor.getId().matches(idRegex)) {
                matchingDescriptors.add(descriptor);
            }
        }
        return matchingDescriptors;
    }

    /**
     * Behaves as {@link #findDescriptorsById(String) findDescriptorsById(idRegex)} but looks
     * at the descriptor's {@link IVersionedDescriptor#getUnversionedId() unversioned id} if
     * supported by the descriptor's type.
     */
    public List<Descriptor> findDescriptorsByUnversionedId(String idRegex) {
        List<Descriptor> matchingDescriptors = new ArrayList<Descriptor>();
        for (Descriptor descriptor : registry.getAllDescriptors()) {
            String id = descriptor.getId();
            // Versioned descriptors are matched on their unversioned id, so a pattern need not
            // include the version. Unversioned descriptors fall back to getId.
            if (descriptor instanceof IVersionedDescriptor) {
                id = ((IVersionedDescriptor)descriptor).getUnversionedId();
            }
            if (id.matches(idRegex)) {
                matchingDescriptors.add(descriptor);
            }
        }
        return matchingDescriptors;
    }

    /**
     * This method implements base support for finding a module's descriptors with labels that
     * match a supplied regular expression. It delegates that support to the expression
     * matching support found in {@link String}'s
     * {@link String#matches(String) matches(labelRegex)}
     * method.
     * 
     * @throws if the contents of the supplied string are not considered a valid regular
     * expression
     */
    public List<Descriptor> findDescriptorsByLabel(String labelRegex) {
        List<Descriptor> matchingDescriptors = new ArrayList<Descriptor>();
        for (Descriptor descriptor : registry.getAllDescriptors()) {
            if (descriptor.getLabel().matches(labelRegex)) {
                matchingDescriptors.add(descriptor);
            }
        }
        return matchingDescriptors;
    }
    
    /**
     * This method implements support for finding a module's compatible descriptors.
     * It delegates that support to the compatibility grammar support found in
     * {@link Compatibility Compatibility}'s
     * {@link Compatibility#fromGrammarString(IRegistry, String) fromGrammarString(compatStr)}
     * method.
     * 
     * @throws if the contents of the supplied string are not properly compatibility grammar
     */
    public List<Descriptor> findCompatibleDescriptors(String compatStr) {
        // Fixed-size list backed by the array from Compatibility.
        return Arrays.asList(Compatibility.fromGrammarString(registry, compatStr).getCompatibleDescriptors());
    }

    
    /**
     * Strings pass through unchanged; entities and descriptors give their id; any other type gives
     * null.
     */
    protected String formatDescriptorToString(Object checkedType) {
        String descriptor = null;
        if (checkedType instanceof String) {
            descriptor = (String)checkedType;
        } else if (checkedType instanceof IDescriptorEntity) {
            descriptor = ((IDescriptorEntity)checkedType).getId();
        } else if (checkedType instanceof IDescriptor) {
            descriptor = ((IDescriptor)checkedType).getId();
        }
        return descriptor;
    }
    
    protected IDescriptor formatToDescriptor(Object managerType) {
        return formatToDescriptor(registry, managerType);
    }
    
    /**
     * A String is resolved with findCompatibleDescriptor, an entity gives its descriptor, a
     * descriptor is returned as is, and anything else gives null. The registry parameter lets
     * callers resolve against a registry other than this module's.
     */
    protected IDescriptor formatToDescriptor(IRegistry<?> registry, Object managerType) {
        IDescriptor descriptor = null;
        if (managerType instanceof String) {
            descriptor = registry.findCompatibleDescriptor((String)managerType);
        } else if (managerType instanceof IDescriptorEntity) {
            descriptor = ((IDescriptorEntity)managerType).getDescriptor();
        } else if (managerType instanceof IDescriptor) {
            descriptor = (IDescriptor)managerType;
        }
        return descriptor;
    }
    


}
