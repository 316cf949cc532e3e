/*
 * Represents a serial port found on a device as up to three nested contexts (transport,
 * connection, port), identified by the device's TCF id. Equality and hashing use only that id, so
 * two instances with different contexts for the same device are equal, and improvesOn and
 * equalProperties then tell them apart. A memento of the port's properties is built lazily from
 * the contexts, and its label takes precedence over the device label.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.ArrayList;
import java.util.List;

public class SerialPort implements ISerialPort {

	private final ITransportContext transport;
	private final IConnectionContext connection;
	private final ISerialPortContext port;
	private ISerialPortMemento memento;
	private final IDevice device;
	
	/**
	 * The device is required and a null device throws IllegalArgumentException; any of the three
	 * contexts may be null.
	 */
	public SerialPort(final IDevice device, final ITransportContext tc, final IConnectionContext cnn, final ISerialPortContext port) {
		this.device = device;
		if ( device == null )
			throw new IllegalArgumentException();
		this.transport = tc;
		this.port = port;
		this.connection = cnn;
	}

	public String toString() {
		return "SerialPortSelectorContextInfo [id=" + getId() + ", transport=" + transport + ", connection=" + connection + ", port=" + port + "]";
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if ( this == obj )
			return true;
		if ( obj == null || getClass() != obj.getClass() )
			return false;
		return getId().equals(((SerialPort) obj).getId());
	}
	
	@Override
	public String getId() {
		return Device.tcfId(device).toString();
	}

	@Override
	public IDevice getDevice()
	{
		return device;
	}
	
	public String getLabel() {
		// With no port context there is no memento, so this falls back to the current device
		// label.
		ISerialPortMemento m = getMemento();
		return m == null ? getDevice().label() : m.getLabel();
	}

	public ISerialPortMemento getMemento() {
		// A non-null memento is cached; when port is null createPortMemento returns null, so it is
		// tried again on every call.
		if ( memento == null )
			memento = createPortMemento();
		
		return memento;
	}
	@Override
	public boolean improvesOn(IDetectable other) {
		if ( !(other instanceof ISerialPort) )
			return false;
		return improvesOn((ISerialPort) other);
	}
	/**
	 * Example: this has transport T, connection C and port P, while other has T, C and no port;
	 * the first two levels have equal IDs and the port level returns true. If other had a
	 * different transport ID the result would be false at once.
	 */
	public boolean improvesOn(ISerialPort conn) {
		if ( !(conn instanceof SerialPort) )
			return false;
		SerialPort other = (SerialPort) conn;
		// "this" improves on "other" when, at the first level where they differ,
		// "this" has a context and "other" has a null context.
		// TRANSPORT
		if ( transport == null && other.transport != null )
			return false;
		if ( transport != null && other.transport == null )
			return true;
		if ( transport != null && !transport.getID().equals(other.transport.getID()) )
			return false;
		// CONNECTION
		if ( connection == null && other.connection != null )
			return false;
		if ( connection != null && other.connection == null )
			return true;
		if ( connection != null && !connection.getID().equals(other.connection.getID()) )
			return false;
		// PORT
		if ( port == null && other.port != null )
			return false;
		if ( port != null && other.port == null )
			return true;
		if ( port != null && !port.getID().equals(other.port.getID()) )
			return false;
		// Same contexts on every level: no improvement.
		return false; 
	}
	@Override
	public boolean equalProperties(IDetectable other_) {
		if ( !equals(other_) )
			return false;
		SerialPort other = (SerialPort) other_;
		// Contexts must be null or have same properties.
		if (transport != null) {
			// Only levels set on this instance are checked, so a level that is null here but set
			// on other does not make the result false.
			if ( !equalProperties(transport, other.transport))
				return false;
		}
		if (connection != null) {
			if ( !equalProperties(connection, other.connection))
				return false;
		}
		if (port != null) {
			if ( !equalProperties(port, other.port))
				return false;
		}
		return true;
	}
	private boolean equalProperties(ISLSService.Context c1, ISLSService.Context c2) {
		// A missing context on the other side counts as different; otherwise the two property maps
		// are compared with equals.
		return c2 != null && c1.getProperties().equals(c2.getProperties());
	}
	
	@Override
	public ISLSService.Context[] getContexts() {
		List<ISLSService.Context> ctxs = new ArrayList<ISLSService.Context>();
		if (transport != null) ctxs.add(transport);
		if (connection != null) ctxs.add(connection);
		if (port != null) ctxs.add(port);
		// The array order is transport, connection, port with null levels skipped, so its length
		// is 0 to 3.
		return ctxs.toArray(new ISLSService.Context[ctxs.size()]);
	}

	@Override
	public ITransportContext getTransport() {
		return transport;
	}

	@Override
	public IConnectionContext getConnection() {
		return connection;
	}

	@Override
	public ISerialPortContext getPort() {
		return port;
	}

	public SerialPortMemento createPortMemento() {
		if ( port == null )
			return null;
		SerialPortMemento memento = new SerialPortMemento(Device.tcfId(getDevice())); 
		memento.setLabel(getDevice().label());
		// Not all properties need to be remembered.
		memento.applyTransportContext(transport);
		memento.applyConnectionContext(connection);
		memento.applyPortContext(port);
		return memento;
	}
	
}
