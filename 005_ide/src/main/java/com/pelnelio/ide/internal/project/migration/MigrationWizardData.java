/*
 * Holds the choices collected by the migration wizard and turns them into a summary text through
 * toString. The choices are the source workspace, copy or convert-in-place, the project models,
 * SDK handling and toolchain paths. Only setting the workspace location notifies anyone: after the
 * new value is stored, each registered IWorkspaceLocationListener is called through the
 * ListenerList. The project model and toolchain path lists are handed out as the live backing
 * lists, so callers fill them in place. The valid flag is only stored here, never computed.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class MigrationWizardData {

	/**
	 * Put before each top-level item of the summary; the trailing space separates it from the item
	 * text.
	 */
	private static final String CHECK_MARK_PREFIX = "\u2713 "; // $NON-NLS-1$
	/**
	 * Put before each indented entry (a project or toolchain path) listed under a summary item.
	 */
	private static final String IN_ARROW_PREFIX = "\u21b3 "; // $NON-NLS-1$

    public interface IWorkspaceLocationListener {
        public void workspaceLocationChanged();
    }

    private IPath workspaceLocation;
	private boolean copyProjects;
	private List<IProjectMigrationModel> projectMigrationModels = new ArrayList<IProjectMigrationModel>();
	/**
	 * When false, toString leaves out both the SDK line and the toolchain list.
	 */
	private boolean needsSDKOption;
	private IPath sdkLocation;
	private MigrateSdkOptions sdkOption;
	private boolean valid;
	private List<String> toolchainPaths;

	private ListenerList<IWorkspaceLocationListener> listeners = new ListenerList<IWorkspaceLocationListener>();

	public MigrationWizardData() {
		toolchainPaths = new ArrayList<String>();
	}
	
	public IPath getWorkspaceLocation() {
		return workspaceLocation;
	}

	public void setWorkspaceLocation(IPath workspaceAsIPath) {
		this.workspaceLocation = workspaceAsIPath;
        // Runs after the assignment, so listeners that call getWorkspaceLocation see the new
        // value; it runs even when the value is unchanged.
        fireWorkspaceLocationChanged();
	}
	
	public boolean isCopyProjects() {
		return copyProjects;
	}

	public void setCopyProjects(boolean copyProjects) {
		this.copyProjects = copyProjects;
	}

	public List<IProjectMigrationModel> getProjectMigrationModels() {
		return projectMigrationModels;
	}
	
	public void setNeedsSDKOption(boolean value) {
		needsSDKOption = value;
	}

	public boolean isNeedsSDKOption() {
		return needsSDKOption;
	}
	
	public IPath getSdkLocation() {
		return sdkLocation;
	}

	public void setSdkLocation(IPath sdkLocation) {
		this.sdkLocation = sdkLocation;
	}

	public void setSdkOption(MigrateSdkOptions option) {
		sdkOption = option;
	}
	
	public MigrateSdkOptions getSdkOption() {
		return sdkOption;
	}
	
	/**
	 * Builds the review text in order: the workspace header, then one line per project, the
	 * copy-or-in-place line, and, when the SDK option is needed, the SDK choice and any toolchain
	 * paths. The workspace location must be set first, and so must the SDK option when it is
	 * needed, since both are dereferenced.
	 */
	@Override
	public String toString() {
		StringBuilder summary = new StringBuilder();
		summary.append(CHECK_MARK_PREFIX);
		// MessageFormat treats a single quote as an escape, so each doubled quote prints as one
		// literal quote around the path.
		String migrateFrom = MessageFormat.format("Migrate these projects from ''{0}'':\n\n", getWorkspaceLocation().toOSString());
		summary.append(migrateFrom);
		for (IProjectMigrationModel project : getProjectMigrationModels()) {
			summary.append("\t");
			summary.append(IN_ARROW_PREFIX);
			summary.append(project.getProjectLabel());
			summary.append("\n");
		}
		summary.append("\n\n");
		summary.append(CHECK_MARK_PREFIX);
		if (isCopyProjects()) {
			summary.append("Copy the projects into the current workspace.\n\n");
		} else {
			summary.append("The projects will be converted in place.\n\n");
		}
		if (isNeedsSDKOption()) {
			summary.append(CHECK_MARK_PREFIX);
			summary.append("For Si8051 projects, ");
			summary.append(getSdkOption().getSummary());
			// The SDK path is appended only for the locate option, so the SDK location need only
			// be set in that case.
			if (getSdkOption().equals(MigrateSdkOptions.LOCATE_AND_USE_ORIGINAL_SDK)) {
				summary.append(" located at:\n");
				summary.append(getSdkLocation().toOSString());
			}
			summary.append('.');
			// Because this check sits inside the SDK branch, toolchain paths appear only when the
			// SDK option is needed and at least one path was added.
			if (getToolchainPaths().size() > 0){
				summary.append("\n\n");
			summary.append(CHECK_MARK_PREFIX);
				summary.append("For Si8051 projects, ");
				summary.append("import v2 toolchains from:\n");
				for (String toolchainPath : getToolchainPaths()) {
					summary.append("\t");
					summary.append(IN_ARROW_PREFIX);
					summary.append(toolchainPath);
					summary.append("\n");
				}
			}
		}
		return summary.toString();
	}

	public void setValid(boolean valid) {
		this.valid = valid;
		
	}
	
	public boolean isValid() {
		return valid;
	}

    public void addWorkspaceLocationListener(IWorkspaceLocationListener listener) {
    	listeners.add(listener);
    }
    
    public void removeWorkspaceLocationListener(IWorkspaceLocationListener listener) {
    	listeners.remove(listener);
    }

    private void fireWorkspaceLocationChanged() {
    	listeners.fire(new ListenerList.IFire<IWorkspaceLocationListener>() {
			@Override
			public void fire(IWorkspaceLocationListener listener) {
				listener.workspaceLocationChanged();
			}
		});
    }

	public List<String> getToolchainPaths() {
		return toolchainPaths;
	}

}
