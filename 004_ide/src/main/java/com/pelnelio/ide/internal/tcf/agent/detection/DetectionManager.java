package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.IDeviceManagerListener;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.locator.ManagedLocator;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectSequenceAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener.ConnectionEvent;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener.DetectionEvent;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.Device;
import com.pelnelio.ide.internal.api.tcf.core.IDetectable;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.api.tcf.core.SerialPort;
import com.pelnelio.ide.internal.api.tcf.core.TCFTaskCallable;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;

/***********************************************************************************************//**
 * Main implementation of the detection subsystem.
 * 
 **************************************************************************************************/
public class DetectionManager implements IDetectionManager, IDeviceManagerListener {

	private ListenerList<IDetectableListener> listeners = new ListenerList<IDetectableListener>();
	private DeviceDetectorThreadFactory threadFactory = new DeviceDetectorThreadFactory("DetectionManager");
	private ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
	private IDetectable[] detected = new IDetectable[0];
	private IDevice[] detectedDevices = new IDevice[0];
	private ISerialPort[] detectedPorts = new ISerialPort[0];
	
	private Map<com.pelnelio.foundation.device.IDevice,IDevice> wrappedDevices = new HashMap<com.pelnelio.foundation.device.IDevice, IDevice>();
	private Map<com.pelnelio.foundation.device.IDevice, ISerialPort> wrappedPorts = new HashMap<com.pelnelio.foundation.device.IDevice, ISerialPort>();
	
	private DeviceConnectionListener connectionListener;
	
	/*******************************************************************************************//**
	 * Device connection event listener to react to device connections and disconnections. These are
	 * received from the connection manager, which is responsible for making and breaking connections
	 * with the device. We must know about these events in order to update device state.
	 **********************************************************************************************/
	class DeviceConnectionListener extends DeviceConnectSequenceAdapter {
		
		@Override
		public void connected(IConnectionClient client, ICompletion completion) {		
			// The wrappers are rebuilt before the completion is passed on to the adapter.
			updateDevice(client.getDevice());
			super.connected(client, completion);
		}
		
		@Override
		public void disconnected(IConnectionClient client, ICompletion completion) {
			updateDevice(client.getDevice());
			super.disconnected(client, completion);
		}
	}
	
	/*******************************************************************************************//**
	 * Creates the detection manager.
	 **********************************************************************************************/
	public DetectionManager() {
		// Both registrations make this manager receive callbacks from the moment it is
		// constructed.
		DeviceManager.instance().addDeviceManagerListener(this);
		connectionListener = new DeviceConnectionListener();
		IDeviceAgentSessionManager.INSTANCE.addConnectSequenceListener(connectionListener);
	}
	
	/*******************************************************************************************//**
	 * Disposes of all resources held by the detection manager.
	 **********************************************************************************************/
	public void dispose() {
		halt();
		DeviceManager.instance().removeDeviceManagerListener(this);
	}
	
	/*******************************************************************************************//**
	 * Halts the executor thread used by the detection manager.
	 **********************************************************************************************/
	public void halt() {
		// Queued refreshes may still run; this waits up to 5 seconds for them and then returns
		// regardless.
		executor.shutdown();
		try {
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	/*******************************************************************************************//**
	 * Sets the TCF driver state to test mode or not test mode
	 **********************************************************************************************/ 
	public void setTestMode(boolean testMode) {
		// place the driver in or out of test mode
		for (ManagedLocator locator : DeviceLocatorManager.instance().locators()) {
			// Every TCF locator is switched, whether enabled or not.
			if (locator.locator() instanceof BaseTCFDeviceLocator) {
				((BaseTCFDeviceLocator) locator.locator()).setTestMode(testMode);
			}
		}
		
		// clear devices from the device manager
		synchronized (this) {
			// The wrapper caches are cleared together with the device manager's devices so no
			// wrapper from the other mode is reused.
			wrappedDevices.clear();
			wrappedPorts.clear();
			DeviceManager.instance().clearDevices();
		}
	}
	
	/*******************************************************************************************//**
	 * Is the TCF driver state in test mode?
	 **********************************************************************************************/
	public boolean isTestMode() {
		for (ManagedLocator locator : DeviceLocatorManager.instance().locators()) {
			if (locator.locator() instanceof BaseTCFDeviceLocator) {
				// True when any TCF locator is in test mode.
				if (((BaseTCFDeviceLocator) locator.locator()).isTestMode()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*******************************************************************************************//**
	 * Handles the device added callback from the device manager. This means a device was added to
	 * the device manager by a device locator and is now available in the studio domain.
	 *
	 * @param device the device that is added or changed.
	 **********************************************************************************************/
	public void deviceAdded( com.pelnelio.foundation.device.IDevice device) {
		// set the device attribute if needed
		IDevice tcfDev = refreshDevice(device);
		
		// fire the added event if needed
		if ( tcfDev != null) {
			// add it to our list
			synchronized (this) {
				// Snapshot arrays are rebuilt from the cache and replaced whole under the lock;
				// the event is fired after leaving it.
				detectedDevices = wrappedDevices.values().toArray(new IDevice[wrappedDevices.size()]);
				detected = ensureDetected();
			}
			
			//fire the added event
			fireEvent(ConnectionEvent.ADDED, null, tcfDev);
		}
		
		// set the port attribute if needed
		ISerialPort tcfPort = ensureSerialPort(device);
		
		if ( tcfPort != null) {
			// add it to our list
			synchronized (this) {
				detectedPorts = wrappedPorts.values().toArray(new ISerialPort[wrappedPorts.size()]);
				detected = ensureDetected();
			}
			
			//fire the added event
			fireEvent(ConnectionEvent.ADDED, null, tcfPort);
		}
	}

	/***************
	 * Fire an event to the listeners.
	 * 
	 * @param type the ConnectionEvent type
	 * @param old the old IDetectable value
	 * @param newD the new IDetectable value
	 **************/
	private void fireEvent(final ConnectionEvent type, final IDetectable old, final IDetectable newD) {
		// deviceRemoved calls this for devices that were never wrapped; with both values null
		// nothing is fired.
		if ( old == null && newD == null) {
			return;
		}
		final DetectionEvent event = new DetectionEvent(type, old, newD);
		listeners.fireOrQueue(new ListenerList.IFire<IDetectableListener>() {
			@Override public void fire(IDetectableListener listener) {
				listener.detectionEvent(event);
			};
		});
		// The list-change notification reads detectedDevices or detectedPorts when the listener
		// runs, not when the event was built, so a queued notification carries whatever array is
		// current at that time.
		listeners.fireOrQueue(new ListenerList.IFire<IDetectableListener>() {
			@Override public void fire(IDetectableListener listener) {
				if ( event.isDeviceEvent()) {
					listener.deviceListChanged(detectedDevices);
				} else if ( event.isSerialPortEvent()) {
					listener.serialPortListChanged(detectedPorts);
				}
			};
		});
	}
	
	public void deviceRemoved( com.pelnelio.foundation.device.IDevice device) {
		IDevice tcfDev;
		synchronized (this) {
			// Only when the converter returns a wrapper is the cache entry dropped and the arrays
			// rebuilt; otherwise the REMOVED event below is skipped by fireEvent.
			tcfDev = TCFToDeviceConverter.getConvertedDevice(device);
			
			if ( tcfDev != null) {
				wrappedDevices.remove(device);
				detectedDevices = wrappedDevices.values().toArray(new IDevice[wrappedDevices.size()]);
				detected = ensureDetected();
			}
		}
		
		fireEvent(ConnectionEvent.REMOVED, tcfDev, null);

		ISerialPort tcfPort;
		synchronized (this) {
			tcfPort = TCFToDeviceConverter.getConvertedPort(device);
			if (tcfPort != null) {
				wrappedPorts.remove(device);
				detectedPorts = wrappedPorts.values().toArray( new ISerialPort[wrappedPorts.size()]);
				detected = ensureDetected();
			}
		}
		fireEvent(ConnectionEvent.REMOVED, tcfPort, null);
	}

	public void deviceUpdate( com.pelnelio.foundation.device.IDevice device) {
		// protect against updating something that is visible in the IDE because of synthetic connection
		IDeviceLocatorInfo info = DeviceManager.locatorFromDomain(device, TCFToDeviceConverter.adapterDeviceDomain);
		// ensureDevice tags the locator info it publishes for externally wrapped devices with
		// SYNTHETIC_SOURCE; such info is skipped so that published entry is not itself treated as
		// a device to update. A device with no locator info in the adapter domain is also skipped.
		if ( info != null && !info.properties().containsKey(CoreDeviceTokens.SYNTHETIC_SOURCE)) {
			IDevice origDev = null;
			IDevice tcfDev = refreshDevice(device);
	
			if ( tcfDev != null) {
				int index;
	
				synchronized (this) {
					index = findDeviceIndex(tcfDev);
					if ( index >= 0 && tcfDev != null) {
						origDev = detectedDevices[index];
						// The array is written in place rather than replaced, so a caller still
						// holding the array from getCurrentDevices sees the new element.
						detectedDevices[index] = tcfDev;
						detected = ensureDetected();
					}
				}
				
				if ( index >= 0) {
					fireEvent(ConnectionEvent.CHANGED, origDev, tcfDev);
				} else {
					// Reached when the rebuilt wrapper matches no listed entry. deviceAdded wraps
					// the device again through refreshDevice and also runs the serial-port side.
					deviceAdded(device);
				}
			}
		}

		// protect against updating something that is visible in the IDE because of synthetic connection
		info = DeviceManager.locatorFromDomain(device, TCFToDeviceConverter.portDeviceDomain);
		if ( info != null && !info.properties().containsKey(CoreDeviceTokens.SYNTHETIC_SOURCE)) {
			ISerialPort origPort = null;
			ISerialPort tcfPort = ensureSerialPort(device);

			if ( tcfPort != null) {
				int index;

				synchronized (this) {
					index = findPortIndex(tcfPort);
					if ( index >= 0 && tcfPort != null) {
						origPort = detectedPorts[index];
						detectedPorts[index] = tcfPort;
						detected = ensureDetected();
					}
				}
				
				if ( index >= 0) {
					fireEvent(ConnectionEvent.CHANGED, origPort, tcfPort);
				} else {
					deviceAdded(device);
				}
			}
		}
	}

	private int findDeviceIndex( IDevice tcfDev) {
		if (tcfDev == null) {
			return -1;
		}

		for ( int i = 0; i < detectedDevices.length; i++) {
			IDevice d = detectedDevices[i];
			if ( d == tcfDev) {
				return i;
			}

			// handle cases where object identity are not equal but it's the same juicy device
			IDebugAdapterContext ada = d.getDebugAdapter();
			IDebugAdapterContext tada = tcfDev.getDebugAdapter();

			if ( ada != null && tada != null && ada.getID().equals(tada.getID())) {
				return i;
			}
		}

		return -1;
	}

	private int findPortIndex( ISerialPort tcfPort) {
		if (tcfPort == null) {
			return -1;
		}

		for ( int i = 0; i < detectedPorts.length; i++) {
			ISerialPort d = detectedPorts[i];
			if ( d == tcfPort) {
				return i;
			}

			// handle cases where object identity are not equal but it's the same juicy device
			ISerialPortContext port = d.getPort();
			ISerialPortContext tport = tcfPort.getPort();

			if ( port != null && tport != null && port.getID().equals(tport.getID())) {
				return i;
			}
		}

		return -1;
	}

	/*******************************************************************************************//**
	 * Adds a listener that receives detection events on devices and serial ports.
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#addListener(IDetectableListener)
	 **********************************************************************************************/
	public void addListener(IDetectableListener listener) {
		listeners.add(listener);
	}
	
	/*******************************************************************************************//**
	 * Removes a detection listener
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#removeListener(IDetectableListener)
	 **********************************************************************************************/
	public void removeListener(IDetectableListener listener) {
		listeners.remove(listener);
	}
	
	/*******************************************************************************************//**
	 * Returns the current array of devices and serial ports known by this detection manager.
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#getCurrentDetectables()
	 **********************************************************************************************/
	public IDetectable[] getCurrentDetectables() {
		// The internal array is returned without a copy.
		return detected;
	}
	
	/*******************************************************************************************//**
	 * Returns the current array of devices known to the detection manager.
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#getCurrentDevices()
	 **********************************************************************************************/
	public IDevice[] getCurrentDevices() {
		return detectedDevices;
	}
	
	/*******************************************************************************************//**
	 * Returns the current array of serial ports known to the detection manager.
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#getCurrentSerialPorts()
	 **********************************************************************************************/
	public ISerialPort[] getCurrentSerialPorts() {
		return detectedPorts;
	}
	
	/*******************************************************************************************//**
	 * Combines the current device array and serial port array.
	 * 
	 * @return both devices and serial ports as an IDetectable array.
	 **********************************************************************************************/
	private IDetectable[] ensureDetected() {
		// Devices always come first, then ports. With 2 devices and 3 ports the result has length
		// 5 and the ports sit at indexes 2 to 4. Call it while holding the lock on this, after
		// changing either array.
		IDetectable[] det = new IDetectable[detectedDevices.length + detectedPorts.length];
		System.arraycopy(detectedDevices, 0, det, 0, detectedDevices.length);
		System.arraycopy(detectedPorts, 0, det, detectedDevices.length, detectedPorts.length);
		return det;
	}
	
	/*******************************************************************************************//**
	 * Spins off a thread to synchronously refresh all devices.
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#refreshDevices()
	 **********************************************************************************************/
	public void refreshDevices() {
		// Refreshes run one at a time on the single executor thread and this returns at once.
		// After halt the executor rejects new tasks.
		executor.execute(new Runnable() {
			public void run() {
				syncRefreshDevices();
			}
		});
	}

	/*******************************************************************************************//**
	 * Spins off a thread to synchronously refresh all serial ports
	 * @see com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager#refreshSerialPorts()
	 **********************************************************************************************/
	public void refreshSerialPorts() {
		executor.execute(new Runnable() {
			public void run() {
				syncRefreshPorts();
			}
		});
	}

	/*******************************************************************************************//**
	 * Returns the context tree of the detection manager.
	 **********************************************************************************************/
	public ContextTree getContextTree() {
		// The cast fails if the shared context tree is not a ContextTree.
		return (ContextTree)IContextTree.INSTANCE;
	}
	
	/*******************************************************************************************//**
	 * Synchronously refresh devices by requesting the device locator to do a check.
	 * 
	 * @return the devices currently known to this manager.
	 **********************************************************************************************/
	public IDevice[] syncRefreshDevices() {
		// USB is located before TCP/IP. The returned array is whatever the add and remove
		// callbacks have set by the time locate returns.
		IDeviceLocator locator = findTCFLocator(TCFDeviceLocatorUSB.class);
		if ( locator != null) {
			locator.locate(DeviceLocatorManager.instance());
		}
		locator = findTCFLocator(TCFDeviceLocatorTcpip.class);
		if ( locator != null) {
			locator.locate(DeviceLocatorManager.instance());
		}
		return detectedDevices;
	}

	/*******************************************************************************************//**
	 * Synchronously refresh serial ports by requesting the device locator to do a check.
	 * 
	 * @return the serial ports currently known to this manager.
	 **********************************************************************************************/
	public ISerialPort[] syncRefreshPorts() {
		// Only the serial locator is asked; the result is the port array as it stands afterwards.
		IDeviceLocator locator = findTCFLocator(TCFDeviceLocatorSerial.class);
		if ( locator != null) {
			locator.locate(DeviceLocatorManager.instance());
		}
		return detectedPorts;
	}

	/*******************************************************************************************//**
	 * Utility to search through the registered locators for a TCF device locator.
	 * 
	 * @param klass the klass of the desired locator. For example, TCFDeviceLocatorUSB.
	 * @return the requested locator, or null if it's not installed.
	 **********************************************************************************************/
	private BaseTCFDeviceLocator findTCFLocator(Class<? extends BaseTCFDeviceLocator> klass) {
		for ( ManagedLocator managedLocator : DeviceLocatorManager.instance().locators()) {
			// isAssignableFrom also accepts subclasses; the first enabled match wins, and a
			// disabled locator gives null.
			if ( managedLocator.isEnabled() && klass.isAssignableFrom(managedLocator.locator().getClass())) {
				return (BaseTCFDeviceLocator)managedLocator.locator();
			}
		}

		return null;
	}
	
	/*******************************************************************************************//**
	 * Performs a refresh by means of a non-blocking request to the target
	 * 
	 * @param detectable the detectable device to refresh
	 * @param force force a refresh or not (performance optimization when it is known that the device
	 * context did not change)
	 **********************************************************************************************/
	public void refresh(IDetectable detectable, boolean force)  {
		// Only devices are refreshed; serial ports and other detectables are ignored. The
		// completion is not awaited here.
		if ( !(detectable instanceof IDevice)) {
			return;
		}

		IDevice device = (IDevice) detectable;
		ICompletion completion = new Completion();
		doRefreshDevice( device, completion, force, true);
	}
	
	/*******************************************************************************************//**
	 * Refreshes the given device
	 * 
	 * @param device the device to refresh
	 * @param completion a completion token that is notified when the final callback is received
	 * @param force force a refresh or not (performance optimization when it is known that the device
	 * context did not change)
	 * @param forceSendEvents - push the data to SSE
	 **********************************************************************************************/
	protected void doRefreshDevice( final IDevice device, final ICompletion completion, boolean force, boolean forceSendEvents) {
		// Without a debug adapter there is no context ID to refresh, so no refresh events are
		// fired.
		if ( device.getDebugAdapter() == null) {
			completion.decrement();
			return;
		}
		
		listeners.fire(new ListenerList.IFire<IDetectableListener>() {
			@Override public void fire(IDetectableListener listener) {
				listener.refreshStarted();
			}
		});
		
		try {
			final IDeviceAgentSession session = IDeviceAgentSessionManager.INSTANCE.createSession("Refreshing device", device);
			
			// publish the current state of the device to the session before refreshing
			final com.pelnelio.foundation.device.IDevice fdevice = device.getDevice();
			// The current device state is published to the new session before the refresh task is
			// created.
			DeviceToTCFConverter.INSTANCE.publishDeviceForRefresh(session, fdevice);

			IDetection detection = session.getTCFService(IDetection.class);
			TCFTask<Void> task = TCFTaskFactory.INSTANCE.createRefreshDeviceTreeTask(detection, device.getDebugAdapter().getID(), IDetection.Depth.RECURSIVE, force, forceSendEvents);
			// The task is given 30 seconds, matching the wait in syncRefresh; depth is recursive
			// over the adapter's context tree.
			session.getExecutor().submit( new TCFTaskCallable<Void>( 30, TimeUnit.SECONDS, task) {
				@Override
				protected void finished() {
					// updateDevice runs once for each locator info that comes from a TCF locator;
					// a device with none keeps its cached wrappers.
					for ( IDeviceLocatorInfo info : fdevice.locatorInfos()) {
						if ( info.locator() instanceof BaseTCFDeviceLocator) {
							updateDevice(fdevice);
						} 
					}
					
					// We don't know for sure whether the refresh added or deleted context when we get here. Could do an analysis to find out but it's simpler to
					// re-scan the device and report changed.
					final DetectionEvent event = new DetectionEvent( ConnectionEvent.CHANGED, device, DeviceUtils.toStudio(fdevice));
					listeners.fire(new ListenerList.IFire<IDetectableListener>() {
						@Override public void fire(IDetectableListener listener) {
							listener.detectionEvent(event);
						}
					});
					listeners.fire(new ListenerList.IFire<IDetectableListener>() {
						@Override public void fire(IDetectableListener listener) {
							listener.refreshComplete();
						}
					});
					
					// we're on the TCF thread so dispose of this session later
					Protocol.invokeLater(new Runnable() {
						public void run() {
							IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
							completion.decrement();
						}
					});
				}
			});
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}
	}
	
	
	/*******************************************************************************************//**
	 * Synchronously refreshes the given detectable device, waiting up to 30 seconds for the
	 * refresh to complete.
	 **********************************************************************************************/
	@SuppressWarnings("unchecked")
	public <T extends IDetectable> T syncRefresh(T detectable, boolean force) throws CoreException {
		if ( !(detectable instanceof IDevice)) {
			return detectable;
		}

		IDevice device = (IDevice) detectable;
		ICompletion completion = new Completion();
		doRefreshDevice( device, completion, force, false);
		
		try {
			// Waits at most 30 seconds; on timeout the refresh may still finish later and update
			// the lists.
			completion.await(30, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			throw Activator.reporter.newCoreException("Failed to refresh device", e);
		}

		
		// find the refreshed device in the list of devices, something has probably changed with it
		for ( IDetectable newDet : detected) {
			if ( newDet.equals(detectable)) {
				return (T)newDet;
			}
		}
		
		// Reached when the refresh finished but no equal detectable is listed, for example after
		// the device was removed meanwhile.
		throw Activator.reporter.newCoreException("Did not find device " + detectable.getLabel() + " after refresh");	
	}
	
	/*******************************************************************************************//**
	 * Clears the array of detectable devices known to this manager before reporting full array
	 **********************************************************************************************/
	protected void clear() {
		synchronized (this) {
			detected = new IDetectable[0];
			detectedDevices = new IDevice[0];
			detectedPorts = new ISerialPort[0];
		}
		// The wrapper caches are left as they are; only the published arrays are emptied.
		listeners.fireOrQueue(new ListenerList.IFire<IDetectableListener>() {
			@Override public void fire(IDetectableListener listener) {
				listener.deviceListChanged(detectedDevices);
				listener.serialPortListChanged(detectedPorts);
			};
		});
	}
	
	/*******************************************************************************************//**
	 * Ensures that the given device is attached to a detectable device and returns the detectable
	 * device. If no device can be found, a new one will be creaed.
	 **********************************************************************************************/
	protected IDevice ensureDevice( com.pelnelio.foundation.device.IDevice device) {
		boolean createdExternal = false;
		IDevice wrapped = null;
		
		synchronized (wrappedDevices) {
			// Synchronized on the cache map, not on this.
			wrapped = wrappedDevices.get(device);
			
			if ( wrapped == null) {
				wrapped = createDeviceFromTCFDevice(device);
				if ( wrapped == null) {
					wrapped = DeviceToTCFConverter.INSTANCE.wrapDevice(device);
					if ( wrapped == null) {
						// A null result is not cached, so the next call tries to wrap the device
						// again.
						return null;
					}
					createdExternal = true;
				}
	
				// mark this device with its wrapper
				device.properties().set(TCFDeviceTokens.STUDIO_DEVICE, wrapped);
				
				wrappedDevices.put(device, wrapped);
			}
		}
		
		// An externally wrapped device has no locator info from a TCF locator yet. A synthetic one
		// is published for the first USB or TCP/IP locator that fits its transport, in the order
		// the locator manager lists them, and only if that locator has no info for the device.
		if ( createdExternal && wrapped != null) {
			// create an updated version of the synthetic locator info
			BaseTCFDeviceLocator locator = null;
			for ( ManagedLocator ml : DeviceLocatorManager.instance().locators()) {
				if ( ml.locator() instanceof TCFDeviceLocatorUSB && wrapped.getTransport().isUSB()) {
					locator = (BaseTCFDeviceLocator)ml.locator();
					break;
				} else if ( ml.locator() instanceof TCFDeviceLocatorTcpip && !wrapped.getConnection().isLocal()) {
					locator = (BaseTCFDeviceLocator)ml.locator();
					break;
				}
			}
			
			if ( locator != null ) {
				IDeviceLocatorInfo existingInfo = null;
				for ( IDeviceLocatorInfo sourceInfo : device.locatorInfos()) {
					if ( locator.equals(sourceInfo.locator())) {
						existingInfo = sourceInfo;
						break;
					}
				}

				if ( existingInfo == null) {
					TCFDeviceLocatorInfo deviceInfo = TCFToDeviceConverter.INSTANCE.createDeviceInfo(locator,
							wrapped.getTransport(),
							wrapped.getConnection(),
							wrapped.getDebugAdapter(),
							wrapped.getKit(),
							wrapped.getMCU());

					if ( deviceInfo != null) {
						// This tag is what deviceUpdate checks to skip the synthetic entry.
						deviceInfo.properties().put(CoreDeviceTokens.SYNTHETIC_SOURCE, device);
						DeviceLocatorManager.instance().deviceFound(
								locator,
								new IDeviceLocatorInfo[] {
								deviceInfo
						});
					}
				}
			}
		}
		
		return wrapped;
	}
	
	/*******************************************************************************************//**
	 * Finds the associated detection device from a device, but does not create one if one does not
	 * exist
	 * 
	 * @param device
	 * @return
	 **********************************************************************************************/
	public IDevice findDevice( com.pelnelio.foundation.device.IDevice device) {
		IDevice found;
		synchronized (wrappedDevices) {
			found = wrappedDevices.get(device);
		}
		return found;
	}
	
	/*******************************************************************************************//**
	 * Refreshes the device by dropping its cached wrapper and wrapping it again.
	 **********************************************************************************************/
	public IDevice refreshDevice( com.pelnelio.foundation.device.IDevice device) {
		if (device==null) {
			return null;
		}
		
		synchronized (wrappedDevices) {
			// Dropping the cached entry makes ensureDevice build a new wrapper from the current
			// properties.
			wrappedDevices.remove(device);
		}
		return ensureDevice(device);
	}
	
	/*******************************************************************************************//**
	 * Finds the associated detection serial port from a device, but does not create one if one does
	 * not exist
	 * 
	 * @param device
	 * @return
	 **********************************************************************************************/
	public ISerialPort findSerialPort(com.pelnelio.foundation.device.IDevice device) {
		ISerialPort port;
		synchronized (wrappedPorts) {
			port = wrappedPorts.get(device);
		}
		return port;
	}
	
	/*******************************************************************************************//**
	 * Ensures that the given device is attached to a detectable port and returns the corresponding
	 * detectable serial port. If no serial port can be found, a new one will be created.
	 **********************************************************************************************/
	public ISerialPort ensureSerialPort( com.pelnelio.foundation.device.IDevice device) {
		synchronized (wrappedPorts) {
			ISerialPort wrapped = wrappedPorts.get(device);
			
			if ( wrapped == null) {
				wrapped = createSerialPortFromTCFDevice(device);
				if ( wrapped == null) {
					return null;
				}
				wrappedPorts.put( device, wrapped);
			}
			
			return wrapped;
		}
	}
	
	/*******************************************************************************************//**
	 * Creates a fully representative IDevice instance from a device instance by converting context
	 * IDs embedded in the device to context objects.
	 **********************************************************************************************/
	protected IDevice createDeviceFromTCFDevice(com.pelnelio.foundation.device.IDevice fDevice) {
		ITransportContext tc = null;
		IConnectionContext cnn = null;
		IDebugAdapterContext ada = null;
		IDeviceMCUContext mcu = null;
		IDeviceKitContext kit = null;
		
		DeviceTokenMap props = fDevice.properties();
		
		// get the transport, connection, adapter IDs and find their registered context in the context tree
		ISLSService.Context c = IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.TRANSPORT_ID));
		tc = (ITransportContext) c;
		
		c = IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.CONNECTION_ID));
		cnn = (IConnectionContext) c;

		c = IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.ADAPTER_ID));
		ada = (IDebugAdapterContext) c;
		
		c = IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.KIT_ID));
		kit = (IDeviceKitContext) c;

		c = IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.MCU_ID));
		mcu = (IDeviceMCUContext) c;

		
		// Transport, connection and debug adapter contexts are required; kit and MCU may be
		// missing.
		if ( tc == null || cnn == null || ada == null) {
			return null;
		}
		
		// if the device says not to update the properties, make sure we merge in the properties we just fetched from TCF
		if (Boolean.TRUE.equals(props.get(com.pelnelio.foundation.device.properties.CoreDeviceTokens.PROTECT_FROM_LOCATOR_UPDATES))) {
			DeviceToTCFConverter.INSTANCE.updatePreservedProperties(props, tc, cnn, ada, kit, mcu);
		} else {
	      	// force-correct the MCU name if that was not resolved through the USB or serial port scan
			if (mcu != null && (mcu.getName() == null || "unknown"
					.equalsIgnoreCase(mcu.getName()))) {
				String id = (String) fDevice.properties().get(
						HardwareDeviceTokens.MCU_ID);
				// This writes into the context object shared through the context tree. A name that
				// is null or "unknown" in any letter case is replaced by the device's MCU_ID
				// property.
				mcu.getProperties().put("Name", id);
			}
		}
		
		return new Device(fDevice, tc, cnn, ada, kit, mcu);
	}
	
	/*******************************************************************************************//**
	 * Creates a fully representative ISerialPort instance from a device instance by converting
	 * context IDs embedded in the device to context objects.
	 **********************************************************************************************/
	protected ISerialPort createSerialPortFromTCFDevice(com.pelnelio.foundation.device.IDevice fDevice) {
		ITransportContext tc = null;
		IConnectionContext cnn = null;
		ISerialPortContext port = null;
		
		
		DeviceTokenMap props = fDevice.properties();
		
		// get the transport, connection, serial IDs and find their registered context in the context tree
		tc = (ITransportContext) IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.TRANSPORT_ID));
		cnn = (IConnectionContext) IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.CONNECTION_ID));
		port = (ISerialPortContext) IContextTree.INSTANCE.getContext((String) props.get(TCFDeviceTokens.SERIAL_PORT_ID));
		
		if ( tc == null || cnn == null || port == null) {
			return null;
		}
		
		ISerialPort serialPort = new SerialPort(fDevice, tc, cnn, port);
		
		// mark this device that we wrapped it 
		fDevice.properties().set(TCFDeviceTokens.STUDIO_SERIAL_PORT, serialPort);
		
		return serialPort;
	}
	
	/*******************************************************************************************//**
	 * Workhorse for updating the port or device attached to the device passed in.
	 * 
	 * @param device the device whose wrappers are rebuilt
	 **********************************************************************************************/
	protected void updateDevice( com.pelnelio.foundation.device.IDevice device) {
		if ( device == null) {
			return;
		}

		// do not update devices that are in use
		if (Boolean.TRUE.equals(device.properties().get(CoreDeviceTokens.IN_USE))) {
			return;
		}
		

		// this is a bit elaborate but what it does is remove any previous cache for the device. that
		// way it get's "recreate" when next someone references the device
		synchronized (wrappedDevices) {
			// Removing the entries makes the next ensure call recreate the wrappers.
			wrappedDevices.remove(device);
		}
		synchronized (wrappedPorts) {
			wrappedPorts.remove(device);
		}
		
		// Only when no debug-device wrapper can be built is a serial-port wrapper tried, so one
		// foundation device is treated as either a device or a serial port, never both. Only the
		// caches are rebuilt here; the detected arrays and listeners are left as they are.
		if (ensureDevice(device)==null) {
			ensureSerialPort(device);
		} 
	}
	
}
