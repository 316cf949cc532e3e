package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.ISLSService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;

/**
 * Base class for proxies of the context services (ISLSService). As with the other commands of these
 * services, each reply starts with the error report, followed by the results: getContext gives the
 * context's property map, getChildren and getFilteredChildren the child IDs, addContext the new ID.
 * The events contextAdded and contextChanged carry a list of property maps, contextRemoved a list of IDs.
 */
@SuppressWarnings("unchecked")
public abstract class BaseSLSProxy extends BaseProxy implements ISLSService {

	/**
	 * The channel listener made for each EventListener, so removeListener can detach exactly that one.
	 */
	private final Map<EventListener, IChannel.IEventListener> listeners = new HashMap<>();

	public BaseSLSProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public IToken getContext(String id, final DoneGetContext done) {
		return new Command(channel, this, "getContext", new Object[] { id }) {
			@Override
			public void done(Exception error, Object[] args) {
				Context ctx = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					if (args[1] != null)
						ctx = createContext(toMap(args[1]));
				}
				done.doneGetContext(token, error, ctx);
			}
		}.token;
	}

	@Override
	public IToken getChildren(String parent_id, final DoneGetChildren done) {
		return new Command(channel, this, "getChildren", new Object[] { parent_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				String[] ids = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					ids = toStringArray(args[1]);
				}
				done.doneGetChildren(token, error, ids);
			}
		}.token;
	}

	@Override
	public IToken getFilteredChildren(String parent_id, Map<String, String> filter, final DoneGetChildren done) {
		return new Command(channel, this, "getFilteredChildren", new Object[] { parent_id, filter }) {
			@Override
			public void done(Exception error, Object[] args) {
				String[] ids = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					ids = toStringArray(args[1]);
				}
				done.doneGetChildren(token, error, ids);
			}
		}.token;
	}

	@Override
	public IToken refreshChildren(String context_id, DoneCommand done) {
		return sendCommand("refreshChildren", new Object[] { context_id }, done);
	}

	@Override
	public IToken refresh(String context_id, boolean force, DoneCommand done) {
		return sendCommand("refresh", new Object[] { context_id, force }, done);
	}

	@Override
	public IToken startListeningChildren(String parentID, int rate, boolean recursive, DoneCommand done) {
		return sendCommand("startListeningChildren", new Object[] { parentID, rate, recursive }, done);
	}

	@Override
	public IToken stopListeningChildren(String contextID, DoneCommand done) {
		return sendCommand("stopListeningChildren", new Object[] { contextID }, done);
	}

	@Override
	public IToken addContext(String parentID, String name, Map<String, Object> attrs, final DoneAddContext done) {
		return new Command(channel, this, "addContext", new Object[] { parentID, name, attrs }) {
			@Override
			public void done(Exception error, Object[] args) {
				String id = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					id = (String) args[1];
				}
				done.doneAddContext(token, error, id);
			}
		}.token;
	}

	@Override
	public IToken changeContext(Map<String, Object> attrs, DoneCommand done) {
		return sendCommand("changeContext", new Object[] { attrs }, done);
	}

	@Override
	public IToken addOrChangeContext(Map<String, Object> attrs, DoneCommand done) {
		return sendCommand("addOrChangeContext", new Object[] { attrs }, done);
	}

	@Override
	public IToken removeContext(String contextID, DoneCommand done) {
		return sendCommand("removeContext", new Object[] { contextID }, done);
	}

	/**
	 * Sends a command whose reply holds only the error report.
	 */
	private IToken sendCommand(String name, Object[] args, final DoneCommand done) {
		return new Command(channel, this, name, args) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public void addListener(final EventListener listener) {
		IChannel.IEventListener l = new IChannel.IEventListener() {
			@Override
			public void event(String name, byte[] data) {
				try {
					doHandleEvent(listener, name, JSON.parseSequence(data));
				} catch (Throwable x) {
					// As in the other proxies, an event that cannot be handled terminates the channel.
					channel.terminate(x);
				}
			}
		};
		channel.addEventListener(this, l);
		listeners.put(listener, l);
	}

	@Override
	public void removeListener(EventListener listener) {
		IChannel.IEventListener l = listeners.remove(listener);
		if (l != null)
			channel.removeEventListener(this, l);
	}

	/**
	 * Delivers the context events; subclasses handle their own events and pass the rest here. Other
	 * event names are ignored.
	 */
	protected void doHandleEvent(EventListener listener, String name, Object[] args) {
		if (name.equals("contextAdded")) {
			listener.contextAdded(toContexts(args[0]));
		} else if (name.equals("contextChanged")) {
			listener.contextChanged(toContexts(args[0]));
		} else if (name.equals("contextRemoved")) {
			listener.contextRemoved(toStringArray(args[0]));
		}
	}

	private Context[] toContexts(Object o) {
		Collection<Object> c = (Collection<Object>) o;
		Context[] ctxs = new Context[c.size()];
		int n = 0;
		for (Object props : c)
			ctxs[n++] = createContext(toMap(props));
		return ctxs;
	}

	@Override
	public abstract Context createContext(Map<String, Object> props);
}
