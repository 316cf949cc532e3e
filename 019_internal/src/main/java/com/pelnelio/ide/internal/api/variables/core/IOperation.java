/*
 * One conversion step, given the operation name, its parsed parameters (null when none were
 * written) and the value.
 */
package com.pelnelio.ide.internal.api.variables.core;

import org.eclipse.core.runtime.CoreException;

public interface IOperation {
	String operate(String operation, String[] operationParameters, Object value) throws CoreException;
}
