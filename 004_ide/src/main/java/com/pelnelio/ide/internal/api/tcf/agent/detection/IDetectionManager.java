package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.core.IDetectable;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.tcf.agent.detection.DetectionManager;

import org.eclipse.core.runtime.CoreException;

public interface IDetectionManager {
	public static final String PROPERTY_SUPPRESS_DETECTION = "siagent.suppress.detection";
	
	/**
	 * Created when the interface is initialized; reading the compile-time constant above does not
	 * trigger that, so Activator.start reads INSTANCE to force creation at bundle start.
	 */
	IDetectionManager INSTANCE = new DetectionManager();

	/**
	 * Adds the {@link IDetectableListener} as a listener on this manager.
	 *
	 * @param listener the listener, never <code>null</code>
	 *
	 * @throws NullPointerException if the listener is <code>null</code>
	 */
	public void addListener(IDetectableListener listener);

	/**
	 * Removes the {@link IDetectableListener} from this manager
	 *
	 * @param listener the connection listener, may be <code>null</code>.
	 */
	public void removeListener(IDetectableListener listener);	
	
	public IDetectable[] getCurrentDetectables();

	/**
	 * Per syncRefreshDevices, this may be the same array instance it returns, so callers must not
	 * modify it.
	 */
	public IDevice[] getCurrentDevices();

	public ISerialPort[] getCurrentSerialPorts();
	
	/**
	 * Trigger an asynchronous refresh operation that once complete
	 * will fire appropriate listener notifications. 
	 * This will do nothing if a refresh thread is already active
	 */
	public void refreshDevices();
	
	/**
	 * Trigger an asynchronous refresh operation on the connected serial device for
	 * this detection manager. 
	 * This will do nothing if a refresh thread is already active
	 */
	public void refreshSerialPorts();	
	
	/**
	 * Synchronously initiate a new refresh operation and return the list of connected
	 * devices. 
	 * 
	 * @return the list of current devices connected to the host. This will be
	 * the same instance that is returned by {@link #getCurrentDevices()} so
	 * should not be directly changed by the caller. 
	 */
	public IDevice[] syncRefreshDevices();	
	
	/**
	 * Forces a refresh of the specified detectable. The implementation will 
	 * branch depending on the type of the actual detectable.
	 * <p>
	 * If the detectable is <code>null</code> then this will no-op
	 * 
	 * @param detectable the detectable object to refresh
	 * @param force
	 */
	void refresh(IDetectable detectable, boolean force);

	/**
	 * The version of {@link #refresh(IDetectable, boolean)} except that for
	 * devices this will do a full re-fetch of Device information
	 * 
	 * @param detectable must be an {@link IDevice device} or a {@link ISerialPort}
	 * @param force indicates whether the refresh should happen regardless
	 * of previous refreshes
	 * 
	 * @return the modified detectable object or a new instance
	 */	
	<T extends IDetectable> T syncRefresh(T detectable, boolean force) throws CoreException;
	
	/**
	 * Ensures that there is a {@link ISerialPort} corresponding to the specified
	 * {@link IDevice}, creating a new one if necessary. Creating a new
	 * instance will fire a listener change.
	 * 
	 * @param device the device that corresponds with the serial detection
	 * @return the serial port corresponding with the specified device or
	 * <code>null</code> if the device is not currently supported
	 */
	public ISerialPort ensureSerialPort(com.pelnelio.foundation.device.IDevice device);
	
	/**
	 * Returns the {@link IDevice} instance that corresponds with the specified
	 * {@link com.pelnelio.foundation.device.IDevice}.
	 * 
	 * @param device
	 * @return may return <code>null</code> if this detection manager cannot find the
	 * corresponding device info.
	 */
	public IDevice findDevice(com.pelnelio.foundation.device.IDevice device);
	
	/**
	 * Returns the {@link ISerialPort} instance that corresponds with the specified
	 * {@link com.pelnelio.foundation.device.IDevice}
	 * @param device
	 * @return may return <code>null</code> if this detection manager cannot find the
	 * corresponding device info.
	 */
	public ISerialPort findSerialPort(com.pelnelio.foundation.device.IDevice device);
	
	/**
	 * Ensures that the specified device has been refreshed, following
	 * which the corresponding device info object (possibly <code>null</code>)
	 * returned.
	 * 
	 * @param device 
	 * @return may return <code>null</code> if this detection manager cannot find the
	 * corresponding device info. 
	 */
	public IDevice refreshDevice(com.pelnelio.foundation.device.IDevice device);
}
