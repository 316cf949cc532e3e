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
	private static final String PART_8051 = "com.pelnelio.mcu.si8051.efm8bb1.efm8bb10f8g";
	private static final String PART_ARM = "com.pelnelio.mcu.si32.efm32.efm32gg.efm32gg990f1024";
	private static final String KIT_ARM = "com.pelnelio.kit.si32.efm32.efm32gg.stk3700";

	private static RunningIde ide;
	private static int port;
	/** the variables of the script that added the SDK folder, once a test has needed it */
	private static Map<String, Object> sdk;
	private ScriptSession session;

	@BeforeClass
	public static void startIde() throws Exception {
		ide = new RunningIde();
		ide.awaitWorkbench(180);
		port = ScriptSession.serverPort(ide);
	}

	@AfterClass
	public static void stopIde() throws Exception {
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

	/** An SDK folder for the 8051 parts, added through the sdk module. */
	private Map<String, Object> addedSdk() throws IOException {
		if (sdk == null) {
			Path dir = Files.createTempDirectory(ide.workspace.getParent(), "sdk");
			Files.writeString(dir.resolve("sdk.properties"),
					"id=com.example.sdk.it\nlabel=Test SDK\nversion=2.1.0\npartCompatibility=com.pelnelio.mcu.si8051\n");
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
		assertEquals(List.of(vars.get("id")), vars.get("listed"));
	}

	@Test
	public void aFolderThatIsNoSdkIsNotAdded() throws IOException {
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "nosdk");
		Files.writeString(dir.resolve("readme.txt"), "no sdk.properties here\n");
		Map<String, Object> vars = returnVariables(session.runScript("nosdk", python(
				"sdk = api.getModule('sdk')",
				"before = len(sdk.getManager().getAllDescriptors())",
				"added = sdk.detectAndEnableEntity('" + dir + "', None, None) is not None",
				"after = len(sdk.getManager().getAllDescriptors())"),
				"added", "before", "after"));
		assertEquals(Boolean.FALSE, vars.get("added"));
		assertEquals(vars.get("before"), vars.get("after"));
	}

	@Test
	public void the8051AndArmPartsAreListedInTheirGroups() throws IOException {
		Map<String, Object> vars = returnVariables(session.runScript("parts", python(
				"part = api.getModule('part')",
				"parts = [p.getId() + ' in ' + p.getParent().getId() for p in part.findDescriptorsById('com\\\\.pelnelio\\\\.mcu\\\\.si.*')]",
				"groups = [part.getManager().findGroup(g).getId() for g in part.getManager().getAllGroupDescriptorIds()]"),
				"parts", "groups"));
		List<?> parts = (List<?>) vars.get("parts");
		assertTrue(parts.toString(), parts.contains(PART_8051 + " in com.pelnelio.mcu.si8051.efm8bb1"));
		assertTrue(parts.toString(), parts.contains(PART_ARM + " in com.pelnelio.mcu.si32.efm32.efm32gg"));
		List<?> groups = (List<?>) vars.get("groups");
		assertTrue(groups.toString(), groups.containsAll(List.of("com.pelnelio.mcu.si8051", "com.pelnelio.mcu.si8051.efm8bb1",
				"com.pelnelio.mcu.si32", "com.pelnelio.mcu.si32.efm32", "com.pelnelio.mcu.si32.efm32.efm32gg")));
	}

	@Test
	public void kitsAreListedWithTheirParts() throws IOException {
		Map<String, Object> vars = returnVariables(session.runScript("kits", python(
				"kit = api.getModule('kit')",
				"kit.enableAll()",
				"kits = [k.getId() + ' ' + ' '.join(p.getId() for p in k.getAllowedPartDescriptors()) for k in kit.findEntitiesById('com\\\\.pelnelio\\\\.kit\\\\..*')]"),
				"kits"));
		List<?> kits = (List<?>) vars.get("kits");
		assertTrue(kits.toString(), kits.contains(KIT_ARM + " " + PART_ARM));
		assertTrue(kits.toString(), kits.contains("com.pelnelio.kit.si8051.efm8bb1_slstk2020a " + PART_8051));
	}

	@Test
	public void aToolchainFolderIsAddedWithDebugAndReleaseConfigurations() throws IOException {
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "gnu");
		Path gcc = Files.writeString(Files.createDirectory(dir.resolve("bin")).resolve("gcc"), "#!/bin/sh\nexec /usr/bin/gcc \"$@\"\n");
		Files.setPosixFilePermissions(gcc, PosixFilePermissions.fromString("rwxr-xr-x"));
		Map<String, Object> vars = returnVariables(session.runScript("toolchain", python(
				"tc = api.getModule('toolchain')",
				"id = tc.detectAndEnableEntity('" + dir + "', None, None).getId()",
				"enabled = tc.getManager().isEnabled(id)",
				"configs = sorted(c.getLabel() for c in api.getModule('stockConfig').getManager().getStockConfigurations(id))"),
				"enabled", "configs"));
		assertEquals(Boolean.TRUE, vars.get("enabled"));
		assertEquals(List.of("Debug", "Release"), vars.get("configs"));
	}

	@Test
	public void compatibilityChecksAnswerAsTheDataSay() throws IOException {
		String sdkId = (String) addedSdk().get("id");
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
		assertEquals(List.of(true, false, true, false, true, false), vars.get("checks"));
	}
}
