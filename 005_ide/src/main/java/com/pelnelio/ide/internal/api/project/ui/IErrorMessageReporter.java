/*
 * Interface for passing a message with a severity to a reporter.
 */
package com.pelnelio.ide.internal.api.project.ui;

public interface IErrorMessageReporter {
	public void reportMessage(String message, int severity);
}
