package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Connection clients represent an exclusive, active and managed connection to an embedded target
 * that has been established (or shall be established) on behalf of a certain owner.
 */
public interface IConnectionClient extends ITypedAdaptable {
	
	/**
	 * Returns a label describing this connection client.
	 */
	public String getLabel();  
	
	/**
	 * Returns the owner for this client. The owner names this connection client and may apply exclusive connection rules.
	 */
	public String getOwner();
	
	/**
	 * Returns a context id describing this connection client.
	 */
	public String getContextId();
	
	
	/**
	 * Returns the device of this connection as a com.pelnelio.foundation.device IDevice. That is a
	 * different type from the tcf.core IDevice passed to DeviceConnectionParams.forDevice, whose
	 * matching goes through getContextId and not through this value. Code handling both must not
	 * cast one to the other.
	 */
	public IDevice getDevice();
	
	/**
	 * Returns a connection context describing this connection client.
	 * This context is set only if {@link #isConnected()} returns <code>true</code>.
	 * @see #getCurrentSession() 
	 */
	public ISLSService.Context getContext();
	
	/**
	 * Returns context ids for the current connection.
	 * This context is set only if {@link #isConnected()} returns <code>true</code>.
	 * @see #getContext()
	 * @see #getCurrentSession() 
	 */
	public String[] getContextIds();
		
	/**
	 * Returns a user readable property. All properties are stored in a simple String-to-String map.
	 */
	public String getProperty(String key);

	/**
	 * Stores a user readable property. All properties are stored in a simple String-to-String map.
	 */	
	public void setProperty(String key, String value);
	
	/**
	 * Returns the current connection session.
	 * This session is set only if {@link #isConnected()} returns <code>true</code>.
	 * @see #getContext() 
	 * @see #getContextIds() 
	 */
	public IDeviceAgentSession getCurrentSession();
	
	/**
	 * Returns <code>true</code> if a connection is established.
	 * Connection clients are only managed while a connection is actually established.
	 */
	public boolean isConnected();

	/**
	 * Returns <code>true</code> if a connection is established from this client.
	 * Other clients might use the same underlying device connection, but are able to arbitrate with the client owning the existing connection. 
	 * They are managed by different connection clients then.
	 * @see #connect()
	 * @see #connect(Map)
	 */ 
	public boolean isConnectedFromThisClient();


	/**
	 * Connects to a device and returns the context under which the device is connected. 
	 * If there is an existing connection, its corresponding context is simply 
	 * returned. This {@link #getContext() context} is associated - persistent - 
	 * with this client after the first successful connection. 
	 * @see #connect(Map)
	 * @see #getContext()
	 * @see #isConnected()
	 */
	public ISLSService.Context connect() throws CoreException;
	
	/**
	 * Connects to a device and returns the context under which the device is connected. 
	 * If there is an existing connection, its corresponding context is simply 
	 * returned. This {@link #getContext() context} is associated - persistent - 
	 * with this client after the first successful connection. 
	 * @param connectionProps - see {@link #connect()}
	 * @return Returns the connection context on success.
	 * @throws CoreException on error or if there is an existing conflicting connection.  
	 * @see #isConnected()
	 */
	public ISLSService.Context connect(Map<String,Object> connectionProps) throws CoreException;
		
	/**
	 * Disconnect from a device. 
	 * @see #isConnected()
	 */
	public void disconnect() throws CoreException;
	
	/**
	 * Returns <code>true</code> if it is OK to automatically disconnect the connection client.
	 */
	public boolean canAutoDisconnect();
	
}
