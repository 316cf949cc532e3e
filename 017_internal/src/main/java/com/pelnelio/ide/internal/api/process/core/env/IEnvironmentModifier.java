package com.pelnelio.ide.internal.api.process.core.env;

/**
 * A keeper of environment variables to be applied against an existing environment prior to launching a process.
 */
public interface IEnvironmentModifier {

	/**
	 * Adds or modifies the value of a specific environment variables.
	 */
	public void define(String name, String value);

	/**
	 * Removes a value of a specific environment variables.
	 */
	public void undefine(String name);

	/**
	 * Remove all previously applied modifications.
	 */
	public void clear();

	/**
	 * Attaches an additional modifier to me.  The values of that modifier take precedence over mine. 
	 */
	public void catenate(IEnvironmentModifier apply);

	/**
	 * Return  a copy of me. 
	 */
	public IEnvironmentModifier copy();

	/**
	 * Visit the environment variables contained by me.  The caller is responsible for applying any modifications to the environment as
	 * appropriate (such as converting the values to paths if this environment is to be used for a process Path environment
	 * variable).
	 */
	public void accept(IEnvironmentModifierVisitor applicator);
}
