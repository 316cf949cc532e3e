/*
 * Tests project-model conversion on models built with the model factory. One case runs the import
 * engine's generic option conversion on a project with two configurations. The other two check how
 * merging common settings treats kit compatibility.
 */
package com.pelnelio.ide.internal.api.project.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MConvertedOption;
import com.pelnelio.ide.internal.api.project.core.model.MGenericOption;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Importing a project hands its project-wide options to every configuration that does not set
 * the same tool option itself.
 */
public class ImportOptionConversionTest {

	private static final ProjectModelFactory F = ProjectModelFactory.eINSTANCE;

	/**
	 * The converted-option lists accept this object, so MGenericOption is a kind of
	 * MConvertedOption.
	 */
	private static MGenericOption option(String toolId, String optionId, Object value) {
		MGenericOption opt = F.createMGenericOption();
		opt.setToolId(toolId);
		opt.setOptionId(optionId);
		opt.setValue(value);
		return opt;
	}

	private static MConfiguration config(String name) {
		MConfiguration conf = F.createMConfiguration();
		conf.setName(name);
		return conf;
	}

	@Test
	public void projectOptionsGoToConfigurationsThatDoNotSetThemThemselves() {
		MProject project = F.createMProject();
		project.getConvertedOptions().add(option("gcc", "optimization", "-O2"));
		MConfiguration debug = config("Debug");
		debug.getConvertedOptions().add(option("gcc", "optimization", "-O0"));
		MConfiguration release = config("Release");
		project.getConfigurations().add(debug);
		project.getConfigurations().add(release);

		// no build configuration matches, so no toolchain conversion follows
		IImportProjectDescriptor descr = (IImportProjectDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IImportProjectDescriptor.class }, (proxy, method, args) -> null);
		// The proxy returns null for every descriptor call, so only the distribution of options is
		// exercised.
		new ImportProjectModelEngine().convertGenericOptions(descr, project);

		// Project-level options are removed once they have been handed down.
		assertTrue(project.getConvertedOptions().isEmpty());
		// Debug sets the same tool and option itself, so it keeps -O0 and gets no copy.
		assertEquals(1, debug.getConvertedOptions().size());
		assertEquals("-O0", debug.getConvertedOptions().get(0).getValue());
		// Release sets nothing, so it receives the project's -O2.
		assertEquals(1, release.getConvertedOptions().size());
		MConvertedOption copied = release.getConvertedOptions().get(0);
		assertEquals("optimization", copied.getOptionId());
		assertEquals("-O2", copied.getValue());
	}

	@Test
	public void mergeCommonSettingsLeavesKitWhenFirstConfigurationIsUnrestricted() {
		MProject project = F.createMProject();
		MConfiguration debug = config("Debug");
		MConfiguration release = config("Release");
		release.setKitCompatibility("kitA");
		project.getConfigurations().add(debug);
		project.getConfigurations().add(release);

		// The first configuration has no kit, so no common kit is raised to the project and each
		// configuration keeps its own.
		ProjectModelUtils.mergeCommonSettings(project);

		assertNull(project.getKitCompatibility());
		assertNull(debug.getKitCompatibility());
		assertEquals("kitA", release.getKitCompatibility());
	}

	@Test
	public void mergeCommonSettingsKeepsProjectKitWithoutConfigurations() {
		MProject project = F.createMProject();
		project.setKitCompatibility("kitA");

		// With no configurations there is nothing to compare, so the project's own kit stays.
		ProjectModelUtils.mergeCommonSettings(project);

		assertEquals("kitA", project.getKitCompatibility());
	}
}
