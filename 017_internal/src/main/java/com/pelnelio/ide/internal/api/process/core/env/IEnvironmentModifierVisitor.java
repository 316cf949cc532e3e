package com.pelnelio.ide.internal.api.process.core.env;

/**
 * A visitor of the environment modifications contained by an {@link IEnvironmentModifier}.
 */
public interface IEnvironmentModifierVisitor {
	/**
	 * Visits an environment variable definition.
	 */
	public void visitDefine(String name, String value);
	
	/**
	 * Visits an environment variable undefinition.
	 */
	public void visitUndefine(String name);
}
