/*
 * Runs PostInstallActionsApplication on installations built in a temporary folder and checks that
 * absolute paths to an old install location become relative to the installation. The launcher ini
 * named after the profile, the profile's config.ini and the newest gzip-compressed p2 profile
 * state are written first and read back after start returns. The last test maps each kind of bad
 * or missing argument to its exit code.
 */
package com.pelnelio.ide.internal.api.installer.core.postinstallactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostInstallActionsApplicationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Answers getArguments with the given strings under application.args, and every other call
	 * with null.
	 */
	private static IApplicationContext context(String... args) {
		return (IApplicationContext) Proxy.newProxyInstance(IApplicationContext.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class },
				(proxy, method, methodArgs) -> "getArguments".equals(method.getName())
						? Collections.singletonMap("application.args", args) : null);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		// Files ending in .gz are written and read through gzip, like the p2 profile files.
		try (OutputStream out = file.getName().endsWith(".gz") ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(File file) throws Exception {
		try (InputStream in = file.getName().endsWith(".gz") ? new GZIPInputStream(new FileInputStream(file)) : new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	@Test
	public void rewritesInstallationPathsRelative() throws Exception {
		File install = tmp.newFolder("install");
		String old = "/opt/old/place";
		File launcherIni = new File(install, "studio.ini");
		// The old path follows -install on its own line and also appears in a system property;
		// both must become ./.
		write(launcherIni, "-startup\nplugins/launcher.jar\n-install\n" + old + "\n-vmargs\n-Dosgi.install.area=" + old + "\n");
		File configIni = new File(install, "configuration/studio/config.ini");
		// The colon after file is escaped as properties files require, and only the p2 data area
		// line refers to the old path.
		write(configIni, "osgi.bundles=a,b\neclipse.p2.data.area=file\\:" + old + "/p2/\neclipse.p2.profile=studio\n");
		String oldProfile = "<profile id='studio'>\n<properties size='3'>\n"
				+ "  <property name='org.eclipse.equinox.p2.installFolder' value='" + old + "'/>\n"
				+ "  <property name='org.eclipse.equinox.p2.cache' value='" + old + "/common'/>\n"
				+ "  <property name='org.eclipse.equinox.p2.configurationFolder' value='" + old + "/configuration/studio'/>\n"
				+ "</properties>\n</profile>\n";
		// p2 names each state of the profile by its timestamp and reads the newest
		File registry = new File(install, "common/p2/org.eclipse.equinox.p2.engine/profileRegistry/studio.profile");
		File profile = new File(registry, "1500000000000.profile.gz");
		// 999999999999 sorts after 1500000000000 as text but is smaller as a number, and older[1]
		// is written last, so neither name order nor write order points to the newest state.
		File[] older = { new File(registry, "999999999999.profile.gz"), new File(registry, "1400000000000.profile.gz") };
		for (File file : new File[] { older[0], profile, older[1] })
			write(file, oldProfile);

		Object exit = new PostInstallActionsApplication().start(context("-installation=" + install.getPath(), "-profile=studio"));

		assertEquals(IApplication.EXIT_OK, exit);
		assertEquals("-startup\nplugins/launcher.jar\n-install\n./\n-vmargs\n-Dosgi.install.area=./\n", read(launcherIni));
		// configuration/studio lies two levels below the installation, so @config.dir/../../ leads
		// back to it before common/p2/.
		assertEquals("osgi.bundles=a,b\neclipse.p2.data.area=@config.dir/../../common/p2/\neclipse.p2.profile=studio\n", read(configIni));
		String fixed = read(profile);
		// Each profile property loses the old prefix: the folder itself becomes a dot, the others
		// become relative paths.
		assertTrue(fixed, fixed.contains("<property name='org.eclipse.equinox.p2.installFolder' value='.'/>"));
		assertTrue(fixed, fixed.contains("<property name='org.eclipse.equinox.p2.cache' value='common'/>"));
		assertTrue(fixed, fixed.contains("<property name='org.eclipse.equinox.p2.configurationFolder' value='configuration/studio'/>"));
		// The two older profile states are left exactly as written.
		for (File file : older)
			assertEquals(oldProfile, read(file));
	}

	@Test
	public void rewritesAProfileNamedLikeItsSuffixAndAnInstallPathBeyondAscii() throws Exception {
		// the ini files are read with the platform charset
		assumeTrue(StandardCharsets.UTF_8.equals(Charset.defaultCharset()));
		File install = tmp.newFolder("install");
		// The ö takes two bytes in UTF-8, so the old path must still be found when it holds a
		// non-ASCII character.
		String old = "/opt/\u00f6ld/place";
		File launcherIni = new File(install, "myprofile.ini");
		write(launcherIni, "-install\n" + old + "\n-vmargs\n");
		File configIni = new File(install, "configuration/myprofile/config.ini");
		write(configIni, "eclipse.p2.data.area=file\\:" + old + "/p2/\n");
		// The profile id ends in profile, so its registry folder is named myprofile.profile.
		File profile = new File(install, "common/p2/org.eclipse.equinox.p2.engine/profileRegistry/myprofile.profile/1500000000000.profile.gz");
		write(profile, "<property name='org.eclipse.equinox.p2.configurationFolder' value='" + old + "/configuration/myprofile'/>\n");

		assertEquals(IApplication.EXIT_OK, new PostInstallActionsApplication().start(context("-installation=" + install.getPath(), "-profile=myprofile")));

		assertEquals("-install\n./\n-vmargs\n", read(launcherIni));
		assertEquals("eclipse.p2.data.area=@config.dir/../../common/p2/\n", read(configIni));
		assertEquals("<property name='org.eclipse.equinox.p2.configurationFolder' value='configuration/myprofile'/>\n", read(profile));
	}

	@Test
	public void reportsBadArgumentsByExitCode() throws Exception {
		File install = tmp.newFolder("empty");
		// Exit code 1 means no -installation argument, 2 a folder that does not exist, and 3 no
		// -profile argument.
		assertEquals(1, new PostInstallActionsApplication().start(context("-profile=studio")));
		assertEquals(2, new PostInstallActionsApplication().start(context("-installation=" + new File(install, "none"), "-profile=studio")));
		assertEquals(3, new PostInstallActionsApplication().start(context("-installation=" + install)));
		// no launcher ini in the folder
		assertEquals(4, new PostInstallActionsApplication().start(context("-installation=" + install, "-profile=studio")));
	}
}
