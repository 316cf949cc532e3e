/*
 * Pairs a variable name with a value that can be replaced.
 */
package com.pelnelio.ide.internal.api.process.core.env;

public interface IEnvironmentOperation {
	public String getName();

	public String getValue();

	public void setValue(String value);

}
