package com.pelnelio.ide.internal.api.project.core.preprocessor;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the names a C/C++ source file #includes, split into user includes ("name") and system
 * includes (&lt;name&gt;). Comments, string and character literals and line continuations are
 * honoured; conditional compilation is not evaluated, so every #include in the file counts.
 */
public class IncludeScanner {

	/** Set to print each scanned file. */
	public static boolean DUMP = false;

	private static final Pattern INCLUDE = Pattern.compile("^[ \\t]*#[ \\t]*include[ \\t]*([\"<])([^\">]+)[\">]");

	private Set<String> userIncludeNames = new LinkedHashSet<String>();

	public IncludeScanner() {
	}

	public void reset() {
		userIncludeNames.clear();
	}

	/**
	 * Adds the names the file includes to the collected names.
	 */
	public void scanFile(File file) {
		if (DUMP) {
			System.out.println("Scanning #includes for " + file);
		}
		Pair<Set<String>, Set<String>> names = scanIncludeNames(file);
		userIncludeNames.addAll(names.first);
	}

	public Set<String> getUserIncludeNames() {
		return userIncludeNames;
	}

	/**
	 * Reads the file and returns the names it includes, as (user, system). An unreadable file is
	 * logged and gives two empty sets.
	 */
	protected Pair<Set<String>, Set<String>> scanIncludeNames(File file) {
		Pair<Set<String>, Set<String>> names = new Pair<Set<String>, Set<String>>(new LinkedHashSet<String>(), new LinkedHashSet<String>());
		String text;
		try {
			text = new String(FileUtils.readFileContents(file, null));
		} catch (IOException e) {
			Activator.reporter.logError("failed to read " + file, e);
			return names;
		}
		for (String line : stripComments(text).split("\n")) {
			Matcher m = INCLUDE.matcher(line);
			if (m.find()) {
				if (m.group(1).equals("\"")) {
					names.first.add(m.group(2).trim());
				} else {
					names.second.add(m.group(2).trim());
				}
			}
		}
		return names;
	}

	/**
	 * Removes comments and joins continued lines, keeping one output line per logical source line.
	 * String and character literals are copied as they are, so comment markers inside them stay.
	 */
	static String stripComments(String text) {
		StringBuilder out = new StringBuilder(text.length());
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			char next = i + 1 < len ? text.charAt(i + 1) : 0;
			if (c == '\\' && (next == '\n' || (next == '\r' && i + 2 < len && text.charAt(i + 2) == '\n'))) {
				// line continuation
				i += next == '\n' ? 2 : 3;
			} else if (c == '/' && next == '/') {
				// line comment: skip to the end of the line, following continuations
				i += 2;
				while (i < len && text.charAt(i) != '\n') {
					if (text.charAt(i) == '\\' && i + 1 < len && text.charAt(i + 1) == '\n') {
						i++;
					}
					i++;
				}
			} else if (c == '/' && next == '*') {
				int end = text.indexOf("*/", i + 2);
				end = end < 0 ? len : end + 2;
				out.append(' ');
				// keep the line structure
				for (int j = i; j < end; j++) {
					if (text.charAt(j) == '\n') {
						out.append('\n');
					}
				}
				i = end;
			} else if (c == '"' || c == '\'') {
				out.append(c);
				i++;
				while (i < len && text.charAt(i) != c && text.charAt(i) != '\n') {
					if (text.charAt(i) == '\\' && i + 1 < len) {
						out.append(text.charAt(i++));
					}
					out.append(text.charAt(i++));
				}
				if (i < len && text.charAt(i) == c) {
					out.append(c);
					i++;
				}
			} else {
				if (c != '\r') {
					out.append(c);
				}
				i++;
			}
		}
		return out.toString();
	}
}
