package com.pelnelio.ide.internal.api.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.agent.ITCFServiceProvider;
import com.pelnelio.ide.internal.tcf.agent.detection.ContextTree;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;

/**
 * A tree-based structure used to track the list of agent-reported contexts
 * that a given agent manager service knows about.
 * 
 *  <h3>Thread Safety</h3>
 *
 *  The implementation must be synchronized in such a way that aggregated
 *  operations like checking if a context has been removed then adding
 *  can be carried out in a thread safe manner.
 *  <p>
 *  Operations that change a list of children are called in a manner where
 *  only the parent's list is being modified so implementations should
 *  use a finer-grained locking scheme if it improves performance.
 *
 */
public interface IContextTree {
	
	/**
	 * A singleton instance is provided for general use
	 */
	public final static IContextTree INSTANCE = new ContextTree();

	/**
	 * Registered listeners receive contextTreeCleared and contextTreeChanged notifications.
	 */
	void addListener(IContextTreeListener listener);
	
	void removeListener(IContextTreeListener listener);
	
	void attach(ITCFServiceProvider provider);

	void detach(ITCFServiceProvider provider);
	
	/**
	 * Return the context associated with the specified context ID
	 * 
	 * @param id
	 * @return
	 */
	ISLSService.Context getContext(String id);
	
	/**
	 * Return the context associated with the specified context ID, without
	 * any side effects (i.e. no null contexts are created in the process).
	 * @param id
	 * @return
	 */
	ISLSService.Context getRawContext(String id);
	
	/**
	 * Returns a copy of the list of contexts in the tree.
	 *
	 * @return
	 */
	ISLSService.Context[] getAllContexts();
		
	/**
	 * Returns a copy of the list of children contained by the specified parent context.
	 * 
	 * @param parentId the parent context id
	 * @return a list of context children, never <code>null</code>.
	 */
	ISLSService.Context[] getChildren(String parentId);
	
	/**
	 * Returns the typed device context for the specified context id, or
	 * <code>null</code> if the id correspond to a device that is not part
	 * of the current context tree.
	 * @param id
	 * @return
	 */
	ITypedDeviceContext getTypedDeviceContext(String id);
	
	/**
	 * Returns the list of {@link ITransportContext} known to the context tree. 
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */
	ITransportContext[] getTransports();
	
	/**
	 * Returns the list of {@link IConnectionContext} known to the context tree. 
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */
	IConnectionContext[] getConnections();

	/**
	 * Returns the list of {@link ISerialPortContext} known to the context tree. 
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */
	ISerialPortContext[] getSerialPorts();
	
	/**
	 * Returns the list of {@link IDebugAdapterContext} known to the context tree.
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */	
	IDebugAdapterContext[] getDebugAdapters();

	/**
	 * Returns the list of {@link IDeviceContext} known to the context tree.
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */	
	IDeviceContext[] getDevices();

	/**
	 * Returns the list of {@link ITypedDeviceContext} known to the context tree.
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */	
	ITypedDeviceContext[] getTypedDevices();

	/**
	 * Returns the list of {@link IDeviceMCUContext} known to the context tree.
	 * 
	 * @return may be an empty array but never <code>null</code>.
	 */	
	IDeviceMCUContext[] getMCUDevices();
	
	/**
	 * Returns the list of {@link IDeviceKitContext} known to the context tree.
	 * @return
	 */
	IDeviceKitContext[] getKitDevices();
	
	/**
	 * Returns an array of {@link IConnectionContext} children of the specified
	 * transport ID as known to the context tree, or an empty array. 
	 * 
	 * @param transportId
	 * @return never <code>null</code>
	 */
	IConnectionContext[] getConnectionsForTransport(String transportId);

	
	/**
	 * Returns an array of {@link IDebugAdapterContext} children of the specified
	 * connection ID as known to the context tree, or an empty array. 
	 * 
	 * @param connectionId
	 * @return never <code>null</code>
	 */	
	IDebugAdapterContext[] getDebugAdaptersForConnection(String connectionId);
	
	/**
	 * Returns an array of {@link IDeviceKitContext} children of the specified
	 * parent id as known to the context tree, or an empty array.
	 * @param parentId
	 * @return
	 */
	IDeviceKitContext[] getKitsForParent(String parentId);
	
	/**
	 * Returns an array of {@link IDeviceMCUContext} children of the specified
	 * parent id as known to the context tree, or an empty array.
	 * @param parentId
	 * @return
	 */
	IDeviceMCUContext[] getMCUsForParent(String parentId);
	
	/**
	 * Replaces all the contents of this tree with a copy of the contents of the
	 * specified tree
	 * 
	 * @param other The tree to copy from
	 * 
	 * @throw NullPointerException if either tree is <code>null</code>
	 * @throw IllegalArgumentException if the other tree is this one
	 */
	void copyFrom(IContextTree other);
	
	/**
	 * Adds a context with the specified properties to the tree and returns it.
	 * 
	 * @param service can't be null
	 * @param id shouldn't be null
	 * @param parentId may be null 
	 * @param properties may be null
	 * @return a non-null context instance
	 * 
	 * @throws CoreException if the specified context is already present in the tree
	 * as a different context type.
	 * @throws NullPointerException if the <code>service</code> or <code>id</code>
	 * argument is <code>null</code>
	 */
	ISLSService.Context addContext(ISLSService service, String id, String parentId, Map<String, Object> properties) throws CoreException;

	/**
	 * Removes the context with the specified id from the tree.
	 * 
	 * @param service
	 * @param id
	 * 
	 * @throws CoreException
	 * @throws NullPointerException if either argument is <code>null</code>.
	 */
	void removeContext(ISLSService service, String id) throws CoreException;
	
	/**
	 * Find the existing context and change its properties.
	 * 
	 * @param service can't be null
	 * @param properties must not be null and must contain the context id.
	 * 
	 * @return the modified context or <code>null</code> if it could not be found
	 * in the current context tree.
	 * @throws NullPointerException if any argument is <code>null</code>.
	 * 
	 */
	ISLSService.Context changeContext(ISLSService service, Map<String,Object> properties) throws CoreException;
	
	ISLSService.Context addOrChangeContext(ISLSService service, Map<String,Object> properties) throws CoreException;
	
	/**
	 * Returns <code>true</code> if there are no contexts in the tree,
	 * <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if there are no contexts in the tree,
	 * <code>false</code> otherwise
	 */
	boolean isEmpty();
	
	/**
	 * Resets the tree by clearing its contexts.
	 */
	void reset();
	
	/**
	 * Initiates a refresh on the specified target of the specified depth
	 * 
	 * @param channel
	 * @param targetId may be <code>null</code> to indicate all devices
	 * @param depth one of the {@link IDetection.Depth} constants (must not be {@link IDetection.Depth#UNKNOWN}
	 * @param force whether the agent refreshes even what it has refreshed recently
	 * @param forceSendEvents whether the agent sends context events for the refreshed contexts
	 * 
	 */
	void refreshTree(IChannel channel, String targetId, IDetection.Depth depth, boolean force, boolean forceSendEvents);
	
	/**
	 * Triggers a fetch operation to refresh the tree from the specified agent.
	 * 
	 * @param channel
	 * @throws NullPointerException
	 */
	void fetchTree(IChannel channel);

	/**
	 * Sends the context tree to the specified remote peer as a set of context
	 * events.
	 * 
	 * @param channel
	 * @param sendEvents whether the agent sends context events for the written contexts
	 * @param reset whether the agent clears its tree before taking this one
	 */
	void publishTree(IChannel channel, boolean sendEvents, boolean reset);

	/**
	 * Sends all the context tree to the specified remote peer 
	 * whose path contains any context in the ids list as a set of context
	 * events.
	 *
	 * @param channel
	 * @param contexts
	 * @param onlyAdd <code>true</code> to only add the contexts, <code>false</code> to add or change them
	 */
	void publishTreePath(IChannel channel, ISLSService.Context[] contexts, boolean onlyAdd);
	
	/**
	 * Mark the context as in use
	 * @param contextId
	 * @param inUse
	 */
	void setContextInUse(String contextId, boolean inUse);
}
