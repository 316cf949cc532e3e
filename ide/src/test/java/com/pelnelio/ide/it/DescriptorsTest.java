/*
 * Integration tests that start one IDE for the whole class and drive its sdk, part, kit, toolchain
 * and stockConfig script modules by sending Python scripts over a ScriptSession opened fresh for
 * each test, then assert on the variables those scripts return. The IDE and its server port are
 * static and set up once in startIde, so every test sees the enablement state the earlier ones
 * left. Tests that change that state re-enable what they need (enableAll) or restore it in a
 * finally block. The SDK folder is added at most once per class run, and its script results are
 * cached in sdk for every test that calls addedSdk. UI tests prepend the UI helpers, built on
 * ScriptSession.UI, which open preference pages and the new project wizard and press their buttons
 * on the SWT thread.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK, part, kit, toolchain and stock configuration managers of the running IDE, through their script
 * modules: folders the user adds and the part and kit databases the bundles ship.
 */
public class DescriptorsTest {
	/**
	 * Part and kit ids as the bundled part and kit databases name them;
	 * kitsAreListedWithTheirParts requires KIT_ARM to allow exactly PART_ARM, and the wizard test
	 * relies on the same pairing.
	 */
	private static final String PART_8051 = "com.pelnelio.mcu.si8051.efm8bb1.efm8bb10f8g";
	private static final String PART_ARM = "com.pelnelio.mcu.si32.efm32.efm32gg.efm32gg990f1024";
	private static final String KIT_ARM = "com.pelnelio.kit.si32.efm32.efm32gg.stk3700";

	/**
	 * Started once in startIde and closed in stopIde; every test in the class talks to this one
	 * IDE.
	 */
	private static RunningIde ide;
	/**
	 * The IDE's script server port, looked up once after the workbench is up and reused for every
	 * test's session.
	 */
	private static int port;
	/** the variables of the script that added the SDK folder, once a test has needed it */
	private static Map<String, Object> sdk;
	/**
	 * A new connection per test, opened in connect and closed in disconnect, so each test runs its
	 * scripts on its own connection.
	 */
	private ScriptSession session;

	@BeforeClass
	public static void startIde() throws Exception {
		ide = new RunningIde();
		ide.awaitWorkbench(180);
		// The port is asked for only after awaitWorkbench has returned.
		port = ScriptSession.serverPort(ide);
	}

	@AfterClass
	public static void stopIde() throws Exception {
		// ide stays null only if the RunningIde constructor threw; an IDE whose workbench never
		// came up is still closed here.
		if (ide != null)
			ide.close();
	}

	@Before
	public void connect() throws IOException {
		session = new ScriptSession(port);
	}

	@After
	public void disconnect() throws IOException {
		session.close();
	}

	/** Script helpers: the UI thread, and the preference pages and the new project wizard as a user works them. */
	private static final String UI = ScriptSession.UI + """
			from org.eclipse.ui.dialogs import PreferencesUtil
			from org.eclipse.jface.wizard import WizardDialog
			from org.eclipse.jface.viewers import StructuredSelection
			from org.eclipse.swt.widgets import Button, Combo
			from com.pelnelio.ide.internal.api.project.ui.wizards import NewMCUProjectWizard

			def wait(cond, what):
			    end = time.time() + 60
			    while not ui(cond):
			        if time.time() > end:
			            raise Exception('timed out waiting for ' + what)
			        time.sleep(0.3)

			def shellWith(button):
			    for s in display.getShells():
			        if s.isVisible() and [b for b in walk(s, []) if isinstance(b, Button) and b.getText().replace('&', '') == button]:
			            return s

			def press(button):
			    for b in walk(shellWith(button), []):
			        if isinstance(b, Button) and b.getText().replace('&', '') == button:
			            b.notifyListeners(SWT.Selection, Event())

			def onPage(pageId, *buttons):   # opens the page, presses the buttons, then Apply and Close
			    later(lambda: PreferencesUtil.createPreferenceDialogOn(None, pageId, None, None).open())
			    wait(lambda: shellWith('Apply and Close') is not None, pageId)
			    for b in buttons:
			        ui(lambda: press(b))
			    later(lambda: press('Apply and Close'))
			    wait(lambda: shellWith('Apply and Close') is None, pageId + ' to close')

			def openWizard():
			    w = NewMCUProjectWizard()
			    w.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY)
			    WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), w).open()

			def wizard():   # kit, part list and part chosen, and whether Next is enabled
			    ws = walk(shellWith('Next >'), [])
			    combos = [c for c in ws if isinstance(c, Combo)]
			    return [combos[0].getText(), list(combos[1].getItems()), combos[1].getText(),
			            [b for b in ws if isinstance(b, Button) and b.getText().replace('&', '') == 'Next >'][0].isEnabled()]

			def chooseKit(label):
			    def f():
			        c = [c for c in walk(shellWith('Next >'), []) if isinstance(c, Combo)][0]
			        c.select(list(c.getItems()).index(label))
			        c.notifyListeners(SWT.Selection, Event())
			    ui(f)
			    time.sleep(2)   # the selectors follow each other in later UI runs
			    return ui(wizard)
			""";

	/** An SDK folder for the 8051 parts, with a module, added through the sdk module. */
	private Map<String, Object> addedSdk() throws IOException {
		// sdk is static, so the folder is written and detected only on the first call in a class
		// run; later calls from any test get the same map back, with the same SDK id.
		if (sdk == null) {
			// A fresh temporary folder under the workspace's parent, not inside the workspace.
			Path dir = Files.createTempDirectory(ide.workspace.getParent(), "sdk");
			// partCompatibility names the si8051 group, which
			// compatibilityChecksAnswerAsTheDataSay depends on: the SDK must fit PART_8051 and not
			// PART_ARM.
			Files.writeString(dir.resolve("sdk.properties"),
					"id=com.example.sdk.it\nlabel=Test SDK\nversion=2.1.0\npartCompatibility=com.pelnelio.mcu.si8051\n");
			// One module under StudioModules, described by a .slsproj file giving its id, name,
			// label and content root.
			Files.writeString(Files.createDirectories(dir.resolve("StudioModules/uart")).resolve("uart.slsproj"),
					"<project id=\"com.example.sdk.it.uart\" name=\"uart\" label=\"UART driver\" contentRoot=\"./\"/>\n");
			// The backslashes are escaped twice, once for Java and once for the Python string:
			// Java com\\\\.example becomes the Python literal 'com\\.example', which reaches the
			// module as the regex com\.example, so each dot matches only a literal dot.
			sdk = returnVariables(session.runScript("sdk", python(
					"sdk = api.getModule('sdk')",
					"e = sdk.detectAndEnableEntity('" + dir + "', None, None)",
					"id = e.getId()",
					"version = str(e.getDescriptor().getVersion())",
					"enabled = sdk.getManager().isEnabled(id)",
					"listed = [x.getId() for x in sdk.findEntitiesById('com\\\\.example\\\\.sdk\\\\.it.*')]"),
					"id", "version", "enabled", "listed"));
		}
		return sdk;
	}

	@Test
	public void anSdkFolderIsAddedAndEnabledWithItsVersion() throws IOException {
		Map<String, Object> vars = addedSdk();
		assertEquals("2.1.0", vars.get("version"));
		assertEquals(Boolean.TRUE, vars.get("enabled"));
		// listed must equal a one-element list holding the new id, so the regex search finds that
		// SDK exactly once and nothing else under the test prefix.
		assertEquals(List.of(vars.get("id")), vars.get("listed"));
	}

	@Test
	public void aFolderThatIsNoSdkIsNotAdded() throws IOException {
		// A folder with a file in it but without sdk.properties.
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "nosdk");
		Files.writeString(dir.resolve("readme.txt"), "no sdk.properties here\n");
		Map<String, Object> vars = returnVariables(session.runScript("nosdk", python(
				"sdk = api.getModule('sdk')",
				"before = len(sdk.getManager().getAllDescriptors())",
				"added = sdk.detectAndEnableEntity('" + dir + "', None, None) is not None",
				"after = len(sdk.getManager().getAllDescriptors())"),
				"added", "before", "after"));
		// detectAndEnableEntity returns None for such a folder, and the descriptor count taken
		// before and after is unchanged, so nothing was registered.
		assertEquals(Boolean.FALSE, vars.get("added"));
		assertEquals(vars.get("before"), vars.get("after"));
	}

	@Test
	public void the8051AndArmPartsAreListedInTheirGroups() throws IOException {
		// Each part is reported as 'id in parentId', so one string checks both the part and the
		// group it sits in; the regex selects every part id starting with com.pelnelio.mcu.si.
		Map<String, Object> vars = returnVariables(session.runScript("parts", python(
				"part = api.getModule('part')",
				"parts = [p.getId() + ' in ' + p.getParent().getId() for p in part.findDescriptorsById('com\\\\.pelnelio\\\\.mcu\\\\.si.*')]",
				"groups = [part.getManager().findGroup(g).getId() for g in part.getManager().getAllGroupDescriptorIds()]"),
				"parts", "groups"));
		List<?> parts = (List<?>) vars.get("parts");
		assertTrue(parts.toString(), parts.contains(PART_8051 + " in com.pelnelio.mcu.si8051.efm8bb1"));
		assertTrue(parts.toString(), parts.contains(PART_ARM + " in com.pelnelio.mcu.si32.efm32.efm32gg"));
		List<?> groups = (List<?>) vars.get("groups");
		// containsAll rather than equals: more groups may exist, but every level of both the 8051
		// and the ARM hierarchy must be there.
		assertTrue(groups.toString(), groups.containsAll(List.of("com.pelnelio.mcu.si8051", "com.pelnelio.mcu.si8051.efm8bb1",
				"com.pelnelio.mcu.si32", "com.pelnelio.mcu.si32.efm32", "com.pelnelio.mcu.si32.efm32.efm32gg")));
	}

	@Test
	public void kitsAreListedWithTheirParts() throws IOException {
		// enableAll first, so the listing does not depend on kits another test may have left
		// disabled; each entry is the kit id followed by its allowed part ids, separated by
		// spaces.
		Map<String, Object> vars = returnVariables(session.runScript("kits", python(
				"kit = api.getModule('kit')",
				"kit.enableAll()",
				"kits = [k.getId() + ' ' + ' '.join(p.getId() for p in k.getAllowedPartDescriptors()) for k in kit.findEntitiesById('com\\\\.pelnelio\\\\.kit\\\\..*')]"),
				"kits"));
		List<?> kits = (List<?>) vars.get("kits");
		// Whole-string matches: the ARM kit must allow only PART_ARM and the 8051 kit only
		// PART_8051, since any extra part id would change the string.
		assertTrue(kits.toString(), kits.contains(KIT_ARM + " " + PART_ARM));
		assertTrue(kits.toString(), kits.contains("com.pelnelio.kit.si8051.efm8bb1_slstk2020a " + PART_8051));
	}

	@Test
	public void aToolchainFolderIsAddedWithDebugAndReleaseConfigurations() throws IOException {
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "gnu");
		// A toolchain folder whose bin/gcc is a shell script that passes every argument on to
		// /usr/bin/gcc.
		Path gcc = Files.writeString(Files.createDirectory(dir.resolve("bin")).resolve("gcc"), "#!/bin/sh\nexec /usr/bin/gcc \"$@\"\n");
		// Made executable; setPosixFilePermissions throws UnsupportedOperationException on a file
		// system without POSIX attributes, so this test needs one.
		Files.setPosixFilePermissions(gcc, PosixFilePermissions.fromString("rwxr-xr-x"));
		// Labels are sorted so the assertion does not depend on the manager's order, while fit
		// keeps that order and checks each configuration against the detected toolchain t.
		Map<String, Object> vars = returnVariables(session.runScript("toolchain", python(
				"tc = api.getModule('toolchain')",
				"t = tc.detectAndEnableEntity('" + dir + "', None, None)",
				"id = t.getId()",
				"enabled = tc.getManager().isEnabled(id)",
				"sc = api.getModule('stockConfig')",
				"configs = sorted(c.getLabel() for c in sc.getManager().getStockConfigurations(id))",
				"fit = [sc.isCompatibleWithToolchain(c, t) for c in sc.getManager().getStockConfigurations(id)]"),
				"enabled", "configs", "fit"));
		assertEquals(Boolean.TRUE, vars.get("enabled"));
		assertEquals(List.of("Debug", "Release"), vars.get("configs"));
		// Both stock configurations must report themselves compatible with the toolchain they were
		// listed for.
		assertEquals(List.of(true, true), vars.get("fit"));
	}

	@Test
	public void addingAndRemovingAKitDatabaseLeavesTheOtherKitsEnabled() throws IOException {
		// A kit database in its own category with one kit that allows PART_ARM.
		Path kits = Files.writeString(Files.createTempDirectory(ide.workspace.getParent(), "kits").resolve("my.kits"),
				"<kits category=\"Mine\"><kit name=\"com.example.kit.mine\" label=\"My Board\"><part id=\"" + PART_ARM + "\"/></kit></kits>\n");
		// enabled() calls ensureSync before each getAll and turns ids into str, so the three
		// sorted snapshots compare as plain text lists.
		Map<String, Object> vars = returnVariables(session.runScript("kitdb", python(
				"from java.net import URI",
				"kit = api.getModule('kit')",
				"kit.enableAll()",
				"m = kit.getManager()",
				"def enabled():",
				"    m.ensureSync()",
				"    return sorted(str(k.getId()) for k in m.getAll())",
				"before = enabled()",
				"m.registerDatabase(URI.create('" + kits.toUri() + "'), None)",
				"added = enabled()",
				"m.removeDatabase(URI.create('" + kits.toUri() + "'))",
				"removed = enabled()"),
				"before", "added", "removed"));
		assertTrue(vars.toString(), ((List<?>) vars.get("before")).contains(KIT_ARM));
		// added equal to before means registering the database neither listed the new kit nor
		// dropped any kit, and removed equal to before means removing it disabled none; before
		// must hold KIT_ARM so the comparison is not between empty lists.
		assertEquals(vars.get("before"), vars.get("added"));
		assertEquals(vars.get("before"), vars.get("removed"));
	}

	@Test
	public void sdksAndKitsPagesKeepTheHiddenEntriesAndSelectAllChecksAnSdkWithLibraries() throws IOException {
		// Taken from addedSdk, so this test works whether or not
		// anSdkFolderIsAddedAndEnabledWithItsVersion ran first.
		String sdkId = (String) addedSdk().get("id");
		// On the SDKs page Select None and then Select All are pressed before Apply and Close; the
		// Kits page is opened and closed with no change, and the script then reads the added SDK,
		// the none SDK and the none kit.
		Map<String, Object> vars = returnVariables(session.runScript("pages", UI + python(
				"api.getModule('kit').enableAll()",
				"onPage('com.pelnelio.ide.ui.ManageSDKsPreferencePage', 'Select None', 'Select All')",
				"onPage('com.pelnelio.ide.ui.ManageKitsPreferencePage')",
				"sdks = [api.getModule('sdk').getManager().isEnabled(x) for x in ['" + sdkId + "', 'com.pelnelio.ide.sdk.core.none:0.0.0']]",
				"noneKit = api.getModule('kit').getManager().isEnabled('com.pelnelio.ide.kit.none')"),
				"sdks", "noneKit"));
		// Select All must have checked the added SDK, which has a module, and the none SDK must
		// still be enabled after both pages closed.
		assertEquals(List.of(true, true), vars.get("sdks"));
		assertEquals(Boolean.TRUE, vars.get("noneKit"));
	}

	@Test
	public void aKitWhosePartIsDisabledLeavesTheWizardWithoutAPart() throws IOException {
		// Enables the ARM part and disables the 8051 part, so the 8051 kit has no usable part; the
		// finally block closes the wizard and re-enables the 8051 part even if a chooseKit call
		// raises, because other tests in this class expect it enabled.
		Map<String, Object> vars = returnVariables(session.runScript("wizard", UI + python(
				"api.getModule('kit').enableAll()",
				"pm = api.getModule('part').getManager()",
				"pm.enable([pm.findDescriptor('" + PART_ARM + "')])",
				"pm.disable([pm.findDescriptor('" + PART_8051 + "')])",
				"later(openWizard)",
				"wait(lambda: shellWith('Next >') is not None, 'the wizard')",
				"try:",
				"    arm = chooseKit('EFM32GG Starter Kit')",
				"    bb1 = chooseKit('EFM8BB1 Starter Kit')",
				"finally:",
				"    ui(lambda: shellWith('Next >').close())",
				"    pm.enable([pm.findDescriptor('" + PART_8051 + "')])"),
				"arm", "bb1"));
		// Each result is [kit label, part items, selected part, Next enabled]: the ARM kit offers
		// its single part, selects it and enables Next.
		assertEquals(List.of("EFM32GG Starter Kit", List.of("EFM32GG990F1024"), "EFM32GG990F1024", true), vars.get("arm"));
		// With its only part disabled, the 8051 kit offers no parts, selects nothing and leaves
		// Next disabled.
		assertEquals(List.of("EFM8BB1 Starter Kit", List.of(), "", false), vars.get("bb1"));
	}

	@Test
	public void compatibilityChecksAnswerAsTheDataSay() throws IOException {
		String sdkId = (String) addedSdk().get("id");
		// The part id comes first and the kit, group or SDK second, except in the sdk checks,
		// which take the SDK id first.
		Map<String, Object> vars = returnVariables(session.runScript("compat", python(
				"kit = api.getModule('kit')",
				"part = api.getModule('part')",
				"sdk = api.getModule('sdk')",
				"checks = [kit.isCompatibleWithPart('" + PART_ARM + "', '" + KIT_ARM + "'),",
				"  kit.isCompatibleWithPart('" + PART_8051 + "', '" + KIT_ARM + "'),",
				"  part.isCompatibleWithPart('" + PART_ARM + "', 'com.pelnelio.mcu.si32.efm32'),",
				"  part.isCompatibleWithPart('" + PART_8051 + "', 'com.pelnelio.mcu.si32.efm32'),",
				"  sdk.isCompatibleWithPart('" + sdkId + "', '" + PART_8051 + "'),",
				"  sdk.isCompatibleWithPart('" + sdkId + "', '" + PART_ARM + "')]"),
				"checks"));
		// In order: ARM part with ARM kit true, 8051 part with ARM kit false, ARM part in the
		// efm32 group true, 8051 part false, the test SDK with the 8051 part true and with the ARM
		// part false.
		assertEquals(List.of(true, false, true, false, true, false), vars.get("checks"));
	}
}
