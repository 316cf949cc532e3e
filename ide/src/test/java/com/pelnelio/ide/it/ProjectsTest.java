/*
 * Integration tests that drive a running IDE by sending Python scripts through a ScriptSession to
 * its script server and checking the variables each script returns. The class setup starts the IDE
 * once and writes an SDK folder with one module and two examples. It links the host gcc and ar
 * into a toolchain folder, registers both, and bakes their ids into a prelude of helpers that run
 * puts in front of every test script. Each test opens its own session but shares the one IDE and
 * workspace, so each uses project names no other test uses. A repeated name is given a suffix
 * rather than reusing the project, as one test checks.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.exception;
import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Projects of the running IDE through the project script module: created from the stock templates for a part, an
 * SDK folder and a toolchain folder (the host gcc) made here, built and cleaned, switched, exported and imported,
 * given a module of the SDK.
 */
public class ProjectsTest {
	/**
	 * The part id every project is created for through opts; tests read it back from the Release
	 * configuration and from the configurations' partId properties.
	 */
	private static final String PART = "com.pelnelio.mcu.si32.efm32.efm32gg.efm32gg990f1024";

	/**
	 * Started once for the whole class and stopped in stopIde; every test talks to this one
	 * process and its workspace.
	 */
	private static RunningIde ide;
	/**
	 * The script server's port, read from the running IDE once the workbench is up; each session,
	 * the setup one included, connects to it.
	 */
	private static int port;
	/**
	 * A temporary folder beside the workspace that holds the SDK, the toolchain links, exported
	 * descriptions, the linked folder, the old workspace and the non-project file used by the
	 * tests.
	 */
	private static Path dir;
	/** the script lines every test starts with: the project module, the creation options, helpers */
	private static String prelude;
	/**
	 * Replaced for each test by connect and closed by disconnect; run sends every script of a test
	 * through it, two scripts in one test included.
	 */
	private ScriptSession session;

	/**
	 * The order matters: the workbench must be up before the port is asked for, and the SDK and
	 * toolchain folders must exist on disk before detectAndEnableEntity is pointed at them. The
	 * prelude can only be built after that call returns their ids.
	 */
	@BeforeClass
	public static void startIdeWithSdkAndToolchain() throws Exception {
		ide = new RunningIde();
		ide.awaitWorkbench(180);
		port = ScriptSession.serverPort(ide);
		// Made under the workspace's parent folder, the one RunningIde creates workspaces in.
		dir = Files.createTempDirectory(ide.workspace.getParent(), "projects");

		// sdk.properties gives the SDK its id, label and version; the 1.0.0 shows up again as the
		// suffix of the module id asserted in the module test.
		Path sdk = dir.resolve("sdk");
		// The uart module maps its src folder to a project folder named uart and adds inc as an
		// include path, so a project that applies it lists uart/uart.c and can include uart.h.
		Path uart = Files.createDirectories(sdk.resolve("StudioModules/uart"));
		Files.writeString(sdk.resolve("sdk.properties"), "id=com.example.sdk.projects\nlabel=Projects SDK\nversion=1.0.0\n");
		Files.writeString(uart.resolve("uart.slsproj"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project id=\"com.example.sdk.projects.uart\" name=\"uart\" label=\"UART driver\" contentRoot=\"./\">\n"
				+ "  <property key=\"core.version\" value=\"1.0.0\"/>\n"
				+ "  <folder name=\"uart\" uri=\"src\"/>\n"
				+ "  <includePath uri=\"inc\"/>\n"
				+ "</project>\n");
		// uart.c needs uart.h for UART_OK, so it only compiles when the module's include path
		// reaches the build; uart_init returns 0.
		Files.writeString(Files.createDirectories(uart.resolve("src")).resolve("uart.c"), "#include \"uart.h\"\nint uart_init(void) { return UART_OK; }\n");
		Files.writeString(Files.createDirectories(uart.resolve("inc")).resolve("uart.h"), "#define UART_OK 0\nint uart_init(void);\n");

		// An example whose file entries point at src/main.c and inc/blinky.h; main returns BLINK,
		// so the built program exits with 5, the status the link test expects.
		Path blinky = Files.createDirectories(sdk.resolve("blinky"));
		Files.writeString(blinky.resolve("blinky.slsproj"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project id=\"com.example.sdk.projects.blinky\" name=\"blinky\" label=\"Blinky\" contentRoot=\"./\">\n"
				+ "  <property key=\"core.version\" value=\"1.0.0\"/>\n"
				+ "  <file name=\"main.c\" uri=\"src/main.c\"/>\n"
				+ "  <file name=\"blinky.h\" uri=\"inc/blinky.h\"/>\n"
				+ "  <includePath uri=\"inc\"/>\n"
				+ "</project>\n");
		Files.writeString(Files.createDirectories(blinky.resolve("src")).resolve("main.c"), "#include \"blinky.h\"\nint main(void) { return BLINK; }\n");
		Files.writeString(Files.createDirectories(blinky.resolve("inc")).resolve("blinky.h"), "#define BLINK 5\n");

		// An example that pulls in the uart module with an include pattern matching everything;
		// its main returns uart_init(), which needs the module's header and source to compile and
		// link.
		Path uartex = Files.createDirectories(sdk.resolve("uartex"));
		Files.writeString(uartex.resolve("uartex.slsproj"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project id=\"com.example.sdk.projects.uartex\" name=\"uartex\" label=\"UART example\" contentRoot=\"./\">\n"
				+ "  <property key=\"core.version\" value=\"1.0.0\"/>\n"
				+ "  <file name=\"main.c\" uri=\"main.c\"/>\n"
				+ "  <module id=\"com.example.sdk.projects.uart\"><include pattern=\".*\"/></module>\n"
				+ "</project>\n");
		Files.writeString(uartex.resolve("main.c"), "#include \"uart.h\"\nint main(void) { return uart_init(); }\n");

		// The toolchain folder is gnu with a bin holding symbolic links to the host's gcc and ar,
		// so detectAndEnableEntity is given bin's parent. Built programs run on the host, which is
		// what lets tests read their exit status.
		Path bin = Files.createDirectories(dir.resolve("gnu/bin"));
		Files.createSymbolicLink(bin.resolve("gcc"), Paths.get("/usr/bin/gcc"));
		Files.createSymbolicLink(bin.resolve("ar"), Paths.get("/usr/bin/ar"));

		// A session of its own, closed before any test runs, whose only job is to register the
		// toolchain and SDK and hand back their ids as tc and sdk.
		try (ScriptSession s = new ScriptSession(port)) {
			Map<String, Object> ids = returnVariables(s.runScript("setup", python(
					"tc = api.getModule('toolchain').detectAndEnableEntity('" + bin.getParent() + "', None, None).getId()",
					"sdk = api.getModule('sdk').detectAndEnableEntity('" + sdk + "', None, None).getId()"),
					"tc", "sdk"));
			// The prelude binds pm to the project module and opts to the part, SDK and toolchain
			// ids. create picks the static-library template with buildArtifactType STATIC_LIB, or
			// the empty template otherwise, then looks the project up by the name asked for. files
			// recurses through folders, where getType() == 1 means a file, and leaves out derived
			// resources such as build outputs and names starting with a dot. names turns build or
			// clean results into sorted distinct file names.
			prelude = python(
					"import os, re, sys",
					"pm = api.getModule('project')",
					"opts = {'partID': '" + PART + "', 'sdkID': '" + ids.get("sdk") + "', 'toolchainID': '" + ids.get("tc") + "'}",
					"from com.pelnelio.ide.internal.api.project.core.templates import TemplateUtils",
					"def create(name, staticLib=False):",
					"    if staticLib:",
					"        pm.createTemplateProject(TemplateUtils.getStaticLibraryTemplate(), dict(opts, projectName=name, buildArtifactType='STATIC_LIB'), None)",
					"    else:",
					"        pm.createTemplateProject(api.getModule('template').getEmptyProjectTemplate(opts), dict(opts, projectName=name), None)",
					"    return pm.getProject(name)",
					"def files(container):", // the project's files, neither hidden nor built
					"    found = []",
					"    for r in container.members():",
					"        if not r.isDerived() and not r.getName().startswith('.'):",
					"            found += [str(r.getProjectRelativePath())] if r.getType() == 1 else files(r)",
					"    return sorted(found)",
					"def names(fs):",
					"    return sorted(set(f.getName() for f in fs))");
		}
	}

	/**
	 * ide stays null when startup threw before the assignment, so there is nothing to close then.
	 */
	@AfterClass
	public static void stopIde() throws Exception {
		if (ide != null)
			ide.close();
	}

	/**
	 * A new connection per test, so a failed script leaves nothing behind in the next test's
	 * session.
	 */
	@Before
	public void connect() throws IOException {
		session = new ScriptSession(port);
	}

	@After
	public void disconnect() throws IOException {
		session.close();
	}

	/**
	 * Prefixing the prelude gives every script pm, opts and the helpers; the trailing names are
	 * the script variables read back into the map.
	 */
	private Map<String, Object> run(String token, String script, String... returnVariables) throws IOException {
		return returnVariables(session.runScript(token, prelude + script, returnVariables));
	}

	/**
	 * Creates one project from each template in a single script and checks what both have in
	 * common, along with each one's artifact type.
	 */
	@Test
	public void emptyAndStaticLibraryProjectsStandInTheWorkspaceWithTheirConfigurations() throws IOException {
		Map<String, Object> vars = run("create", python(
				"create('empty')",
				"create('staticLib', True)",
				"workspace = sorted(pm.getProjectsInWorkspace())",
				"infos = [pm.getProjectInfo(n) for n in ('empty', 'staticLib')]",
				"kinds = [pm.getProjectModel(n).getModel().getProperties().get('projectCommon.buildArtifactType') for n in ('empty', 'staticLib')]",
				"config = pm.getConfigInfo('staticLib', 'Release')"),
				"workspace", "infos", "kinds", "config");
		// containsAll rather than equality, since projects made by the other tests share the
		// workspace.
		assertTrue(vars.toString(), ((List<?>) vars.get("workspace")).containsAll(List.of("empty", "staticLib")));
		for (Object info : (List<?>) vars.get("infos")) {
			// Both templates give two configurations, Debug and Release, with Debug active.
			assertEquals(List.of("Debug", "Release"), ((Map<?, ?>) info).get("configs"));
			assertEquals("Debug", ((Map<?, ?>) info).get("currentConfig"));
		}
		// The order follows the names in the kinds list: the empty template builds an executable
		// and the static-library template a static library.
		assertEquals(List.of("EXE", "STATIC_LIB"), vars.get("kinds"));
		assertEquals(PART, ((Map<?, ?>) vars.get("config")).get("partID"));
	}

	/**
	 * Writes two sources, one in a nested folder, exports the project's description to a file
	 * outside the workspace, then imports it in COPY mode under a new name.
	 */
	@Test
	public void anExportedProjectIsImportedBackAsANewProjectWithItsConfigurationsAndFiles() throws IOException {
		Path slsproj = dir.resolve("export/original.slsproj");
		// The export folder is made by the script itself before exportSlsProjFile writes into it.
		Map<String, Object> vars = run("export", python(
				"p = create('original')",
				"pm.writeFileContents(p, 'src/main.c', 'int main(void) { return 0; }\\n')",
				"pm.writeFileContents(p, 'src/util/util.c', 'int util(void) { return 1; }\\n')",
				"os.makedirs('" + slsproj.getParent() + "')",
				"pm.exportSlsProjFile('original', None, '" + slsproj + "')",
				"pm.importSlsProject('" + slsproj + "', {'projectName': 'imported', 'importMode': 'COPY'}, None)",
				"infos = [pm.getProjectInfo(n) for n in ('original', 'imported')]",
				"contents = [files(pm.getProject(n)) for n in ('original', 'imported')]",
				"util = pm.readFileContents(pm.getProject('imported'), 'src/util/util.c')"),
				"infos", "contents", "util");
		List<?> infos = (List<?>) vars.get("infos");
		// The imported project keeps the same configuration names as the one it came from.
		assertEquals(((Map<?, ?>) infos.get(0)).get("configs"), ((Map<?, ?>) infos.get(1)).get("configs"));
		// COPY mode puts the project in a folder named after the new project name.
		assertTrue(String.valueOf(((Map<?, ?>) infos.get(1)).get("projectLocation")).endsWith("/imported"));
		List<?> contents = (List<?>) vars.get("contents");
		// Only the two written sources are listed, because files skips hidden and derived
		// resources; the nested src/util path shows subfolders survive the round trip.
		assertEquals(List.of("src/main.c", "src/util/util.c"), contents.get(0));
		assertEquals(contents.get(0), contents.get(1));
		// The content of the nested file is checked too, not just its path.
		assertEquals("int util(void) { return 1; }\n", vars.get("util"));
	}

	/**
	 * Creating twice with the same name must leave two projects, the second named twice_2;
	 * create's lookup by name then returns the first one.
	 */
	@Test
	public void aProjectMadeUnderTheNameOfAnotherGetsANameOfItsOwn() throws IOException {
		Map<String, Object> vars = run("unique", python(
				"create('twice')",
				"create('twice')",
				"workspace = pm.getProjectsInWorkspace()"),
				"workspace");
		assertTrue(vars.toString(), ((List<?>) vars.get("workspace")).containsAll(List.of("twice", "twice_2")));
	}

	/**
	 * Hooks a listener onto the project label decorator around the switch and records the names of
	 * the elements in each change event. The `or []` covers events whose elements are null.
	 */
	@Test
	public void theActiveConfigurationIsSwitched() throws IOException {
		Map<String, Object> vars = run("switch", python(
				"create('switched')",
				"from org.eclipse.ui import PlatformUI",
				"from org.eclipse.jface.viewers import ILabelProviderListener",
				"changed = []",
				"class Changed(ILabelProviderListener):",
				"    def labelProviderChanged(self, event):",
				"        changed.extend([e.getName() for e in event.getElements() or []])",
				"decorator = PlatformUI.getWorkbench().getDecoratorManager().getLightweightLabelDecorator('com.pelnelio.ide.project.ui.projectLabelDecorator')",
				"listener = Changed()",
				"decorator.addListener(listener)",
				"pm.switchCurrentConfig('switched', 'Release', None)",
				"decorator.removeListener(listener)",
				"current = pm.getProjectInfo('switched')['currentConfig']"),
				"current", "changed");
		// getProjectInfo reports the new active configuration.
		assertEquals("Release", vars.get("current"));
		// Exactly one element was reported across all events, the switched project, so the
		// decorator refreshed just that project.
		assertEquals(List.of("switched"), vars.get("changed"));
	}

	/**
	 * main returns util(), which returns 42, so running the built app.elf directly gives exit
	 * status 42. That proves both sources were compiled and linked together.
	 */
	@Test
	public void buildMakesObjectsAndTheElfAndCleanRemovesThem() throws IOException {
		Map<String, Object> vars = run("build", python(
				"p = create('app')",
				"pm.writeFileContents(p, 'src/main.c', 'int util(void);\\nint main(void) { return util(); }\\n')",
				"pm.writeFileContents(p, 'src/util/util.c', 'int util(void) { return 42; }\\n')",
				"r = pm.buildProject('app', None, None)",
				"built = names(r.getNewFiles())",
				"from java.lang import ProcessBuilder",
				"status = ProcessBuilder([[f for f in r.getNewFiles() if f.getName() == 'app.elf'][0].getPath()]).start().waitFor()",
				"problems = [pm.markerToString(m) for m in r.getProblemMarkers()]",
				"cleaned = names(pm.cleanProject('app', None).getDeletedFiles())"),
				"built", "problems", "status", "cleaned");
		// An empty problem list means the build produced no problem markers at all.
		assertEquals(List.of(), vars.get("problems"));
		assertEquals(42, ((Number) vars.get("status")).intValue());
		assertTrue(vars.toString(), ((List<?>) vars.get("built")).containsAll(List.of("main.o", "util.o", "app.elf")));
		// Cleaning must delete the same objects and the elf the build reported as new.
		assertTrue(vars.toString(), ((List<?>) vars.get("cleaned")).containsAll(List.of("main.o", "util.o", "app.elf")));
	}

	/**
	 * Build Automatically is turned off so the writes trigger no builds of their own, and it is
	 * restored in finally whatever happens. The first build compiles both sources and each raises
	 * a #warning. The rewrite of main.c comes at least a second later, so its modification time is
	 * later. The second incremental build should recompile main.c, whose included cfg.h warns
	 * again, but not util.c. The expected markers are on cfg.h and util.c, so util.c's warning
	 * must survive a build that did not compile it.
	 */
	@Test
	public void anIncrementalBuildKeepsTheWarningsOfTheSourcesItDoesNotCompileAgain() throws IOException {
		Map<String, Object> vars = run("incremental", python(
				"import time",
				"from org.eclipse.core.resources import ResourcesPlugin",
				"ws = ResourcesPlugin.getWorkspace()", // Build Automatically off: built on request only
				"d = ws.getDescription()",
				"auto = d.isAutoBuilding()",
				"d.setAutoBuilding(False)",
				"ws.setDescription(d)",
				"try:",
				"    p = create('incremental')",
				"    pm.writeFileContents(p, 'src/cfg.h', '#warning \"in the header\"\\n')",
				"    pm.writeFileContents(p, 'src/main.c', '#include \"cfg.h\"\\nint util(void);\\nint main(void) { return util(); }\\n')",
				"    pm.writeFileContents(p, 'src/util.c', '#warning \"in the source\"\\nint util(void) { return 1; }\\n')",
				"    incremental = {'buildType': 'buildType_INCREMENTAL'}",
				"    pm.buildProject('incremental', incremental, None)",
				"    time.sleep(1)",
				"    pm.writeFileContents(p, 'src/main.c', '#include \"cfg.h\"\\nint util(void);\\nint main(void) { return util() + 1; }\\n')",
				"    pm.buildProject('incremental', incremental, None)",
				"    warnings = sorted(m.getResource().getName() for m in p.findMarkers('com.pelnelio.ide.project.core.buildProblem', True, 2))",
				"finally:",
				"    d.setAutoBuilding(auto)",
				"    ws.setDescription(d)"),
				"warnings");
		// findMarkers with true and 2 searches the project at infinite depth including subtypes;
		// sorting the resource names makes the list comparable.
		assertEquals(List.of("cfg.h", "util.c"), vars.get("warnings"));
	}

	/**
	 * Finds the SDK's modules by a regular expression, where the doubled escapes reach Python as
	 * \\. and so match literal dots. It then adds the first module with an include pattern for
	 * everything and writes the model back before building a static library that calls into the
	 * module.
	 */
	@Test
	public void aModuleOfTheSdkIsAppliedAndBuiltIntoTheLibrary() throws IOException {
		Map<String, Object> vars = run("module", python(
				"modules = [m.getId() for m in api.getModule('module').findEntitiesById('com\\\\.example\\\\.sdk\\\\.projects\\\\..*')]",
				"p = create('withUart', True)",
				"from com.pelnelio.ide.internal.api.project.core.engine import ProjectModelUtils",
				"model = pm.getProjectModel('withUart')",
				"ProjectModelUtils.addModule(model.getModel(), modules[0], '.*')",
				"pm.updateProjectFromModel('withUart', model, None)",
				"pm.writeFileContents(p, 'src/lib.c', '#include \"uart.h\"\\nint lib(void) { return uart_init(); }\\n')",
				"r = pm.buildProject('withUart', None, None)",
				"built = names(r.getNewFiles())",
				"problems = [pm.markerToString(m) for m in r.getProblemMarkers()]",
				"contents = files(p)"),
				"modules", "built", "problems", "contents");
		// Exactly one module matches, its id carrying the SDK version after a colon.
		assertEquals(List.of("com.example.sdk.projects.uart:1.0.0"), vars.get("modules"));
		// Applying the module adds its source under the uart folder its description names; its
		// header is not listed, since only the mapped src folder becomes part of the project.
		assertEquals(List.of("src/lib.c", "uart/uart.c"), vars.get("contents"));
		assertEquals(List.of(), vars.get("problems"));
		// uart.o beside lib.o shows the module's source was compiled into libwithUart.a.
		assertTrue(vars.toString(), ((List<?>) vars.get("built")).containsAll(List.of("lib.o", "uart.o", "libwithUart.a")));
	}

	/** Script lines: cloneInDialog(h, row, part) clones a row of the Build Configurations dialog (given the part first, if any), presses OK and waits for the new configuration. */
	private static final String CLONE = ScriptSession.UI + python(
			"from com.pelnelio.ide.internal.api.project.ui import BuildConfigurationSelectionDialog",
			"from org.eclipse.swt.widgets import Button, Table",
			"def cloneInDialog(h, row, part=None):",
			"    def clone():", // as the user does: select the row, Clone, then OK
			"        d = BuildConfigurationSelectionDialog(display.getActiveShell(), h)",
			"        d.setBlockOnOpen(False)",
			"        d.open()",
			"        t = [w for w in walk(d.getShell(), []) if isinstance(w, Table)][0]",
			"        if part:",
			"            t.getItem(row).getData().setPartId(part)",
			"        t.setSelection(row)",
			"        t.notifyListeners(SWT.Selection, Event())",
			"        for text in ('&Clone', 'OK'):",
			"            [b for b in walk(d.getShell(), []) if isinstance(b, Button) and b.getText() == text][0].notifyListeners(SWT.Selection, Event())",
			"    ui(clone)",
			"    end = time.time() + 30",
			"    while len(h.getBuildConfigurations()) < 3 and time.time() < end:",
			"        time.sleep(0.2)",
			"    time.sleep(1)");

	/**
	 * Sets macro VALUE=7 on the active Debug configuration and clones it through the dialog. The
	 * clone is then made active and saved before the build. An exit status of 7 can only come from
	 * the clone carrying the macro over.
	 */
	@Test
	public void aConfigurationClonedInTheBuildConfigurationsDialogBuildsLikeItsSource() throws IOException {
		Map<String, Object> vars = run("clone", CLONE + python(
				"p = create('cloned')",
				"pm.writeFileContents(p, 'src/main.c', 'int main(void) { return VALUE; }\\n')",
				"from com.pelnelio.ide.internal.api.project.core import Project",
				"from com.pelnelio.ide.internal.api.project.core.model import ProjectModelFactory",
				"from java.lang import ProcessBuilder",
				"h = Project.manager().getProjectHandle(p)",
				"macro = ProjectModelFactory.eINSTANCE.createMMacroDefinition()",
				"macro.setName('VALUE')",
				"macro.setValue('7')",
				"h.getCurrentConfiguration().getSettings().getMacroDefinitions().add(macro)",
				"cloneInDialog(h, 0)", // the active configuration
				"h.setCurrentConfiguration(h.getBuildConfigurations()[-1])",
				"h.save(None, None)",
				"configs = [c.getName() for c in h.getBuildConfigurations()]",
				"r = pm.buildProject('cloned', None, None)",
				"problems = [pm.markerToString(m) for m in r.getProblemMarkers()]",
				"status = ProcessBuilder([[f for f in r.getNewFiles() if f.getName() == 'cloned.elf'][0].getPath()]).start().waitFor()"),
				"configs", "problems", "status");
		// configs holds Debug, Release and then the clone.
		List<?> configs = (List<?>) vars.get("configs");
		// The clone is named after its source with _2 appended, for example Debug_2.
		assertEquals(configs.get(0) + "_2", configs.get(2));
		assertEquals(List.of(), vars.get("problems"));
		assertEquals(7, ((Number) vars.get("status")).intValue());
	}

	/**
	 * Sets another part on the Release row and then clones that row. The clone keeps Release's
	 * part, and Debug keeps the original one.
	 */
	@Test
	public void aCloneOfTheInactiveConfigurationKeepsItsOwnPart() throws IOException {
		String other = "com.pelnelio.mcu.si32.efm32.efm32zg.efm32zg222f32";
		Map<String, Object> vars = run("cloneInactive", CLONE + python(
				"p = create('clonedInactive')",
				"from com.pelnelio.ide.internal.api.project.core import Project",
				"h = Project.manager().getProjectHandle(p)",
				"cloneInDialog(h, 1, '" + other + "')", // the other configuration, given another part first
				"parts = [c.getProperty('partId') for c in h.getBuildConfigurations()]"),
				"parts");
		// Release takes the other part set through the row's data, and the clone copies it.
		assertEquals(List.of(PART, other, other), vars.get("parts"));
	}

	/**
	 * Same idea as the clone test but without the dialog. The macro comes from pm's factory and is
	 * added to the first configuration of the model, and updateProjectFromModel writes it back. An
	 * exit status of 2 shows the model change reached the compiler.
	 */
	@Test
	public void aMacroDefinitionMadeByTheScriptsFactoryIsAddedToTheModelAndBuilt() throws IOException {
		Map<String, Object> vars = run("macro", python(
				"p = create('macro')",
				"pm.writeFileContents(p, 'src/main.c', 'int main(void) { return CFG_VAL; }\\n')",
				"m = pm.getProjectModel('macro')",
				"d = pm.getProjectModelFactory().createMMacroDefinition()",
				"d.setName('CFG_VAL')",
				"d.setValue('2')",
				"m.getModel().getConfigurations()[0].getMacroDefinitions().add(d)", // the active one, Debug
				"pm.updateProjectFromModel('macro', m, None)",
				"r = pm.buildProject('macro', None, None)",
				"problems = [pm.markerToString(x) for x in r.getProblemMarkers()]",
				"from java.lang import ProcessBuilder",
				"status = ProcessBuilder([[f for f in r.getNewFiles() if f.getName() == 'macro.elf'][0].getPath()]).start().waitFor()"),
				"problems", "status");
		assertEquals(List.of(), vars.get("problems"));
		assertEquals(2, ((Number) vars.get("status")).intValue());
	}

	/**
	 * The timeout is in milliseconds, three minutes, and guards against a workbench that stops
	 * answering once the editor opens.
	 */
	@Test(timeout = 180000)
	public void aFileOfTheProjectModuleIsEqualToItselfOpensInAnEditorAndTheWorkbenchAnswersAfterwards() throws IOException {
		// The three checks are: ArrayList.contains finds both the file and the project by
		// equality, and a second getFile for the same path compares equal.
		Map<String, Object> vars = run("open", python(
				"p = create('plain')",
				"pm.writeFileContents(p, 'inc/extra.h', '#define EXTRA 1\\n')",
				"f = p.getFile('inc/extra.h')",
				"api.getModule('workbench').openResource(f)",
				"from java.util import ArrayList",
				"l = ArrayList()",
				"l.add(f); l.add(p)",
				"same = [l.contains(f), l.contains(p), f == p.getFile('inc/extra.h')]"), "same");
		assertEquals(List.of(true, true, true), vars.get("same"));
		// A second script on the same session; the UI helpers run the editor lookup on the display
		// thread.
		vars = run("perspective", ScriptSession.UI + python(
				"perspective = api.getModule('workbench').getCurrentPerspective()",
				"from org.eclipse.ui import PlatformUI",
				"editor = ui(lambda: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle())"),
				"perspective", "editor");
		assertNotNull(vars.get("perspective"));
		// The active editor is the one opened for extra.h.
		assertEquals("extra.h", vars.get("editor"));
	}

	/**
	 * Links a folder outside the workspace into the project as drv. The file is then looked up by
	 * its location URI, which finds it through the link, and that result is handed to the copy
	 * routine. The copy is waited for by polling for up to 30 seconds, then one more second.
	 */
	@Test
	public void aFileInALinkedFolderIsCopiedIntoTheProject() throws IOException {
		Path linked = Files.createDirectories(dir.resolve("linked"));
		Files.writeString(linked.resolve("drv.h"), "#define DRV 3\n");
		Files.writeString(linked.resolve("drv.c"), "#include \"drv.h\"\nint drv(void) { return DRV; }\n");
		Map<String, Object> vars = run("copy", python(
				"p = create('linking')",
				"from org.eclipse.core.runtime import Path",
				"from com.pelnelio.ide.internal.api.project.core.engine import ProjectSourceCopyUtils",
				"import time",
				"folder = p.getFolder('drv')",
				"folder.createLink(Path('" + linked + "'), 0, None)",
				"from org.eclipse.core.resources import ResourcesPlugin",
				"from java.io import File", // the file as the workbench hands it on, made on the Java side
				"ProjectSourceCopyUtils.runCopySourceFiles(None, ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(File('" + linked.resolve("drv.c") + "').toURI()))",
				"end = time.time() + 30",
				"while not p.getFile('copied_drv/drv.c').exists() and time.time() < end:",
				"    time.sleep(0.2)",
				"time.sleep(1)",
				"contents = files(p)",
				"copied = pm.readFileContents(p, 'copied_drv/drv.c')"),
				"contents", "copied");
		// The copy lands in copied_drv beside the still-linked drv folder.
		assertEquals(List.of("copied_drv/drv.c", "drv/drv.c", "drv/drv.h"), vars.get("contents"));
		// The copied file has the same content as the file on disk.
		assertEquals(Files.readString(linked.resolve("drv.c")), vars.get("copied"));
		// The source file is still in the linked folder after the copy.
		assertTrue(Files.exists(linked.resolve("drv.c")));
	}

	/**
	 * Creates the blinky example in LINK mode, so its file entries refer to the SDK's files; an
	 * exit status of 5 is BLINK from the SDK's header.
	 */
	@Test
	public void anExampleWithFileEntriesLinkedToItsSourcesBuilds() throws IOException {
		Map<String, Object> vars = run("link", python(
				"template = api.getModule('template').findEntitiesById('.*blinky.*')[0]",
				"pm.createTemplateProject(template, dict(opts, projectName='blinky', importMode='LINK'), None)",
				"r = pm.buildProject('blinky', None, None)",
				"problems = [pm.markerToString(m) for m in r.getProblemMarkers()]",
				"from java.lang import ProcessBuilder",
				"status = ProcessBuilder([[f for f in r.getNewFiles() if f.getName() == 'blinky.elf'][0].getPath()]).start().waitFor()"),
				"problems", "status");
		assertEquals(List.of(), vars.get("problems"));
		assertEquals(5, ((Number) vars.get("status")).intValue());
	}

	/**
	 * A project made from the module-using example is exported and imported again, and the
	 * imported one must still build main.o and uart.o. The second half imports a description that
	 * names the uart module both for the project and inside Debug. That import must fail with the
	 * duplicate-modules message and leave neither a project nor a folder in the workspace.
	 */
	@Test
	public void anExampleUsingAModuleIsExportedAndImportedBackAndAFailedImportLeavesNoProject() throws IOException {
		Path exported = dir.resolve("export3/uartex.slsproj");
		Path broken = Files.writeString(Files.createDirectories(dir.resolve("broken")).resolve("broken.slsproj"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project name=\"broken\">\n"
				+ "  <module id=\"com.example.sdk.projects.uart\"/>\n"
				+ "  <configuration name=\"Debug\"><module id=\"com.example.sdk.projects.uart\"/></configuration>\n</project>\n");
		// The bare except catches any error, and refused keeps its message; it stays None only if
		// the import went through.
		Map<String, Object> vars = run("reimport", python(
				"pm.createTemplateProject(api.getModule('template').findEntitiesById('.*uartex.*')[0], dict(opts, projectName='uartex', importMode='COPY'), None)",
				"os.makedirs('" + exported.getParent() + "')",
				"pm.exportSlsProjFile('uartex', None, '" + exported + "')",
				"pm.importSlsProject('" + exported + "', {'projectName': 'uartexAgain', 'importMode': 'COPY'}, None)",
				"r = pm.buildProject('uartexAgain', None, None)",
				"built = names(r.getNewFiles())",
				"problems = [pm.markerToString(m) for m in r.getProblemMarkers()]",
				"try:",
				"    pm.importSlsProject('" + broken + "', {'projectName': 'broken', 'importMode': 'COPY'}, None)",
				"    refused = None",
				"except:",
				"    refused = str(sys.exc_info()[1])",
				"workspace = pm.getProjectsInWorkspace()"),
				"built", "problems", "refused", "workspace");
		assertEquals(List.of(), vars.get("problems"));
		assertTrue(vars.toString(), ((List<?>) vars.get("built")).containsAll(List.of("main.o", "uart.o", "uartexAgain.elf")));
		assertTrue(vars.toString(), String.valueOf(vars.get("refused")).contains("Detected duplicate modules"));
		assertTrue(vars.toString(), !((List<?>) vars.get("workspace")).contains("broken"));
		assertTrue(!Files.exists(ide.workspace.resolve("broken")));
	}

	/**
	 * Builds an old-style workspace from copies of a freshly created project. oldNoTc refers to a
	 * toolchain id that is not installed, while oldGnu keeps the real one. .project and
	 * .slsproject are the model's own files with the name and toolchain id replaced. .cproject is
	 * only an empty cproject element. Everything from the first buildCommand to the last is
	 * removed, so no builder is configured. Migration then imports both. The missing toolchain
	 * shows in the configuration names, and oldGnu's main must build and exit with 6.
	 */
	@Test
	public void projectsOfAnOldWorkspaceAreMigratedAlsoWhenOneHasAToolchainThatIsNotInstalled() throws IOException {
		Path old = Files.createDirectories(dir.resolve("oldws"));
		Map<String, Object> vars = run("migrate", python(
				"create('model')", // an old project is one of ours, its .cproject beside it, under another toolchain or not
				"model = pm.getProject('model').getLocation().toFile()",
				"for n, tc in (('oldNoTc', 'com.example.toolchain.vendorcc:9.0.0'), ('oldGnu', opts['toolchainID'])):",
				"    os.makedirs('" + old + "/' + n)",
				"    for f, text in (('.project', None), ('.slsproject', None), ('.cproject', '<cproject/>')):",
				"        text = text or open(os.path.join(str(model), f)).read().replace('<name>model<', '<name>' + n + '<').replace(opts['toolchainID'], tc)",
				"        text = re.sub('(?s)<buildCommand>.*</buildCommand>', '', text)", // an old build spec: none of our builder
				"        with open('" + old + "/' + n + '/' + f, 'w') as out:",
				"            out.write(text)",
				"os.makedirs('" + old + "/oldGnu/src')",
				"with open('" + old + "/oldGnu/src/main.c', 'w') as out:",
				"    out.write('int main(void) { return 6; }\\n')",
				"from com.pelnelio.ide.internal.project.core.migration import ProjectMigrationModel, MigrateSdkOptions",
				"from com.pelnelio.ide.internal.project.migration.engine import MigrationEngine, IMigrationSdkConfig",
				"class Sdks(IMigrationSdkConfig):",
				"    def getMigrateSdk(self): return MigrateSdkOptions.SWITCH_TO_NEW_SDK",
				"models = []",
				"for n in ('oldNoTc', 'oldGnu'):",
				"    m = ProjectMigrationModel()",
				"    m.setProjectLocation('" + old + "/' + n + '/.project')",
				"    models.append(m)",
				"from org.eclipse.core.runtime import NullProgressMonitor",
				"MigrationEngine().performMigration(models, True, Sdks(), NullProgressMonitor())",
				"configs = [pm.getProjectInfo(n)['configs'] for n in ('oldNoTc', 'oldGnu')]",
				"r = pm.buildProject('oldGnu', None, None)",
				"from java.lang import ProcessBuilder",
				"status = ProcessBuilder([[f for f in r.getNewFiles() if f.getName() == 'oldGnu.elf'][0].getPath()]).start().waitFor()"),
				"configs", "status");
		assertEquals(List.of(List.of("No Toolchain - Debug", "No Toolchain - Release"), List.of("Debug", "Release")), vars.get("configs"));
		assertEquals(6, ((Number) vars.get("status")).intValue());
	}

	/**
	 * A plain text file given as a project description makes the import fail; exception pulls the
	 * error message out of the script's reply, and it names the file.
	 */
	@Test
	public void aFileThatIsNoProjectDescriptionIsRefused() throws IOException {
		Path readme = Files.writeString(dir.resolve("readme.txt"), "no project here\n");
		String message = String.valueOf(exception(session.runScript("refuse", prelude + python(
				"pm.importSlsProject('" + readme + "', None, None)"))).get("message"));
		assertTrue(message, message.contains("CoreException: failed to find " + readme));
	}
}
