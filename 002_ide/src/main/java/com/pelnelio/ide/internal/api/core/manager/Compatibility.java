package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.core.manager.CompatibilityExpression;
import com.pelnelio.ide.internal.core.manager.CompatibilityQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static helper class for looking up compatibilities.
 * It contains methods for constructing new {@link ICompatibilityQuery} objects
 * from various pieces of information and create the correct
 * {@link ICompatibilityExpression}.
 */
public class Compatibility {

    /**
     * Returned by getCompatibilityGrammar when the property is neither a List nor a String, or the
     * descriptor is null. It is empty and unmodifiable, so callers must copy it before adding
     * tokens.
     */
    public static List<String> MISSING_COMPATIBILITY = Collections
            .unmodifiableList(new ArrayList<String>(0));

    /**
     * Parses a string of whitespace separated words and returns a list of the words.
     * @param grammarString the string
     * @return a list of words, or null if the string is null
     */
    public static List<String> parseGrammarString(String grammarString) {
        if (grammarString == null) {
            return null;
        }
        // Runs of whitespace count as one separator, but leading whitespace yields an empty first
        // token, e.g. " A B" gives ["", "A", "B"]. The returned list is fixed-size.
        return Arrays.asList(grammarString.split("\\s+"));
    }

    /**
     * Get compatibility grammar for the specified property in the specified descriptor.
     * This method looks up the property value and interprets it first as a list of string
     * tokens (not yet parsed) and then as a string that needs parsed into a list of string
     * tokens. If neither applies, {@link #MISSING_COMPATIBILITY} is returned.
     * If the resulting list is empty and the descriptor's registry
     * has a compatibility adapter, the adapter's default compatibility rules
     * are parsed and returned instead.
     * @param descriptor the descriptor to get grammar for
     * @param compatibilityProperty the compatibility property to retrieve
     * @return the grammar tokens
     */
    public static <Descriptor extends IDescriptor, T extends IDescriptor> List<String> getCompatibilityGrammar(T descriptor,
            String compatibilityProperty) {
        // A null descriptor is tolerated here and ends up as MISSING_COMPATIBILITY.
        Object prop = (descriptor != null) ? descriptor.getProperty(compatibilityProperty) : null;
        // A List property is used as is, without parsing or checking its element types; a String
        // property is split like parseGrammarString.
        List<String> grammar = (prop instanceof List) ? (List) prop :
                    ((prop instanceof String) ? Arrays.asList(((String) prop).split("\\s+")) : null);
        if (grammar == null) {
            return MISSING_COMPATIBILITY;
        }
        // The adapter fallback applies only to a grammar that is present but empty; a missing
        // property has already returned MISSING_COMPATIBILITY.
        if (grammar.isEmpty() && (descriptor != null) && (descriptor.getRegistry() != null)) {
            // delegate to compatibility adapter
            IDescriptorCompatibilityAdapter<Descriptor> compatImpl =
                    descriptor.getRegistry().getTypedAdapter(IDescriptorCompatibilityAdapter.class);
            if (compatImpl != null) {
                String defaultCompatibilityRules =
                        compatImpl.replaceDefaultCompatibilityRules(
                                compatibilityProperty, descriptor);
                // If the adapter returns null, grammar becomes null, so this method can return
                // null, unlike the missing-property case.
                grammar = parseGrammarString(defaultCompatibilityRules);
            }
        }
        return grammar;
    }

    /**
     * Creates a new {@link ICompatibilityQuery} object from a property in a
     * {@link IDescriptor} object by parsing that propery's string value as
     * a grammar string. This query object is used for evaluating compatibilities of
     * the source descriptor passed in, with descriptors in its registry.
     * @param descriptor the source descriptor for this query
     * @param compatProperty the property name holding the compatibility grammar
     *         string in this source descriptor. The value can be a string to parse (whitespace separated)
     *         as a grammar string or an actual list of grammar tokens (List&lt;String&gt;)
     * @return a new compatibility query
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor>
            fromProperty(IDescriptor descriptor, String compatProperty) {
        // The descriptor is dereferenced here, so it must not be null, unlike in
        // getCompatibilityGrammar.
        return fromProperty(descriptor, compatProperty, (IRegistry<Descriptor>) descriptor.getRegistry());
    }

    /**
     * Creates a new {@link ICompatibilityQuery} object from a property in a
     * {@link IDescriptor} object by parsing that propery's string value as
     * a grammar string. This query object is used for evaluating compatibilities of
     * the source descriptor passed in, with descriptors in the registry
     * specified as the 3rd argument.
     * @param descriptor the source descriptor for this query
     * @param compatProperty the property name holding the compatibility grammar
     *         string in this source descriptor. The value can be a string to parse (whitespace separated)
     *         as a grammar string or an actual list of grammar tokens (List&lt;String&gt;)
     * @param targetMgrOrRegistry registry of descriptors this query will be evaluated against
     * @return a new compatibility query
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor>
            fromProperty(IDescriptor descriptor,
                         String compatProperty,
                         IRegistry<Descriptor> targetMgrOrRegistry) {
        // The property name is passed along unparsed; reading it as a List or a String happens in
        // the query.
        return new CompatibilityQuery<Descriptor>(targetMgrOrRegistry, descriptor, compatProperty);
    }

    /**
     * Creates a new {@link ICompatibilityQuery} object that matches
     * no descriptors of the specified registry.
     * @param sourceMgrOrRegistry registry of descriptors this query will be evaluated against
     * @return an empty query
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor> none(IRegistry<Descriptor> sourceMgrOrRegistry) {
        // The expression has no grammar descriptor, so no source descriptor takes part in
        // evaluation.
        return new CompatibilityQuery<Descriptor>(CompatibilityExpression.create(sourceMgrOrRegistry, null, Arrays.asList("-ALL")));
    }

    /**
     * Creates a new {@link ICompatibilityQuery} object from a string by parsing
     * that string as a grammar string.
     * This query object is evaluated against the descriptors of the specified registry.
     * @param sourceMgrOrRegistry registry of descriptors this query will be evaluated against
     * @param grammarString the grammar string specifying the compatibility
     * @return a new compatibility query
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor>
            fromGrammarString(IRegistry<Descriptor> sourceMgrOrRegistry,
                              String grammarString) {
        // A null grammarString reaches the query as a null grammar list.
        return new CompatibilityQuery<Descriptor>(sourceMgrOrRegistry, null, parseGrammarString(grammarString));
    }

    /**
     * Creates a new
     * {@link ICompatibilityQuery} object from a list of grammar tokens.
     * This query object is evaluated against the descriptors of the specified registry.
     * @param sourceMgrOrRegistry registry of descriptors this query will be evaluated against
     * @param grammar the grammar tokens specifying the compatibility
     * @return a new compatibility query
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor>
            fromGrammar(IRegistry<Descriptor> sourceMgrOrRegistry,
                         List<String> grammar) {
        return new CompatibilityQuery<Descriptor>(sourceMgrOrRegistry, null, grammar);
    }

    /**
     * Create a new {@link ICompatibilityQuery} object which matches
     * all descriptors in the specified registry.
     * @param mgrOrRegistry the registry for which to create compatibility
     * @return a new query which returns all candidates in a registry
     */
    public static <Descriptor extends IDescriptor> ICompatibilityQuery<Descriptor>
            all(IRegistry<Descriptor> mgrOrRegistry) {
        // Built the same way as none(), with the opposite token.
        return new CompatibilityQuery<Descriptor>(
                CompatibilityExpression.create(mgrOrRegistry, null, Arrays.asList("ALL")));
    }

}
