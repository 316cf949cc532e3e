/*
 * Builds a set of match criteria through chained setters and then tests connection clients against
 * them. Any criterion left null is skipped, and every criterion that is set must hold, so a client
 * matches only if it passes all of them. Device criteria compare the client's context id with the
 * ID of the device's MCU or kit. The checks run in order and the first failure returns false.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class DeviceConnectionParams {
	
	private String deviceId;
	private String ownerPattern;
	private String executablePath;
	private String project;
	private ITypedFilter<IConnectionClient> filter;
	/**
	 * Boxed so that null means "either state". For example, ifConnected(false) keeps only
	 * disconnected clients.
	 */
	private Boolean connected;
	private IDeviceMemento memento;
	private IDevice detected;

	public static DeviceConnectionParams create() {
		return new DeviceConnectionParams();
	}
	
	public DeviceConnectionParams forDevice(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public DeviceConnectionParams forDevice(IDeviceMemento selInfo) {
		this.memento = selInfo;
		return this;
	}
	
	public DeviceConnectionParams forDevice(IDevice ctxInfo) {
		this.detected = ctxInfo;
		return this;
	}
	
	public DeviceConnectionParams forOwnerPattern(String ownerPattern) {
		this.ownerPattern = ownerPattern;
		return this;		
	}
	
	public DeviceConnectionParams forExecutable(final IPath path) {
		return forExecutable(path.toFile());
	}
	
	/**
	 * Stores the canonical path so that links and ".." steps resolve to one string. If that fails,
	 * it falls back to the absolute path. It is later compared with exact equals against the
	 * client's EXECUTABLE_PATH property.
	 */
	public DeviceConnectionParams forExecutable(final File file) {
		String absPath;
		try {
			absPath = file.getCanonicalPath();
		} catch (IOException e) {
			absPath = file.getAbsolutePath();
		}
		executablePath = absPath;
		return this;		
	}

	public DeviceConnectionParams forProject(final String project) {
		this.project = project;
		return this;		
	}

	public DeviceConnectionParams ifConnected(final boolean connected) {
		this.connected = connected;
		return this;		
	}

	public DeviceConnectionParams withFilter(ITypedFilter<IConnectionClient> filter) {
		this.filter = filter;
		return this;		
	}
	
	public String getOwnerPattern() {
		return ownerPattern;
	}
	
	public String getProjectName() {
		return project;
	}
	
	public String getExecutablePath() {
		return executablePath;
	}
	
	public ITypedFilter<IConnectionClient> getFilter() {
		return filter;
	}
	
	public Boolean getConnected() {
		return connected;
	}
	
	/**
	 * A null device passes the instanceof check as false, so it matches every client. When the
	 * device has neither an MCU nor a kit, both IDs are null and no client matches.
	 */
	protected boolean matches(IConnectionClient client, IDevice dev) {
		if (dev instanceof IDevice) {
			String mcuId = dev.getMCU() != null ? dev.getMCU().getID() : null;  
			String kitId = dev.getKit() != null ? dev.getKit().getID() : null;
			if (!client.getContextId().equals(mcuId) && !client.getContextId().equals(kitId)) {
				return false;	
			}
		}
		return true;
	}
	
	public boolean matches(IConnectionClient client) {
		if (client == null) {
			return false;
		}
		// The memento is resolved to its current devices on every call, and one matching device is
		// enough. If it resolves to no devices, anyMatch stays false and the client is rejected.
		if (memento != null) { // always look for devices attached to this selection
			IDevice[] currentDevices = DeviceMatchingUtils.getCurrentDevicesFor(memento);
			boolean anyMatch = false;
			for (IDevice currentDevice : currentDevices) {
				if (matches(client, currentDevice)) {
					anyMatch = true;
				}
			}
			if (!anyMatch) {
				return false;	
			}
		}
		if (detected != null) { 
			if (!matches(client, detected)) {
				return false;	
			}
		}
		
		if (deviceId != null && !client.getContextId().equals(deviceId)) {
			return false;	
		}
		if (connected != null && !connected.equals(client.isConnected())) {
			return false;	
		}
		// String.matches needs the regex to cover the whole owner. For example, the pattern
		// "debug" rejects the owner "debugX".
		if (ownerPattern != null && !client.getOwner().matches(ownerPattern)) {
			return false;	
		}
		if (executablePath != null && !executablePath.equals(client.getProperty(DeviceConnectionProperties.EXECUTABLE_PATH))) {
			return false;	
		}
		if (project != null && !project.equals(client.getProperty(DeviceConnectionProperties.PROJECT_NAME))) {
			return false;	
		}
		if (filter != null && !filter.accept(client)) {
			return false;	
		}
		return true;
	}
	


}
