/*
 * Tests the project model and its XML resource. saveAndLoadKeepsProjectDescription builds a
 * project with one object of each kind of content, saves it through
 * ProjectModelResourceFactoryImpl into bytes and reads those bytes into a fresh resource. The
 * other tests cover the quick parser's choice of the file to open first, entity text in a
 * property, mergeFrom, leaving virtual mode on a folder, and MToolOption equality. Each test makes
 * its own objects from the shared factory, so no test passes state to another.
 */
package com.pelnelio.ide.internal.api.project.core.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MCustomization;
import com.pelnelio.ide.internal.api.project.core.model.MExclusion;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFileEntry;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MInclusion;
import com.pelnelio.ide.internal.api.project.core.model.MLibraryFile;
import com.pelnelio.ide.internal.api.project.core.model.MMacroDefinition;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.MToolListOption;
import com.pelnelio.ide.internal.api.project.core.model.MToolOption;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.junit.Test;

/**
 * A project description written through the project resource factory reads back with the same
 * settings, entries and module customizations.
 */
public class ProjectModelResourceTest {

	/**
	 * The factory's singleton instance, the source of every model object in these tests.
	 */
	private static final ProjectModelFactory F = ProjectModelFactory.eINSTANCE;

	@Test
	public void saveAndLoadKeepsProjectDescription() throws Exception {
		// Fills every kind of content the reader must rebuild: plain attributes, a properties map
		// entry, an include path and a library file, a folder holding a file, and a configuration
		// with a macro, a tool option with one list item, and a module with two customizations.
		MProject project = F.createMProject();
		project.setId("com.example.blinky");
		project.setLabel("Blinky");
		project.setPartCompatibility("mcu.example.part");
		project.getProperties().put("projectCommon.partId", "mcu.example.part");

		MIncludePath incl = F.createMIncludePath();
		incl.setUri("studio://sdk/inc");
		incl.setUser(true);
		project.getIncludePaths().add(incl);
		MLibraryFile lib = F.createMLibraryFile();
		lib.setUri("lib/libdrv.a");
		lib.setName("drv");
		project.getLibraryFiles().add(lib);

		MFolderEntry src = F.createMFolderEntry();
		src.setName("src");
		MFileContent main = F.createMFileContent();
		main.setName("main.c");
		main.setUri("studio://sdk/examples/main.c");
		src.getFiles().add(main);
		project.getFolders().add(src);

		MConfiguration conf = F.createMConfiguration();
		conf.setName("Debug");
		MMacroDefinition macro = F.createMMacroDefinition();
		macro.setName("DEBUG");
		macro.setValue("1");
		// A space-separated pair that must come back as the same single string.
		macro.setLanguageCompatibility("C CPP");
		conf.getMacroDefinitions().add(macro);
		MToolOption opt = F.createMToolOption();
		opt.setToolId("gnu.c.compiler");
		opt.setOptionId("gnu.c.compiler.option.misc.other");
		opt.setValue("-Wall");
		MToolListOption item = F.createMToolListOption();
		item.setValue("-g3");
		opt.getToolListOptions().add(item);
		conf.getToolOptions().add(opt);
		MModule module = F.createMModule();
		module.setId("drv.uart");
		MExclusion excl = F.createMExclusion();
		excl.setPattern("src/old_*.c");
		MInclusion inclusion = F.createMInclusion();
		inclusion.setPattern("src/uart.c");
		inclusion.setReplacement("src/uart_dma.c");
		// The exclusion goes in before the inclusion, and the checks at the end rely on that order
		// surviving the round trip.
		module.addCustomization(excl);
		module.addCustomization(inclusion);
		conf.getModules().add(module);
		project.getConfigurations().add(conf);

		ProjectModelResourceFactoryImpl factory = new ProjectModelResourceFactoryImpl();
		// No URI is given, so saving and loading go through byte streams and no file is touched.
		Resource out = factory.createResource(null);
		out.getContents().add(project);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.save(bytes, null);

		// A second, empty resource reads the bytes, so the loaded objects can only come from the
		// saved text and never from the first resource.
		Resource in = factory.createResource(null);
		in.load(new ByteArrayInputStream(bytes.toByteArray()), null);
		// The project is the only root, at index 0.
		MProject loaded = (MProject) in.getContents().get(0);

		assertEquals("com.example.blinky", loaded.getId());
		assertEquals("Blinky", loaded.getLabel());
		assertEquals("mcu.example.part", loaded.getPartCompatibility());
		assertEquals("mcu.example.part", loaded.getProperties().get("projectCommon.partId"));

		MIncludePath loadedIncl = loaded.getIncludePaths().get(0);
		assertEquals("studio://sdk/inc", loadedIncl.getUri());
		assertTrue(loadedIncl.isUser());
		assertEquals("drv", loaded.getLibraryFiles().get(0).getName());
		assertEquals("lib/libdrv.a", loaded.getLibraryFiles().get(0).getUri());

		MFileEntry loadedMain = loaded.getFolders().get(0).getFiles().get(0);
		// The entry must come back as MFileContent and not as a plain MFileEntry, or the cast
		// below fails and the uri is lost.
		assertTrue(loadedMain instanceof MFileContent);
		assertEquals("main.c", loadedMain.getName());
		assertEquals("studio://sdk/examples/main.c", ((MFileContent) loadedMain).getUri());

		// Looks the configuration up by its name, "Debug", and not by its position.
		MConfiguration loadedConf = loaded.findConfigurationByName("Debug");
		MMacroDefinition loadedMacro = loadedConf.getMacroDefinitions().get(0);
		assertEquals("DEBUG", loadedMacro.getName());
		assertEquals("1", loadedMacro.getValue());
		assertEquals("C CPP", loadedMacro.getLanguageCompatibility());
		MToolOption loadedOpt = loadedConf.getToolOptions().get(0);
		assertEquals("gnu.c.compiler.option.misc.other", loadedOpt.getOptionId());
		assertEquals("-Wall", loadedOpt.getValue());
		assertEquals("-g3", loadedOpt.getToolListOptions().get(0).getValue());

		// Copying into an ArrayList gives index access; the order must stay as added, with the
		// exclusion first and the inclusion second.
		List<MCustomization> custs = new ArrayList<MCustomization>(loadedConf.getModules().get(0).getCustomizations());
		assertEquals(2, custs.size());
		assertTrue(custs.get(0) instanceof MExclusion);
		assertEquals("src/old_*.c", custs.get(0).getPattern());
		assertEquals("src/uart_dma.c", ((MInclusion) custs.get(1)).getReplacement());
	}

	@Test
	public void quickParseOfAProjectWithoutANamePicksTheMainFileUnderSrc() throws Exception {
		File file = File.createTempFile("quick", ".slsproj");
		file.deleteOnExit();
		// The project has a label but no id or name. src holds main.c and other.c sits at the
		// root, so the expected "src/main.c" shows that the parser picks the file under src and
		// gives it as a path relative to the project.
		Files.write(file.toPath(), ("<project label=\"Blinky\"><folder name=\"src\"><file name=\"main.c\"/></folder>"
				+ "<file name=\"other.c\"/></project>").getBytes(StandardCharsets.UTF_8));

		assertEquals("src/main.c", new QuickProjectXMLParser().parseSlsProj(file).getProperties()
				.get(QuickProjectXMLParser.DEFAULT_INIT_OPENED));
	}

	@Test
	public void aPropertyTextWithAnEntityLoadsWhole() throws Exception {
		Resource in = new ProjectModelResourceFactoryImpl().createResource(null);
		// The entity splits the text into two parts, and the test needs the whole value "a & b",
		// not only the part before or after the entity.
		in.load(new ByteArrayInputStream("<project id=\"p\"><property key=\"k\">a &amp; b</property></project>"
				.getBytes(StandardCharsets.UTF_8)), null);

		assertEquals("a & b", ((MProject) in.getContents().get(0)).getProperties().get("k"));
	}

	@Test
	public void mergeFromMovesEveryConfigurationAndRootFile() {
		MProject project = F.createMProject();
		MProject other = F.createMProject();
		for (String name : new String[] { "Debug", "Release" }) {
			MConfiguration conf = F.createMConfiguration();
			conf.setName(name);
			other.getConfigurations().add(conf);
		}
		// other holds Debug and then Release; after the merge project must hold both in that same
		// order.
		project.mergeFrom(other, true);
		assertEquals(2, project.getConfigurations().size());
		assertEquals("Release", project.getConfigurations().get(1).getName());

		other = F.createMProject();
		for (String name : new String[] { "a.c", "b.c" }) {
			MFileEntry file = F.createMFileEntry();
			file.setName(name);
			other.getFiles().add(file);
		}
		// This time the flag is false; both root files must arrive, and b.c must stay second.
		project.mergeFrom(other, false);
		assertEquals(2, project.getFiles().size());
		assertEquals("b.c", project.getFiles().get(1).getName());
	}

	@Test
	public void aFolderNoLongerVirtualDropsTheVirtualUri() {
		MFolderContent folder = F.createMFolderContent();
		folder.setVirtual(true);
		// Switching to virtual and back must leave the folder with no uri at all.
		folder.setVirtual(false);

		assertFalse(folder.isVirtual());
		assertNull(folder.getUri());
	}

	@Test
	public void toolOptionsWithEqualFieldsAreEqualBeforeTheirListsAreRead() {
		MToolOption a = F.createMToolOption();
		MToolOption b = F.createMToolOption();
		// Both options get the same three fields; getToolListOptions is never called on either of
		// them.
		for (MToolOption opt : new MToolOption[] { a, b }) {
			opt.setToolId("gnu.c.compiler");
			opt.setOptionId("gnu.c.compiler.option.misc.other");
			opt.setValue("-Wall");
		}

		// Both directions are checked, because equals must be symmetric.
		assertTrue(a.equals(b) && b.equals(a));
	}
}
