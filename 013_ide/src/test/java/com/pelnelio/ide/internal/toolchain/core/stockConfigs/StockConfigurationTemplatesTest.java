/*
 * Checks the GNU Debug and Release stock configuration templates contributed to the registry that
 * BundlesTestSetup installs. It covers their labels, their base templates, their stock options,
 * and which toolchains their toolchainCompatibility property accepts. setUp builds a
 * StockConfigurationTemplateRegistry in test mode with ExcludeTestPluginsFilter and starts its
 * extension manager. This has to come after ensure, so the contributions are already in the
 * default registry. The options helper flattens a template's stockOptions into one string, so a
 * single comparison covers owner, key and value.
 */
package com.pelnelio.ide.internal.toolchain.core.stockConfigs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.core.extensions.ExcludeTestPluginsFilter;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.toolchain.core.IToolOption;
import com.pelnelio.ide.internal.api.toolchain.core.ToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.toolchain.core.BundlesTestSetup;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Debug and Release templates the bundle ships, as the template registry reads them.
 */
public class StockConfigurationTemplatesTest {

	/**
	 * Built once in setUp and shared by every test.
	 */
	private static StockConfigurationTemplateRegistry templates;
	/** stands for the toolchain manager the templates are matched against; the id rule needs none */
	private static IRegistry<IStockConfigurationDescriptor> toolchains;

	@BeforeClass
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void setUp() throws Exception {
		BundlesTestSetup.ensure();
		// The raw cast lets TypeRegistry.INSTANCE be passed as the IRegistry argument that
		// Compatibility.fromProperty takes.
		toolchains = (IRegistry) TypeRegistry.INSTANCE;
		templates = new StockConfigurationTemplateRegistry(StockConfigurationTemplateRegistry.createFactory()
				.isTestMode(true).withConfigurationElementFilter(new ExcludeTestPluginsFilter())
				.createExtensionBackedRegistryConfig());
		// Starting the extension manager is what loads the contributed templates; findDescriptor
		// is only called after this.
		templates.getExtensionManager().startup();
	}

	@SuppressWarnings("unchecked")
	private static String options(IStockConfigurationDescriptor template) {
		List<String> texts = new ArrayList<String>();
		// stockOptions must be a List of IToolOption. List.toString joins the texts, giving e.g.
		// [gcc gcc.optimization -O0, gcc gcc.debugging -g3].
		for (IToolOption option : (List<IToolOption>) template.getProperty("stockOptions")) {
			texts.add(option.getToolIdPattern() + " " + option.getOptionIdRepl() + " " + option.getValueRepl());
		}
		return texts.toString();
	}

	private static ToolchainDescriptor toolchain(String id) {
		// The descriptor carries only an unversioned id and version 1.0.0, so a match can depend
		// on nothing but its id.
		ToolchainDescriptor tc = new ToolchainDescriptor();
		tc.setUnversionedId(id);
		tc.setVersion("1.0.0");
		return tc;
	}

	@Test
	public void gnuDebugAndReleaseDeriveFromTheBaseConfigurationsWithTheirOptions() {
		IStockConfigurationDescriptor debug = templates.findDescriptor("com.pelnelio.ide.toolchain.core.gnu.debug");
		IStockConfigurationDescriptor release = templates.findDescriptor("com.pelnelio.ide.toolchain.core.gnu.release");
		assertEquals("Debug", debug.getLabel());
		assertEquals("Release", release.getLabel());
		assertEquals("com.pelnelio.ide.toolchain.core.debug", debug.getBaseTemplateId());
		assertEquals("com.pelnelio.ide.toolchain.core.release", release.getBaseTemplateId());
		// a key without a dot is qualified by its owner
		assertEquals("[gcc gcc.optimization -O0, gcc gcc.debugging -g3]", options(debug));
		// Release has the same two keys as Debug, with -O2 and -g0 in place of -O0 and -g3.
		assertEquals("[gcc gcc.optimization -O2, gcc gcc.debugging -g0]", options(release));
	}

	@Test
	public void theGnuTemplatesFitGnuToolchainsOnlyByDescriptorAndById() {
		for (String id : new String[] { "com.pelnelio.ide.toolchain.core.gnu.debug", "com.pelnelio.ide.toolchain.core.gnu.release" }) {
			// fromProperty reads the template's toolchainCompatibility property and tests
			// candidates against it, with toolchains as the registry.
			ICompatibilityQuery<IStockConfigurationDescriptor> q = Compatibility.fromProperty(templates.findDescriptor(id), "toolchainCompatibility", toolchains);
			// the stock configuration manager asks with the descriptor, the stockConfig script module with the id
			assertTrue(id, q.isCompatibleWith(toolchain("com.pelnelio.ide.toolchain.core.gnu.arm-none-eabi-gcc")));
			// A versioned id string such as gnu.gcc:12.2.0 must match just as a descriptor does.
			// Ids outside the com.pelnelio.ide.toolchain.core.gnu namespace match neither as a
			// descriptor nor as a string.
			assertTrue(id, q.isCompatibleWith("com.pelnelio.ide.toolchain.core.gnu.gcc:12.2.0"));
			assertFalse(id, q.isCompatibleWith(toolchain("com.example.keil")));
			assertFalse(id, q.isCompatibleWith("com.example.keil:1.0.0"));
		}
	}
}
