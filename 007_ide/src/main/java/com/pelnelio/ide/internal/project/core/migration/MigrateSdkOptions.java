package com.pelnelio.ide.internal.project.core.migration;

/**
 * What to do with projects of an old workspace that use an SDK of the previous version. The title
 * is the text the migration wizard shows for the choice.
 */
public enum MigrateSdkOptions {
	LEAVE_PROJECT_SETTINGS_ALONE("Leave the project settings alone"),
	INSTALL_AND_USE_ORIGINAL_SDK("Install the original SDK and use it"),
	LOCATE_AND_USE_ORIGINAL_SDK("Locate the original SDK and use it"),
	SWITCH_TO_NEW_SDK("Switch the projects to the new SDK");

	private final String title;

	MigrateSdkOptions(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
