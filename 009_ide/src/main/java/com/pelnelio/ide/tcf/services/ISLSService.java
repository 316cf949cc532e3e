package com.pelnelio.ide.tcf.services;

import com.pelnelio.ide.core.ScriptReferenced;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Base interface for Pelnelio customizations of the Simple Locator Service.
 * 
 * 
 */
public interface ISLSService extends IBaseSLSService {
    /**
     * Callback for getContext().
     * 
     * 
     */
    public interface DoneGetContext {
        /**
         * Called with the requested Context.
         * 
         * @param token
         *            - protocol operation handle, useful for correlation with code invoking the operation.
         * @param error
         *            - error description if operation failed, null if operation succeeded.
         * @param context
         *            - Context requested if operation succeeded, null otherwise.
         */
        public void doneGetContext(IToken token, Exception error, Context context);
    }

    /**
     * Callback for <code>getChildren()</code>.
     * 
     * Override to handle results.
     * 
     * 
     */
    public interface DoneGetChildren {
        /**
         * Called with children Context ID's of the requested context <code>id</code>.
         * 
         * @param token
         *            - protocol operation handle, useful for correlation with code invoking the operation.
         * @param error
         *            - error description if operation failed, null if operation succeeded.
         * @param context_ids
         *            - array of Context ID. The array contains IDs of children contexts.
         */
        public void doneGetChildren(IToken token, Exception error, String[] context_ids);
    }

    /**
     * Callback for <code>addContext()</code>.
     * 
     * 
     */
    public interface DoneAddContext {
        /**
         * Called to acknowledge command. Does not indicate that command is completed, just that it was received by peer.
         * 
         * @param token
         *            - protocol operation handle, useful for correlation with code invoking the operation.
         * @param error
         *            - error description if operation failed, null if operation succeeded.
         * @param id
         *            - unique identifier assigned to the added context.
         */
        public void doneAddContext(IToken token, Exception error, String id);
    }

    /**
     * Callback for commands that manipulate context.
     * 
     * 
     */
    public interface DoneCommand {
        /**
         * Called to acknowledge command. Does not indicate that command is completed, just that it was received by peer.
         * 
         * @param token
         *            - protocol operation handle, useful for correlation with code invoking the operation.
         * @param error
         *            - error description if operation failed, null if operation succeeded.
         */
        public void doneCommand(IToken token, Exception error);
    }

    /**
     * Listener for ISLSService events.
     * 
     * 
     */
    public interface EventListener {

        /**
         * Called when new contexts have been added.
         * 
         * New contexts are children contained inside another context.
         * 
         * @param contexts
         *            - array of new contexts.
         */
        public void contextAdded(Context[] contexts);

        /**
         * Called when the information in the context has changed (e.g. the state of the port/device, the baud-rate, the
         * number of bytes read, etc.)
         * 
         * @param contexts
         *            - array of changed contexts.
         */
        public void contextChanged(Context[] contexts);

        /**
         * Called when context has been removed (e.g. a port isn't available anymore. It has been unplugged).
         * 
         * @param context_ids
         *            - array of removed context ID.
         */
        public void contextRemoved(String[] context_ids);
    }

    /**
     * The context object.
     * 
     * 
     */
    @ScriptReferenced
    public interface Context {
        /**
         * Returns the properties of the context.
         * 
         * @return properties map.
         */
        public Map<String, Object> getProperties();

        /**
         * Returns the value of the property associated with specified key, or null if it doesn't exist.
         * 
         * @param key
         *            - key.
         * @return property value
         */
        public Object getProperty(String key);

        /**
         * Returns the ID of the context.
         * 
         * @return context ID
         */
        public String getID();

        /**
         * Returns the parent ID of the context.
         * 
         * @return parent context ID
         */
        public String getParentID();

        /**
         * Returns the name of the context.
         * 
         * @return context name
         */
        public String getName();
    }

    /**
     * Retrieves a single context/peripheral.
     * 
     * @param id
     *            context id to read data from.
     * @param done
     *            - callback.
     * @return pending command handle.
     */

    public IToken getContext(String id, DoneGetContext done);

    /**
     * Retrieves the list of children context identifiers on this peer.
     * 
     * Retuns an array of one or multiple context identifiers representing context children.
     * 
     * @param parent_id
     *            the ID of the parent context, or null. If null, returns all top level contexts.
     * @param done
     *            - callback.
     * @return pending command handle.
     */

    public IToken getChildren(String parent_id, DoneGetChildren done);

    /**
     * Retrieves the list of children context identifiers on this peer.
     * 
     * Retuns an array of one or multiple context identifiers representing context children.
     * 
     * @param parent_id
     *            the ID of the parent context, or null. If null, returns all top level contexts.
     * @param filter
     *            the filter to apply on children contexts to return. The key of the map represents the name of the
     *            property on which the filter matches.
     * @param done
     *            - callback.
     * @return pending command handle.
     */
    public IToken getFilteredChildren(String parent_id, Map<String, String> filter, DoneGetChildren done);

    /**
     * Updates children context inside <code>context_id</code>.
     * 
     * @param context_id
     *            the ID of the parent context, or null. If null, is it immediately terminated with
     *            <strong>done()</strong> being called immediately.
     * 
     * @param done
     *            - callback.
     * @return pending command handle.
     * 
     */
    public IToken refreshChildren(String context_id, DoneCommand done);

    /**
     * Refreshes the internal cache of the context with ID <code>context_id</code>.
     * 
     * @param context_id
     *            the ID of the context to refresh, or null. If null, is it immediately terminated with
     *            <strong>done()</strong> being called immediately.
     * @param force
     *            if true, forces refresh.
     * @param done
     *            - callback.
     * @return pending command handle.
     * 
     */
    public IToken refresh(String context_id, boolean force, DoneCommand done);

    /**
     * Starts listening for children of specified context identifier <code>parentID</code> on this peer. When
     * data is available EventListener.contextAdded(Context[]) is called.
     * 
     * 
     * @param parentID
     *            ID of the parent context.
     * @param rate
     *            rate in milliseconds at which new contexts will be given.
     * @param recursive
     *            whether listening is recursive.
     * @param done
     *            callback.
     * @return pending command handle.
     */
    public IToken startListeningChildren(String parentID, int rate, boolean recursive, DoneCommand done);

    /**
     * Stops listening for children of specified context identifier <code>contextID</code> on this peer.
     * 
     * @param contextID
     *            ID of the parent context to stop listening to.
     * @param done
     *            callback.
     * @return pending command handle.
     */
    public IToken stopListeningChildren(String contextID, DoneCommand done);

    /**
     * Adds a context as a child of specified context identifier <code>parentID</code> on this peer.
     * 
     * @param parentID
     *            ID of the parent context.
     * @param name
     *            the name of the context.
     * @param attrs
     *            map of properties to be associated with the context.
     * @param done
     *            callback.
     * @return pending command handle.
     */
    public IToken addContext(String parentID, String name, Map<String, Object> attrs, DoneAddContext done);
    /**
     * Changes a context on this peer.
     * 
     * @param attrs
     *            map of new properties. The properties must contain one of the following properties:
     *            Locator.ATTR_ID, Locator.ATTR_NAME, Locator.ATTR_PARENT_ID.
     * @param done
     *            callback.
     * @return pending command handle.
     * 
     */
    public IToken changeContext(Map<String, Object> attrs, DoneCommand done);

    /**
     * Changes the context with the given attributes if it already exists on this peer, otherwise adds it.
     * 
     * @param attrs
     *            map of new properties. The properties must contain one of the following properties:
     *            Locator.ATTR_ID, Locator.ATTR_NAME, Locator.ATTR_PARENT_ID.
     * @param done
     *            callback.
     * @return pending command handle.
     * 
     */

    public IToken addOrChangeContext(Map<String, Object> attrs, DoneCommand done);

    /**
     * Removes the context with ID <code>contextID</code> on this peer.
     * 
     * @param contextID
     *            ID of the context to remove.
     * @param done
     *            - callback.
     * @return pending command handle.
     * 
     */
    public IToken removeContext(String contextID, DoneCommand done);

    /**
     * Adds a listener for locator service events.
     * 
     * @param listener
     *            - listener to add.
     */
    public void addListener(EventListener listener);

    /**
     * Removes a listener for locator service events.
     * 
     * @param listener
     *            - listener to remove.
     */
    public void removeListener(EventListener listener);

    /**
     * Factory method to create an ISLSService.Context instance.
     * 
     * @param map
     *            - map of attributes.
     * @return an ISLSService.Context instance.
     */
    public Context createContext(Map<String, Object> map);

}
