/*
 * Splits a variable reference into its name and operation strings, and applies one operation
 * string to a value.
 */
package com.pelnelio.ide.internal.api.variables.core;

import org.eclipse.core.runtime.CoreException;

public interface IOperatorHandler {

	String[] splitVariableAndOperations(String varWithOperations);

	Object operate(String operationString, Object object) throws CoreException;
}
