package com.pelnelio.ide.internal.api.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * An exception used only to record where something was noticed: its stack starts at the
	 * caller, without the frame of this factory.
	 */
	public static Exception newMinimalStackException() {
		return trimmed(new Exception());
	}

	public static Exception newMinimalStackException(String message) {
		return trimmed(new Exception(message));
	}

	private static Exception trimmed(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		// frames: [0] newMinimalStackException, [1] the caller
		if (trace.length > 1) {
			e.setStackTrace(Arrays.copyOfRange(trace, 1, trace.length));
		}
		return e;
	}

	/**
	 * The full stack trace text of the throwable, with its causes.
	 */
	public static String exceptionToString(Throwable t) {
		if (t == null) {
			return "null";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
