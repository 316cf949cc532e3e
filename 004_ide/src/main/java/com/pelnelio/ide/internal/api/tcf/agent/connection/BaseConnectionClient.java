/*
 * Holds what every agent connection client shares: an owner, a label, the id of the agent context
 * it targets, a string property map and the device agent session it currently runs under. Identity
 * rests on owner and context id alone, so equals and hashCode ignore label, session and
 * properties, and a client only equals another of exactly the same class. Context lookups go
 * through the shared context tree and answer null until setCurrentSession has supplied a session.
 */
package com.pelnelio.ide.internal.api.tcf.agent.connection;

import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * TCF agent connection client implementation.
 *
 */
public abstract class BaseConnectionClient implements IConnectionClient
{
    private final String owner;
    private final String label;
    private final String contextId;
    private final Map<String, String> properties = new HashMap<String, String>();
    private IDeviceAgentSession session;

    public BaseConnectionClient(String owner, String label, String contextId)
    {
        this.owner = owner;
        this.label = label;
        this.contextId = contextId;
    }

    public BaseConnectionClient(String owner, String label, ISLSService.Context context)
    {
        // A null context yields the placeholder id "<unknown>", so clients built this way from a
        // null context all share that id and compare equal when their owners also match.
        this(owner, label, context != null ? context.getID() : "<unknown>");
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseConnectionClient [owner=").append(owner).append(", label=").append(label).append(", session=")
                .append(session != null ? session.getLabel() : "null").append(", contextId=").append(contextId).append(", properties=")
                .append(properties).append("]");
        return builder.toString();
    }

    @Override
    public int hashCode()
    {
        // Mixes the same two fields that equals compares, so equal clients hash alike; a null
        // field adds 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contextId == null) ? 0 : contextId.hashCode());
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals an instance of a different class, even with the same owner and context id.
        if (getClass() != obj.getClass())
            return false;
        BaseConnectionClient other = (BaseConnectionClient) obj;
        if (contextId == null)
        {
            if (other.contextId != null)
                return false;
        }
        else if (!contextId.equals(other.contextId))
            return false;
        if (owner == null)
        {
            if (other.owner != null)
                return false;
        }
        else if (!owner.equals(other.owner))
            return false;
        return true;
    }

    public Object getAdapter(Class adapter)
    {
        return AdapterUtils.getAdapter(this, adapter);
    }

    public final <T> T getTypedAdapter(Class<T> klass)
    {
        // Unchecked cast: generics are erased, so no type check happens here and a mismatched
        // adapter only fails where the caller uses the result.
        return (T) getAdapter(klass);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#getLabel()
    */
    @Override
    public String getLabel()
    {
        return label;
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#getOwner()
    */
    @Override
    public String getOwner()
    {
        return owner;
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#getContextId()
    */
    @Override
    public String getContextId()
    {
        return contextId;
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#getContext()
    */
    @Override
    public ISLSService.Context getContext()
    {
        IDeviceAgentSession session = getCurrentSession();
        // The session is only a gate; the context itself is looked up by the stored id in the
        // shared context tree, not through the session.
        if (session == null)
            return null;
        return IContextTree.INSTANCE.getContext(getContextId());
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#getProperty(java.lang.String)
    */
    @Override
    public String getProperty(String propertyId)
    {
        return properties.get(propertyId);
    }

    /*
    * (non-Javadoc)
    * @see com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient#setProperty(java.lang.String, java.lang.String)
    */
    @Override
    public void setProperty(String propertyId, String value)
    {
        // Only programPath is normalized, so later comparisons see one spelling of the path; for
        // example ./out/../app.elf set while the working directory is /work is stored as
        // /work/app.elf. A null value for this key throws NullPointerException from the File
        // constructor.
        if ("programPath".equals(propertyId))
        {
            // resolve to a canonical path, falling back to the absolute path
            File file = new File(value);
            try
            {
                value = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                // The absolute path leaves any . or .. segments and symbolic links unresolved.
                value = file.getAbsolutePath();
            }
        }
        // Other keys are stored exactly as given, and a repeated key replaces the previous value.
        properties.put(propertyId, value);
    }

    @Override
    public IDeviceAgentSession getCurrentSession()
    {
        return session;
    }

    /**
     * Setting null makes getContext, and anything built on it, return null again.
     */
    public void setCurrentSession(IDeviceAgentSession session)
    {
        this.session = session;
    }
}
