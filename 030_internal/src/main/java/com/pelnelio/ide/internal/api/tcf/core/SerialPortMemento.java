/*
 * Holds a persistable snapshot of a serial port: a device identifier plus selected properties
 * copied from transport, connection and port contexts by the apply methods. matches then checks
 * live contexts against those remembered values, where a value that was never recorded acts as a
 * wildcard. Equality and hashing depend only on the identifier.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

public class SerialPortMemento implements ISerialPortMemento {

	// Persistable
	private DeviceIdentifier id;

	// Transport
	private String transportType;
	
	// Connection
	private Boolean isLocal;
	private String vid; 
	private String pid; 
	private String address;
	private String hostName;
	
	// Port
	private String portName;
	private String serialNumber;
	private String osID;
	private String devices;
	
	// Generated
	private String label;
	
	/**
	 * The identifier is mandatory because equals and hashCode rely on it.
	 */
	public SerialPortMemento(DeviceIdentifier id) {
		if (id == null) throw new IllegalArgumentException();
		this.id = id;
	}
	
	
	public String toString() {
		return "SerialPortSelectorInfo [id=" + id + ", portName=" + portName + ", transportType=" + transportType + ", isLocal=" + isLocal + ", vid=" + vid + ", pid=" + pid + ", osID="
				+ osID + ", serialNumber=" + serialNumber + "]";
	}
	
	public int hashCode() {
		// With the id always set, the result is 31 + id.hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SerialPortMemento other = (SerialPortMemento) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
	
		return true;
	}	
	
	@Override
	public DeviceIdentifier getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	@Override
	public String getTransportType() {
		return transportType;
	}
	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}
	@Override
	public boolean isLocal() {
		// Unknown when no connection context was applied.
		return Boolean.TRUE.equals(isLocal);
	}
	@Override
	public String getAddress() {
		return address;
	}
	@Override
	public String getHostName() {
		return hostName;
	}
	@Override
	public String getVid() {
		return vid;
	}
	@Override
	public String getPid() {
		return pid;
	}
	@Override
	public String getOSID() {
		return osID;
	}
	public void setOSID(String osID)
	{
		this.osID = osID;
	}

	@Override
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}


	@Override
	public String getDevices() {
		return devices;
	}
	public void setDevices(String devices) {
		this.devices = devices;
	}
	@Override
	public boolean matches(IDetectable conn) {
		if ( !(conn instanceof ISerialPort) )
			return false;
		return matches((ISerialPort) conn);
	}
	
	@Override
	public boolean matches(ISerialPort ctxInfo)
	{
		if ( ctxInfo == null )
			return false;
		// Port context is mandatory.
		ISerialPortContext port = ctxInfo.getPort();
		if ( port == null )
			return false;
		
		return matches(ctxInfo.getTransport(), ctxInfo.getConnection(), port);
	}
	
	/**
	 * Only the port is required; a null transport or connection skips that level's checks, and a
	 * null remembered field skips that property. Example: a memento whose vid is "1234" and whose
	 * other fields are null matches any port whose connection reports VID "1234", and also matches
	 * when no connection context is given.
	 */
	@Override
	public boolean matches(ITransportContext transport, IConnectionContext connection, ISerialPortContext port) {
		
		// Port context is mandatory; Connection and Transport are not required for matches.
		if ( port == null )
			return false;
		
		// Transport: Difference -> NO Match
		if ( transport != null ) {
			if ( transportType != null && !transportType.equals(transport.getProperty("Type")) )
				return false;
		}

		// Connection: Difference -> NO Match
		if ( connection != null ) {
			// The property must be a Boolean of the same value to pass; once a connection context
			// has been applied isLocal is non-null, so this check then runs whenever a connection
			// is given.
			if ( isLocal != null && !isLocal.equals(connection.getProperty("Local")) )
				return false;
			if ( vid != null && !vid.equals(connection.getProperty("VID")) )
				return false;
			if ( pid != null && !pid.equals(connection.getProperty("PID")) )
				return false;
		}
		
		// The port-level checks need no null guard because port was checked above; portName is
		// recorded but never compared.
		if ( osID != null && !osID.equals(port.getProperty("OSID")) )
			return false;

		if ( serialNumber != null && !serialNumber.equals(port.getProperty("SerialNumber")) )
			return false;
		
		if ( devices != null && !devices.equals(port.getProperty("Devices")) )
			return false;

		return true;		
	}

	/**
	 * A null context leaves the fields unchanged, so that level stays unset and acts as a wildcard
	 * in matches.
	 */
	public void applyTransportContext(ITransportContext xprt) {
		if ( xprt == null ) {
			return;
		}
		setTransportType((String) xprt.getProperty("Type"));
	}

	public void applyConnectionContext(IConnectionContext conn) {
		if ( conn == null ) {
			return;
		}
		// Anything other than Boolean.TRUE, including a missing property, is recorded as false.
		isLocal = Boolean.TRUE.equals(conn.getProperty("Local"));
		hostName = (String) conn.getProperty("HostName");
		address = (String) conn.getProperty("Address");
		// Property values are cast to String, so a value of another type throws
		// ClassCastException.
		vid = (String) conn.getProperty("VID");
		pid = (String) conn.getProperty("PID");
	}
	public void applyPortContext(ISerialPortContext port) {
		if ( port == null )
			return;
		portName = port.getName();
		setSerialNumber( (String) port.getProperty("SerialNumber") );
		setOSID( (String) port.getProperty("OSID") );
		setDevices( (String) port.getProperty("Devices") );
	}
}
