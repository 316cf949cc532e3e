/*
 * Checks host-shell splitting, splitting that keeps backslashes, and Windows quoting in
 * CommandLineArguments.
 */
package com.pelnelio.ide.internal.api.process.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

import com.pelnelio.ide.internal.api.core.HostUtils;

public class CommandLineArgumentsTest {

	@Test
	public void hostCommandLineSplitsLikeTheShell() {
		// Windows hosts split by other rules, so these shell cases run only elsewhere.
		Assume.assumeFalse(HostUtils.isWindows());
		// the forms the terminal and file browser handlers build
		assertEquals(Arrays.asList("/usr/bin/gnome-terminal", "--working-directory=/home/u/my project"),
				CommandLineArguments.createFromHostCommandLine("/usr/bin/gnome-terminal --working-directory=\"/home/u/my project\""));
		// Single quotes group the whole -e script, and the double quotes inside them stay literal
		// characters.
		assertEquals(Arrays.asList("/usr/bin/xterm", "-e", "cd \"/home/u/p q\" && /bin/bash"),
				CommandLineArguments.createFromHostCommandLine("/usr/bin/xterm -e 'cd \"/home/u/p q\" && /bin/bash'"));
		// An escaped space joins a and b, an empty quote pair still gives an empty argument, and
		// an escaped quote inside double quotes becomes a literal quote.
		assertEquals(Arrays.asList("a b", "", "c\"d"),
				CommandLineArguments.createFromHostCommandLine("  a\\ b  \"\"  \"c\\\"d\" "));
	}

	@Test
	public void commandLineKeepsBackslashes() {
		assertEquals(Arrays.asList("C:\\Program Files\\tool.exe", "-o", "C:\\out\\"),
				CommandLineArguments.createFromCommandLine("\"C:\\Program Files\\tool.exe\" -o C:\\out\\"));
	}

	@Test
	public void windowsCommandLineQuotesAsTheCRuntimeParses() {
		// The trailing backslash of my dir is doubled before the closing quote, while c:\a\b has
		// no space or quote and stays bare.
		assertEquals("plain \"with space\" \"say \\\"hi\\\"\" \"\" \"my dir\\\\\" c:\\a\\b",
				CommandLineArguments.toCommandLine(Arrays.asList("plain", "with space", "say \"hi\"", "", "my dir\\", "c:\\a\\b")));
		// backslashes before a quote are doubled, others are left alone
		assertEquals("\"a\\\\\\\"b c\\d\"", CommandLineArguments.toCommandLine(Arrays.asList("a\\\"b c\\d")));
	}
}
