package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.ISerialPortContext;

/**
 * Interface definition for detectable serial port
 */
public interface ISerialPort extends IDetectable {
	/**
	 * Narrows the memento to the serial-port-specific type.
	 */
	public ISerialPortMemento getMemento();
	public ISerialPortContext getPort();
}
