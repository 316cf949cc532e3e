/*
 * Integration tests that drive a running IDE through Python scripts, which are sent over a
 * ScriptSession to the IDE's script server; the tests then assert on the variables read back and
 * on files in the install. One IDE process is shared by the whole class. Before it starts, a
 * p2-managed install gets a freshly published one-bundle feature repository appended to
 * sites.properties, and teardown writes back the captured config.ini and sites.properties. The
 * SDKS_PAGE and INSTALLED fragments are plain script text, concatenated before or after each
 * test's own script. The p2 tests are skipped when config.ini names no profile.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In the running IDE: the Help > Licensing items, the Help > Report Bug wizard, the installer (install and removal of a feature of a local
 * update site listed in sites.properties, its scripts in the bug report's log zip, and through the SDKs page) and
 * the wizard usage events.
 */
public class InstallerLicensingUsageTest {
	/**
	 * Serves as the feature id, the bundle's symbolic name and the jar name prefix; the p2 unit id
	 * is this plus ".feature.group".
	 */
	private static final String FEATURE = "com.pelnelio.ide.trial";
	/**
	 * startIde reads this to decide whether the p2 tests can run, and the install test checks that
	 * the bundle is added to it and then dropped again.
	 */
	private static final Path CONFIG_INI = RunningIde.INSTALL.resolve("configuration/config.ini");
	private static final Path SITES = RunningIde.INSTALL.resolve("configuration/sites.properties");
	/**
	 * Appended after a test's script, so it runs in the same session and leaves in "installed"
	 * whether the feature group is in the effective profile at that point.
	 */
	private static final String INSTALLED = python(
			"from com.pelnelio.ide.internal.api.installer.core import P2InstallerUtils",
			"from org.eclipse.core.runtime import NullProgressMonitor",
			"agent = P2InstallerUtils.getProvisioningAgent()",
			"installed = P2InstallerUtils.isInstalled('" + FEATURE + ".feature.group', P2InstallerUtils.findProfileFromId(agent, P2InstallerUtils.getEffectiveProfile()), NullProgressMonitor())");
	/** Opens Window > Preferences on the SDKs page (not blocking) and finds there the tree and the item of the SDK "Trial SDK". */
	private static final String SDKS_PAGE = ScriptSession.UI + python(
			"from org.eclipse.swt.widgets import Button, Tree",
			"from org.eclipse.jface.dialogs import IDialogConstants",
			"from org.eclipse.jface.resource import JFaceResources",
			"from org.eclipse.ui.dialogs import PreferencesUtil",
			"def find(c, test):",
			"    if test(c): return c",
			"    for k in (c.getChildren() if hasattr(c, 'getChildren') else []):",
			"        f = find(k, test)",
			"        if f is not None: return f",
			"def button(c, text): return find(c, lambda b: isinstance(b, Button) and b.getText() == text)",
			"def press(b): b.notifyListeners(SWT.Selection, Event())",
			"def click(item, detail):",
			"    e = Event()",
			"    e.item, e.detail = item, detail",
			"    tree.notifyListeners(SWT.Selection, e)",
			"def applyAndClose(): press(button(shell, JFaceResources.getString('PreferencesDialog.okButtonLabel')))",
			"page = []",
			"def open():",
			"    dialog = PreferencesUtil.createPreferenceDialogOn(None, 'com.pelnelio.ide.ui.ManageSDKsPreferencePage', None, None)",
			"    dialog.setBlockOnOpen(False)",
			"    dialog.open()",
			"    tree = find(dialog.getSelectedPage().getControl(), lambda t: isinstance(t, Tree))",
			"    page.extend([dialog.getShell(), tree, [i for i in tree.getItems() if i.getText(0) == 'Trial SDK'][0]])",
			"ui(open)",
			"shell, tree, item = page");

	/**
	 * Started once in startIde and shared by every test; null if startup failed before
	 * construction, which is why stopIde checks it.
	 */
	private static RunningIde ide;
	/**
	 * The script server's port, read once the workbench is up; run opens a new session on it for
	 * each script.
	 */
	private static int port;
	/**
	 * False makes both p2 tests skip through assumeTrue instead of failing.
	 */
	private static boolean p2Managed;
	/**
	 * Both stay null unless the p2 setup ran, so stopIde only rewrites files that startIde
	 * actually captured.
	 */
	private static String configIniBefore, sitesBefore;

	/**
	 * The files are edited before the IDE is launched, so the extra site is already listed when
	 * the IDE starts.
	 */
	@BeforeClass
	public static void startIde() throws Exception {
		// p2 installs only into an install that names its profile (eclipse.p2.profile) in config.ini
		p2Managed = Files.readString(CONFIG_INI).contains("eclipse.p2.profile=");
		if (p2Managed) {
			// Publishing runs a separate JVM and can fail the whole class through its assertions
			// before any IDE is started.
			Path repo = publishTrialSite();
			// Captured before the IDE runs, because installing the feature adds the bundle to
			// config.ini and teardown must undo that.
			configIniBefore = Files.readString(CONFIG_INI);
			sitesBefore = Files.readString(SITES);
			// The leading newline keeps the URI on its own line even if the file does not end with
			// one.
			Files.writeString(SITES, sitesBefore + "\n" + repo.toUri() + "\n");
		}
		ide = new RunningIde();
		ide.awaitWorkbench(180);
		port = ScriptSession.serverPort(ide);
	}

	@AfterClass
	public static void stopIde() throws Exception {
		// Closed before the files are restored, so the restored text is written only after the IDE
		// process has ended.
		if (ide != null)
			ide.close();
		if (configIniBefore != null)
			Files.writeString(CONFIG_INI, configIniBefore);
		if (sitesBefore != null)
			Files.writeString(SITES, sitesBefore);
	}

	/** A feature with one bundle, published by the IDE's own p2 publisher application into a file: repository. */
	private static Path publishTrialSite() throws IOException, InterruptedException {
		// Made under target relative to the working directory, so the temporary repository stays
		// inside the build output.
		Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "p2trial");
		Path feature = Files.createDirectories(dir.resolve("src/features/" + FEATURE + "_1.0.0"));
		// unpack="false" keeps the bundle as a jar, which the install test looks for as
		// plugins/<id>_1.0.0.jar.
		Files.writeString(feature.resolve("feature.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feature id=\"" + FEATURE + "\" label=\"Installer Trial\" version=\"1.0.0\">\n"
				+ "   <plugin id=\"" + FEATURE + "\" version=\"1.0.0\" unpack=\"false\"/>\n</feature>\n");
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Bundle-ManifestVersion 2 together with a symbolic name is what makes the jar an OSGi
		// bundle for the publisher.
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", FEATURE);
		main.putValue("Bundle-Version", "1.0.0");
		Path plugins = Files.createDirectories(dir.resolve("src/plugins"));
		// Passing the manifest to the constructor writes it as the jar's first entry, before
		// p2.inf.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(FEATURE + "_1.0.0.jar")), manifest)) {
			// p2 advice: the bundle goes into the configuration on install and leaves it on removal
			jar.putNextEntry(new JarEntry("META-INF/p2.inf"));
			// ${artifact} is a p2 variable resolved at install time, not Java text, so it stays
			// literal here.
			jar.write(("instructions.install = installBundle(bundle:${artifact});\n"
					+ "instructions.uninstall = uninstallBundle(bundle:${artifact});\n").getBytes(StandardCharsets.UTF_8));
		}
		Path repo = dir.resolve("repo");
		Path launcher;
		// The glob accepts both "-" and "_" after the launcher name; the first match is used, and
		// an install without one throws NoSuchElementException.
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(RunningIde.INSTALL.resolve("plugins"), "org.eclipse.equinox.launcher[-_]*.jar")) {
			launcher = jars.iterator().next();
		}
		// The metadata and the artifacts go to the same file: URI, and -publishArtifacts copies
		// the bundle jar into it; all output goes to publisher.log.
		Process publisher = new ProcessBuilder("java", "-jar", launcher.toString(), "-nosplash", "-consoleLog", "-data", "@none",
				"-application", "org.eclipse.equinox.p2.publisher.FeaturesAndBundlesPublisher",
				"-metadataRepository", repo.toUri().toString(), "-artifactRepository", repo.toUri().toString(),
				"-source", dir.resolve("src").toString(), "-publishArtifacts")
				.redirectErrorStream(true).redirectOutput(dir.resolve("publisher.log").toFile()).start();
		// waitFor returns false on timeout, which fails here rather than blocking the class setup.
		assertTrue("publisher hangs", publisher.waitFor(120, TimeUnit.SECONDS));
		// The copied artifact jar counts as proof of success; on failure, the publisher's log
		// becomes the assertion message.
		assertTrue(Files.readString(dir.resolve("publisher.log")), Files.isRegularFile(repo.resolve("plugins/" + FEATURE + "_1.0.0.jar")));
		return repo;
	}

	/**
	 * Each call opens and closes its own session; the token names the run, and only the listed
	 * variables come back in the map.
	 */
	private static Map<String, Object> run(String token, String script, String... variables) throws IOException {
		try (ScriptSession session = new ScriptSession(port)) {
			return returnVariables(session.runScript(token, script, variables));
		}
	}

	/**
	 * A toolchain is enabled first, and the Help > Licensing items are then built into a throwaway
	 * menu on the UI thread, because SWT widgets may only be touched from there.
	 */
	@Test
	public void licensingMenuListsTheEnabledToolchains() throws IOException {
		Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "gnu");
		// A shell wrapper around /usr/bin/gcc lets detection find a working compiler in a
		// directory made here; setting the permissions needs a POSIX file system.
		Path gcc = Files.writeString(Files.createDirectory(dir.resolve("bin")).resolve("gcc"), "#!/bin/sh\nexec /usr/bin/gcc \"$@\"\n");
		Files.setPosixFilePermissions(gcc, PosixFilePermissions.fromString("rwxr-xr-x"));
		Map<String, Object> vars = run("lic", python(
				"api.getModule('toolchain').detectAndEnableEntity('" + dir + "', None, None)",
				"from org.eclipse.swt.widgets import Display, Shell, Menu",
				"from org.eclipse.ui import PlatformUI",
				"from java.lang import Runnable",
				"from com.pelnelio.ide.internal.licensing.core import LicensingItems",
				"from com.pelnelio.ide.internal.api.toolchain.core import Toolchain",
				"toolchains = sorted([t.getLabel() for t in Toolchain.manager().getAll()])",
				"items = []",
				"inHelp = []",
				"class Fill(Runnable):",
				"    def run(self):",
				"        help = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getMenuManager().findMenuUsingPath('help')",
				"        inHelp.append(help.find('com.pelnelio.ide.licensing.menu') is not None)",
				"        shell = Shell(Display.getDefault())",
				"        menu = Menu(shell)",
				"        LicensingItems().fill(menu, 0)",
				"        items.extend(sorted([i.getText() for i in menu.getItems()]))",
				"        shell.dispose()",
				"Display.getDefault().syncExec(Fill())"),
				"toolchains", "items", "inHelp");
		// A one-element list, because the script appends exactly once inside its single syncExec
		// run.
		assertEquals(List.of(true), vars.get("inHelp"));
		assertFalse(((List<?>) vars.get("toolchains")).isEmpty());
		// Both lists are sorted, so the menu must hold exactly one item per enabled toolchain
		// label, duplicates included.
		assertEquals(vars.get("toolchains"), vars.get("items"));
	}

	/**
	 * The wizard is opened without blocking and driven by synthetic selection events, and Finish
	 * is pressed twice: first with an unwritable path, then with the real one.
	 */
	@Test
	public void reportBugWizardSavesTheDescriptionAndTheLogsToAZip() throws IOException {
		Path zip = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "bugreport").resolve("report.zip");
		Map<String, Object> vars = run("bug", python(
				"import Studio",
				"Studio.core.addContextBundle('com.pelnelio.studio.bugreport.ui')",
				"from org.eclipse.swt import SWT",
				"from org.eclipse.swt.widgets import Display, Button, Text, Composite, Event",
				"from org.eclipse.jface.wizard import WizardDialog",
				"from java.lang import Runnable",
				"from com.pelnelio.ide.internal.bugreport.ui.wizards import BugReportMainWizard",
				"def widgets(c, kind):",
				"    found = [c] if isinstance(c, kind) else []",
				"    if isinstance(c, Composite):",
				"        for child in c.getChildren():",
				"            found += widgets(child, kind)",
				"    return found",
				"def press(shell, label):",
				"    button = [b for b in widgets(shell, Button) if b.getText().replace('&', '') == label][0]",
				"    button.setSelection(True)",
				"    button.notifyListeners(SWT.Selection, Event())",
				"methods, titles, errors = [], [], []",
				"class Report(Runnable):",
				"    def run(self):",
				"        dialog = WizardDialog(Display.getDefault().getActiveShell(), BugReportMainWizard())",
				"        dialog.setBlockOnOpen(False)",
				"        dialog.open()",
				"        shell = dialog.getShell()",
				"        methods.extend([b.getText() for b in widgets(shell, Button) if b.getStyle() & SWT.RADIO])",
				"        press(shell, methods[0])",
				"        press(shell, 'Next >')",
				"        titles.append(dialog.getCurrentPage().getTitle())",
				"        description, file = widgets(dialog.getCurrentPage().getControl(), Text)",
				"        description.setText('Flash erase hangs')",
				"        for path in ['" + zip + ".missing/report.zip', '" + zip + "']:",
				"            file.setText(path)",
				"            press(shell, 'Finish')",
				"            errors.append(None if shell.isDisposed() else dialog.getCurrentPage().getErrorMessage())",
				"Display.getDefault().syncExec(Report())"),
				"methods", "titles", "errors");
		// Only one radio button exists, so methods[0] in the script is always the save-to-file
		// method.
		assertEquals(List.of("Save the bug report to a file"), vars.get("methods"));
		assertEquals(List.of("Save Bug Report"), vars.get("titles"));
		// a file that can't be written keeps the wizard open with the service's error; the next one closes it
		assertEquals(Arrays.asList("Could not write the bug report to " + zip + ".missing/report.zip", null), vars.get("errors"));
		// The archive holds both the entered description and the log-collection content.
		try (ZipFile archive = new ZipFile(zip.toFile())) {
			ZipEntry description = archive.getEntry("report/description.txt");
			assertEquals("Flash erase hangs", new String(archive.getInputStream(description).readAllBytes(), StandardCharsets.UTF_8));
			// the system summary that "Collect Logs for a Bug Report" puts into its archive
			assertTrue(archive.stream().anyMatch(e -> e.getName().startsWith("config/system_configuration")));
		}
	}

	/**
	 * Installing and removing share one script, told apart by a "remove" variable prepended to it;
	 * each run ends by reporting whether the unit is still in the profile.
	 */
	@Test(timeout = 120000)
	public void installerInstallsAndRemovesAFeatureOfALocalUpdateSite() throws IOException {
		assumeTrue("the assembled IDE has no p2 profile (eclipse.p2.profile in config.ini)", p2Managed);
		String script = python(
				"from com.pelnelio.ide.internal.api.installer.core import CoreInstaller, CoreInstallerProvider, P2InstallerUtils, SLSP2UpdateSites",
				"from org.eclipse.core.runtime import NullProgressMonitor",
				"from java.lang import String",
				"import jarray",
				"ius = jarray.array(['" + FEATURE + ".feature.group'], String)",
				"agent = P2InstallerUtils.getProvisioningAgent()",
				"profileId = P2InstallerUtils.getEffectiveProfile()",
				"SLSP2UpdateSites.ensureStudioReposLoaded(NullProgressMonitor())",
				"installer = CoreInstaller()",
				"if remove: installer.queueRemoveIUs(profileId, ius)",
				"else: installer.queueInstallIUs(profileId, ius)",
				"installer.setInstallerProvider(CoreInstallerProvider(agent, profileId, False))",
				"installer.syncState(NullProgressMonitor())",
				"installer.updateInstallation(profileId, NullProgressMonitor())",
				"installed = P2InstallerUtils.isInstalled(ius[0], P2InstallerUtils.findProfileFromId(agent, profileId), NullProgressMonitor())");
		Path bundle = RunningIde.INSTALL.resolve("plugins/" + FEATURE + "_1.0.0.jar");
		Path feature = RunningIde.INSTALL.resolve("features/" + FEATURE + "_1.0.0/feature.xml");

		// After install, the bundle, the feature and the config.ini entry added by the
		// installBundle advice must all be present.
		assertEquals(true, run("install", "remove = False\n" + script, "installed").get("installed"));
		assertTrue(Files.isRegularFile(bundle));
		assertTrue(Files.isRegularFile(feature));
		assertTrue(Files.readString(CONFIG_INI).contains(FEATURE + "_1.0.0.jar"));

		// Removal runs after install in the same test, so this test relies on the install above
		// having succeeded.
		assertEquals(false, run("remove", "remove = True\n" + script, "installed").get("installed"));
		assertFalse(Files.exists(bundle));
		assertFalse(Files.exists(feature));
		assertFalse(Files.readString(CONFIG_INI).contains(FEATURE));

		// Help > Collect Logs for a Bug Report: the installer's scripts of both stages are in the zip
		Path zip = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "logs").resolve("logs.zip");
		run("logs", python("api.getModule('platform').createReportBugLog('" + zip + "')"));
		try (ZipFile zf = new ZipFile(zip.toFile())) {
			// The regex strips a "-<8 digits>_<6 digits>" stamp, e.g.
			// install-studio-12345678_123456.sh becomes install-studio.sh; distinct then collapses
			// repeated runs, so both stages must each appear at least once.
			assertEquals(List.of("installer/install-studio.sh", "installer/uninstall-studio.sh"), zf.stream().map(ZipEntry::getName)
					.filter(n -> n.endsWith(".sh")).map(n -> n.replaceAll("-\\d{8}_\\d{6}", "")).distinct().sorted().collect(Collectors.toList()));
		}
	}

	/**
	 * The first script makes the SDK known but disabled, then ticks it on the SDKs page and
	 * applies. The second selects it and presses Remove through later so the ui call returns,
	 * polls about ten seconds for the confirmation shell with the uninstall checkbox, ticks it and
	 * answers Yes.
	 */
	@Test(timeout = 180000)
	public void sdksPageInstallsTheFeatureOfAnSdkAndUninstallsItOnRemove() throws IOException {
		assumeTrue("the assembled IDE has no p2 profile (eclipse.p2.profile in config.ini)", p2Managed);
		Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "sdk");
		// installableUnits ties the SDK to the published feature group, so enabling the SDK has
		// something to install.
		Files.writeString(dir.resolve("sdk.properties"), "id=com.example.sdk.trial\nlabel=Trial SDK\nversion=1.0.0\n"
				+ "installableUnits=" + FEATURE + ".feature.group\n");
		Path bundle = RunningIde.INSTALL.resolve("plugins/" + FEATURE + "_1.0.0.jar");

		// known but not enabled: ticking it on the page and Apply and Close install its feature
		assertEquals(true, run("sdkInstall", python(
				"sdk = api.getModule('sdk')",
				"sdk.disableEntity(sdk.detectAndEnableEntity('" + dir + "', None, None).getId())")
				+ SDKS_PAGE + python(
				"def check():",
				"    item.setChecked(True)",
				"    click(item, SWT.CHECK)",
				"    applyAndClose()",
				"ui(check)") + INSTALLED, "installed").get("installed"));
		// Checked right after the apply, because the INSTALLED fragment ran in the same script
		// after applyAndClose.
		assertTrue(Files.isRegularFile(bundle));

		// Remove, "Also uninstall the SDK from the disk" ticked, Yes, then Apply and Close
		Map<String, Object> vars = run("sdkRemove", SDKS_PAGE + python(
				"def remove():",
				"    tree.setSelection(item)",
				"    click(item, 0)",
				"    later(lambda: press(button(shell, 'Remove')))",
				"ui(remove)",
				"confirm = []",
				"def findConfirm():",
				"    for s in display.getShells():",
				"        box = find(s, lambda b: isinstance(b, Button) and 'uninstall' in b.getText())",
				"        if box is not None: confirm[:] = [s, box]",
				"for i in range(100):",
				"    ui(findConfirm)",
				"    if confirm: break",
				"    time.sleep(0.1)",
				"def yes():",
				"    confirm[1].setSelection(True)",
				"    press(confirm[1])",
				"    press(button(confirm[0], IDialogConstants.YES_LABEL))",
				"ui(yes)",
				"ui(applyAndClose)",  // after the confirmation's own event loop has ended and the removal is recorded
				"sdks = [d.getId() for d in api.getModule('sdk').getManager().getAllDescriptors()]") + INSTALLED,
				"installed", "sdks");
		// "installed" comes from INSTALLED, which runs after applyAndClose; so the uninstall has
		// already run by the time it is evaluated.
		assertEquals(false, vars.get("installed"));
		assertFalse(Files.exists(bundle));
		// The descriptor list is printed as the failure message if the SDK is still registered.
		assertFalse(vars.get("sdks").toString(), vars.get("sdks").toString().contains("com.example.sdk.trial"));
	}

	/**
	 * Two wizard-opened events are fired, but the listener is removed before the second, so only
	 * the first may be recorded.
	 */
	@Test
	public void wizardOpenedEventNamesTheCallingBundle() throws IOException {
		Map<String, Object> vars = run("usage", python(
				"import Studio",
				"Studio.core.addContextBundle('com.pelnelio.ide.usage.core')",
				"from com.pelnelio.ide.internal.api.usage.core import IUsageDataManager, IUsageDataListener",
				"events = []",
				"class Listener(IUsageDataListener):",
				"    def usageDataEventReported(self, e):",
				"        events.append([e.getWhat(), e.getKind(), e.getDescription(), e.getBundleId()])",
				"listener = Listener()",
				"IUsageDataManager.INSTANCE.addListener(listener)",
				"IUsageDataManager.INSTANCE.fireWizardOpened('some.wizard')",
				"IUsageDataManager.INSTANCE.removeListener(listener)",
				"IUsageDataManager.INSTANCE.fireWizardOpened('other.wizard')"),
				"events");
		// the script's caller is the script server (scripting core), not the usage bundle itself
		assertEquals(List.of(List.of("opened", "wizard", "some.wizard", "com.pelnelio.ide.scripting.core")), vars.get("events"));
	}
}
