/*
 * String keys for the property map of a connection client. DeviceConnectionParams reads
 * EXECUTABLE_PATH and PROJECT_NAME through getProperty when it matches clients.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

public final class DeviceConnectionProperties {
	public static final String DEVICE_ID = "deviceIdentifier";
	public static final String DEVICE_LABEL = "deviceLabel";
	public static final String LAUNCH_CONFIGURATION_NAME = "launchConfigurationName";
	public static final String EXECUTABLE_PATH = "programPath";
	public static final String PROJECT_NAME = "projectName";
	public static final String PART_ID = "partId";
	public static final String KIT_ID = "kitId";
	public static final String DEVICE_DEBUG_ID = "deviceDebugId";
	public static final String SKIP_FLASH = "skipFlash";
	public static final String SKIP_CONNECT = "skipConnect";
	public static final String AUTO_DISCONNECT = "autoDisconnect";
	
	private DeviceConnectionProperties() {
	}
	
}
