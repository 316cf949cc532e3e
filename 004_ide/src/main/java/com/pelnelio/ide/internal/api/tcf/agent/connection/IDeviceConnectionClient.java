package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.services.IRunControl;

/**
 * Device Connection clients represent an exclusive, active and managed connection to an embedded target
 * that has been established (or shall be established) on behalf of a certain owner.
 * Device connection clients manage tcf connections via {@link IDebugAdapterContext#connect(Map)}.
 */
public interface IDeviceConnectionClient extends IConnectionClient {

	/**
	 * Owner names returned by getOwner. They contain no regular expression metacharacters, so each
	 * can be passed to DeviceConnectionParams.forOwnerPattern as is. OWNER_DEBUG + "|" +
	 * OWNER_FLASH matches clients of either owner.
	 */
	public static final String OWNER_DEBUG = "debug";
	/**
	 * The two energy profiler owners are distinct strings, so a pattern naming one does not match
	 * the other. A pattern such as ".*EnergyProfiler" matches both.
	 */
	public static final String OWNER_STAND_ALONE_ENERGY_PROFILER = "standAloneEnergyProfiler";
	public static final String OWNER_MULTI_DEVICE_ENERGY_PROFILER = "multiDeviceEnergyProfiler";
	public static final String OWNER_FLASH = "flash";
	public static final String OWNER_CONSOLE = "console";
	public static final String OWNER_ADAPTERS_VIEW = "adaptersView";
	
	/**
	 * Returns a label describing the device of this connection client.
	 */
	public String getDeviceLabel();

	/**
	 * Sets the MCU part of the part (Pelnelio c8051 or EFMxyz) currently associated with this device. 
	 */
	public void setDebugPart(IPart part) throws CoreException;
	
	/**
	 * Returns the MCU part of the part (Pelnelio c8051 or EFMxyz) currently associated with this device.
	 * This part is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IDeviceDebugService}, otherwise <code>null</code> is returned.
	 * @return a IPart or null.
	 */
	public IPart getDebugPart();

	/**
	 * Returns Architecture ID of the part (Pelnelio c8051 or EFMxyz) currently associated with this device, for example Cortex M3.
	 * This part is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IDeviceDebugService}, otherwise <code>null</code> is returned. 
	 * @see IArchitectureIdConstants
	 */
	public String getPartArchitectureFamily();

	
	/**
	 * Sets the architecture family of the part currently associated with this device.
	 */
	public void setPartArchitectureFamily(String architectureId);

	/**
	 * Returns a connection context describing this connection client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code>.
	 * @see #getCurrentSession() 
	 */
	public IConnectionContext getConnection();

	/**
	 * Returns the local part of the ID of the device debug adapter.
	 * @see IDeviceDebugService#ID()
	 */
	public String getAdapterId();
	
	/**
	 * Returns a adapter context describing this connection client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IDeviceDebugService}, otherwise <code>null</code> is returned.
	 * @see #getCurrentSession() 
	 */
	public IDebugAdapterContext getAdapter();

	/**
	 * Returns the device context for this client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IDeviceKitService}, otherwise <code>null</code> is returned.
	 * @see #getCurrentSession() 
	 */
	public IDeviceKitContext getKitContext();
	
	/**
	 * Returns the MCU context for this client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IDeviceMCUService}, otherwise <code>null</code> is returned.
	 * @see #getCurrentSession() 
	 */
	public IDeviceMCUContext getMCUContext();
	
	/**
	 * Returns the runcontrol context for this client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code> and
	 * this client has {@link IRunControlService}, otherwise <code>null</code> is returned.
	 * @see #getCurrentSession() 
	 */
	public IRunControl.RunControlContext getRunControlContext();
	
	/**
	 * Connects to a device and returns the context under which the device is connected. 
	 * If there is an existing connection, its corresponding context is simply 
	 * returned. This {@link #getMCUContext() context} is associated - persistent - 
	 * with this client after the first successful connection. 
	 * @see #connect(Map)
	 * @see #getCurrentSession() 
	 * @see #isConnected()
	 */
	public IDeviceMCUContext connect() throws CoreException;
	
	/**
	 * Connects to a device and returns the context under which the device is connected. 
	 * If there is an existing connection, its corresponding context is simply 
	 * returned. This {@link #getMCUContext() context} is associated - persistent - 
	 * with this client after the first successful connection. 
	 * @param connectionProps - see {@link #connect()}
	 * @return Returns the connection context on success.
	 * @throws CoreException on error or if there is an existing conflicting connection.  
	 * @see #getCurrentSession() 
	 * @see #isConnected()
	 */
	public IDeviceMCUContext connect(Map<String,Object> connectionProps) throws CoreException;


}
