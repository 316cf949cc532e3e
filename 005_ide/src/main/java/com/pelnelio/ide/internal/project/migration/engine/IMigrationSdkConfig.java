/*
 * Describes how the SDKs of migrated projects are handled: the chosen option plus the path of an
 * existing SDK.
 */
package com.pelnelio.ide.internal.project.migration.engine;

import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;

public interface IMigrationSdkConfig {

	MigrateSdkOptions getMigrateSdk();
	void setMigrateSdk(MigrateSdkOptions value);

	String getOriginalSdkPath();
	void setOriginalSdkPath(String newPath);	
}
