/*
 * Checks two scanners over small C sources written to a temporary folder. IncludeScanner lists one
 * file's quoted include names in file order, skipping comments and string literals.
 * DependencyScanner follows those includes through a locator, visiting each file once, and records
 * the names it cannot resolve.
 */
package com.pelnelio.ide.internal.api.project.core.preprocessor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The #include names of a source, split into "user" and &lt;system&gt; includes, and the files a
 * dependency scan reaches through them.
 */
public class IncludeScannerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Joins the lines with "\n" and adds no final newline, so the last line ends the file without
	 * a terminator, and writes the text as UTF-8 under the temporary root.
	 */
	private File write(String name, String... lines) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void userAndSystemIncludesAreSeparatedAndCommentsAndStringsIgnored() throws IOException {
		// The lines cover spaces around the "#", line and block comments, an include inside a
		// string literal, a backslash continuation, and a "//" inside a quoted name that must not
		// start a comment.
		File source = write("main.c",
				"#include \"board.h\"",
				"  #  include <stdint.h>",
				"// #include \"commented.h\"",
				"/* #include \"block.h\"",
				"   #include <block2.h> */",
				"const char *s = \"#include <in_string.h>\";",
				"#include \\",
				"  \"continued.h\"",
				"#include \"a//b.h\"");
		IncludeScanner scanner = new IncludeScanner();
		scanner.scanFile(source);
		// stdint.h is a system include, so it is not in this list.
		assertEquals(Arrays.asList("board.h", "continued.h", "a//b.h"), new java.util.ArrayList<String>(scanner.getUserIncludeNames()));
	}

	@Test
	public void dependencyScanFollowsIncludesOnceAndRecordsMissingOnes() throws IOException {
		final File a = write("a.h", "#include \"b.h\"", "#include \"missing.h\"");
		final File b = write("b.h", "#include \"a.h\"");
		File main = write("main.c", "#include \"a.h\"");
		DependencyScanner scanner = new DependencyScanner(new IIncludeFileLocator() {
			@Override
			public File findIncludeFile(String fileName, boolean isUserInclude, File includeBaseFolder) {
				File file = new File(includeBaseFolder, fileName);
				// Returning null here is what makes missing.h count as missing.
				return file.isFile() ? file : null;
			}

			@Override
			public File[] getUserPaths() {
				return new File[0];
			}

			@Override
			public File[] getSystemPaths() {
				return new File[0];
			}
		});
		scanner.scanFile(main);
		// a.h and b.h include each other, yet each appears once, and the scanned main.c is not
		// listed.
		assertEquals(new HashSet<File>(Arrays.asList(a, b)), new HashSet<File>(scanner.getUserIncludes()));
		assertEquals(Collections.singleton("missing.h"), scanner.getMissingIncludes());
	}
}
