package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.ISerialPortContext;

/**
 * Interface definition for detectable serial port
 */
public interface IDetectedSerialPort extends IDetectable {
	/**
	 * The serial port context behind this detection.
	 */
	public ISerialPortContext getPort();
}
