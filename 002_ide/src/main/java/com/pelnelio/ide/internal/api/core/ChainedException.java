/*
 * A throwable that reports two other throwables together. Its message joins both messages with a
 * newline. Both printStackTrace overloads write each throwable rendered by ExceptionUtils, first
 * and then second. A null first or second makes getMessage throw NullPointerException.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedException extends Throwable {
	private static final long serialVersionUID = 1L;
	
	private Throwable first;
	private Throwable second;

	public ChainedException(Throwable first, Throwable second) {
		this.first = first;
		this.second = second;
	}

    @Override
	public String getMessage()
    {
        return first.getMessage() + "\n" + second.getMessage();
    }

    @Override
	public void printStackTrace(final PrintWriter s)
    {
    	s.println(ExceptionUtils.exceptionToString(first));
    	s.println(ExceptionUtils.exceptionToString(second));
    }

    @Override
	public void printStackTrace(final PrintStream s)
    {
        s.println(ExceptionUtils.exceptionToString(first)); 
        s.println(ExceptionUtils.exceptionToString(second)); 
    }
}
