/*
 * Starts its own IDE, builds an SDK folder and a GNU toolchain folder whose gcc and ar are
 * symbolic links to the system tools, and runs one script. The script enables a part, the SDK and
 * the none kit, collects the wizard types that accept that combination, checks that the Empty
 * type's template is compatible, and creates a project from it. The test closes with a check that
 * the IDE logged no errors of its own.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The new project wizard's types for a part and an SDK folder made here: the Empty type is offered (the SDK's stock
 * template adapter gives it a template), a project is made from that template, and the template counts as
 * compatible with the IDE.
 */
public class NewProjectTypesTest {
	/**
	 * The part used both to build the wizard's setup info and as partID when the project is
	 * created.
	 */
	private static final String PART = "com.pelnelio.mcu.si32.efm32.efm32gg.efm32gg990f1024";

	@Test
	public void theEmptyTypeIsOfferedAndItsTemplateMakesAProject() throws Exception {
		// try-with-resources closes the IDE even when an assertion fails.
		try (RunningIde ide = new RunningIde()) {
			ide.awaitWorkbench(180);
			// The SDK folder is made next to the workspace under a fresh temporary directory, so
			// each run gets new paths.
			Path sdk = Files.createDirectories(Files.createTempDirectory(ide.workspace.getParent(), "types").resolve("sdk"));
			Files.writeString(sdk.resolve("sdk.properties"), "id=com.example.sdk.types\nlabel=Types SDK\nversion=1.0.0\n");
			// gnu/bin sits beside the SDK folder; detection is given its parent, gnu.
			Path bin = Files.createDirectories(sdk.resolveSibling("gnu/bin"));
			Files.createSymbolicLink(bin.resolve("gcc"), Paths.get("/usr/bin/gcc"));
			Files.createSymbolicLink(bin.resolve("ar"), Paths.get("/usr/bin/ar"));
			try (ScriptSession s = new ScriptSession(ScriptSession.serverPort(ide))) {
				// entity enables each descriptor before fetching it, matching what the wizard's
				// selectors pass on.
				Map<String, Object> vars = returnVariables(s.runScript("types", python(
						"from com.pelnelio.ide.internal.api.project.ui.wizards import ProjectWizardTypeRegistry, ProjectSetupTypeInfo, EmptyProjectWizard",
						"from com.pelnelio.ide.internal.api.part.core.manager import Part",
						"from com.pelnelio.ide.internal.api.sdk.core import SDK",
						"from com.pelnelio.ide.internal.api.kit.core import Kit",
						"tc = api.getModule('toolchain').detectAndEnableEntity('" + bin.getParent() + "', None, None).getId()",
						"sdkId = api.getModule('sdk').detectAndEnableEntity('" + sdk + "', None, None).getId()",
						"def entity(manager, id):", // as the wizard's selectors hand them on: enabled
						"    desc = manager.findCompatibleDescriptor(id)",
						"    manager.enable(desc)",
						"    return manager.get(desc)",
						"part = entity(Part.manager(), '" + PART + "')",
						"sdk = entity(SDK.manager(), sdkId)",
						"kit = entity(Kit.manager(), 'com.pelnelio.ide.kit.none')",
						"info = ProjectSetupTypeInfo(kit, part, sdk)",
						"types = [t.getId() for t in ProjectWizardTypeRegistry.INSTANCE.getAllProjectWizardTypes() if t.getProvider().acceptProjectTypeFor(info)]",
						"template = EmptyProjectWizard.getTemplate(part, sdk)",
						"compatible = template.getId() in [t.getId() for t in api.getModule('template').findAllCompatibleTemplates(None, None, sdkId, tc)]",
						"pm = api.getModule('project')",
						"pm.createTemplateProject(template, {'partID': '" + PART + "', 'sdkID': sdkId, 'toolchainID': tc, 'projectName': 'fromEmptyType'}, None)",
						"configs = pm.getProjectInfo('fromEmptyType')['configs']"),
						"types", "compatible", "configs"));
				assertTrue(vars.toString(), ((List<?>) vars.get("types")).contains("com.pelnelio.ide.project.ui.emptyProjectWizard"));
				assertEquals(true, vars.get("compatible"));
				// A project made from the template has exactly the Debug and Release
				// configurations, in that order.
				assertEquals(List.of("Debug", "Release"), vars.get("configs"));
			}
			// Checked after the script session has closed, so it also covers errors logged during
			// project creation.
			assertEquals(List.of(), ide.errorsOfOurs());
		}
	}
}
