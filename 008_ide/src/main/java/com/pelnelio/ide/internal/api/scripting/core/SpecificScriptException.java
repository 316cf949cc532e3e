package com.pelnelio.ide.internal.api.scripting.core;

import javax.script.ScriptException;

/**
 * When a script is finished, manager might report the exception in a very
 * poetic or minimalistic way. This allows the controller to obtain the
 * specifics.
 * 
 */
public class SpecificScriptException extends RuntimeException {

	public static enum Code {

		/** The script ends with a system exit */
		SYSTEM_EXIT;

	}

	private static final long serialVersionUID = -4459514728267710780L;

	/** The way the script finishes */
	private Code code;

	/** Additional data */
	private Object data;

	/**
	 * Unchecked, so it can cross signatures that do not declare ScriptException; the cause keeps
	 * the original. What data holds depends on code.
	 */
	public SpecificScriptException(Code code, Object data, ScriptException cause) {
		super(cause);
		this.code = code;
		this.data = data;
	}

	/**
	 * @return the code
	 */
	public Code getCode() {
		return code;
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}
}
