package com.pelnelio.ide.internal.project.core.migration;

/**
 * What to do with projects of an old workspace that use an SDK of the previous version. The title
 * is the text the migration wizard shows for the choice; the summary completes the wizard's
 * summary sentence "For Si8051 projects, ...".
 */
public enum MigrateSdkOptions {
	LEAVE_PROJECT_SETTINGS_ALONE("Leave the project settings alone", "leave the project settings alone"),
	INSTALL_AND_USE_ORIGINAL_SDK("Install the original SDK and use it", "install the original SDK and use it"),
	LOCATE_AND_USE_ORIGINAL_SDK("Locate the original SDK and use it", "use the original SDK"),
	SWITCH_TO_NEW_SDK("Switch the projects to the new SDK", "switch the projects to the new SDK");

	private final String title;
	private final String summary;

	MigrateSdkOptions(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
}
