package com.pelnelio.ide.internal.api.scripting.core;

import com.pelnelio.ide.core.IDescriptor;

import java.util.List;

/**
 * ISLSRegistryModuleBase defines methods to search descriptors in the
 * module's registry.
 *
 * @param <Descriptor> the descriptor type class managed by the extension's manager
 */
public interface ISLSRegistryModuleBase<Descriptor extends IDescriptor> extends IScriptModule {
    /**
     * The input map options key for a unique variable string (to be used
     * in calculating a package's unique version string).
     */
    String OPTION_UNIQUE_VARIABLE = "uniqueVariable";
    /**
     * The input map options key for a version string to be associated with a package.
     */
    String OPTION_VERSION_NUMBER = "versionNumber";
    /**
     * The input map options key for an id suffix
     */
    String OPTION_ID_SUFFIX = "idSuffix";

    /**
     * Returns a sub-list of descriptors that have ids that match the
     * supplied regular expression in the input idRegex parameter
     * <p/>
     * For example, to search for all gnu-based toolchains we can
     * call the method to do the search
     * <p/><code>findDescriptorsById(".*gnu.*");</code>
     * <p/>
     * Note that the "." in the regular expression has to be escaped
     * if we meant if we meant to match a literal "dot" or
     * "full-stop" character.
     */
    List<Descriptor> findDescriptorsById(String idRegex);

    /**
     * Returns a sub-list of descriptors that have unversioned ids (or ids, for
     * descriptors without versions) that match the supplied regular expression
     * in the input idRegex parameter
     * <p/>
     * For example, to search for all gnu-based toolchains we can
     * call the method to do the search
     * <p/><code>findDescriptorsByUnversionedId(".*gnu.*");</code>
     * <p/>
     * Note that the "." in the regular expression has to be escaped
     * if we meant if we meant to match a literal "dot" or
     * "full-stop" character.
     */
    List<Descriptor> findDescriptorsByUnversionedId(String idRegex);

    /**
     * Returns a list of descriptors that have labels that match the
     * supplied regular expression in the input labelRegex parameter
     * <p/>
     * For example, to search for all GNU-based toolchains we can
     * call the method to do the search
     * <p/><code>findDescriptorsByLabel(".*(GNU).*");</code>
     * <p/>
     * Note that the "." in the regular expression has to be escaped
     * if we meant if we meant to match a literal "dot" or
     * "full-stop" character.
     */
    List<Descriptor> findDescriptorsByLabel(String labelRegex);
    
    /**
     * Returns a list of all descriptors that are compatible with
     * the supplied compatibility grammar expression.
     * <p/>
     * You can use this API call if you wanted to know the subset of
     * descriptors that are compatible with a compatibility expression that
     * you intend to provide a method or function that might required some
     * compatibility matching.
     */
    List<Descriptor> findCompatibleDescriptors(String compatStr);

}
