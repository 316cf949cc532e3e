/*
 * Finds the projects of an older Eclipse workspace, re-creates each one as a project in the
 * running workspace, and rewrites its build configurations so they use part, kit, SDK and
 * toolchain descriptors that exist now. Discovery reads project folders and the workspace's
 * per-project metadata into name-to-path maps, which become sorted migration models.
 * createExistingProject creates and opens a project, can copy its files in, and records the
 * migrated path on the model. updateProjectConfig reads that path, so it has to run afterwards.
 * Configuration changes are first collected as ConfigsToAddRemove records, then applied in one
 * edit of the project handle and saved.
 */
package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.core.migration.ProjectMigrationModel;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.URIUtil;

/**
 * Static helpers plus two inner holder classes. The holders are non-static inner classes, so the
 * static code has to create an outer instance to build them.
 */
@SuppressWarnings("restriction")
public class ProjectMigrationUtils {
	/**
	 * Key of the system property that gives the user's home folder. It is the base of the default
	 * workspace and the fallback when no workspace is found.
	 */
	public static final String USER_HOME_DIR = "user.home";
	/**
	 * A folder is a workspace only if it has a subfolder with this name; see isValidWorkspace.
	 */
	public static final String METADATA_DIR = ".metadata";
	public static final String DOT_PROJECT_FILENAME = ".project";
	public static final String DOT_LOCATION_FILENAME = ".location";
	/**
	 * Prefix on the string read from a .location file. It is removed before the rest is parsed as
	 * a URI, and strings without it give no path.
	 */
	public static final String URI_PREFIX = "URI//";
	/**
	 * Relative to a workspace root, this holds one folder per project. A project found by its
	 * .project file counts as internal only if its folder exists here, and each .location file is
	 * looked for inside these folders.
	 */
	public static final IPath PROJECT_SETTINGS_PATH = new Path(".metadata/.plugins/org.eclipse.core.resources/.projects");
	/**
	 * Task name given to the progress monitor while a project is created and opened.
	 */
	public static final String CREATE_PROJECTS_TASK = "Creating Projects"; //$NON-NLS-1$ 
	/**
	 * getPathFromLocationFile skips this many bytes at the start of a .location file before it
	 * reads the location string.
	 */
	public static final byte[] BEGIN_CHUNK = new byte[] { 0x40, (byte) 0xB1,
			(byte) 0x8B, (byte) 0x81, 0x23, (byte) 0xBC, 0x0, 0x14, 0x1A, 0x25,
			(byte) 0x96, (byte) 0xE7, (byte) 0xA3, (byte) 0x93, (byte) 0xBE,
			0x1E };
	public static final byte[] END_CHUNK = new byte[] { (byte) 0xC0, 0x58,
			(byte) 0xFB, (byte) 0xF3, 0x23, (byte) 0xBC, 0x0, 0x14, 0x1A, 0x51,
			(byte) 0xF3, (byte) 0x8C, 0x7B, (byte) 0xBB, 0x77, (byte) 0xC6 };
	public static final int CHUNK_DELIMITER_SIZE = BEGIN_CHUNK.length;
	public static final IPath DEFAULT_WORKSPACE_PATH = new Path(
			"SimplicityStudio/v2_workspace/");
	 
	/**
	 * Public so the static code can build an outer instance and from it create ConfigsToAddRemove
	 * and ConfigEntity objects.
	 */
	public ProjectMigrationUtils() {
	}

	/**
	 * @param workspacePath
	 * @return the name and location of all the Eclipse projects within the specified workspace.
	 */
	public static Map<String, String> getAllWorkspaceProjects(IPath workspacePath) {
		// The external map is built first, so if a name is in both maps the internal path
		// overwrites the external one.
		Map<String, String> allProjects = getProjectsExternalToWorkspace(workspacePath);
		allProjects.putAll(getProjectsInternalToWorkspace(workspacePath));
		return allProjects;
	}

	/**
	 * Returns an empty list for a null workspace path. Otherwise it makes one model for each
	 * discovered project whose folder holds a .project file. Projects with a missing folder are
	 * logged as warnings and left out.
	 */
	public static List<IProjectMigrationModel> getAllWorkspaceProjectModels(IPath workspacePath) {
		List<IProjectMigrationModel> models = new ArrayList<IProjectMigrationModel>();
		if (workspacePath == null)
			return models;
		
		Map<String, String> allProjects = getAllWorkspaceProjects(workspacePath);
		for (String projectName : allProjects.keySet()) {
			IProjectMigrationModel aModel = new ProjectMigrationModel();
			// A project whose location could not be read is mapped to the text "path not found".
			// That gives the path "path not found/.project", which does not exist, so the project
			// ends up in the warning branch.
			String dotProjectPath = allProjects.get(projectName) + File.separator + ".project";
			if (new File(dotProjectPath).exists()) {
				aModel.setProjectLocation(dotProjectPath);
				models.add(aModel);
			} else {
				Activator.reporter.logWarning("migration: project "
					+ projectName + " does not exist.");
			}
		}
		// The order is case-insensitive by project label, so "beta" comes before "Gamma".
		Collections.sort(models, new Comparator<IProjectMigrationModel>() {
			public int compare(IProjectMigrationModel o1, IProjectMigrationModel o2) {
				return o1.getProjectLabel().compareToIgnoreCase(o2.getProjectLabel());
			}
		});
		return models;
	}

	/**
	 * @return the name and paths of all projects that are internal to the workspace.
	 *         This includes projects where the .project files exists within the workspace, but
	 *         where the contents of the project may reside outside of the workspace.
	 */
	public static Map<String, String> getProjectsInternalToWorkspace(IPath workspacePath) {
		// Scans the workspace root's own subfolders, so only projects stored directly in the
		// workspace are found here. Each value is the folder that holds the .project file.
		Map<String, String> internalProjects = getWorkspaceProjects(workspacePath.toFile(), DOT_PROJECT_FILENAME);
		Iterator<Map.Entry<String, String>> iterator = internalProjects.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> anEntry = iterator.next();
			// Example: for project "blinky" the folder checked is
			// <workspace>/.metadata/.plugins/org.eclipse.core.resources/.projects/blinky. Folders
			// that have a .project file but no such metadata folder are not projects of that
			// workspace and are removed.
			IPath projectData = workspacePath.append(PROJECT_SETTINGS_PATH).append(anEntry.getKey());
			if (!projectData.toFile().exists()) {
				iterator.remove();
			}
		}
		return internalProjects;
	}

	/**
	 * @return the name and paths of all projects that are external to the workspace.
	 *         External projects are those where the .location upe file exists, and 
	 *         it contains a URI pointer to the location of the project.
	 */
	public static Map<String, String> getProjectsExternalToWorkspace(IPath workspacePath) {
		// Each project's metadata folder is scanned for a .location file. Only projects stored
		// outside the workspace have one, and it holds the path to the project.
		File dotProjectsFolder = workspacePath.append(PROJECT_SETTINGS_PATH).toFile();
		return getWorkspaceProjects(dotProjectsFolder, DOT_LOCATION_FILENAME);
	}
	
	/**
	 * @param the folder containing all of the meta data for all projects in the workspace
	 * @return the name and path of projects found in the specified folder.
	 */
	@SuppressWarnings("branch")
	private static Map<String, String> getWorkspaceProjects(File projectsFolder, String dotFilename) {
		// Keys are the subfolder names. Plain files, and folders without the given dot file, are
		// skipped. A missing scan folder gives an empty map.
		Map<String, String> projects = new HashMap<String, String>();
		if (!projectsFolder.exists())
			return projects;

		for (File aFile : projectsFolder.listFiles()) {
			File dotFile = new File(aFile.getAbsolutePath() + File.separator + dotFilename);
			if (!aFile.isDirectory() || !dotFile.exists())
				continue;
			String projectLocation = doGetProjectLocation(dotFile, dotFilename);
			projects.put(aFile.getName(), projectLocation != null ? projectLocation : "path not found"); 
		}
		return projects;
	}
	
	/**
	 * There are differences in the way the .location and .project files for a workspace store
	 * the location of projects. For the .project, we have to do need to manipulate the path to
	 * chop off the /.project. For the .location file we have a URI reference to the project 
	 * location.
	 */
	private static String doGetProjectLocation(File dotFile, String dotFilename) {
		// For .location the path is read from the file's contents. For .project it is the folder
		// that contains the file.
		if (dotFilename.equals(DOT_LOCATION_FILENAME))
			return getPathFromLocationFile(dotFile);
		return dotFile.getParent();
	}

	/**
	 * @return the project path contained with a .location upe file
	 */
	private static String getPathFromLocationFile(File dotLocationFile) {
		// Stays null when the file cannot be opened or read, or when the string lacks URI_PREFIX.
		// The caller turns null into the "path not found" marker.
		String projectPath = null;
		DataInputStream dataIn = null;
		try {
			dataIn = new DataInputStream(new FileInputStream(dotLocationFile));
			try {
				// We have data chunks at the beginning and end, so skip past the first and read the data
				dataIn.skipBytes(BEGIN_CHUNK.length);
				// readUTF reads a two-byte length and then that many bytes of modified UTF-8. The
				// trailing delimiter after the string is never read.
				String location = dataIn.readUTF();
				if ((location.length() > 0) && location.startsWith(URI_PREFIX)) {
					// Example: "URI//file:/C:/work/blinky" drops the prefix and is parsed as the
					// file URI file:/C:/work/blinky, which becomes an absolute local path.
					URI projectURI = URI.create(location.substring(URI_PREFIX.length()));
					projectPath = URIUtil.toFile(projectURI).getAbsolutePath();
				} 
			} catch (IOException e) {
				Activator.reporter.logError("Cannot read " + dotLocationFile.getAbsolutePath(), e);
			}
		} catch (FileNotFoundException e) {
			Activator.reporter.logError("Cannot find " + dotLocationFile.getAbsolutePath(), e);
		} finally {
			// The stream is closed in every outcome. A failed close is only logged, so the path
			// already read is still returned.
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (IOException e) {
					Activator.reporter.logWarning("Error closing stream to " + dotLocationFile.getAbsolutePath(), e);
				}
			}
		}
		return projectPath;
	}

	/**
	 * Creates the project using the existing workspace project.
	 */
	public static boolean createExistingProject(IProjectMigrationModel model, boolean copyFiles, IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		// Returns true once the project is created and opened, and after that (when copying) its
		// files are imported. Creation failures, an invalid target location and nature
		// configuration errors are thrown as InvocationTargetException wrapping the CoreException.
		Activator.reporter.logInfo("Importing project " + model.getProjectName());

		String projectName = model.getProjectName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		/* if project conflicts with an existing project, we'll be
		 * creating a new one. */
		if (model.hasConflicts()) {
			// The conflicting name gets a suffix, such as "blinky" becoming "blinky_1". The
			// description is renamed too so that it matches the project handle.
			projectName = getUniqueProjectName(workspace.getRoot(), projectName, 100000);
			if (model.getDescription() != null)
				model.getDescription().setName(projectName);
		}

		// This is only a handle. Nothing exists in the workspace until project.create below.
		IProject project = workspace.getRoot().getProject(projectName);
		List<IProject> createdProjects = new ArrayList<IProject>();
		createdProjects.add(project);

		// Without a description a new one is built. A folder under the workspace root gets a null
		// location, which means the default location inside the workspace. A folder anywhere else
		// is linked where it lies.
		if (model.getDescription() == null) {
			model.setDescription(workspace.newProjectDescription(projectName));
			IPath locationPath = new Path(model.getProjectFolder().getAbsolutePath());
			if (Platform.getLocation().isPrefixOf(locationPath))
				model.getDescription().setLocation(null);
			else
				model.getDescription().setLocation(locationPath);
		} else
			model.getDescription().setName(projectName);

		File importSource = null;

		//if we are going to import the contents of the project (into the workspace), then we
		//need to complete a number of extra steps
		if (copyFiles) {
			// A non-null location means the project lives outside the workspace. Copying then
			// re-creates the project at the default location, and its files come from that outside
			// folder.
			URI locationURI = model.getDescription().getLocationURI();

			// if location is null, project already exists in this location. Check for conflicts.
			if (locationURI != null) {
				// Checks the outside location before it is used as the import source. If the
				// location is rejected, nothing has been created yet.
				IStatus result = ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, locationURI);
				if (!result.isOK())
					throw new InvocationTargetException(new CoreException(result));

				importSource = new File(locationURI);

				// The fresh description has no location, so the new project is placed inside the
				// workspace. The build spec, comment, natures and project references are carried
				// over from the old description.
				IProjectDescription desc = workspace.newProjectDescription(projectName);
				desc.setBuildSpec(model.getDescription().getBuildSpec());
				desc.setComment(model.getDescription().getComment());
				desc.setDynamicReferences(model.getDescription().getDynamicReferences());
				desc.setNatureIds(model.getDescription().getNatureIds());
				desc.setReferencedProjects(model.getDescription().getReferencedProjects());
				model.setDescription(desc);

			}
		}
		try {
			// Of the 100 ticks, creation gets 30 and opening gets 70. done() runs even when
			// creation fails.
			monitor.beginTask(CREATE_PROJECTS_TASK, 100);
			project.create(model.getDescription(), new SubProgressMonitor(monitor, 30));
			project.open(IResource.BACKGROUND_REFRESH, new SubProgressMonitor(monitor, 70));
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
		// importSource is set only when copying from an outside location. A project already inside
		// the workspace imports nothing.
		if (copyFiles && importSource != null) {
			List<File> filesToImport = FileSystemStructureProvider.INSTANCE.getChildren(importSource);

			// The workspace already wrote a .project file when it created the project, so the old
			// one is not copied over it.
			excludeDotProjectFile(filesToImport);
			
			List<IImportFilePostProcessor> processors = new ArrayList<IImportFilePostProcessor>();
			processors.add(new UpdateCustomKeilToolchainIDProcessor(model));
			// Files go straight under the project, not into a copy of their source folder
			// structure. Each imported file passes through the listed post-processors.
			ImportOperation operation = new ImportOperation(project.getFullPath(),
					importSource, FileSystemStructureProvider.INSTANCE, new IOverwriteQuery() {
						public String queryOverwrite(String pathString) {
							return doQueryOverwrite(pathString);
						}
					}, filesToImport, processors);

			operation.setOverwriteResources(true); // We need to overwrite
			// .project, .cproject etc...
			operation.setCreateContainerStructure(false);
			operation.run(monitor);
		}
		try {
			// Natures the project was created with are not configured: the SLS nature's builder
			// joins the build spec here, once the project's files are in.
			IProjectNature slsNature = project.getNature(SLSProject.SLS_PROJECT_NATURE_ID);
			if (slsNature != null)
				slsNature.configure();
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		// Always built from the workspace root and the project name, even when a project created
		// without copying is linked elsewhere. updateProjectConfig uses the last segment as the
		// project name.
		IPath migrateProjectPath = ResourcesPlugin.getWorkspace().getRoot().getRawLocation().append(projectName);
		model.setMigratedProjectPath(migrateProjectPath);

		return true;
	}

	/**
	 * Only the top level of the list is searched. Only the first entry named .project is removed.
	 */
	public static void excludeDotProjectFile(List<File> filesToImport) {
		Iterator<File> filesIterator = filesToImport.iterator();
		while (filesIterator.hasNext()) {
			File file = filesIterator.next();
			if (file.getName().equals(ProjectMigrationUtils.DOT_PROJECT_FILENAME)) {
				filesIterator.remove();
				break;
			}
		}
	}

	/**
	 * Get a unique project name for the migrated project.
	 * @return the unique name
	 */
	public static String getUniqueProjectName(IWorkspaceRoot root, String projectName, int limit) {
		// The name is returned unchanged if it is free. Otherwise name_1, name_2 and so on up to
		// name_(limit-1) are tried. If all of those are taken, the current time in milliseconds is
		// appended with no underscore.
		IProject proposedProject = root.getProject(projectName);

		if (!proposedProject.exists())
			return projectName;

		String destName = null;
		for (int i = 1; i < limit; i++) {
			IProject renamedProject = root.getProject(projectName + "_" + i);
			if (!renamedProject.exists()) {
				destName = renamedProject.getName();
				break;
			}
		}
		if (destName == null)
			destName = projectName + Long.toString(System.currentTimeMillis());

		return destName;
	}

	/**
	 * Always overwrite
	 */
	public static String doQueryOverwrite(String pathString) {
		return "YES";
	}
	
	/**
	 * The fixed relative path under the user's home folder. If it is not a valid workspace, the
	 * home folder itself is returned.
	 */
	public static IPath getDefaultWorkspace() {
		IPath defaultLoc = new Path(System.getProperty(USER_HOME_DIR)).append(
				DEFAULT_WORKSPACE_PATH);
		return findWorkspace(defaultLoc);
	}
	
	public static IPath findWorkspace(IPath defaultLoc) {
		// Any failed check (null, empty, missing, not a folder, or no .metadata inside) falls back
		// to the home folder. A returned path is not always a workspace.
		if (defaultLoc == null || defaultLoc.isEmpty()
				|| !defaultLoc.toFile().exists()
				|| !defaultLoc.toFile().isDirectory()
				|| !ProjectMigrationUtils.isValidWorkspace(defaultLoc))
			return new Path(System.getProperty(USER_HOME_DIR));

		return defaultLoc;
	}

	/**
	 *checks if the specified path is an existing, valid workspace
	 */
	public static boolean isValidWorkspace(IPath path) {
		IPath workspaceDir = null;
		// Works whether it is given the workspace root or its .metadata folder. An empty path has
		// no last segment, so the path itself is checked.
		if ((path.segmentCount() > 0) && !path.lastSegment().equals(METADATA_DIR))
			workspaceDir = path.append(METADATA_DIR);
		else
			workspaceDir = path;

		if (!workspaceDir.toFile().exists() || !workspaceDir.toFile().isDirectory()) 
			return false;
		return true;
	}

	/**
	 * Delete all of the migrated projects. This is done when a workspace and set of projects is being migrated, and a 
	 * severe error occurs.
	 */
	public static void rollbackMigratedProjects(List<IProjectMigrationModel> rollback, boolean copyProjectsIntoWorkspace, IProgressMonitor monitor) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProjectMigrationModel aModel : rollback) {
			IProject aProject = root.getProject(aModel.getProjectName());
			try {
				// force is true, so resources that are out of sync with the file system do not
				// stop the delete.
				aProject.delete(copyProjectsIntoWorkspace /*if we added the content, delete it*/, 
						true, monitor);
				// A shallow refresh of the root after each delete keeps the workspace's view of
				// the top-level folders current.
				root.refreshLocal(IResource.DEPTH_ONE, monitor);	
			} catch (CoreException e) {
				Activator.reporter.logError("Error deleting migrated project " + aModel.getProjectName(), e);
			}
		}
	}
	
	/**
	 * Add/remove project configurations and build configurations.
	 * @param migrationModel 
	 * @param monitor
	 * @throws OperationCanceledException 
	 */
	public static void updateProjectConfig(IProjectMigrationModel migrationModel, IProgressMonitor monitor) throws OperationCanceledException {

		// An Si8051 project whose SDK option is LEAVE_PROJECT_SETTINGS_ALONE keeps its
		// configurations as they are.
		if (migrationModel != null && migrationModel.isSi8051() && migrationModel.getSdkMigrateOption() != null && migrationModel.getSdkMigrateOption().equals(MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE)) {
			//leave project setting alone, do nothing
			return;
		}

		IProjectHandle projectHandle = null;
		try {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			// Requires the migrated project path that createExistingProject set. Its last segment
			// is the workspace project name.
			projectHandle = Project.manager().getProjectHandle(migrationModel.getMigratedProjectPath().lastSegment());

			// Create project model
			MapVariableLookup variableLookup = new MapVariableLookup();
			// The raw model holds the project's configurations. The new configurations are derived
			// from it and later added to it.
			IProjectModel projectModel = ProjectModelUtils.createExistingRawProjectModel(projectHandle, variableLookup, true);
			MProject mproject = projectModel.getModel();

			// Project-level settings are copied into each configuration first, so a configuration
			// copied later carries everything it used.
			ProjectModelUtils.propagateSettingsIntoConfigurations(mproject);

			List<ConfigsToAddRemove> configsToUpdateList = new ArrayList<ConfigsToAddRemove>();

			for (MConfiguration mconfiguration : mproject.getConfigurations()) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				 // get the IBuildConfiguration equivalent of the MConfiguration
				IBuildConfiguration buildConfig = findMatchingBuildCfg(projectHandle.getBuildConfigurations(), mconfiguration);

				// Only adds a record to configsToUpdateList when a configuration needs replacing.
				// Nothing in the project is changed until addRemoveProjectConfigs runs.
				findAndCreateConfigsToUpdate(migrationModel, projectHandle, mproject, configsToUpdateList,	mconfiguration, buildConfig, monitor);
			}
			addRemoveProjectConfigs(projectHandle, projectModel, migrationModel, configsToUpdateList, monitor);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		} catch (CoreException e) {
			// Core failures are logged, not thrown, so the migration goes on. Cancellation is
			// thrown to the caller as OperationCanceledException.
			Activator.reporter.logError("Error updating imported project configuration", e);
		}
	}

	/**
	 * Applies the collected records inside one edit of the project handle and then saves.
	 * Cancellation in the loop throws before the save, so the edit is never saved.
	 */
	private static void addRemoveProjectConfigs(IProjectHandle projectHandle, IProjectModel projectModel,
			IProjectMigrationModel migrationModel, List<ConfigsToAddRemove> configsToUpdateList, IProgressMonitor monitor)
			throws CoreException {
		// start updating configuration:
		projectHandle.edit();

		List<IBuildConfiguration> newBuildConfigsList = new ArrayList<IBuildConfiguration>();

		for (ConfigsToAddRemove configsToUpdate : configsToUpdateList) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			// add new configuration and build configuration
			projectModel.getModel().getConfigurations().add(configsToUpdate.getNewMConfig());
			projectModel.getModel().getConfigurations().remove(configsToUpdate.getOldMConfig());
			
			// add/remove project build configuration
			projectHandle.removeBuildConfiguration(configsToUpdate.getOldBuildConfig());
			IBuildConfiguration newBuildCfg = projectHandle.addBuildConfiguration(configsToUpdate.getNewBuildConfig());
			newBuildConfigsList.add(newBuildCfg);

			// The new descriptor is added to the project descriptor's list only when no descriptor
			// with its id is there yet, so each id is added at most once.
			if (projectHandle.getDescriptor()
					.findBuildConfiguration(
							configsToUpdate.getNewBuildConfig().getId()) == null) {
				((IWriteableProjectDescriptor) projectHandle.getDescriptor())
						.buildConfigurationDescriptors().add(
								configsToUpdate.getNewBuildConfig());
			}

			// The flag records whether the replaced configuration was the project's current one.
			// If it was, its replacement becomes current.
			if (configsToUpdate.isCurrentConfig()) {
				projectHandle.setCurrentConfiguration(newBuildCfg);
			}
		}

		// Build configurations are refreshed from the model only after every swap is done, so the
		// model already contains all new configurations. A failure is logged for that
		// configuration alone.
		for (IBuildConfiguration newBldCfg : newBuildConfigsList) {
			try {
				ProjectModelUtils.updateBuildConfigFromModel(projectModel, projectHandle, newBldCfg);
			} catch (CoreException e) {
				Activator.reporter.logError("Error updating build config from model", e);
			} 
		}

		projectHandle.save(monitor);
	}

	/**
	 * Works out replacement part, kit, SDK and toolchain descriptors. If any of the four needed a
	 * fallback, one record is added with all four.
	 */
	private static void findAndCreateConfigsToUpdate(IProjectMigrationModel migrationModel, IProjectHandle projectHandle,
			MProject mproject, List<ConfigsToAddRemove> configsToUpdateList, MConfiguration mconfiguration,
			IBuildConfiguration buildConfig, IProgressMonitor monitor) throws CoreException {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		ConfigEntity<IPartDescriptor> partEntity = getConfigPartDesc(mconfiguration, buildConfig);
		ConfigEntity<IKitDescriptor> kitEntity = getConfigKitDesc(mconfiguration, buildConfig);
		ConfigEntity<ISDKDescriptor> sdkEntity = getConfigSdkDesc(migrationModel, mconfiguration, buildConfig);
		ConfigEntity<IToolchainDescriptor> toolchainEntity = getConfigToolchainDesc(migrationModel, mconfiguration, buildConfig);
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		boolean createNewMConfig = partEntity.isCreateNewConfig()
				|| kitEntity.isCreateNewConfig() || sdkEntity.isCreateNewConfig()
				|| toolchainEntity.isCreateNewConfig();

		if (createNewMConfig) {
			createNewConfigs(projectHandle, mproject, configsToUpdateList,
					mconfiguration, buildConfig, partEntity.getDescriptor(),
					kitEntity.getDescriptor(), sdkEntity.getDescriptor(),
					toolchainEntity.getDescriptor(), monitor);
		}
	}

	/**
	 * Lookup order: the exact id, then a compatible descriptor, then the "none" part. A fallback
	 * sets the flag when it finds a descriptor. An exact match leaves the flag false. If even the
	 * "none" part is missing, the descriptor is null and the flag is false.
	 */
	private static ConfigEntity<IPartDescriptor> getConfigPartDesc(MConfiguration mconfiguration,
			IBuildConfiguration buildConfig) {
		ConfigEntity<IPartDescriptor> entity = new ProjectMigrationUtils().new ConfigEntity<IPartDescriptor>();
		String partId = buildConfig.getDescriptor().getPartId();
		IPartDescriptor partDesc = Part.manager()
				.findDescriptor(partId);
		if (partDesc == null) {
			partDesc = Part.manager()
					.findCompatibleDescriptor(partId);
			entity.setCreateNewConfig(partDesc != null);
		}
		if (partDesc == null) {
			partDesc = Part.manager()
					.findDescriptor("com.pelnelio.mcu.none");
			entity.setCreateNewConfig(partDesc != null);
		}
		entity.setDescriptor(partDesc);
		return entity;
	}

	/**
	 * Same fallback order as parts: exact id, then compatible, then the "none" kit. Only a
	 * fallback that finds a descriptor marks the configuration for replacement.
	 */
	private static ConfigEntity<IKitDescriptor> getConfigKitDesc(MConfiguration mconfiguration,
			IBuildConfiguration buildConfig) {
		ConfigEntity<IKitDescriptor> entity = new ProjectMigrationUtils().new ConfigEntity<IKitDescriptor>();
		String kitId = buildConfig.getDescriptor().getKitId();
		IKitDescriptor kitDesc = Kit.manager()
				.findDescriptor(kitId);
		if (kitDesc == null) {
			kitDesc = Kit.manager()
					.findCompatibleDescriptor(kitId);
			entity.setCreateNewConfig(kitDesc != null);
		}
		if (kitDesc == null) {
			kitDesc = Kit.manager()
					.findDescriptor("com.pelnelio.ide.kit.none");
			entity.setCreateNewConfig(kitDesc != null);
		}
		entity.setDescriptor(kitDesc);
		return entity;
	}

	/**
	 * The migration model's own SDK is tried before a compatible one. Example: an unknown SDK id
	 * with a known model SDK gives the model's SDK and the flag true.
	 */
	private static ConfigEntity<ISDKDescriptor> getConfigSdkDesc(IProjectMigrationModel migrationModel, MConfiguration mconfiguration,
			IBuildConfiguration buildConfig) {
		ConfigEntity<ISDKDescriptor> entity = new ProjectMigrationUtils().new ConfigEntity<ISDKDescriptor>();
		String sdkId = buildConfig.getDescriptor().getSdkId();
		ISDKDescriptor sdkDesc = SDK.manager().findDescriptor(sdkId);
		if (sdkDesc == null) {
			//fall back to the SDK determined for the migration model
			sdkDesc = SDK.manager().findDescriptor(migrationModel.getDescriptor().getSdkId());
			entity.setCreateNewConfig(sdkDesc != null);
		}
		if (sdkDesc == null) {
			sdkDesc = SDK.manager().findCompatibleDescriptor(sdkId);
			entity.setCreateNewConfig(sdkDesc != null);
		}
		if (sdkDesc == null) {
			sdkDesc = SDK.manager().findDescriptor(ISDKManager.NONE_SDK_ID);
			entity.setCreateNewConfig(sdkDesc != null);
		}
		entity.setDescriptor(sdkDesc);
		return entity;
	}

	/**
	 * Same order as SDKs: exact id, the migration model's toolchain, then a compatible one, then
	 * the no-toolchain descriptor. Each fallback sets the flag when it finds a descriptor.
	 */
	private static ConfigEntity<IToolchainDescriptor> getConfigToolchainDesc(IProjectMigrationModel migrationModel, MConfiguration mconfiguration,
			IBuildConfiguration buildConfig) {
		ConfigEntity<IToolchainDescriptor> entity = new ProjectMigrationUtils().new ConfigEntity<IToolchainDescriptor>();
		String toolchainId = buildConfig.getDescriptor().getToolchainId();
		IToolchainDescriptor toolchainDesc = Toolchain.manager().findDescriptor(toolchainId);
		if (toolchainDesc == null) {
			//fall back to the toolchain determined for the migration model
			toolchainDesc = Toolchain.manager().findDescriptor(migrationModel.getDescriptor().getToolchainId());
			entity.setCreateNewConfig(toolchainDesc != null);
		}
		if (toolchainDesc == null) {
			toolchainDesc = Toolchain.manager().findCompatibleDescriptor(toolchainId);
			entity.setCreateNewConfig(toolchainDesc != null);
		}
		if (toolchainDesc == null) {
			toolchainDesc = Toolchain.manager().findDescriptor("com.pelnelio.ide.project.core.noToolChain:0.0.0");
			entity.setCreateNewConfig(toolchainDesc != null);
		}
		entity.setDescriptor(toolchainDesc);
		return entity;
	}

	/**
	 * Builds the new model configuration and build configuration descriptor and gives both the
	 * same unique name and label. It then queues them with the old pair as one record.
	 */
	private static void createNewConfigs(IProjectHandle projectHandle,	MProject mproject, List<ConfigsToAddRemove> configsToUpdateList,
			MConfiguration mconfiguration, IBuildConfiguration buildConfig, IPartDescriptor partDesc, IKitDescriptor kitDesc, 
			ISDKDescriptor sdkDesc, IToolchainDescriptor toolchainDesc, IProgressMonitor monitor) throws CoreException, OperationCanceledException {

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		
		MConfiguration newMConfig = createNewMConfig(mconfiguration, mproject, buildConfig, partDesc, kitDesc, sdkDesc, toolchainDesc);

		// Matched against stock configurations for the new toolchain, so the replacement takes the
		// stock settings that fit that toolchain.
		IStockConfigurationDescriptor stockConfigDesc = findStockConfigDescriptor(buildConfig, newMConfig);
		IBuildConfigurationDescriptor newBuildConfigDesc = createNewBuildConfig(projectHandle, buildConfig, stockConfigDesc, newMConfig);

		// The label joins the toolchain and stock labels. For example, "GCC" and "Debug" give "GCC
		// - Debug". Without a stock configuration (no toolchain) the old configuration's stand in.
		String newName = getUniqueName(mproject, configsToUpdateList, stockConfigDesc != null ? stockConfigDesc.getId() : buildConfig.getName(), mconfiguration);
		String newLabel = MessageFormat.format("{0} - {1}", toolchainDesc.getLabel(), stockConfigDesc != null ? stockConfigDesc.getLabel() : buildConfig.getLabel());
		newLabel = getUniqueLabel(mproject, configsToUpdateList, newLabel, mconfiguration);
		newMConfig.setName(newName);
		newMConfig.setLabel(newLabel);
		newBuildConfigDesc.setName(newMConfig.getName());
		newBuildConfigDesc.setLabel(newMConfig.getLabel());

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		ConfigsToAddRemove configsToUpdate = createConfigUpdateStore();
		configsToUpdate.setOldMConfig(mconfiguration);
		configsToUpdate.setNewMConfig(newMConfig);
		configsToUpdate.setOldBuildConfig(buildConfig);
		configsToUpdate.setNewBuildConfig(newBuildConfigDesc);
		// Compared by name, because the record has to remember whether the configuration being
		// replaced is the current one.
		configsToUpdate.setCurrentConfig(projectHandle.getCurrentConfiguration().getName()
				.equals(buildConfig.getName()));

		configsToUpdateList.add(configsToUpdate);
	}

	private static IStockConfigurationDescriptor findStockConfigDescriptor(
			IBuildConfiguration buildConfig, MConfiguration newMConfig) {
		// Example: a stored id "debug_1" matches a stock configuration named "debug", because the
		// check is startsWith on the stored id. The first option that matches wins.
		String stockConfigId = buildConfig.getDescriptor().getStockConfigurationId();
		IStockConfigurationDescriptor stockConfigDesc = null;

		if (stockConfigDesc == null) {
			IStockConfigurationDescriptor[] stockConfigs = StockConfiguration.manager()
					.getStockConfigurationDescriptors(newMConfig.getToolchainCompatibility());
			for (IStockConfigurationDescriptor stockConfigOption : stockConfigs) {
				if ((stockConfigId != null)
						&& stockConfigId.startsWith(stockConfigOption.getName())) {
					stockConfigDesc = stockConfigOption;
					break;
				}
			}
		}
		return stockConfigDesc;
	}

	private static MConfiguration createNewMConfig(MConfiguration mconfiguration, MProject mproject,
			IBuildConfiguration buildConfig, IPartDescriptor partDesc, IKitDescriptor kitDesc,
			ISDKDescriptor sdkDesc, IToolchainDescriptor toolchainDesc) {
		// The compatibility ids are null wherever no descriptor was found.
		MConfiguration newMConfig = ProjectModelFactory.eINSTANCE.createMConfiguration();
		newMConfig.setKitCompatibility((kitDesc != null) ? kitDesc.getId() : null);
		newMConfig.setPartCompatibility((partDesc != null) ? partDesc.getId() : null);
		newMConfig.setSdkCompatibility((sdkDesc != null) ? sdkDesc.getId() : null);
		newMConfig.setToolchainCompatibility((toolchainDesc != null) ? toolchainDesc.getId() : null);
		// The old configuration's settings and settings sites are merged into the new one.
		ProjectModelUtils.mergeConfigSettings(mconfiguration, newMConfig);
		ProjectModelUtils.mergeSettingsSites(mconfiguration, newMConfig);

		// remove configuration modules that are already defined at the project level
		Iterator<MModule> cfgModIterator = newMConfig.getModules().iterator();
		// A merged module whose id is also in the project's module list is dropped. The labelled
		// continue moves on to the next module as soon as it is removed.
		moduleLoop: while (cfgModIterator.hasNext()) {
			MModule cfgMod = cfgModIterator.next();
			for (MModule projMod : mproject.getModules()) {
				if (projMod.getId().equals(cfgMod.getId())) {
					cfgModIterator.remove();
					continue moduleLoop;
				}
			}
		}
		return newMConfig;
	}
	
	/**
	 * Depending on whether the project contained a Stock configuration, we need to create an equivalent BuildConfiguration for the 
	 * project we migrated into the Simplicity Studio workspace
	 */
	private static IBuildConfigurationDescriptor createNewBuildConfig(IProjectHandle projectHandle, IBuildConfiguration buildConfig,
			IStockConfigurationDescriptor stockConfigDesc, MConfiguration newMConfig)
			throws CoreException {
		// With a stock configuration the descriptor is built from it. Otherwise it is built from
		// the old build configuration's descriptor.
		IBuildConfigurationDescriptor newBuildConfigDesc = null;
		if (stockConfigDesc == null)
			newBuildConfigDesc = projectHandle.getProjectType()
					.createBuildConfigurationDescriptor(
							projectHandle
									.getDescriptor(),
							buildConfig
									.getDescriptor());
		else
			newBuildConfigDesc = projectHandle.getProjectType()
					.createBuildConfigurationDescriptor(
							projectHandle
									.getDescriptor(), stockConfigDesc);

		// The ids are copied from the new model configuration, so the descriptor and the model
		// agree.
		newBuildConfigDesc.setKitId(newMConfig.getKitCompatibility());
		newBuildConfigDesc.setSdkId(newMConfig.getSdkCompatibility());
		newBuildConfigDesc.setPartId(newMConfig.getPartCompatibility());
		newBuildConfigDesc.setToolchainId(newMConfig.getToolchainCompatibility());
		
		//ensure that the compatible components are enabled
		Kit.manager().enable(new IKitDescriptor[] {
				Kit.manager().findDescriptor(
						newMConfig.getKitCompatibility()) });
		Part.manager().enable(new IPartDescriptor[] {
				Part.manager().findDescriptor(
						newMConfig.getPartCompatibility()) });
		SDK.manager().enable(new ISDKDescriptor[] {
				SDK.manager().findDescriptor(
						newMConfig.getSdkCompatibility()) });
		Toolchain
				.manager()
				.enable(new IToolchainDescriptor[] {
						Toolchain
								.manager()
								.findDescriptor(
										newMConfig
												.getToolchainCompatibility()) });
		return		newBuildConfigDesc;
	}

	/**
	 * @return a unique name 
	 */
	private static String getUniqueName(MProject mproject, List<ConfigsToAddRemove> configsToUpdateList,
			String newName, MConfiguration currentMConfig) {
		// A null project model skips the check and returns the proposed name unchanged.
		if ((mproject == null) && (newName != null)) {
			Activator.reporter.logWarning("Migrated project model is null. Use existing config name: " + newName);
			return newName;
		}

		Set<String> configNames = new HashSet<String>();
		// The configuration being replaced is left out, so its own name can be used again by its
		// replacement.
		for (MConfiguration mconfig : mproject.getConfigurations()) 
			if (mconfig != currentMConfig)
				configNames.add(mconfig.getName());
		for (ConfigsToAddRemove cfgToUpdate : configsToUpdateList) 
			configNames.add(cfgToUpdate.getNewMConfig().getName());

		String tempNewName = newName;
		int count = 1;
		boolean found = false;
		while (!found && count < 100) {
			for (String existingName : configNames) 
				if (existingName.equals(tempNewName)) {
					found = true;
					break;
				}
			if (!found)
				return tempNewName;

			tempNewName = newName + "@" + count;
			found = false;
			count++;
		}
		return newName;
	}
 
	/**
	 * @return a unique label (name for the UI)
	 */
	private static String getUniqueLabel(MProject mproject, List<ConfigsToAddRemove> configsToUpdateList,
			String newLabel, MConfiguration currentMConfig) {
		Set<String> configLabels = new HashSet<String>();
		for (MConfiguration mconfig : mproject.getConfigurations()) 
			if (mconfig != currentMConfig)
				configLabels.add(mconfig.getLabel());
		for (ConfigsToAddRemove cfgToUpdate : configsToUpdateList) 
			configLabels.add(cfgToUpdate.getNewMConfig().getLabel());

		int count = 1;
		boolean found = false;
		String tempNewLabel = newLabel;

		while (!found && count < 100) {
			//look for an existing label that matches the one we want to use
			for (String existingLabel : configLabels) 
				if (existingLabel.equals(tempNewLabel)) {
					found = true;
					break;
				}
			if (!found)
				return tempNewLabel;

			tempNewLabel = newLabel + " (" + count + ")";
			found = false;
			count++;
		}
		return newLabel;
	}

	/**
	 * @param buildConfigs
	 * @param mconfiguration
	 * @return matching build configuration
	 */
	private static IBuildConfiguration findMatchingBuildCfg(IBuildConfiguration[] buildConfigs, MConfiguration mconfiguration) {
		for (IBuildConfiguration buildCfg : buildConfigs) 
			if (buildCfg.getName().equals(mconfiguration.getName())) 
				return buildCfg;
		return null;
	}

	/**
	 * One queued change: the old model and build configuration to remove, the new pair to add, and
	 * whether the old one was current.
	 */
	public class ConfigsToAddRemove {

		public MConfiguration getOldMConfig() {
			return oldMConfig;
		}
		public void setOldMConfig(MConfiguration oldMConfig) {
			this.oldMConfig = oldMConfig;
		}
		public MConfiguration getNewMConfig() {
			return newMConfig;
		}
		public void setNewMConfig(MConfiguration newMConfig) {
			this.newMConfig = newMConfig;
		}
		public IBuildConfiguration getOldBuildConfig() {
			return oldBuildConfig;
		}
		public void setOldBuildConfig(IBuildConfiguration oldBuildConfig) {
			this.oldBuildConfig = oldBuildConfig;
		}
		public IBuildConfigurationDescriptor getNewBuildConfig() {
			return newBuildConfig;
		}
		public void setNewBuildConfig(
				IBuildConfigurationDescriptor newBuildConfig) {
			this.newBuildConfig = newBuildConfig;
		}
		public boolean isCurrentConfig() {
			return isCurrentConfig;
		}
		public void setCurrentConfig(boolean isCurrentConfig) {
			this.isCurrentConfig = isCurrentConfig;
		}

		private MConfiguration oldMConfig;
		private MConfiguration newMConfig;
		private IBuildConfiguration oldBuildConfig;
		private IBuildConfigurationDescriptor newBuildConfig;
		private boolean isCurrentConfig = false;

		public ConfigsToAddRemove() {
		}
	}

	/**
	 * ConfigsToAddRemove is a non-static inner class, so it can only be created through an outer
	 * instance.
	 */
	public static ConfigsToAddRemove createConfigUpdateStore() {
		//note, we use static here so we need to get an instance within the context of a non-static inner class
		return new ProjectMigrationUtils().new ConfigsToAddRemove();
	}

	/**
	 * A descriptor chosen for one configuration, plus whether choosing it needed a fallback and so
	 * a replacement configuration.
	 */
	public class ConfigEntity<T extends IDescriptor> {

		public boolean isCreateNewConfig() {
			return isCreateNewConfig;
		}

		public void setCreateNewConfig(boolean isCreateNewConfig) {
			this.isCreateNewConfig = isCreateNewConfig;
		}

		public T getDescriptor() {
			return descriptor;
		}

		public void setDescriptor(T descriptor) {
			this.descriptor = descriptor;
		}

		/**
		 * Stays false when the exact id was found, so an unchanged configuration is not replaced.
		 */
		private boolean isCreateNewConfig = false;
		private T descriptor = null;
		public ConfigEntity() {
		}
	}
}
