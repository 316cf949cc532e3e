/*
 * Parses variable references that carry operation suffixes and applies named string conversions to
 * variable values. splitVariableAndOperations breaks "name:op1:op2(p)" into the name and the
 * operation strings, first rewriting the "name?then:else" shorthand into an ifElse operation.
 * operate then parses one operation string, finds it in a static registry filled at class load,
 * and runs it on a value. Bad parameters, null values and unknown operations are reported as
 * CoreException with VariableSubstitutionEngine.CODE_OPERATION_ERROR. The registry is shared by
 * all instances, while the separator belongs to each instance.
 */
package com.pelnelio.ide.internal.api.variables.core;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.variables.core.Activator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CoreOperatorHandler implements IOperatorHandler {
	
	/**
	 * Shared instance with no parent and ":" as the separator.
	 */
	public static CoreOperatorHandler INSTANCE = new CoreOperatorHandler(null, ":"); 

	public final static String DEFAULT = "default";
	public final static String TO_UPPER = "toUpper";
	public final static String TO_LOWER = "toLower";
	public final static String TO_TITLE = "toTitle";
	public final static String TO_TITLE_LOWER = "toTitleLower";
	public final static String TO_IDENTIFIER = "toIdentifier";
	public final static String TO_C_HEX = "toCHex";
	public final static String TO_C_STRING = "toCString";
	public final static String IF_DEV_MODE = "ifDevMode";
	public final static String IF_ELSE = "ifElse";

	/**
	 * Static and keyed by operation name, so a registration affects every handler; the TreeMap
	 * keeps keys sorted, so the error for an unknown operation lists them alphabetically.
	 */
	private static Map<String, IOperation> operators = new TreeMap<>();
	
	static {
		// Takes exactly one parameter and returns it only when the value is null; for example
		// "default()" has one empty parameter, so a null value becomes "".
		registerConversionOperator(DEFAULT, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, 1);
				if (value != null)
					return value.toString();
				else
					return operationParameters[0];
			}
		});
		registerConversionOperator(TO_UPPER, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				// A count of -1 means no parentheses at all: "toUpper()" parses to a one-element
				// array and is rejected.
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				return value.toString().toUpperCase();
			}
		});
		registerConversionOperator(TO_LOWER, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				return value.toString().toLowerCase();
			}
		});
		registerConversionOperator(TO_TITLE, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				String string = value.toString();
				if (string.isEmpty())
					return string;
				// Only the first character is upper-cased, so "fooBar" becomes "FooBar".
				char c = Character.toUpperCase( string.charAt(0) );
				return c + string.substring(1);
			}
		});
		registerConversionOperator(TO_TITLE_LOWER, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				// The whole string is lower-cased before TextUtils.titleCase runs on it.
				return TextUtils.titleCase(value.toString().toLowerCase());
			}
		});
		registerConversionOperator(TO_IDENTIFIER, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				String id = value.toString();
				// An empty value becomes "_"; otherwise a bad first character gets a "_" prefix
				// and each invalid character is then replaced, so "3d-view" becomes "_3d_view".
				if (id.length() == 0)
					return "_";
				if (!Character.isJavaIdentifierStart(id.charAt(0)))
					id = "_"+id;
				char[] idc = id.toCharArray();
				for (int i = 0, length = idc.length; i < length; i++) {
					if (!Character.isJavaIdentifierPart(idc[i]))
						idc[i] = '_';
				}
				return new String(idc);
			}
		});
		registerConversionOperator(TO_C_HEX, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				// A non-number value is parsed as a decimal long, and non-numeric text throws
				// NumberFormatException rather than CoreException. For example "255" gives "0xff",
				// and a negative number gives its 64-bit two's complement digits.
				if (!(value instanceof Number))
					value = Long.parseLong(value.toString());
				return "0x" + Long.toHexString(((Number)value).longValue());
			}
		});
		registerConversionOperator(TO_C_STRING, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, -1);
				assertNotNull(value);
				String val = value.toString();
				return TextUtils.quote(val, '"');
			}
		});
		registerConversionOperator(IF_DEV_MODE, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, 1);
				assertNotNull(value);
				String val = value.toString();
				// The single parameter replaces the value only when DevUtils reports a PDE launch;
				// otherwise the value's text is returned.
				if (DevUtils.isPlatformPDELaunch())
					val = operationParameters[0];

				return val;
			}
		});
		registerConversionOperator(IF_ELSE, new IOperation() {
			public String operate(String operation, String[] operationParameters, Object value) throws CoreException {
				assertParameters(operationParameters, 2);
				assertNotNull(value);
				String val = value.toString();
				// Only "true", in any case, selects the first parameter; anything else, including
				// "1" or "yes", selects the second.
				if ("true".equalsIgnoreCase(val))
					val = operationParameters[0];
				else
					val = operationParameters[1];

				return val;
			}
		});
	}
	
	/**
	 * A later registration under the same name replaces the earlier one, built-ins included.
	 */
	public static void registerConversionOperator(String suffix, IOperation op) {
		operators.put(suffix, op);
	}

	/**
	 * @param sep
	 *            the operation delimiter string
	 */
	public CoreOperatorHandler(IOperatorHandler parent, String sep) {
		this.parent = parent;
		this.sep = sep;
	}

	protected static void assertNotNull(Object value) throws CoreException {
		if (value == null)
			throw newOperationError("null variable value");
	}

	/**
	 * A negative count requires the array to be null, zero allows null or empty, and a positive
	 * count needs that exact length; for example "ifElse(a)" fails with "expected 2 parameters for
	 * this operation, got 1".
	 */
	protected static void assertParameters(String[] operationParameters, int expParamCount) throws CoreException {
		if (expParamCount < 0) {
			if (operationParameters != null)
				throw newOperationError("did not expect parameters for this operation");
		} else if (expParamCount == 0) {
			if (operationParameters != null && operationParameters.length > 0)
				throw newOperationError("did not expect parameters for this operation");
		} else {
			if (operationParameters == null
					|| operationParameters.length != expParamCount)
				throw newOperationError(MessageFormat.format(
						"expected {0} parameters for this operation, got {1}",
						expParamCount, operationParameters == null ? 0
								: operationParameters.length));
		}
	}

	private static CoreException newOperationError(String string) {
		return new CoreException(new Status(IStatus.ERROR, Activator.ID, VariableSubstitutionEngine.CODE_OPERATION_ERROR, string, null));
	}

	public String[] splitVariableAndOperations(String varWithOperations) {
		String varName = null;
		int questIdx = varWithOperations.indexOf('?');
		// The shorthand needs a non-empty name before '?' and a ':' somewhere after it; this test
		// and the scan below use ':' literally, not the instance separator.
		if (questIdx > 0 && varWithOperations.indexOf(':', questIdx) > 0) {
			// Conditional form `varName?thenString:elseString`, rewritten to the ifElse operation.
			// Parentheses around thenString protect nested separators.
			varName = varWithOperations.substring(0, questIdx);
			int colIdx = questIdx + 1;
			int parenCount = 0;
			String thenStr, elseStr;
			// Finds the first ':' outside parentheses; if there is none, colIdx ends at the length
			// and the else part is empty.
			for (; colIdx < varWithOperations.length(); colIdx++) {
				char ch = varWithOperations.charAt(colIdx);
				if (ch == '(')
					parenCount++;
				else if (ch == ')')
					parenCount--;
				else if (parenCount == 0 && ch == ':')
					break;
			}

			thenStr = varWithOperations.substring(questIdx+1, colIdx);
			// For example "debug?(a:b):c" gives then "a:b" and else "c". It is rewritten to
			// "debug:ifElse(a:b,c)" and split into ["debug", "ifElse(a:b,c)"]. A comma in either
			// part later yields more than two parameters, so ifElse fails.
			if (thenStr.startsWith("(") && thenStr.endsWith(")"))
				thenStr = thenStr.substring(1, thenStr.length() - 1); // remove parens

			if (colIdx < varWithOperations.length())
				elseStr = varWithOperations.substring(colIdx+1);
			else 
				elseStr = "";
			
			return splitVariableAndOperations(""+varName+':'+CoreOperatorHandler.IF_ELSE+'('+thenStr+','+elseStr+')');
		}

		// With no separator the whole string is the variable name and there are no operations.
		int colIdx = varWithOperations.indexOf(this.sep);
		if (colIdx < 0)
			return new String[] {varWithOperations};
		
		List<String> parts = new ArrayList<>(2);
		// The scan starts at the first separator, so everything before it is the name. The
		// parenthesis depth never drops below zero, and separators inside parentheses stay part of
		// the operation.
		int idx = colIdx, prevIdx = 0;
		int paren = 0;
		for (; idx < varWithOperations.length(); ++idx) {
			if (varWithOperations.charAt(idx) == '(')
				paren++;
			else if (varWithOperations.charAt(idx) == ')' && paren > 0)
				paren--;
			else if (paren == 0 && varWithOperations.startsWith(this.sep, idx)) {
				// Empty segments are skipped, so "a::toUpper" gives ["a", "toUpper"].
				if (prevIdx < idx)
					parts.add(varWithOperations.substring(prevIdx, idx));
				prevIdx = idx + this.sep.length();
			}
		}
		if (prevIdx < idx)
			parts.add(varWithOperations.substring(prevIdx, idx));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Splits at the first '(' unless it is at index 0, and the rest must end with ')'. Parameters
	 * are split on every comma, with no trimming and no regard for parentheses, so "default(a,b)"
	 * gives ["a", "b"].
	 */
	public Object operate(String operationString, Object object) throws CoreException {
		
		String operation = operationString;
		String[] operationParameters = null;
		int idx = operationString.indexOf('(');
		if (idx > 0) {
			operation = operationString.substring(0, idx);
			String opParStr = operationString.substring(idx+1);
			if (!opParStr.endsWith(")"))
				throw newOperationError("invalid operation syntax: expected parentheses around parameters: '" + opParStr);
			opParStr = opParStr.substring(0, opParStr.length()-1);
			// String.split drops trailing empty strings, so "ifElse(x,)" yields one parameter and
			// fails the two-parameter check.
			operationParameters = opParStr.split(",");
		}
		IOperation op = operators.get(operation);
		if (op != null) {
			return op.operate(operation, operationParameters, object);
		} else {
			throw newOperationError(MessageFormat.format("unhandled operation; supported operations:\n\t{0}", TextUtils.catenateStrings(operators.keySet(), ", ")));
		}
	}

	/**
	 * Separator between the name and operations; it may be several characters, since it is matched
	 * with startsWith.
	 */
	protected String sep;
	
	protected IOperatorHandler parent;

}
