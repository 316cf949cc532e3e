package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Helper interface for use by a {@link IManager} of descriptors of a specific type.
 * This can be used if managers should handle compatibility "on-the-fly".
 */
public interface IDescriptorCompatibilityAdapter<Descriptor extends IDescriptor> {
    /**
     * This method should return the compatibility grammar to use for a descriptor
     * when none is provided explicitly in the descriptor.
     * @param compatibilityProperty the property holding the compatibility grammar
     * @param descriptor the descriptor for the context of the compatibility expression
     */
    public String replaceDefaultCompatibilityRules(String compatibilityProperty, IDescriptor descriptor);

    /**
     * This method should implement that the context descriptor qualifies the compared descriptor according
     * to its qualifier and qualifierValue.
     * @param qualifier the qualifier
     * @param qualifierValue a string describing what the qualifier means
     * @param descriptor the descriptor being compared's containing context
     * @return whether qualifierValue can be applied to descriptor according to qualifier
     */
    public <T extends IDescriptor> boolean qualifierMatches(String qualifier, String qualifierValue, T descriptor);

    /**
     * Compatibility check used when no compatibility is specified in a managed descriptor.
     * @param descriptor the descriptor in which the compatibility property is missing
     * @param descriptorId the id of the descriptor being checked
     */
    public boolean doFallbackCompatibilityCheck(IDescriptor descriptor, String descriptorId);

    /**
     * Translates a short name used in a compatibility grammar, which is not a descriptor id,
     * into a descriptor id.
     * @param registry the source using this short name
     * @param descriptor the descriptor in which the short name refers
     * @param shortName the short name to translate
     * @return the descriptor id, or null if no translation is available
     */
    public <T extends IDescriptor> String resolveShortName(IRegistry<Descriptor> registry, T descriptor, String shortName);

    /**
     * Check to see if there is at least one other match for the grammar token using some custom
     * comparator.
     */
    public <T extends IDescriptor> boolean hasOtherMatch(String otherId, T otherDescriptor, String grammarToken);
}
