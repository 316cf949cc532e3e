package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * An ICompatibilityQuery holds an abstract syntax tree representation of a grammar, which
 * contains a source and a target registry. The former is where we select "from" (the producers)
 * and the latter is used to filter when selecting compatible producers. This source/target
 * concept explained:
 * <p>If we specify that descriptor F is compatible with descriptor E, in a board descriptor B.
 * Suppose we then select descriptors with a requirement for descriptor E. This allows descriptor F
 * into the set of applicable descriptors for the requirement, if the board descriptor B is used in the
 * defining context.</p>
 * <p>The point is this: the compatibility query filters the set of candidates, but we actually select from a different set.
 * A compatibility query contains both the source (or what we are selecting from) and the target, the descriptors we are
 * testing for compatibility against the compatibility grammar.</p>
 * <p>The implementation of this interface is in
 * {@link com.pelnelio.ide.internal.core.manager.CompatibilityQuery}</p>
 */
public interface ICompatibilityQuery<Descriptor extends IDescriptor> {

    /**
     * Should a compatibility query always return an empty set of compatible descriptors?
     */
    public boolean isNull();

    /**
     * Can a compatibility query ever return anything other than an empty set of compatible descriptors?
     */
    public boolean isEmpty();

    /**
     * A common test used in filters.
     * @return true if the compatibility query is {@link #isNull()} or {@link #isEmpty()}
     */
    public boolean isEmptyOrNull();

    public ICompatibilityExpression getExpression();

    /**
     * Registry given when the query was built, e.g. the first argument of fromGrammar; used when
     * no target registry is passed.
     */
    public IRegistry<Descriptor> getRegistry();

    /**
     * Checks a single descriptor, which may come from another registry type, against this query's
     * grammar.
     */
    public <OtherDescriptor extends IDescriptor>boolean isCompatibleWith(OtherDescriptor descriptor);

    public boolean isCompatibleWith(ICompatibilityQuery<? extends IDescriptor> query);

    /**
     * Takes the grammar in text form rather than as a built query.
     */
    public boolean isCompatibleWith(String grammar);

    /**
     * Test whether the source query in the other compatibility query is compatible with this compatibility query.
     * Neither query is modified.
     * @param registry the registry to use for filtering the target descriptors instead of using this compatibility
     *  query's own registry.
     * @param query the other compatibility query from which a source descriptor is selected
     * @return true if the source query of the other compatibility query is compatible with this compatibility query.
     */
    public <OtherDescriptor extends IDescriptor>boolean isCompatibleWith(IRegistry<Descriptor> registry, ICompatibilityQuery<OtherDescriptor> query);

    /**
     * Returns a list of compatible descriptors of this compatibility query.
     */
    public Descriptor[] getCompatibleDescriptors();

    /**
     * Returns a list of compatible descriptors of this compatibility query using the specified registry
     * as target for the grammar expressions in this query.
     */
    public Descriptor[] getCompatibleDescriptors(IRegistry<Descriptor> targetRegistry);

    /**
     * Uses this query's own registry; the overload below takes the target registry explicitly.
     */
    public Descriptor[] getCommonDescriptors(ICompatibilityQuery<? extends IDescriptor> oQ);

    public Descriptor[] getCommonDescriptors(IRegistry<Descriptor> targetRegistry, ICompatibilityQuery<? extends IDescriptor> oQ);

    /**
     * Entity counterparts of the descriptor methods. The entity type is fixed by the manager,
     * whose entities extend IDescriptorEntity of this query's Descriptor.
     */
    public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCompatibleEntities();

    /**
     * The target manager replaces this query's own registry, as with
     * getCompatibleDescriptors(IRegistry).
     */
    public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCompatibleEntities(IManager<Descriptor, Entity> targetManager);

    public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCommonEntities(ICompatibilityQuery<? extends IDescriptor> oQ);

    public <Entity extends IDescriptorEntity<Descriptor>> Entity[] getCommonEntities(IManager<Descriptor, Entity> targetManager, ICompatibilityQuery<? extends IDescriptor> oQ);

    public <Entity extends IDescriptorEntity<Descriptor>> String describe(IRegistry<Descriptor> targetRegistry, String indent);

}
