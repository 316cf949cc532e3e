/*
 * Exposes device-agent access to scripts as the "agent" module. connect() opens an agent session
 * whose SessionImpl looks up remote TCF services and lists detected debug adapters and devices.
 * Each ServiceImpl sends commands and relays channel events to script listeners. Each CommandImpl
 * delivers its reply through a CommandDoneTCFTask. Values handed to scripts pass through the
 * script's wrapObject, and errors go through ScriptUtils.unwrapThrowable. A single lazily made
 * DetectionImpl forwards to the global detection manager. binaryToString and stringToBinary map
 * TCF binary values to strings one byte per character.
 */
package com.pelnelio.ide.internal.tcf.agent.scripting;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.scripting.core.IScript;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.scripting.core.ScriptUtils;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.detection.DetectableAdapter;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectableListener;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoWrap;
import com.pelnelio.ide.tcf.agent.scripting.ISLSAgentModule;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.script.ScriptException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.IMemory;
import org.eclipse.tcf.services.IRegisters;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

public final class SLSAgentModule implements ISLSAgentModule {
	/**
	 * Shared by every inner class for wrapObject and formatException, so it must stay set while
	 * sessions, services or commands are in use.
	 */
	private IScript script;
	
	/**
	 * Null until the first getDetection call, which creates the instance that later calls reuse.
	 */
	private DetectionImpl detection;
	
	/**
	 * A task whose run does nothing, so it completes only when done or error is called from
	 * outside. Each of those first passes the script callback an (error, result) pair with the
	 * unused side wrapped as null. If the callback throws, the task fails with the callback's
	 * unwrapped error instead of the original outcome, and awaitReply then reports that error.
	 */
	@NoWrap static private class CommandDoneTCFTask extends TCFTask<Object[]> {
		private final Callback doneCb;
		private IScript script;

		private CommandDoneTCFTask(IScript script, Callback doneCb) {
			this.script = script;
			this.doneCb = doneCb;
		}

		public void run() {}

		@Override
		public synchronized void done(Object[] result) {
			// Ensures the task is completed exactly once: either with the callback's failure or
			// with the original result, never both.
			boolean cbFailed = false;
			try {
				if (doneCb != null) {
					try {
						doneCb.done(script.wrapObject(null), script.wrapObject(result));
					} catch (Throwable t) {
						cbFailed = true;
						super.error(ScriptUtils.unwrapThrowable(t));
					}
				}
			} finally {
				if (!cbFailed)
					super.done(result);
			}
		}

		@Override
		public synchronized void error(Throwable error) {
			boolean cbFailed = false;
			try {
				if (doneCb != null) {
					try {
						doneCb.done(script.wrapObject(error), script.wrapObject(null));
					} catch (Throwable t) {
						cbFailed = true;
						super.error(ScriptUtils.unwrapThrowable(t));
					}
				}
			} finally {
				if (!cbFailed)
					super.error(error);
			}
		}

	}

	/**
	 * Returns the TCF context ID of a known context type, or null
	 * if the context is of none of these types.
	 */
	protected static String getContextID(Object context) {
		 if (context instanceof ISLSService.Context) 
		      return ((ISLSService.Context) context).getID();
		    if (context instanceof IRegisters.RegistersContext) 
		      return ((IRegisters.RegistersContext) context).getID();
		    if (context instanceof IMemory.MemoryContext) 
		      return ((IMemory.MemoryContext) context).getID();
		    if (context instanceof IRunControl.RunControlContext) 
		      return ((IRunControl.RunControlContext) context).getID();
		    return null;
	}
	public SLSAgentModule(ScriptEngineContext context) {
		this.script = context.getScript();
	}

	@Override
	protected void finalize() throws Throwable {
		script = null;
		detection = null;
		super.finalize();
	}

	@Override
	public String getName() {
		return "agent";
	}
	
	@Override
	public int getVersion() {
		return VERSION;
	}
	
	/**
	 * Wraps one agent session. The service calls fail with "session is no longer active" once the
	 * session ends. Listeners added here are also kept locally, so close and finalize can
	 * unregister them from the global detection manager.
	 */
	@NoWrap
	public class SessionImpl implements Session {
		
		private IDeviceAgentSession agentSession;
		private List<DetectionListener> listeners = new ArrayList<DetectionListener>();
		public SessionImpl(IDeviceAgentSession session) {
			this.agentSession = session;
		}

		@Override
		protected void finalize() throws Throwable {
			for (DetectionListener listener : listeners)
				IDetectionManager.INSTANCE.removeListener(listener);
			
			listeners = null;
			// Disposes the agent session even when the script never called close.
			doClose();
		}

		@Override
		public boolean isOpen() {
			return agentSession.isActive();
		}
		
		private void doClose() throws CoreException  {
			IDeviceAgentSessionManager.INSTANCE.disposeSession(agentSession);;
		}
		
		@Override
		public void close() throws Throwable {
			try {
				for (DetectionListener listener : listeners)
					IDetectionManager.INSTANCE.removeListener(listener);
				// Emptying the list keeps a later close or finalize from unregistering the same
				// listeners again.
				listeners.clear();
				doClose();
			} catch (Throwable t) {
				throw ScriptUtils.unwrapThrowable(t);
			}
		}

		@Override
		public Object getServiceNames() throws Throwable {
			if (!agentSession.isActive())
				throw new Exception("session is no longer active");
			try {
				// get() blocks until the remote-services task finishes; its failure is unwrapped
				// before it reaches the script.
				return script.wrapObject(agentSession.getTaskFactory().createGetRemoteServicesTask(agentSession.getChannel()).get());
			} catch (Throwable t) {
				throw ScriptUtils.unwrapThrowable(t);
			}
		}

		@Override
		public Service getService(String name) throws Throwable {
			if (!agentSession.isActive())
				throw new Exception("session is no longer active");
			try {
				IService remoteService = agentSession.getTaskFactory().createGetRemoteServiceTask(agentSession.getChannel(), name).get();
				// A null service means the channel offers no service of that name, which is
				// reported as an error naming it.
				if (remoteService == null) { 
					throw new Exception("no such service '" + name + "' available");
				} else {
					return wrapService(remoteService);
				}
			} catch (Throwable t) {
				throw ScriptUtils.unwrapThrowable(t);
			}
		}

		private Service wrapService(IService remoteService) {
			return new ServiceImpl(this, remoteService);
		}

		@Override
		public Object fetchConnectedDebugAdapters() throws Throwable {
			// A set, so an adapter shared by several detected devices is returned once.
			Set<IDebugAdapterContext> adapters = new HashSet<IDebugAdapterContext>();
			
			for (IDevice info : IDetectionManager.INSTANCE.getCurrentDevices()) {
				adapters.add(info.getDebugAdapter());
			}
			return script.wrapObject(adapters);
		}

		@Override
		public Object fetchConnectedDevices(Object partFamilyOrAdapter) throws Throwable {
			Set<ITypedDeviceContext> devices = new HashSet<ITypedDeviceContext>();
			String partFamily = null;

			// A debug adapter (as fetchConnectedDebugAdapters lists them) selects its devices; a
			// String filters by family; any other value, null included, applies no filter.
			if (partFamilyOrAdapter instanceof IDebugAdapterContext) {
				/* partFamilyOrAdapter is an adapter to match */
				IDebugAdapterContext adapter = (IDebugAdapterContext)partFamilyOrAdapter;
				for (IDevice info : IDetectionManager.INSTANCE.getCurrentDevices()) {
					if (adapter.equals(info.getDebugAdapter())) {
						// A detected device may lack a kit or an MCU, and only the parts that are
						// present are added.
						if (info.getKit() != null)
							devices.add(info.getKit());
						if (info.getMCU() != null)
							devices.add(info.getMCU());
					}
				}
			} else {
				/* partFamilyOrAdapter is a partFamily to apply, if present */
				if (partFamilyOrAdapter instanceof String)
					partFamily = (String)partFamilyOrAdapter;
				for (IDevice info : IDetectionManager.INSTANCE.getCurrentDevices()) {
					// The family test is done separately for kit and MCU. For example, with
					// partFamily "X", a device whose kit family is "X" and whose MCU family
					// differs contributes only its kit.
					if (info.getKit() != null && (partFamily == null || partFamily.equals(info.getKit().getFamily())))
						devices.add(info.getKit());
					if (info.getMCU() != null && (partFamily == null || partFamily.equals(info.getMCU().getFamily())))
						devices.add(info.getMCU());
				}
			}
			return script.wrapObject(devices);
		}

		@Override
		public Collection<Object> detectDevicePartsAndKit(IDeviceContext deviceContext) throws Throwable {
			// Unknown or undetected contexts get the shared [empty list, null] pair rather than
			// null.
			if (deviceContext == null)
				return unknownDevicePartsAndKit;

			IDeviceMemento selectorInfo = null;
			// The first detected device whose kit or MCU equals the context supplies the memento;
			// later matches are ignored.
			for (IDevice info : IDetectionManager.INSTANCE.getCurrentDevices()) {
				if (deviceContext.equals(info.getKit()) || deviceContext.equals(info.getMCU())) {
					selectorInfo = info.getMemento();
					break;
				}
			}
			if (selectorInfo == null)
				return unknownDevicePartsAndKit;
			else {
				IKitDescriptor[] kitDescs = KitUtils.getKitsFromDeviceSelector(selectorInfo);
				IPartDescriptor[] partDescs = KitUtils.getPartsFromDeviceSelector(selectorInfo);
				// Index 0 holds all part descriptors as a list, and index 1 holds the first kit
				// descriptor, or null when there is none. For example, two parts and no kits give
				// [[p1, p2], null].
				List<Object> twoElementList = new ArrayList<Object>(2);
				twoElementList.add(Arrays.asList(partDescs));
				twoElementList.add(kitDescs.length > 0 ? kitDescs[0] : null);
				return twoElementList;
			}
		}

		@Override
		public void refreshDevicesSync() {
			DeviceLocatorManager.instance().runLocatorsOnce();			
		}

		@Override
		public void refreshDevicesAsync() {
			DeviceLocatorManager.instance().scheduleLocators();
		}

		@Override
		public void addListener(DetectionListener listener) {
			// Adding the same listener twice stores it twice locally, while removeListener drops
			// only one local copy.
			listeners.add(listener);
			IDetectionManager.INSTANCE.addListener(listener);
		}

		@Override
		public void removeListener(DetectionListener listener) {
			listeners.remove(listener);
			IDetectionManager.INSTANCE.removeListener(listener);
		}
		
	}

	/**
	 * Binds one remote service to its session's channel. listenerMap pairs each script
	 * EventListener with the channel listener made for it, so removeListener can find and detach
	 * it.
	 */
	@NoWrap
	public class ServiceImpl implements Service {
		private IService remoteService;
		private IChannel channel;
		private SessionImpl session;
		private Map<EventListener,IChannel.IEventListener> listenerMap;
		
		public ServiceImpl(SessionImpl session, IService remoteService) {
			this.session = session;
			this.remoteService = remoteService;
			this.channel = session.agentSession.getChannel();
			this.listenerMap = new HashMap<EventListener, IChannel.IEventListener>(1);
		}

		@Override
		public String getName() {
			return remoteService.getName();
		}

		@Override
		public Session getSession() {
			return session;
		}

		@Override
		public Command sendCommand(String commandName, Object[] args, Callback doneCb) throws Throwable {
			/* Convert byte array arguments to the TCF binary type */
			for (int i = 0; i < args.length; i++) {
				// The caller's args array is changed in place, and a null array fails at
				// args.length.
				Object arg = args[i];
				if (arg instanceof byte[]) 
					args[i] = new JSON.Binary((byte[])arg, 0, ((byte[])arg).length);				
			}
			return new CommandImpl(session, channel, remoteService, commandName, args, doneCb);
		}

		@Override
		public void addListener(final EventListener listener) {
			// Decodes each event payload as a JSON sequence and passes the wrapped values to the
			// script listener. A parse failure, or a listener error (printed in script format
			// first), is rethrown as a RuntimeException.
			final IChannel.IEventListener channelListener = new IChannel.IEventListener() {

				@Override
				public void event(String name, byte[] data) {
					Object[] args;
					try {
						args = JSON.parseSequence(data);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
					try {
						listener.handleEvent(ServiceImpl.this, name, script.wrapObject(args));
					} catch (Throwable t) {
						System.err.println(script.formatException(t));
						throw new RuntimeException(t);
					}
				}
			};
			// Runs on the TCF dispatch thread and blocks until done, so listenerMap and the
			// channel's listener list are changed only on that thread.
			Protocol.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					listenerMap.put(listener, channelListener);
					channel.addEventListener(remoteService, channelListener);
				}
			});
		}

		@Override
		public void removeListener(final EventListener listener) {
			Protocol.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					// A listener that was never added yields null, and then nothing is removed
					// from the channel.
					IChannel.IEventListener channelListener = listenerMap.remove(listener);
					if (channelListener != null)
						channel.removeEventListener(remoteService, channelListener);
				}
			});
		}

		@Override
		public Object fetchChildren(Object context) throws Throwable {
			if (context == null)
				return null;
			// Known context objects supply their ID. Any other value is taken as a String ID, and
			// a non-String value fails the cast outside the try block.
			String parentID = getContextID(context);
			if (parentID == null)
				parentID = (String)context;
			try {
				TCFTaskFactory taskFactory = session.agentSession.getTaskFactory();
				// The child IDs are fetched first. A get-context task is then created for every
				// child before any of them is awaited.
				TCFTask<String[]> task = taskFactory.createGetChildrenTask(remoteService, parentID);
				List<TCFTask<Object>> ctxTasks = new ArrayList<TCFTask<Object>>();
				for (String ctxId : task.get())
					ctxTasks.add(taskFactory.createGetContextTask(remoteService, ctxId));
				List<Object> ctxs = new ArrayList<Object>();
				// A context that fails is left out, and an interruption ends the list, so the result
				// can be shorter than the child ID list.
				for (TCFTask<Object> ctxTask : ctxTasks) {
					Object ctx;
					try {
						ctx = ctxTask.get();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					} catch (ExecutionException e) {
						Activator.reporter.logError("Failed to fetch context", e.getCause());
						continue;
					}
					ctxs.add(ctx);					
				}
				return ctxs;
			} catch (Throwable t) {
				throw ScriptUtils.unwrapThrowable(t);
			}
		}


	}

	/**
	 * On the dispatch thread, the command is built directly and its done override completes the
	 * task. On any other thread, the factory's send task builds it, and get() blocks until the
	 * command is sent. Either way, the reply reaches CommandDoneTCFTask.
	 */
	@NoWrap
	public class CommandImpl implements Command {
		private org.eclipse.tcf.core.Command command;
		private TCFTask<Object[]> done;

		public CommandImpl(SessionImpl session, IChannel channel, IService remoteService, String commandName, Object[] args, Callback doneCb) throws InterruptedException, ExecutionException {
			done = new CommandDoneTCFTask(script, doneCb);
			if (Protocol.isDispatchThread()) {
				this.command = new org.eclipse.tcf.core.Command(channel, remoteService, commandName, args)
				{

					@Override
					public void done(Exception error, Object[] args) {
						if (error != null)
							SLSAgentModule.CommandImpl.this.done.error(error);
						else
							SLSAgentModule.CommandImpl.this.done.done(args);						
					}
				};
			} else
				this.command = session.agentSession.getTaskFactory().createSendCommandTask(channel, remoteService, commandName, args, done).get();
		}

		@Override
		public String toString() {
			return command.toString();
		}

		@Override
		public Object awaitReply() throws Throwable {
			try {
				// Waiting on the dispatch thread would block the thread that must deliver the
				// reply, so it is refused.
				if (Protocol.isDispatchThread())
					throw new ScriptException("cannot awaitReply() on dispatch thread");
				Object[] args = done.get();
				return script.wrapObject(args);
			} catch (Throwable t) {
				throw ScriptUtils.unwrapThrowable(t);
			}
		}	
	}

	/**
	 * One shared [empty list, null] instance, returned to every caller that asks about an unknown
	 * device.
	 */
	static final Collection<Object> unknownDevicePartsAndKit = new ArrayList<Object>(2);
	static {
		unknownDevicePartsAndKit.add(Arrays.asList());
		unknownDevicePartsAndKit.add(null);
	}
	@Override
	public Session connect() throws Throwable {
		try {
			// Each connect call creates a separate agent session, all with the same "script
			// session" label.
			IDeviceAgentSession session = IDeviceAgentSessionManager.INSTANCE.createSession("script session");
			return new SessionImpl(session);
		} catch (Throwable t) {
			throw ScriptUtils.unwrapThrowable(t);
		}
	}

	/**
	 * Forwards to the global detection manager. It records the listeners it adds so finalize can
	 * unregister them.
	 */
	@NoScript
	public class DetectionImpl implements Detection {
		
		private List<DetectionListener> listeners = new ArrayList<DetectionListener>();
		
		@Override
		protected void finalize() throws Throwable {
			for (DetectionListener listener : listeners)
				IDetectionManager.INSTANCE.removeListener(listener);

			listeners = null;			
			super.finalize();
		}

		@Override
		public Object getCurrentDevices() {
			return script.wrapObject(IDetectionManager.INSTANCE.getCurrentDevices());
		}
		
		@Override
		public Object getCurrentSerialPorts() {
			return script.wrapObject(IDetectionManager.INSTANCE.getCurrentSerialPorts());
		}

		@Override
		public Object fetchDevices() throws Exception {
			IDevice[] devices = IDetectionManager.INSTANCE.syncRefreshDevices();
			return script.wrapObject(devices);
		}

		@Override
		public Object fetchSerialPorts() throws Exception {
			// The completion is decremented when a refresh-complete notification arrives, and the
			// wait is capped at 15 seconds. Whatever the wait's outcome, the serial ports known
			// afterwards are returned, and the finally block always unregisters the temporary
			// listener.
			final Completion completion = new Completion();
			IDetectableListener listener = new DetectableAdapter() {
				
				@Override
				public void refreshComplete() {
					completion.decrement();
				}				
			};
			IDetectionManager.INSTANCE.addListener(listener);
			try {
				IDetectionManager.INSTANCE.refreshSerialPorts();
				completion.await(15, TimeUnit.SECONDS);
			} finally {
				IDetectionManager.INSTANCE.removeListener(listener);
			}
			return script.wrapObject(IDetectionManager.INSTANCE.getCurrentSerialPorts());
		}

		@Override
		public void refreshDevices() {
			IDetectionManager.INSTANCE.refreshDevices();
		}

		@Override
		public void refreshSerialPorts() {
			IDetectionManager.INSTANCE.refreshSerialPorts();
		}

		@Override
		public void addListener(DetectionListener listener) {
			listeners.add(listener);
			IDetectionManager.INSTANCE.addListener(listener);
		}

		@Override
		public void removeListener(DetectionListener listener) {
			listeners.remove(listener);
			IDetectionManager.INSTANCE.removeListener(listener);
		}
		
	}
	/**
	 * Uses a single DetectionImpl object, stored in this.detection
	 */
	@Override
	public Detection getDetection() {
		if (detection == null)
			detection = new DetectionImpl();
		return detection;
	}
	
	@Override
	public String binaryToString(Object binary) {
		if (binary == null)
			return null;
		JSON.Binary jsonBinary;
		// A String comes back unchanged. Any other non-null value is treated as JSON.Binary, and
		// the cast fails for other types.
		if (binary instanceof byte[])
			jsonBinary = new JSON.Binary((byte[])binary, 0, ((byte[])binary).length);
		else if (binary instanceof String)
			return (String)binary;
		else
			jsonBinary = (JSON.Binary)binary;
		
		char[] byteChars = new char[jsonBinary.size];
		for (int i = 0; i < byteChars.length; i++) {
			byteChars[i] = (char)(jsonBinary.bytes[jsonBinary.offs + i] & 0xff);
		}
		return new String(byteChars);
	}
	
	@Override
	public Object stringToBinary(String content) {
		if (content == null)
			return null;
		byte[] bytes = new byte[content.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte)content.charAt(i);
		}
		return new JSON.Binary(bytes, 0, bytes.length);
	}
}
