/*
 * Expands a one-file template through doExpandFile into a proxy IFile that captures the written
 * bytes. It checks that $(projectName) comes from the context map, while $(filename) takes the
 * target file's name even though the map holds another value.
 */
package com.pelnelio.ide.internal.project.core.templates.model;

import static org.junit.Assert.assertEquals;

import com.pelnelio.ide.internal.api.project.core.BaseTemplateContext;
import com.pelnelio.ide.internal.api.project.core.IProjectDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A template file copied into a new project has its $(...) variables replaced from the template
 * context; "filename" is the name of the file being written, whatever the context holds.
 */
public class TemplateFileExpansionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void templateVariablesAndTheFileNameAreSubstituted() throws Exception {
		File template = tmp.newFile("template.c");
		Files.write(template.toPath(), "/* $(filename) of $(projectName) */\nint $(projectName)_main(void);\n".getBytes(StandardCharsets.UTF_8));

		BaseTemplateContext context = new BaseTemplateContext((IProjectDescriptor) null, null);
		context.getVariableMap().put("projectName", "blinky");
		// A conflicting entry; the expected output shows that the target's name wins over it.
		context.getVariableMap().put("filename", "not_this.c");
		TemplateProjectEngineOperationProvider provider = new TemplateProjectEngineOperationProvider(null, context, true);

		final ByteArrayOutputStream written = new ByteArrayOutputStream();
		// The proxy reports the name main.c and says the file does not exist. It copies the stream
		// passed to create into the buffer, and every other call returns null.
		IFile target = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return "main.c";
					case "exists":
						return false;
					case "create":
						((InputStream) args[0]).transferTo(written);
						return null;
					default:
						return null;
					}
				});
		provider.doExpandFile(template, target, new NullProgressMonitor());

		// Both occurrences of $(projectName) are replaced, and the text outside the variables,
		// newlines included, is copied unchanged.
		assertEquals("/* main.c of blinky */\nint blinky_main(void);\n", written.toString(StandardCharsets.UTF_8));
	}
}
