/*
 * Plain holder for IMigrationSdkConfig that stores the option and the original SDK path as given,
 * with no checks. Both stay null until set.
 */
package com.pelnelio.ide.internal.project.migration.engine;

import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;

public class MigrationSdkConfig implements IMigrationSdkConfig {

	private MigrateSdkOptions option;
	private String originalSdkPath;

	public MigrateSdkOptions getMigrateSdk() {
		return option;
	}
	
	public void setMigrateSdk(MigrateSdkOptions value) {
		this.option = value;
	}

	public String getOriginalSdkPath() {
		return originalSdkPath;
	}

	public void setOriginalSdkPath(String newPath) {
		originalSdkPath = newPath;
		
	}

}
