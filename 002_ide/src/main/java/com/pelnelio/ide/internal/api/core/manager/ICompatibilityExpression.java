package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

/**
 * An ICompatibilityExpression holds an Abstract Syntax Tree representation of
 * a grammar, as well as its string representation for input/output.
 * The expression can be used for compatibility checks and to select the set of
 * descriptors that are compatible from a registry.
 */
public interface ICompatibilityExpression {

    /**
     * Registry the expression selects from, as passed to CompatibilityExpression.create.
     */
    public IRegistry<? extends IDescriptor> getRegistry();

    /**
     * Gets the descriptor from which the grammar expression was parsed from.
     * Often this is the descriptor in which the expression lives, e.g.
     * a board descriptor defines part compatibility.
     */
    public IDescriptor getGrammarDescriptor();

    public boolean isEmpty();

    public boolean isNull();
}
