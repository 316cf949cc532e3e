/*
 * Gathers diagnostic files from the installation, workspace, configuration scope, device manager
 * and in-memory registries and managers into named file groups, then zips them into one support
 * archive. Each getter builds one FileGroup from a base directory and a group name, or returns
 * null when its source is absent. Registry, manager and system-summary content is first written to
 * temporary text files, marked for deletion on exit, so it can be zipped like any other file.
 * Callers fill the group list through addAnonymousFileGroups or addFileGroup before calling
 * writeArchive, which zips whatever groups are held at that moment.
 */
package com.pelnelio.ide.internal.api.platform.core;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.DeviceManagerLog;
import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.FileUtils.FileGroup;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.core.manager.MonitoredCacheManager;
import com.pelnelio.ide.internal.api.core.manager.RegistryUtils;
import com.pelnelio.ide.internal.api.installer.core.CoreInstaller;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.installer.core.SLSP2UpdateSites;
import com.pelnelio.ide.internal.platform.core.Activator;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.framework.Bundle;

/**
 * Used to create a problem report archive for support.
 */
public class BugReportArchive {

	/**
	 * Groups are kept in the order they were added, duplicates included, and writeArchive zips
	 * exactly this list.
	 */
	private final List<FileUtils.FileGroup> groups;

	/**
	 * Agent executable name that getAgentLogs searches for when running from a source-tree launch.
	 */
	private final static String DEBUG_AGENT = HostUtils.createExecutableName("siagent");

	public BugReportArchive() {
		groups = new ArrayList<FileUtils.FileGroup>();
	}

	/**
	 * Add log files to the archive.
	 */
	public void addAnonymousFileGroups() {
		// Any getter may return null when its source is missing; addFileGroup skips those, so
		// absent sources simply leave no group in the archive.
		FileGroup configLogGroup = getConfigurationInformation();
		addFileGroup(configLogGroup);

		FileGroup agentLogGroup = getAgentLogs();
		addFileGroup(agentLogGroup);

		FileGroup deviceLogGroup = getDeviceMgrLog();
		addFileGroup(deviceLogGroup);

		FileGroup deviceMgrGroup = getDeviceMgrInfo();
		addFileGroup(deviceMgrGroup);

		FileGroup sharedScopeGroup = getSettingsFiles();
		addFileGroup(sharedScopeGroup);

		FileGroup cacheDirGroup = getCacheFiles();
		addFileGroup(cacheDirGroup);

		FileGroup registryDirGroup = getRegistryInfo();
		addFileGroup(registryDirGroup);

		FileGroup managerDirGroup = getManagerInfo();
		addFileGroup(managerDirGroup);

		FileGroup hsErrGroup = getCrashLogs();
		addFileGroup(hsErrGroup);

		FileGroup installerLogsGroup = getInstallerLogs();
		addFileGroup(installerLogsGroup);

		FileGroup sitesProperties = getSitesProperties();
		addFileGroup(sitesProperties);

		FileGroup featuresGroup = getFeatures();
		addFileGroup(featuresGroup);

		FileGroup errorLogGroup = getErrorLogs();
		addFileGroup(errorLogGroup);
	}

	/**
	 * Null is ignored so getters can report an absent source without the caller having to check.
	 */
	public void addFileGroup(FileUtils.FileGroup group) {
		if (group != null) {
			groups.add(group);
		}
	}

	/**
	 * List.remove drops only the first equal occurrence; null is ignored.
	 */
	public void removeFileGroup(FileUtils.FileGroup group) {
		if (group != null) {
			groups.remove(group);
		}
	}

	/**
	 * Returns a new array, so changing it does not alter the archive's group list.
	 */
	public FileUtils.FileGroup[] getFileGroups() {
		return groups.toArray(new FileUtils.FileGroup[groups.size()]);
	}

	protected FileGroup getCrashLogs() {
		// JVM crash logs are looked for directly in the install directory, matching names such as
		// hs_err_pid1234.log.
		File hsErrDir = DevUtils.getInstallPath().toFile();
		FileGroup hsErrGroup = new FileGroup(hsErrDir, "jreCrashes");
		File[] hsErrFiles = hsErrDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith("hs_err_") && name.endsWith(".log")) {
					return true;
				}
				return false;
			}
		});
		hsErrGroup.addFiles(false, hsErrFiles);
		return hsErrGroup;
	}

	protected FileGroup getCacheFiles() {
		File cacheDir = MonitoredCacheManager.getCacheDir().toFile();
		FileGroup cacheDirGroup = new FileGroup(cacheDir, "cache");
		cacheDirGroup.addAllFiles(false);
		return cacheDirGroup;
	}

	protected FileGroup getSettingsFiles() {
		// Takes every file in the .settings folder of the configuration-scope location, where
		// Eclipse keeps configuration-scope preferences.
		File configScopeDir = ConfigurationScope.INSTANCE.getLocation().append(".settings").toFile();
		FileGroup sharedScopeGroup = new FileGroup(configScopeDir, "configurationSettings");
		sharedScopeGroup.addAllFiles(false);
		return sharedScopeGroup;
	}

	protected FileGroup getRegistryInfo() {
		File tmpDir = HostUtils.getTemporaryPath().append("registryInfo").toFile();
		// The dump directory is reused across calls, and PrintWriter truncates any file of the
		// same name that is already there.
		tmpDir.mkdirs();

		FileGroup group = new FileGroup(tmpDir, tmpDir.getName());

		for (IRegistry<?> registry : RegistryUtils.getAllRegistries()) {
			try {
				// Each registry gets one file named after its class name, its id and .txt, so a
				// registry of class a.b.Reg with id x is written to a.b.Reg.x.txt.
				File tmp = new File(tmpDir, registry.getClass().getName()
						+ "." + registry.getId()
						+ ".txt");
				// The file is marked for deletion when the JVM exits, so the dump only needs to
				// last until it is zipped.
				tmp.deleteOnExit();

				PrintWriter pw = new PrintWriter(tmp);
				pw.println(registry);
				pw.println();

				for (IDescriptor desc : registry.getAllDescriptors()) {
					dumpProperties(pw, desc);
				}
				pw.close();
				group.addFile(tmp);
			} catch (IOException e) {
				Activator.reporter.logError("Could not create registry dump for " + registry, e);
			}
		}
		return group;
	}


	protected FileGroup getManagerInfo() {
		File tmpDir = HostUtils.getTemporaryPath().append("managerInfo").toFile();
		tmpDir.mkdirs();

		FileGroup group = new FileGroup(tmpDir, tmpDir.getName());

		for (IManager<?, ?> manager : ManagerUtils.getAllManagers()) {
			try {
				File tmp = new File(tmpDir, manager.getClass().getName()
						+ "." + manager.getId()
						+ ".txt");
				tmp.deleteOnExit();

				PrintWriter pw = new PrintWriter(tmp);
				// The finally block closes the writer even when toString or getAll throws, before
				// the error reaches the catch below.
				try {
					pw.println(manager);
					pw.println();

					for (IDescriptorEntity<?> ent : manager.getAll()) {
						dumpProperties(pw, ent);
					}
				} finally {
					pw.close();
				}
				group.addFile(tmp);
			} catch (Throwable e) {
				Activator.reporter.logError("Could not create manager dump for " + manager, e);
			}
		}
		return group;
	}

	private void dumpProperties(PrintWriter pw, IDescriptor desc) {
		// Only properties that differ from their defaults are written, and a descriptor with none
		// produces no output, not even a header. For example, keys a and b give a 'Properties for
		// id:' line followed by two tab-indented 'key: value' lines.
		String[] nonDefaultPropertyKeys = desc.getPropertyAccess().getNonDefaultPropertyKeys();
		if (nonDefaultPropertyKeys.length > 0) {
			pw.println("Properties for " + desc.getId() + ":");
			for (String key : nonDefaultPropertyKeys) {
				pw.println("\t" + key + ": " + desc.getPropertyAccess().getValueString(key));
			}
		}
	}

	protected FileGroup getErrorLogs() {
		// Reads the workspace .metadata folder, where Eclipse writes its .log error log; every
		// file there whose name ends in .log is taken.
		File workspaceMetadata = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".metadata").toFile();
		FileGroup errorLogGroup = new FileGroup(workspaceMetadata, "errorLogs");
		File[] logs = workspaceMetadata.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".log");
			}
		});

		errorLogGroup.addFiles(false, logs);
		return errorLogGroup;
	}

	/**
	 * Grabs the system summary made available by the org.eclipse.ui plugin.
	 *
	 * @return a "file group" containing a generated system configuration info file.
	 */
	protected FileGroup getConfigurationInformation() {
		// attempt to get the system summary info string from the org.eclipse.ui plugin - it is not exported,
		// so it is accessed via reflection.
		Bundle bundle = Platform.getBundle("org.eclipse.ui");
		// Without the org.eclipse.ui bundle, no configuration group is produced.
		if (bundle == null) {
			return null;
		}

		String systemConfig = null;

		Method getSystemSummaryMethod;
		try {
			Class<?> configurationInfoClass = bundle.loadClass("org.eclipse.ui.internal.ConfigurationInfo");
			getSystemSummaryMethod = configurationInfoClass.getDeclaredMethod("getSystemSummary");
			// getSystemSummary is static, hence the null receiver; any reflection failure is
			// logged and leaves systemConfig null.
			systemConfig = (String) getSystemSummaryMethod.invoke(null);
		} catch (Exception e) {
			Activator.reporter.logError("Failed to fetch system summary", e);
		}

		if (systemConfig == null) {
			return null;
		}

		// we're all done with systemConfig. We'll bundle this up and add it as a file group of its own.
		File tmp = null;
		try {
			// The summary goes to the default temporary directory, and the group's base is set to
			// that file's parent directory.
			tmp = File.createTempFile("system_configuration", ".txt");
			tmp.deleteOnExit();
			FileWriter writer = new FileWriter(tmp);
			try {
				writer.write(systemConfig);
			} finally {
				// Closing in finally releases the file handle even if the write fails; the
				// IOException then reaches the catch below.
				writer.close();
			}

			FileGroup group = new FileGroup(tmp.getParentFile(), "config");
			group.addFile(tmp);
			return group;

		} catch (IOException e) {
			Activator.reporter.logError("Could not create temporary file for system configuration", e);
		}

		return null;
	}

	protected FileGroup getSitesProperties() {
		// The update sites properties file is taken only if it exists; its group shares the name
		// config with the system summary group.
		File sitesFile = SLSP2UpdateSites.getSitesPropertiesPath().toFile();
		if (sitesFile.exists()) {
			FileGroup group = new FileGroup(sitesFile.getParentFile(), "config");
			group.addFile(sitesFile);
			return group;
		}
		return null;
	}

	protected FileGroup getAgentLogs() {
		final IPath sourceBase;
		// In a development launch the logs sit next to the agent built from the sources. If that
		// agent can't be found, or the search throws, no agent group is produced.
		if (DevModeUtils.isPlatformPDELaunch()) {
			try {
				File base = DevModeUtils.findInSources("ide", "native/common/tcf/SiAgent");
				File agent = DevModeUtils.findBuiltProject(base, DEBUG_AGENT);
				if (agent == null) {
					return null;
				}
				sourceBase = FileUtils.createPath(agent.getParent());
			} catch (IOException e) {
				return null;
			}
		} else {
			sourceBase = DevUtils.getInstallPath().append("common/tcf");
		}

		FileGroup group = new FileGroup(sourceBase.toFile(), "agent");

		// get logs
		File[] logs = sourceBase.toFile().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// String.matches needs the whole name to fit, so siagent_log_1.txt is taken but
				// siagent_log_1.txt.bak is not.
				return name.matches("siagent_log.*\\.txt");
			}
		});
		group.addFiles(false, logs);

		// get traffic files
		File[] traffics = sourceBase.toFile().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.matches("siagent_traffic.*\\.txt");
			}
		});
		group.addFiles(false, traffics);

		return group;
	}

	protected FileGroup getDeviceMgrLog() {
		File logfile = DeviceManagerLog.getPrimaryLogFile();
		File logfileBak = DeviceManagerLog.getBackupLogFile();

		// The backup log is only looked at when the primary log exists.
		if (logfile.exists()) {
			FileGroup group = new FileGroup(logfile.getParentFile(), "deviceMgr");
			group.addFile(logfile);
			if (logfileBak.exists()) {
				group.addFile(logfileBak);
			}
			return group;
		}
		return null;
	}

	protected FileGroup getDeviceMgrInfo() {
		IPath storagePath = DeviceManager.instance().storagePath();

		if (storagePath != null) {
			// The group's base is the storage file's parent directory, found by dropping the last
			// path segment.
			FileGroup group = new FileGroup(storagePath.removeLastSegments(1).toFile(), "deviceMgr");
			group.addFile(storagePath.toFile());
			return group;
		}

		return null;
	}

	protected FileGroup getInstallerLogs() {
		File installDumpDir = CoreInstaller.getInstallerLogPath().toFile();

		File[] installerFiles = installDumpDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The whole name must match: update-studio-1.sh matches, reinstall-studio-1.sh
				// does not.
				return name.matches("(install|update|uninstall)-studio-.*\\.sh");
			}
		});

		// listFiles returns null when the directory is missing or unreadable; an existing but
		// empty directory still yields an empty installer group.
		if (installerFiles != null) {
			FileGroup group = new FileGroup(installDumpDir, "installer");
			group.addFiles(false, installerFiles);
			return group;
		}

		return null;
	}

	protected FileGroup getFeatures() {
		// Points at platform.xml of the effective p2 profile, under the install's configuration
		// folder.
		File p2Config = DevUtils.getInstallPath()
				.append("configuration")
				.append(P2InstallerUtils.getEffectiveProfile())
				.append("org.eclipse.update")
				.append("platform.xml")
				.toFile();

		if (p2Config.exists()) {
			FileGroup group = new FileGroup(p2Config.getParentFile(), "installer");
			group.addFile(p2Config);
			return group;
		}

		return null;
	}

	public void writeArchive(String path) throws IOException {
		// Zips the groups held now; groups added later need another call.
		FileUtils.zipFiles(path, groups);
	}
}
