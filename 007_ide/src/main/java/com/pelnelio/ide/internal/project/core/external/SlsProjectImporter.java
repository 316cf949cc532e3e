/*
 * Builds a raw project model from an existing Studio project so it can be imported. findProjects
 * looks only at the given folder and yields at most one record: a .project with the Studio nature
 * beside the build settings file. createImportModel settles the project folder and whether a
 * workspace handle applies. It then copies properties, modules and configurations from the
 * settings model and adds the content tree from either workspace resources or the file system.
 */
package com.pelnelio.ide.internal.project.core.external;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.project.core.IExternalProjectImporter;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectRecord;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MFileContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderContent;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.mbs.MbsProjectHandle;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Reads an existing Studio project into a raw project model: the project's properties, its build
 * configurations with their settings and module references, and its files and folders (linked
 * ones with their locations). Folders are folder contents, so an exported model names the files
 * in them relative to their folder. A project open in the workspace is read from its handle and
 * resources; any other project folder from its settings file and the file system.
 */
public class SlsProjectImporter implements IExternalProjectImporter {

	/** Metadata that is no project content. */
	private static final List<String> SKIPPED = Arrays.asList(".project", MbsProjectHandle.SETTINGS_FILE, ".settings", IProjectHandle.PDM_PROJ_FOLDER_NAME); //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public String getSuperExternalProjectTypeId() {
		// Null: no super external project type.
		return null;
	}

	/**
	 * A folder holding a .project with the Studio nature and the build settings file is one
	 * project; the record's file is its .project.
	 */
	@Override
	public ImportProjectRecord[] findProjects(File directory) {
		File dotProject = new File(directory, ".project"); //$NON-NLS-1$
		// Either file missing means the folder is not a project of this kind, and no warning is
		// logged.
		if (!dotProject.isFile() || !new File(directory, MbsProjectHandle.SETTINGS_FILE).isFile()) {
			return new ImportProjectRecord[0];
		}
		try {
			IProjectDescription desc = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(dotProject.getAbsolutePath()));
			// A readable .project without the Studio nature is skipped silently; only a read
			// failure is logged.
			if (!Arrays.asList(desc.getNatureIds()).contains(SLSProject.SLS_PROJECT_NATURE_ID)) {
				return new ImportProjectRecord[0];
			}
			return new ImportProjectRecord[] { new ImportProjectRecord(dotProject, desc.getName()) };
		} catch (CoreException e) {
			Activator.reporter.logWarning("cannot read " + dotProject + ": " + e.getMessage());
			return new ImportProjectRecord[0];
		}
	}

	@Override
	public IStatus getImportMessage(ImportMode importMode) {
		return new Status(IStatus.OK, Activator.ID, "The existing Studio projects are imported by " + importMode.getLabel() + ".");
	}

	@Override
	public MProject createImportModel(IImportProjectDescriptor d, IProgressMonitor monitor) throws CoreException {
		File dir = d.getInputLocation();
		// The input location may be the .project file of a record; its parent is then the project
		// folder.
		if (dir != null && dir.isFile()) {
			dir = dir.getParentFile();
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(d.getName());
		IProjectHandle handle = null;
		// The workspace project is used only when it is open, has a location, and that location is
		// the input folder or no folder was given; e.g. project "motor" open at /ws/motor matches
		// input /ws/motor/.project but not /other/motor.
		if (project.isOpen() && project.getLocation() != null && (dir == null || project.getLocation().toFile().equals(dir))) {
			handle = Project.manager().getProjectHandle(project);
			dir = project.getLocation().toFile();
		}
		if (dir == null) {
			throw Activator.reporter.newCoreException("no project folder to import for " + d.getName());
		}

		MProject settings;
		// A handle of another kind, or none, falls back to the settings file in the folder;
		// without that file the settings are an empty model, giving no properties, modules or
		// configurations.
		if (handle instanceof MbsProjectHandle) {
			settings = ((MbsProjectHandle) handle).createSettingsModel();
		} else {
			File file = new File(dir, MbsProjectHandle.SETTINGS_FILE);
			settings = file.isFile() ? ProjectModelUtils.loadProjectModel(file.toURI()) : ProjectModelFactory.eINSTANCE.createMProject();
		}

		MProject model = ProjectModelFactory.eINSTANCE.createMProject();
		model.setName(d.getName());
		model.setContentRoot(dir.toURI().toString());
		model.getProperties().putAll(settings.getProperties().map());
		// Removed after the bulk copy, so the source's current configuration choice is not carried
		// over.
		model.getProperties().removeKey("currentConfiguration"); //$NON-NLS-1$
		// These read the properties already copied into the model, so they must follow the copy
		// above.
		model.setKitCompatibility(getProperty(model, "kitId")); //$NON-NLS-1$
		model.setPartCompatibility(getProperty(model, "partId")); //$NON-NLS-1$
		model.setSdkCompatibility(getProperty(model, "sdkId")); //$NON-NLS-1$
		model.setToolchainCompatibility(getProperty(model, "toolchainId")); //$NON-NLS-1$
		// Project modules go in before the configurations are copied, since the loop drops from
		// each configuration every module whose id is already here.
		model.getModules().addAll(EcoreTypeUtils.copyAll(settings.getModules()));
		for (MConfiguration conf : settings.getConfigurations()) {
			MConfiguration copy = EcoreTypeUtils.copy(conf);
			copy.getProperties().removeKey("configId"); //$NON-NLS-1$
			// the settings repeat the project's modules in each configuration; the model has them once
			copy.getModules().removeIf(m -> model.getModules().stream().anyMatch(pm -> Objects.equals(pm.getId(), m.getId())));
			model.getConfigurations().add(copy);
		}
		// With a handle, project-defined modules and the workspace resource tree are read; without
		// one, there are no project-defined modules and the folder is walked on disk.
		if (handle != null) {
			for (MProject pdm : handle.getProjectDefinedModules()) {
				model.getProjectDefinedModules().add(EcoreTypeUtils.copy(pdm));
			}
			addResources(model, project);
		} else {
			addFiles(model, dir);
		}
		return model;
	}

	/** The property under its project scope, or under its bare name. */
	private static String getProperty(MProject model, String key) {
		// The scoped key wins: with both "projectCommon.kitId"=A and "kitId"=B set, the result is
		// A; with neither it is null.
		String value = model.getProperties().get("projectCommon." + key); //$NON-NLS-1$
		return value != null ? value : model.getProperties().get(key);
	}

	private static boolean isSkipped(IResource member) {
		// && binds tighter than ||, so named metadata is skipped only directly under the project,
		// while derived members are skipped at any depth.
		return member.getParent() instanceof IProject && SKIPPED.contains(member.getName()) || member.isDerived();
	}

	private static void addResources(MFolderEntry folder, IContainer container) throws CoreException {
		for (IResource member : container.members()) {
			if (isSkipped(member)) {
				continue;
			}
			if (member instanceof IFolder) {
				MFolderContent entry = createFolder(member.getName());
				entry.setVirtual(member.isVirtual());
				entry.setLinked(member.isLinked());
				// A linked folder records its location and is not walked, so its children are not
				// listed in the model.
				if (member.isLinked()) {
					entry.setUri(toUri(member));
				}
				folder.getFolders().add(entry);
				if (!member.isLinked()) {
					addResources(entry, (IContainer) member);
				}
			} else if (member instanceof IFile) {
				MFileContent file = ProjectModelFactory.eINSTANCE.createMFileContent();
				file.setName(member.getName());
				if (member.isLinked()) {
					file.setLinked(true);
					file.setUri(toUri(member));
				}
				folder.getFiles().add(file);
			}
		}
	}

	/** A folder holding just the entries listed in it. */
	private static MFolderContent createFolder(String name) {
		MFolderContent folder = ProjectModelFactory.eINSTANCE.createMFolderContent();
		folder.setName(name);
		folder.setIncludeAllFiles(false);
		folder.setIncludeAllFolders(false);
		return folder;
	}

	private static String toUri(IResource member) {
		URI uri = member.getLocationURI();
		// A location that cannot be resolved gives null, so the raw, unresolved location URI is
		// kept instead.
		return uri != null ? uri.toString() : member.getRawLocationURI().toString();
	}

	private static void addFiles(MFolderEntry folder, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Metadata is skipped only at the project's top level; a nested folder of the same
			// name is kept. Unlike the workspace walk, nothing is treated as derived or linked
			// here.
			if (folder instanceof MProject && SKIPPED.contains(file.getName())) {
				continue;
			}
			if (file.isDirectory()) {
				MFolderContent entry = createFolder(file.getName());
				folder.getFolders().add(entry);
				// Each subfolder becomes a folder entry and is walked in turn.
				addFiles(entry, file);
			} else {
				MFileContent content = ProjectModelFactory.eINSTANCE.createMFileContent();
				content.setName(file.getName());
				folder.getFiles().add(content);
			}
		}
	}
}
