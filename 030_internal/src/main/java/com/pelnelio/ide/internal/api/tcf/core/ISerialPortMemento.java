/*
 * Memento for a serial port: adds getters for Vid, Pid, OSID, serial number and devices strings,
 * plus matches overloads for a whole port or for its transport, connection and port contexts.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

/**
 * Interface definition for detectable info
 */
public interface ISerialPortMemento extends IDetectableMemento {
	public boolean matches(ISerialPort device);
	public boolean matches(ITransportContext transport, IConnectionContext conn, ISerialPortContext port);
	public String getVid();
	public String getPid();
	public String getOSID();
	public String getSerialNumber();
	public String getDevices();
}
