package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts between command line strings and the argument lists the process launchers take. Every
 * list returned is a new, modifiable ArrayList, since launchers insert or remove entries in place.
 */
public class CommandLineArguments {

	/**
	 * Splits a command line at unquoted white space. Double or single quotes group characters
	 * into one argument and are removed; a backslash is kept as is, so Windows paths survive.
	 */
	public static List<String> createFromCommandLine(String commandLine) {
		return split(commandLine, true, false);
	}

	/**
	 * Splits a command line the way the host's shell would: on Windows only double quotes group
	 * and backslashes are literal; elsewhere double and single quotes group and a backslash
	 * escapes the next character (inside double quotes only before '"' or '\').
	 */
	public static List<String> createFromHostCommandLine(String commandLine) {
		boolean windows = HostUtils.isWindows();
		return split(commandLine, !windows, !windows);
	}

	public static List<String> createFromArray(String[] arguments) {
		return new ArrayList<String>(Arrays.asList(arguments));
	}

	public static List<String> createFromVarArgs(String... arguments) {
		return createFromArray(arguments);
	}

	private static List<String> split(String commandLine, boolean singleQuotes, boolean backslashEscapes) {
		List<String> arguments = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		// An argument exists once any character or quote of it was seen, so "" gives an empty argument.
		boolean inArgument = false;
		char quote = 0;
		for (int i = 0; i < commandLine.length(); i++) {
			char ch = commandLine.charAt(i);
			if (quote == 0 && Character.isWhitespace(ch)) {
				if (inArgument) {
					arguments.add(current.toString());
					current.setLength(0);
					inArgument = false;
				}
				continue;
			}
			inArgument = true;
			if (backslashEscapes && ch == '\\' && quote != '\'' && i + 1 < commandLine.length()) {
				char next = commandLine.charAt(i + 1);
				if (quote == 0 || next == '"' || next == '\\') {
					current.append(next);
					i++;
					continue;
				}
			}
			if (ch == quote) {
				quote = 0;
			} else if (quote == 0 && (ch == '"' || (singleQuotes && ch == '\''))) {
				quote = ch;
			} else {
				current.append(ch);
			}
		}
		if (inArgument) {
			arguments.add(current.toString());
		}
		return arguments;
	}

	/**
	 * A readable one-line form of the arguments, for messages and logs: arguments holding white
	 * space or empty ones are put in double quotes.
	 */
	public static String toString(List<String> arguments) {
		StringBuilder sb = new StringBuilder();
		for (String argument : arguments) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			if (argument.isEmpty() || argument.matches(".*\\s.*")) {
				sb.append('"').append(argument).append('"');
			} else {
				sb.append(argument);
			}
		}
		return sb.toString();
	}

	/**
	 * A Windows command line whose parsing by the C runtime (CommandLineToArgvW) gives back the
	 * arguments: an argument with white space or quotes is put in double quotes, its quotes are
	 * escaped with a backslash, and backslashes before a quote are doubled.
	 */
	public static String toCommandLine(List<String> arguments) {
		StringBuilder sb = new StringBuilder();
		for (String argument : arguments) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			if (!argument.isEmpty() && !argument.matches(".*[\\s\"].*")) {
				sb.append(argument);
				continue;
			}
			sb.append('"');
			int backslashes = 0;
			for (char ch : argument.toCharArray()) {
				if (ch == '\\') {
					backslashes++;
					continue;
				}
				// Backslashes before a quote are doubled and the quote itself escaped; others stay.
				sb.append("\\".repeat(ch == '"' ? backslashes * 2 + 1 : backslashes));
				backslashes = 0;
				sb.append(ch);
			}
			// The closing quote follows, so trailing backslashes are doubled.
			sb.append("\\".repeat(backslashes * 2));
			sb.append('"');
		}
		return sb.toString();
	}
}
