/*
 * Exercises SlsProjImporter against .slsproj files. The first test stores project models with
 * ProjectModelModuleUtils next to a non-project file, then checks which files findProjects returns
 * and how each record is named. The second builds a model by hand and exports it with
 * ExportSLSProjectModelEngine. It then imports the written file back through createImportModel and
 * checks which URIs were made relative to the content root.
 */
package com.pelnelio.ide.internal.project.core.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportProjectRecord;
import com.pelnelio.ide.internal.api.project.core.engine.ExportSLSProjectModelEngine;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModelEngineFactory;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelModuleUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MIncludePath;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * .slsproj files: the importer finds only project descriptions and names them after the project
 * they describe; an exported project model refers to the files under its content root relative to
 * it and reads back as the model to import.
 */
public class SlsProjFilesTest {

	private static final ProjectModelFactory F = ProjectModelFactory.eINSTANCE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MFileContent file(String name, String uri) {
		MFileContent file = F.createMFileContent();
		file.setName(name);
		file.setUri(uri);
		return file;
	}

	@Test
	public void onlyProjectDescriptionsAreFoundAndNamedAfterTheirProject() throws Exception {
		MProject named = F.createMProject();
		named.setName("Blinky");
		// The file name differs from the project name, so the test can tell which of the two names
		// the record.
		Files.write(new File(tmp.getRoot(), "blinky_v2.slsproj").toPath(),
				ProjectModelModuleUtils.storeMProjectModel(named).getBytes(StandardCharsets.UTF_8));
		// A project with no name, whose record is expected to fall back to the file name without
		// its extension.
		Files.write(new File(tmp.getRoot(), "unnamed.slsproj").toPath(),
				ProjectModelModuleUtils.storeMProjectModel(F.createMProject()).getBytes(StandardCharsets.UTF_8));
		// Has project-like XML but no .slsproj extension, and must not be found.
		Files.write(new File(tmp.getRoot(), "readme.txt").toPath(), "<project name=\"x\"/>".getBytes(StandardCharsets.UTF_8));

		ImportProjectRecord[] records = new SlsProjImporter().findProjects(tmp.getRoot());
		// Sorting by name keeps the checks independent of the order findProjects returns. "Blinky"
		// sorts before "unnamed" because uppercase letters compare lower.
		Arrays.sort(records, Comparator.comparing(ImportProjectRecord::getName));

		assertEquals(2, records.length);
		assertEquals("Blinky", records[0].getName());
		assertEquals("blinky_v2.slsproj", records[0].getProjectFile().getName());
		assertEquals("unnamed", records[1].getName());
	}

	@Test
	public void exportedModelIsRelativeToItsContentRootAndReadsBack() throws Exception {
		File root = tmp.newFolder("proj");
		String rootUri = root.toURI().toString();
		MProject project = F.createMProject();
		project.setName("proj");
		project.setContentRoot(rootUri);
		MFolderContent src = F.createMFolderContent();
		src.setName("src");
		// main.c lies under the content root and ext.c outside it, so only the first should lose
		// its absolute URI on export.
		src.getFiles().add(file("main.c", rootUri + "src/main.c"));
		src.getFiles().add(file("ext.c", "file:/opt/vendor/ext.c"));
		project.getFolders().add(src);
		MConfiguration debug = F.createMConfiguration();
		debug.setName("Debug");
		debug.setLabel("GCC Debug");
		MIncludePath inc = F.createMIncludePath();
		// The include path is also under the root, so it is expected back as "inc/".
		inc.setUri(rootUri + "inc/");
		debug.getIncludePaths().add(inc);
		project.getConfigurations().add(debug);

		File out = new File(tmp.getRoot(), "proj.slsproj");
		new ExportSLSProjectModelEngine().exportProject(out,
				IProjectModelEngineFactory.INSTANCE.createProjectModel(project, new MapVariableLookup()));

		final ImportProjectRecord record = new ImportProjectRecord(out, "proj");
		// The proxy answers getImportProjectRecord with the record and returns null from every
		// other method, so createImportModel works from the record alone.
		IImportProjectDescriptor descr = (IImportProjectDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IImportProjectDescriptor.class },
				(proxy, method, args) -> method.getName().equals("getImportProjectRecord") ? record : null);
		MProject loaded = new SlsProjImporter().createImportModel(descr, null);

		MFolderEntry loadedSrc = loaded.getFolders().get(0);
		// A file under the root reads back with no URI at all rather than a relative one, while
		// the file outside keeps its absolute URI.
		assertNull(((MFileContent) loadedSrc.getFiles().get(0)).getUri());
		assertEquals("file:/opt/vendor/ext.c", ((MFileContent) loadedSrc.getFiles().get(1)).getUri());
		// Configurations are looked up by name, and the label survives the round trip.
		MConfiguration loadedDebug = loaded.findConfigurationByName("Debug");
		assertEquals("GCC Debug", loadedDebug.getLabel());
		assertEquals("inc/", loadedDebug.getIncludePaths().get(0).getUri());
		// the original model is left as it was
		assertEquals(rootUri + "inc/", inc.getUri());
	}
}
