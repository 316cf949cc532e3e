/*
 * Turns JSON text into plain Java values with a small recursive-descent parser, and writes Java
 * values back as JSON text. Parsing keeps its cursor in two fields, so parseOne is synchronized
 * and every read method continues from where the previous one stopped. Writing keeps no state and
 * dispatches on the value's runtime class. Values outside plain JSON are passed to the type
 * registry's converters, which the context descriptor selects. parseList combines both directions:
 * it parses an array, then feeds each element to the type conversion as literal text.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON reader and writer for the IDE's own data (property literals, script server packets).
 * Objects read as {@link LinkedHashMap}, arrays as {@link ArrayList}, integers as Integer, Long
 * or BigInteger (the smallest that holds them), other numbers as Double. Values that are not
 * plain JSON are written through their registered type, if any, else as their string form; the
 * context descriptor given at construction picks owner-specific type converters. An instance may
 * be shared between threads.
 */
public class InternalJSON {

	/**
	 * Used only when writing typed values. If it is an IDescriptor, it selects owner-specific
	 * converters; any other object means no owner.
	 */
	private final Object context;

	/**
	 * Parser cursor: parseOne sets both fields, and each read method starts at pos and leaves pos
	 * just past what it consumed.
	 */
	private String text;
	private int pos;

	public InternalJSON(Object context) {
		this.context = context;
	}

	/**
	 * Parses text holding exactly one JSON value.
	 */
	public synchronized Object parseOne(String json) throws IOException {
		this.text = json;
		this.pos = 0;
		Object value = readValue();
		// Trailing whitespace is allowed, but anything else fails: for "1 2", the error reports
		// offset 2.
		skipSpace();
		if (pos < text.length()) {
			throw error("unexpected text after the value");
		}
		return value;
	}

	/**
	 * Parses a JSON array and converts each element to the element type: strings are taken as
	 * the type's literals, other values as their JSON text.
	 */
	public Collection<?> parseList(IType elementType, String json, Object owner) throws IOException {
		Object parsed = parseOne(json);
		if (!(parsed instanceof List)) {
			throw new IOException("not a JSON array: " + json);
		}
		List<Object> result = new ArrayList<Object>();
		for (Object element : (List<?>) parsed) {
			// Null elements are kept as they are, and so is every element when no element type is
			// given or the type is NullType.
			if (element == null || elementType == null || elementType instanceof NullType) {
				result.add(element);
				continue;
			}
			// A string is used without its quotes ("abc" becomes abc). Any other value is written
			// back as JSON, so 5 becomes "5" and an object becomes its {...} text.
			String literal = element instanceof String ? (String) element : toJSON(element);
			try {
				result.add(TypeConversionUtils.createValue(elementType, literal,
						owner instanceof IDescriptor ? (IDescriptor) owner : null));
			} catch (IllegalArgumentException | UnsupportedOperationException e) {
				// Conversion failures are rewrapped, so callers handle only IOException.
				throw new IOException("cannot convert list element " + literal + " to " + elementType.getId(), e);
			}
		}
		return result;
	}

	public String toJSON(Object value) throws IOException {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	// ---- writing

	private void write(StringBuilder sb, Object value) throws IOException {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String || value instanceof Character) {
			// A Character is written as a one-character string.
			writeString(sb, value.toString());
		} else if (value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Number) {
			writeNumber(sb, (Number) value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				// Keys go through String.valueOf, so the key 1 is written as "1" and a null key as
				// "null"; on reading, every key comes back as a String.
				writeString(sb, String.valueOf(ent.getKey()));
				sb.append(':');
				write(sb, ent.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value.getClass().isArray()) {
			sb.append('[');
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, Array.get(value, i));
			}
			sb.append(']');
		} else {
			writeTyped(sb, value);
		}
	}

	private void writeTyped(StringBuilder sb, Object value) throws IOException {
		IDescriptor owner = context instanceof IDescriptor ? (IDescriptor) context : null;
		// A BeanTypeConverter yields a map, which is written as a JSON object. Any other converter
		// yields text, which is written as a string. With no type or no converter, toString is
		// used.
		IType type = TypeRegistry.INSTANCE.findTypeForClass(value.getClass());
		if (type != null) {
			ITypeConverter converter = TypeRegistry.INSTANCE.findTypeConverter(type.getId(), owner);
			try {
				if (converter instanceof BeanTypeConverter) {
					write(sb, ((BeanTypeConverter) converter).convertToMap(type, value));
					return;
				}
				if (converter != null) {
					write(sb, converter.convertToString(type, value, owner));
					return;
				}
			} catch (IllegalArgumentException e) {
				throw new IOException("cannot write " + value + " as " + type.getId(), e);
			}
		}
		writeString(sb, value.toString());
	}

	private static void writeNumber(StringBuilder sb, Number number) throws IOException {
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			// NaN and the infinities have no JSON form, so they fail instead of being written as
			// "NaN".
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				throw new IOException("JSON has no number " + d);
			}
		}
		sb.append(number.toString());
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		sb.append('"');
	}

	// ---- reading

	private IOException error(String message) {
		return new IOException(message + " at offset " + pos + " in JSON: " + text);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object readValue() throws IOException {
		skipSpace();
		if (pos >= text.length()) {
			throw error("missing value");
		}
		char ch = text.charAt(pos);
		switch (ch) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			readWord("true");
			return Boolean.TRUE;
		case 'f':
			readWord("false");
			return Boolean.FALSE;
		case 'n':
			readWord("null");
			return null;
		default:
			// A number must start with '-' or a digit, so "+1" and ".5" are rejected here.
			if (ch == '-' || (ch >= '0' && ch <= '9')) {
				return readNumber();
			}
			throw error("unexpected character '" + ch + "'");
		}
	}

	private void readWord(String word) throws IOException {
		// The whole word must match, so "tru" fails. Text after a full word, as in "truex", is
		// caught by the caller's next check.
		if (!text.startsWith(word, pos)) {
			throw error("expected " + word);
		}
		pos += word.length();
	}

	private Map<String, Object> readObject() throws IOException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++; // '{'
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error("expected a member name");
			}
			String key = readString();
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != ':') {
				throw error("expected ':'");
			}
			pos++;
			// If a key repeats, the later value replaces the earlier one, and the key keeps the
			// position where it first appeared.
			map.put(key, readValue());
			skipSpace();
			if (pos >= text.length()) {
				throw error("unterminated object");
			}
			char ch = text.charAt(pos++);
			if (ch == '}') {
				return map;
			}
			if (ch != ',') {
				// Steps back so the offset in the error points at the offending character.
				pos--;
				throw error("expected ',' or '}'");
			}
		}
	}

	private List<Object> readArray() throws IOException {
		List<Object> list = new ArrayList<Object>();
		pos++; // '['
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return list;
		}
		while (true) {
			// A trailing comma, as in "[1,]", fails here: readValue sees ']' and reports an
			// unexpected character.
			list.add(readValue());
			skipSpace();
			if (pos >= text.length()) {
				throw error("unterminated array");
			}
			char ch = text.charAt(pos++);
			if (ch == ']') {
				return list;
			}
			if (ch != ',') {
				pos--;
				throw error("expected ',' or ']'");
			}
		}
	}

	private String readString() throws IOException {
		StringBuilder sb = new StringBuilder();
		pos++; // opening quote
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char ch = text.charAt(pos++);
			if (ch == '"') {
				return sb.toString();
			}
			if (ch != '\\') {
				sb.append(ch);
				continue;
			}
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char esc = text.charAt(pos++);
			switch (esc) {
			case '"':
			case '\\':
			// The escaped slash \/ is accepted and read as a plain '/'.
			case '/':
				sb.append(esc);
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad unicode escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("bad unicode escape");
				}
				pos += 4;
				break;
			default:
				throw error("bad escape '\\" + esc + "'");
			}
		}
	}

	private Number readNumber() throws IOException {
		int start = pos;
		boolean integral = true;
		if (text.charAt(pos) == '-') {
			pos++;
		}
		while (pos < text.length()) {
			char ch = text.charAt(pos);
			if (ch >= '0' && ch <= '9') {
				pos++;
			} else if (ch == '.' || ch == 'e' || ch == 'E' || ch == '+' || ch == '-') {
				integral = false;
				pos++;
			} else {
				break;
			}
		}
		String literal = text.substring(start, pos);
		try {
			if (integral) {
				BigInteger big = new BigInteger(literal);
				// bitLength leaves out the sign. 2147483647 and -2147483648 have 31 bits and
				// become Integer, 2147483648 has 32 bits and becomes Long, and 2^63 becomes
				// BigInteger.
				if (big.bitLength() < 32) {
					return big.intValue();
				}
				if (big.bitLength() < 64) {
					return big.longValue();
				}
				return big;
			}
			// Any fraction or exponent yields a Double, so "1e2" reads as 100.0, not as an
			// integer.
			return Double.valueOf(literal);
		} catch (NumberFormatException e) {
			// Moves back to the start so the error offset points at the first character of the bad
			// number.
			pos = start;
			throw error("bad number " + literal);
		}
	}
}
