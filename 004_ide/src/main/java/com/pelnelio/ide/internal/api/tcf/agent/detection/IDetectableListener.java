package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.core.IDetectable;
import com.pelnelio.ide.internal.api.tcf.core.IDetectableMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;

/**
 * A listener that receives notification about changes in the status of one or 
 * more {@link IDetectable discovered items}. 
 * 
 * @see IDetectionManager
 */
public interface IDetectableListener {

	/**
	 * Type carried by a DetectionEvent; it is set by whoever builds the event and is not derived
	 * from which detectables are null.
	 */
	enum ConnectionEvent {
		/** the connection has been added */
		ADDED,
		/** the connection has been removed */
		REMOVED,
		/** the connection has changed state (e.g. device removed) */
		CHANGED,
		/** the connection has progressed to a more capable state */
		IMPROVED
	}

	/**
	 * Wraps up a detection event and provides a convenience method to parse the event.
	 * If both prev and cur are not null then represents a CHANGE, if cur
	 * is not <code>null</code> the represents an ADD, if prev is not null
	 * then represents a REMOVE. 
	 */
	class DetectionEvent {
		public final ConnectionEvent type;
		public final IDetectable previousDetected;
		public final IDetectable detected;
		
		/**
		 * No checks are made: type, prev and cur are stored as given, and either detectable may be
		 * null.
		 */
		public DetectionEvent(ConnectionEvent type, IDetectable prev, IDetectable cur) {
			this.type = type;
			this.previousDetected = prev;
			this.detected = cur;
		}
		
		/**
		 * Uses the memento when detected has one; otherwise lists only the non-null detectables,
		 * so a removal shows just prev.
		 */
		public String toString() {
			IDetectableMemento memento = (detected != null) ? detected.getMemento() : null;
			return (memento != null) ?
					"DetectionEvent [type=" + type + ", memento=" + memento + "]"
					: "DetectionEvent [type=" + type + (detected != null ? ", detected=" + detected : "") + (previousDetected != null ? ", prev=" + previousDetected : "") + "]";
		}
		
		/**
		 * Checks both sides so a removal, where detected is null, still counts as a device event.
		 */
		public boolean isDeviceEvent() {
			return previousDetected instanceof IDevice || detected instanceof IDevice;
		}
		
		/**
		 * Checks both sides so a removal, where detected is null, still counts as a serial port
		 * event.
		 */
		public boolean isSerialPortEvent() {
			return previousDetected instanceof ISerialPort || detected instanceof ISerialPort;
		}
		
	}
	
	/**
	 * Notification that a refresh is starting.
	 * This is typically followed by zero or more calls to {@link #detectionEvent(DetectionEvent)}
	 * after which a call to {@link #refreshComplete()} will follow.
	 */
	void refreshStarted();

	/**
	 * Notification that a refresh operation has completed and no more
	 * {@link #detectionEvent(DetectionEvent) detection events} 
	 * will be forthcoming.
	 */
	void refreshComplete();
	
	/**
	 * Notification that a connection state change has occurred.  
	 * This takes the form of a connection status event and is typically
	 * called after 0 or more detections has occurred (i.e. 0 or more devices or serial ports have been discovered).
	 * <p>
	 * These may be called on either the listener thread or the originating 
	 * thread depending upon the corresponding detection mechanism. 
	 * <p>
	 * <b>Note:</b> a change in name of a device or serial port is * not * 
	 * considered a change according to {@link IDetectable#equals(Object)}  
	 * method. 
	 * 
	 * @param event the connection event, never <code>null</code> 
	 */
	void detectionEvent(final DetectionEvent event);	
	
	/**
	 * 
	 * <b>Thread Note:</b> this may be called on either the listener thread 
	 * or the originating thread depending upon the corresponding notification 
	 * mechanism.
	 * <p>
	 * <b>Implementation Note:</b> This method should follow along the same lines
	 * as {@link #detectionEvent(DetectionEvent)}
	 * <p>
	 * @see #detectionEvent(DetectionEvent)
	 * 
	 * @param devices the device list, never <code>null</code> but may be empty
	 */
	public void deviceListChanged(IDevice[] devices);
	
	
	/**
	 * 
	 * <b>Thread Note:</b> this may be called on either the listener thread 
	 * or the originating thread depending upon the corresponding notification 
	 * mechanism.
	 * <p>
	 * <b>Implementation Note:</b> This method should follow along the same lines
	 * as {@link #detectionEvent(DetectionEvent)}
	 * <p>
	 * @see #detectionEvent(DetectionEvent)
	 * 
	 * @param ports the serial port list, never <code>null</code> but may be empty
	 */
	public void serialPortListChanged(ISerialPort[] ports);
	
}
