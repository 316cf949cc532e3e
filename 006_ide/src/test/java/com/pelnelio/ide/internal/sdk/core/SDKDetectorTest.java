/*
 * Each test writes SDK folders under a JUnit temporary folder and runs the detector over the
 * folder's root. It then checks the descriptors built from each sdk.properties file.
 */
package com.pelnelio.ide.internal.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDKUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Version;

/**
 * An SDK is found in a folder the user adds when the folder holds sdk.properties, and only then.
 */
public class SDKDetectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		// The detector logs through Activator.reporter and uses the extension registry. Both are
		// prepared here, and ensure does the work only once in the test JVM.
		BundlesTestSetup.ensure();
	}

	private static ISDKDescriptor[] detect(File folder) throws Exception {
		// Only this folder is offered to the detector, and SDKDetector's quickScan adds nothing,
		// so every result comes from the folders scanned under it.
		return new SDKDetector().detectDescriptors(
				Collections.<String, Object> singletonMap("fullScanLocation", folder), new NullProgressMonitor());
	}

	private File sdk(String path, String properties) throws Exception {
		File dir = new File(tmp.getRoot(), path);
		// StudioModules is created as an installed SDK would have it. Detection itself depends
		// only on sdk.properties, as the last test shows.
		new File(dir, "StudioModules").mkdirs();
		Files.write(new File(dir, "sdk.properties").toPath(), properties.getBytes());
		return dir;
	}

	@Test
	public void aFolderWithSdkPropertiesIsAnSdkWithItsVersionAndProperties() throws Exception {
		// The SDK sits two levels below the scanned root, so finding it shows that the scan
		// descends into subfolders.
		File dir = sdk("vendor/demo", "id=com.example.sdk.demo\nlabel=Demo SDK\nversion=2.1.0\n"
				+ "partCompatibility=mcu.8051 mcu.efm32\nincludePaths=inc platform/inc\n");

		ISDKDescriptor[] found = detect(tmp.getRoot());

		assertEquals(1, found.length);
		ISDKDescriptor sdk = found[0];
		// The descriptor id joins the unversioned id from the file and the version with a colon.
		assertEquals("com.example.sdk.demo:2.1.0", sdk.getId());
		assertEquals("Demo SDK", sdk.getLabel());
		assertEquals(new Version(2, 1, 0), sdk.getVersion());
		assertEquals(dir.toURI(), sdk.getProperty("installationPath"));
		// Space-separated values of sdk-scope properties come back as lists of strings.
		assertEquals(Arrays.asList("mcu.8051", "mcu.efm32"), sdk.getProperty("partCompatibility"));
		assertEquals(Arrays.asList("inc", "platform/inc"), sdk.getProperty("includePaths"));
	}

	@Test
	public void withoutAVersionTheFolderNameGivesIt() throws Exception {
		sdk("a/v3", "id=com.example.sdk.a\n");
		sdk("b/latest", "id=com.example.sdk.b\n");

		ISDKDescriptor[] found = detect(tmp.getRoot());

		assertEquals(2, found.length);
		// The scan order is not asserted, so each descriptor is picked by its id prefix.
		ISDKDescriptor a = found[0].getId().startsWith("com.example.sdk.a:") ? found[0] : found[1];
		ISDKDescriptor b = a == found[0] ? found[1] : found[0];
		// Only major, minor and micro are compared, so any qualifier on the version taken from the
		// folder name is ignored. Folder v3 gives 3.0.0.
		assertEquals(new Version(3, 0, 0), new Version(a.getVersion().getMajor(), a.getVersion().getMinor(), a.getVersion().getMicro()));
		assertFalse(SDKUtils.isDeveloperSDK(a));
		// The folder name latest carries no version number, and the SDK it yields is expected to
		// count as a developer SDK.
		assertTrue(SDKUtils.isDeveloperSDK(b));
	}

	@Test
	public void aFolderWithoutSdkPropertiesOrAnIdIsNoSdk() throws Exception {
		// This folder fails the isFile check for sdk.properties. The no-id folder is logged and
		// rejected, so neither yields an SDK.
		new File(tmp.getRoot(), "modules-only/StudioModules").mkdirs();
		sdk("no-id", "label=Nameless\nversion=1.0.0\n");
		assertEquals(0, detect(tmp.getRoot()).length);
	}
}
