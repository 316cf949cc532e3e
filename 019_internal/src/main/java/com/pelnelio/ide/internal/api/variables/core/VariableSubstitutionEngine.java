package com.pelnelio.ide.internal.api.variables.core;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.variables.core.Activator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Expands $-prefixed references such as ${name} by looking each name up, and can optionally pass
 * the value through operators and repeat over the result until nothing more changes.
 */
public class VariableSubstitutionEngine {
	public static int CODE_INTERNAL_ERROR = 0;
	public static int CODE_UNDEFINED_VARIABLE = 1;
	public static int CODE_NULL_VARIABLE = 2;
	public static int CODE_CIRCULAR_EXPANSION = 3;
	public static int CODE_OPERATION_ERROR = 4;
		
	private boolean recursive;
	private char openToken;
	private char closeToken;
	private IVariableSubstitutionListener listener;
	private IOperatorHandler operatorHandler;
	
	/**
	 * The listener will be called for all notifications.  By default
	 * these are reported as plugin errors.
	 */
	public interface IVariableSubstitutionListener {		
		IVariableSubstitutionListener SILENT = new IVariableSubstitutionListener() {
			public void error(int code, String string, Throwable e) {
				// Intentionally blank
			}
		};
		
		/**
		 * Called to report an error
		 * @param code one of the CODE_XXX constants
		 * @param e an exception stack, never null
		 */		
		public void error(int code, String msg, Throwable e);	
	}
	
	/**
	 * Default constructor
	 */
	public VariableSubstitutionEngine() {	
		this('{');
	}	
	
	/**
	 * Creator that allows other characters to be used for variable substitution
	 * @param token: useful options are '{', '(' and '[' (default is '{')
	 */
	public VariableSubstitutionEngine(char token) {
		setVariableToken(token);
	}
	
	/**
	 * Only these three pairs are accepted. The '$' prefix is fixed.
	 */
	public void setVariableToken(char token) {
		if (token == '{') {
			openToken = '{';
			closeToken = '}';
		} else if (token == '(') {
			openToken = '(';
			closeToken = ')';
		} else if (token == '[') {
			openToken = '[';
			closeToken = ']';
		} else {
			throw new IllegalArgumentException("only supports '(', '{', and '['");
		}
	}
	
	public void setListener(IVariableSubstitutionListener listener) {
		this.listener = listener;
	}
	
	public IVariableSubstitutionListener getListener() {
		return listener;
	}
	
	public String substitute(String string, IVariableLookup variableLookupCallback) {
		if (string == null) {
			return null;
		}
		// For each character of the string, the keys whose expansions produced it.
		List<Set<String>> origins = Collections.nCopies(string.length(), Collections.<String>emptySet());
		boolean replaced;
		// Without recursion this runs once. With recursion, each pass rescans the output of the
		// pass before it.
		do {
			List<Set<String>> lineOrigins = new ArrayList<Set<String>>();
			StringBuilder buffer = new StringBuilder();
			replaced = false;
			int startPosition = 0;
			int prevPosition = 0;
			outerloop:
			while (startPosition < string.length()) {
				Pair<Pair<Integer, Integer>, String> match = findNextReference(string, startPosition);
				if (match == null) {
					break;
				} else {
					String key = match.second;
					int start =  match.first.first;
					int end = match.first.second;
					String origKey = key;
					
					Object value;
					if (operatorHandler != null) {
						// The first element is the variable name, the rest are operations.
						// The variable's value is passed through each operation in turn:
						// for operator in operations:
						//   final_value = operator(final_value)
						
						String[] varWithOperations = operatorHandler.splitVariableAndOperations(key);
						if (varWithOperations == null || varWithOperations.length == 0)
							throw new IllegalStateException(); // should never happen
						key = varWithOperations[0];
						
						// Get variable value
						value = variableLookupCallback.getValue(key);
						// The fallback applies only when the lookup yields null, and it happens
						// before any operations.
						if (value == null && key.equals("isPdeLaunch")) {
							value = DevUtils.isPlatformPDELaunch();
						}
						boolean gotError = false;
						for (int i = 1; i < varWithOperations.length; i++) {
							String operation = varWithOperations[i];
							try {
								value = operatorHandler.operate(operation, value);
							} catch (CoreException e) {
								// A failed operation still lets the later operations run on the
								// current value, but it suppresses the null or undefined report.
								gotError = true;
								error(e.getStatus().getCode(), MessageFormat.format("for variable ''{0}'', operation ''{1}'': {2}", key, operation, e.getStatus().getMessage()), e);
							} catch (Throwable e) {
								gotError = true;
								error(CODE_INTERNAL_ERROR, "unexpected error during string substition", e);
							}
						}
						if (!gotError) {
							reportIfNull(variableLookupCallback, key, value);	
						}
					} else {
						value = variableLookupCallback.getValue(key);
						if (value == null && key.equals("isPdeLaunch")) {
							value = DevUtils.isPlatformPDELaunch();
						}
						reportIfNull(variableLookupCallback, key, value);
					}
					// A reference that came out of its own key's expansion in an earlier pass is
					// taken as a loop and is left unreplaced. Other references to the same key,
					// within one pass or not, are replaced.
					Set<String> keys = new HashSet<String>();
					for (Set<String> origin : origins.subList(start, end)) {
						keys.addAll(origin);
					}
					if (recursive && keys.contains(key)) {
						// We assume we are in a loop and therefore won't replace (avoiding
						// infinite recursion).
						error(CODE_CIRCULAR_EXPANSION, "Infinite recursion for variable '" + origKey + "' with value " + value,null);
						// skip to next iteration
						startPosition = end;
						continue outerloop;
					}
					// Unresolved references keep their text and leave replaced false, so they
					// alone never start another pass.
					if (value == null) {
						// -- no substitution --
						// keep the reference text as it is
						startPosition = end;
						lineOrigins.addAll(origins.subList(prevPosition, end));
						buffer.append(string.substring(prevPosition, end));
						prevPosition = end;
						continue outerloop;
					}
					
					String valueString = value.toString();
					
					lineOrigins.addAll(origins.subList(prevPosition, start));
					keys.add(key);
					lineOrigins.addAll(Collections.nCopies(valueString.length(), keys));
					buffer.append(string.substring(prevPosition, start));
					buffer.append(valueString);
					prevPosition = end;
					replaced = true;
					
					startPosition = end; // if we keep going
				}
			}
			lineOrigins.addAll(origins.subList(prevPosition, string.length()));
			buffer.append(string.substring(prevPosition));
			string = buffer.toString();
			origins = lineOrigins;
		} while (recursive && replaced);
		return string;
	}
	
	/**
	 * Finds and extracts a variable reference
	 * @param string
	 * @param startPosition
	 * @return null or Pair(Pair(start,end),value)
	 */
	private Pair<Pair<Integer, Integer>, String> findNextReference(String string, int startPosition) {
		StringBuilder sb = null;
		int pos = startPosition;
		int hardEnd = string.length();
		// A reference needs at least '$', the open token and one more character, so fewer than
		// three characters left cannot start one.
		while (pos + 2 < hardEnd) {
			char ch = string.charAt(pos++);
			// find the start of a reference
			if (ch != '$') {
				continue;
			}
			int start = pos - 1;
			ch = string.charAt(pos);
			if (ch != openToken) {
				continue;  // not a valid start so continue
			}
			pos++;
			// now we have at least $ and the open token
			// read the variable's value
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.setLength(0); // reuse it
			}
			int nestCount = 1;
			while (pos < hardEnd) {
				ch = string.charAt(pos++);
				if (ch == closeToken) {
					nestCount--;
					if (nestCount == 0) {
						break;
					}
				} else if (ch == openToken) {
					nestCount++;
				}
				sb.append(ch);
			}
			// The end is one past the close token: "x${ab}y" gives start 1, end 6, key "ab". An
			// unclosed reference runs to the end of the string, and nested pairs stay in the key:
			// "${a{b}}" gives "a{b}".
			return new Pair<Pair<Integer, Integer>, String>(new Pair<Integer, Integer>(start, pos), sb.toString());
		}
		return null;
	}
	
	private void reportIfNull(IVariableLookup variableLookupCallback, String key, Object value) {
		if (value == null) {
			if (variableLookupCallback.getVariableNames().contains(key)) {
				error(CODE_NULL_VARIABLE, "Null variable '" + key + "'", null);
			} else {
				error(CODE_UNDEFINED_VARIABLE, "Undefined variable '" + key + "'", null);						
			}
		}
	}
		
	private void error(int code, String msg, Throwable e) {
		if (e == null) {
			e = ExceptionUtils.newMinimalStackException();
		}
		if (listener != null) {
			listener.error(code, msg, e);
		} else {
			// Without a listener, errors go to the plugin log.
			Activator.reporter.log(new Status(IStatus.ERROR, Activator.ID, code, msg, e));
		}
	}	
	
	public String substitute(String string, Map<String,Object> variables) {
		return substitute(string, new MapVariableLookup(variables));
	}
	
	public void allowRecursion(boolean enable) {
		recursive = enable;
	}
	
	/**
	 * Produces the form that findNextReference matches, for example "$(x)" with the '(' token.
	 */
	public String wrapVariable(String variable) {
		return "$" + openToken + variable + closeToken;
	}	
	
	public char getVariableToken() {
		return openToken;
	}
	
	public void setOperatorHandler(IOperatorHandler handler) {
		operatorHandler = handler;
	}
	
	public IOperatorHandler getOperatorHandler() {
		return operatorHandler;
	}
	

}
