package com.pelnelio.ide.internal.api.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * String helpers.
 */
public class TextUtils {

	private TextUtils() {
	}

	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	/**
	 * The string values of the items joined by the separator; a null collection gives "".
	 */
	public static String catenateStrings(Collection<?> items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : items) {
			if (!first) {
				sb.append(separator);
			}
			sb.append(String.valueOf(item));
			first = false;
		}
		return sb.toString();
	}

	public static String catenateStrings(Object[] items, String separator) {
		if (items == null) {
			return "";
		}
		return catenateStrings(Arrays.asList(items), separator);
	}

	/**
	 * Splits at every occurrence of the character; empty segments are kept, so "a..b" gives
	 * "a", "", "b".
	 */
	public static String[] splitByCharacter(String string, char ch) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int idx;
		while ((idx = string.indexOf(ch, start)) >= 0) {
			parts.add(string.substring(start, idx));
			start = idx + 1;
		}
		parts.add(string.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * The string with its first character in upper case.
	 */
	public static String titleCase(String string) {
		if (isEmpty(string)) {
			return string;
		}
		return Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}

	/**
	 * The string with its first character in lower case.
	 */
	public static String untitleCase(String string) {
		if (isEmpty(string)) {
			return string;
		}
		return Character.toLowerCase(string.charAt(0)) + string.substring(1);
	}

	/**
	 * Each line of the text prefixed with the indentation repeated level times.
	 */
	public static String indent(String text, int level, String indentation) {
		if (text == null) {
			text = "null";
		}
		StringBuilder prefix = new StringBuilder();
		for (int i = 0; i < level; i++) {
			prefix.append(indentation);
		}
		if (prefix.length() == 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			String line = end < 0 ? text.substring(start) : text.substring(start, end + 1);
			if (!line.isEmpty()) {
				sb.append(prefix).append(line);
			}
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		return sb.toString();
	}

	/**
	 * The text between two quote characters, with backslashes and the quote character escaped by
	 * a backslash.
	 */
	public static String quote(String text, char quote) {
		StringBuilder sb = new StringBuilder();
		sb.append(quote);
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\\' || ch == quote) {
				sb.append('\\');
			}
			sb.append(ch);
		}
		sb.append(quote);
		return sb.toString();
	}

	/**
	 * The text with a backslash before each occurrence of the character (and before each
	 * backslash), e.g. escape("a\\b", '\\') gives "a\\\\b".
	 */
	public static String escape(String text, char ch) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ch || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
