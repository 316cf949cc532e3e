/*
 * Detects devices through a TCF detection agent session, as a base that subclasses finish with
 * doLocate, doUpdateFor and doReset. The inner session controller launches the detection session
 * on demand and relaunches it on a 15-second timer. Its session callbacks run startupDetection or
 * shutdownDetection, which attach to the shared context tree and, with background scanning on,
 * start or stop connectivity listening under the root context. Context tree changes under the root
 * either update devices directly or flag a full locate for the pooled scheduler. Most asynchronous
 * steps report completion by decrementing an ICompletion once per path.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.DeviceTokenMapPreferencesConverter;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.IDeviceTokenMapListener;
import com.pelnelio.foundation.device.IDeviceTokenMapValidator;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocator;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.locator.IDeviceLocatorListener;
import com.pelnelio.foundation.device.locator.ManagedLocator;
import com.pelnelio.foundation.device.settings.CoreDeviceLocatorTokens;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.PooledRunnableScheduler;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgent;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionListener;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.ITCFServiceProvider;
import com.pelnelio.ide.internal.api.tcf.agent.TCFServiceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTreeListener;
import com.pelnelio.ide.internal.api.tcf.core.IDetectable;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.api.tcf.core.TCFTaskCallable;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;
import com.pelnelio.ide.internal.tcf.agent.launching.IDeviceAgentInternal;
import com.pelnelio.ide.tcf.services.IConnectivity;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISLSService.Context;
import com.pelnelio.ide.tcf.services.ISLSService.DoneCommand;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;

/**
 * The locator view maintains some internal state synchronously, and some which is asynchronously acquired.
 * - the local context tree cache provides detecting contexts if background refresh is enabled
 * - the 'enabled locators' set provides boolean enabledness of the given locators
 */
public abstract class BaseTCFDeviceLocator implements IDeviceLocator, IContextTreeListener,
		ITCFServiceProvider {

	private static final boolean LOG = false;

	/**
	 * Named after the concrete class; invokeOnExecutor and halt ask it whether the current thread
	 * is one of this locator's executor threads.
	 */
	protected final DeviceDetectorThreadFactory threadFactory = new DeviceDetectorThreadFactory(
			getClass().getSimpleName());
	/**
	 * Single-thread executor that serialises detection work; halt shuts it down and the
	 * controller's start replaces it with a new one.
	 */
	protected ExecutorService executor;

	protected TCFDeviceLocatorSessionController sessionController;

	protected PooledRunnableScheduler scheduler;
	/**
	 * Written on the executor when contexts are added or removed, then read and cleared by the
	 * scheduler task; volatile because the two run on different threads.
	 */
	volatile protected boolean needsRefresh;

	/**
	 * When true, startupDetection skips fetching and attaching the context tree and skips
	 * background listening.
	 */
	protected boolean testMode;
	protected final IContextTree localContextTree = IContextTree.INSTANCE;

	/**
	 * Channel of the current detection session; null means no usable session, which makes
	 * detection steps decrement their completion and return early.
	 */
	protected IChannel tcfChannel;
	
	/**
	 * Guarded by this; keeps a second locate call from running while one is in progress.
	 */
	protected boolean isDetecting;

	protected DeviceTokenMap settings;

	private final String preferenceNodeId;
	private final String name;
	private final String rootContextID;
	private TCFDeviceLocatorTokens tokens;

    /**
     * Used both as the scheduler's period and as its first start delay, so the first scheduled
     * locate comes 5000 ms after construction.
     */
    private int refreshTimeMs = 5 * 1000;

	/**
	 * Owns the detection agent session and listens to the session manager so that session start
	 * and dispose drive detection startup and shutdown.
	 */
	public class TCFDeviceLocatorSessionController implements
			IDeviceAgentSessionListener {
		private Timer timer = new Timer();
		protected IDeviceAgentSession session;
		private boolean launchedOnce;
		private boolean isLaunching;
		
		public TCFDeviceLocatorSessionController() {

			// Starts at once and repeats every 15000 ms; it relaunches only after start has run
			// once, while this locator is enabled and launches are not suppressed.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (TCFDeviceLocatorSessionController.this) {

						if (isLaunching) {
							return;
						}
						
						if (
								!launchedOnce || 
								!isLocatorEnabled() || 
								DeviceAgentManager.INSTANCE.isSuppressLaunch()) {
							return;
						}

						// start leaves an active session that has a channel alone, so this
						// periodic call only replaces a missing or inactive session.
						start();
					}
				}

			}, 0, 15000);
		}

		public synchronized IDeviceAgentSession getDetectionSession() {
			return session;
		}

		public void dispose() {
			timer.cancel();
		}

		/**
		 * Marks the controller as launched so the timer may relaunch later, and recreates the
		 * executor if halt shut it down, because startupDetection needs it.
		 */
		public synchronized void start() {
			launchedOnce = true;
			if (executor.isShutdown()) {
				executor = Executors.newSingleThreadExecutor(threadFactory);
			}
			if (session == null || !session.isActive() || tcfChannel == null) {
				try {
					// Any stale session is disposed and the channel cleared before a new one is
					// made, so tcfChannel never refers to a dead session's channel after this
					// block.
					if (session != null)
						IDeviceAgentSessionManager.INSTANCE
								.disposeSession(session);

					tcfChannel = null;

					// Registered before createSession, so this controller is listening when the
					// new session reports started.
					IDeviceAgentSessionManager.INSTANCE
							.addSessionListener(this);

					IDeviceAgent agent = DeviceAgentManager.INSTANCE
							.ensureAgent("(Detection)");

					((IDeviceAgentInternal) agent).setPreAllotted();
					
					session = IDeviceAgentSessionManager.INSTANCE
							.createSession(
									"Device Detection (" + getName() + ")",
									agent);

					tcfChannel = session.getChannel();
				} catch (CoreException e) {
					// Cancelled launches are dropped without logging; in either failure case
					// tcfChannel stays null, so ensureDetectionSession returns false.
					if (e.getStatus().getSeverity() != IStatus.CANCEL) {
						Activator.reporter
								.logError(
										"Launching detection agent session failed",
										e);
					}

				}
			}
		}

		/**
		 * Unregisters first and then disposes, then forgets the session; tcfChannel is left for
		 * the next start to clear.
		 */
		public synchronized void stop() {
			if (session != null) {
				IDeviceAgentSessionManager.INSTANCE.removeSessionListener(this);

				IDeviceAgentSessionManager.INSTANCE.disposeSession(session);

				session = null;
			}
		}

		/**
		 * Only this controller's own session starts detection, and startupDetection then owns the
		 * single decrement; for other sessions the count is released at once so their startup is
		 * not held up.
		 */
		@Override
		public void started(IDeviceAgentSession session, ICompletion completion) {
			if (session == this.session) {
				startupDetection(completion);

			} else {
				completion.decrement();
			}
		}

		@Override
		public void preDispose(IDeviceAgentSession session,
				ICompletion completion) {

			// Same rule as started: exactly one decrement per callback, done either by
			// shutdownDetection or directly here.
			if (session == this.session) {
				shutdownDetection(completion);
			} else {
				completion.decrement();
			}
		}

		@Override
		public void disposed(IDeviceAgentSession session, Throwable error) {
			// Cleared under the outer locator's lock only when the disposed session is the current
			// one.
			if (session == this.session) {
				synchronized (BaseTCFDeviceLocator.this) {
					this.session = null;
					tcfChannel = null;
				}
			}
		}
	}

	/**
	 * The service is responsible for making sure the settings are sane
	 * 
	 */
	public class TCFDeviceTokenMapValidator implements
			IDeviceTokenMapValidator {

		/**
		 * For the refresh token a non-Number value, such as a String, is replaced with the token's
		 * default; values for every other key pass through unchanged.
		 */
		public Object replaceValue(IDeviceToken key, Object value)
				throws IllegalArgumentException {
			if (key == getRefreshToken()) {
				if (!(value instanceof Number)) {
					value = getRefreshToken().defaultValue();
				}
			}

			return value;
		}

	}

	public BaseTCFDeviceLocator(String preferenceNodeId, String name,
			String rootContextId, TCFDeviceLocatorTokens tokens) {

		this.preferenceNodeId = preferenceNodeId;
		this.name = name;
		this.rootContextID = rootContextId;
		this.tokens = tokens;

		// Settings are loaded from the preference node before the converter is added as a
		// listener, so loaded values are not handed back to it.
		settings = new DeviceTokenMap(new TCFDeviceTokenMapValidator());

		DeviceTokenMapPreferencesConverter prefs = new DeviceTokenMapPreferencesConverter(getPreferenceNodeId());
		prefs.load(settings, new Class<?>[] { CoreDeviceLocatorTokens.class, TCFDeviceLocatorTokens.class });
		
		settings.addListener(prefs);
		
		settings.addListener(new IDeviceTokenMapListener() {

			@Override
			public void valueChanged(DeviceTokenMap map, IDeviceToken property,
					Object oldValue, Object newValue) {

				// Changing the refresh interval or background scanning restarts detection;
				// shutdownDetection uses up one count, and the increment adds the count that
				// startupDetection will use up.
				if (property == getRefreshToken() || property == CoreDeviceLocatorTokens.ENABLE_BACKGROUND_SCANNING) {
					Completion completion = new Completion();

					shutdownDetection(completion);

					completion.increment();

					startupDetection(completion);
				}
			}

		});

		// Creating the controller starts its timer immediately.
		sessionController = new TCFDeviceLocatorSessionController();

		executor = Executors.newSingleThreadExecutor(threadFactory);

		localContextTree.addListener(this);
		
		// The task cancels the scheduler and then works on the executor: a disabled locator is
		// halted, otherwise a pending refresh runs locate, whose finally block rearms the
		// scheduler.
		scheduler = new PooledRunnableScheduler("TCF Locator Refresh", refreshTimeMs, new Runnable() {
	
			@Override
			public void run() {
				scheduler.cancel();
				
				invokeOnExecutor(new Runnable() {
					@Override
					public void run() {
						if (!isLocatorEnabled()) {
							 halt();
							return;
						}
						if (needsRefresh) {
							
							needsRefresh = false;
							
							locate(DeviceLocatorManager.instance());
						}
						
					}
				});
			}
		});
		
		scheduler.start(refreshTimeMs);
	}

	/**
	 * Reset will be called on testing, and should reset internal state so that expectations are consistent.
	 */
	protected abstract void doReset();
	
	/**
	 * Subclasses report the devices found under the root context to the listener.
	 */
	protected abstract void doLocate(IDeviceLocatorListener listener);
	/**
	 * Called with only the changed contexts under this locator's root, while added or removed
	 * contexts wait for a scheduled full locate.
	 */
	protected abstract void doUpdateFor(IDeviceLocatorListener listener,  Context[] changed);
	
	public final String getPreferenceNodeId() {
		return preferenceNodeId;
	}

	public final String getName() {
		return name;
	}

	public final String getRootContextID() {
		return rootContextID;
	}

	/**
	 * Key of the refresh-interval setting, in seconds as read by repeatIntervalMs; also passed to
	 * the validator and the restart listener.
	 */
	public final TCFDeviceLocatorTokens getRefreshToken() {
		return tokens;
	}

	/**
	 * Matches by identity, so it is true only if this exact instance is registered with the
	 * manager and enabled.
	 */
	protected boolean isLocatorEnabled() {
		for (ManagedLocator locator : DeviceLocatorManager.instance()
				.locators()) {
			if (locator.isEnabled() && locator.locator() == this) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Entering test mode resets subclass state and the shared context tree; the casts assume the
	 * tree is a ContextTree.
	 */
	public synchronized void setTestMode(boolean testMode) {
		this.testMode = testMode;
		
		if (testMode) {
			
			doReset();
			((ContextTree) localContextTree).reset();
			((ContextTree) IContextTree.INSTANCE).reset();
		}
	}
	
	public boolean isTestMode() {	
		return testMode;
	}
	
	/**
	 * An unset background-scanning setting counts as false.
	 */
	public boolean isBackgroundRefreshing() {
		return (Boolean) settings().get(
				CoreDeviceLocatorTokens.ENABLE_BACKGROUND_SCANNING, false);
	}

	/**
	 * Stops the session and shuts the executor down; it waits up to 5 seconds only off the
	 * executor's own threads, because a task waiting for its own executor would just sit out the
	 * timeout.
	 */
	@Override
	public void halt() {
		sessionController.stop();
		executor.shutdown();
		try {
			if (!threadFactory.created(Thread.currentThread())) {
				executor.awaitTermination(5, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the executor and must decrement completion exactly once, either here or through
	 * startDeviceListening.
	 */
	private void startupDetection(final ICompletion completion) {

		invokeOnExecutor(new Runnable() {

			@Override
			public void run() {

				if (tcfChannel == null) {
					completion.decrement();
					return;
				}
				if (!testMode) {
					localContextTree.fetchTree(tcfChannel);

					localContextTree.attach(BaseTCFDeviceLocator.this);
				}

				if (!testMode && isBackgroundRefreshing()) {

					startDeviceListening(completion);
				} else {
					completion.decrement();
				}

			}
		});
	}

	/**
	 * Runs on the caller's thread; the tree is detached only when a channel exists, and the single
	 * decrement comes either here or from stopDeviceListening.
	 */
	private void shutdownDetection(ICompletion completion) {

		if (tcfChannel != null) {
			localContextTree.detach(this);
		}

		if (!testMode && isBackgroundRefreshing()) {
			stopDeviceListening(completion);
		} else {
			completion.decrement();
		}
	}

	public <T extends IService> T getService(Class<T> service)
			throws CoreException {

		return TCFServiceUtils.getService(tcfChannel, service);
	}

	/**
	 * With no channel or no connectivity service the session is stopped and the completion
	 * released at once.
	 */
	private void startDeviceListening(final ICompletion completion) {

		if (tcfChannel == null) {
			sessionController.stop();
			completion.decrement();
			return;

		}

		IConnectivity connectivityService = TCFServiceUtils.getServiceOrLog(
				tcfChannel, IConnectivity.class);

		if (connectivityService != null) {

			// Asks the connectivity service to list children of the root context, passing the
			// refresh setting (the token default if unset).
			TCFTask<Void> task = TCFTaskFactory.INSTANCE
					.createStartListeningChildrenTask(connectivityService,
							getRootContextID(), (Integer) settings().get(getRefreshToken(),
							getRefreshToken().defaultValue()), true);

			// The task gets a 15-second limit; on error the failure is logged and the detection
			// session stopped.
			TCFTaskCallable<Void> callable = new TCFTaskCallable<Void>(15,
					TimeUnit.SECONDS, task) {

				@Override
				protected void error(Throwable t) {
					Activator.reporter.logError(
							"failed to start device listening", t);
					
					sessionController.stop();
				}

				@Override
				protected void finished() {
					completion.decrement();
				}

			};
			// Called from an executor task, so this callable queues behind that task on the single
			// thread.
			executor.submit(callable);
		} else {
			sessionController.stop();
			completion.decrement();
		}

	}

	/**
	 * A failed service lookup leaves the service null and takes the immediate-decrement path.
	 */
	private void stopDeviceListening(final ICompletion completion) {
		IConnectivity connectivityService = null;

		try {
			connectivityService = TCFServiceUtils.getService(tcfChannel,
					IConnectivity.class);
		} catch (CoreException e1) {

		}
		if (connectivityService != null) {

			TCFTask<Void> task = TCFTaskFactory.INSTANCE
					.createStopListeningChildrenTask(connectivityService,
							getRootContextID());

			TCFTaskCallable<Void> callable = new TCFTaskCallable<Void>(15,
					TimeUnit.SECONDS, task) {

				@Override
				protected void error(Throwable t) {
					Activator.reporter.logError(
							"failed to stop device listening", t);
				}

				@Override
				protected void finished() {
					completion.decrement();
				}

			};

			// Submission is skipped once halt has shut the executor down.
			if (!executor.isShutdown()) {
				executor.submit(callable);
			}
		} else {
			completion.decrement();
		}

	}

	@Override
	public void contextTreeCleared(IContextTree tree) {

	}

	protected void log(String s) {
		System.err.println(getClass().getSimpleName() + ": " + s);
	}


	/**
	 * A context counts if its ID starts with the root context ID, a plain prefix test; one match
	 * in any of the three arrays is enough.
	 */
	@Override
	public void contextTreeChanged(IContextTree tree, Context[] added,
			final Context[] changed, Context[] removed) {

		boolean applies = false;

		for (Context c : added) {
			if (c.getID().startsWith(getRootContextID())) {
				applies = true;
				break;
			}
		}

		for (Context c : changed) {
			if (c.getID().startsWith(getRootContextID())) {
				applies = true;
				break;
			}
		}

		for (Context c : removed) {
			if (c.getID().startsWith(getRootContextID())) {
				applies = true;
				break;
			}

		}

		if (!applies)
			return;

		invokeOnExecutor(new Runnable() {

			@Override
			public void run() {

				// Changed contexts are handed to the subclass at once, while added or removed ones
				// only flag a full locate for the scheduler's next run.
				if (changed.length > 0) {
					doUpdateFor(DeviceLocatorManager.instance(), changed);
				}

				if (added.length > 0 || removed.length > 0) {
					needsRefresh = true;
					scheduler.eventOccurred();
				}
			}
		});


	}

	/**
	 * Returns null when the context is null, its parent is not in the local tree, or the parent is
	 * not an instance of klass.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Context> T getParent(Context context, Class<T> klass) {
		if (context == null)
			return null;

		Context parent = localContextTree.getContext(context.getParentID());
		if (parent == null)
			return null;

		if (klass.isAssignableFrom(parent.getClass())) {
			return (T) parent;
		}

		return null;
	}

	/**
	 * The service is looked up by the name given in the context's "Service" property; if it is
	 * missing, the method returns without touching the completion.
	 */
	private static void refreshContext(final ICompletion completion,
			final IChannel channel, String serviceName, final Context context,
			boolean force) {

		final ISLSService service = (ISLSService) TCFServiceUtils
				.getServiceOrLog(channel, serviceName);
		if (service == null)
			return;

		// Counted before the request is queued on the TCF dispatch thread and released in
		// doneCommand whether or not an error is reported, so each refresh changes the count by
		// zero overall.
		completion.increment();

		Protocol.invokeLater(new Runnable() {

			@Override
			public void run() {
				service.refresh(context.getID(), force, new DoneCommand() {

					@Override
					public void doneCommand(IToken token, Exception error) {

						completion.decrement();

					}
				});

			}
		});

	}

	/**
	 * Runs inline when already on an executor thread, so a task never queues behind itself; a
	 * rejected runnable, once the executor is shut down, is dropped.
	 */
	private void invokeOnExecutor(final Runnable runnable) {
		if (threadFactory.created(Thread.currentThread())) {
			runnable.run();
		} else {
			try {
				executor.execute(runnable);
			} catch (RejectedExecutionException e) {

			}
		}
	}

	/**
	 * True only when start left a channel in place, either reused or newly created.
	 */
	protected boolean ensureDetectionSession() {
		sessionController.start();

		if (tcfChannel != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void locate(IDeviceLocatorListener listener) {
		
		// Cancelling first keeps a timed run from starting during this call; an early return below
		// leaves the scheduler cancelled until a running locate rearms it in its finally block.
		scheduler.cancel();

		if (!ensureDetectionSession())
			return;

		synchronized (this) {
			if (isDetecting)
				return;

			isDetecting = true;
		}

		try {
			
			listener.locatorStarted(this, -1);
			// An empty tree is fetched before doLocate reads it; without background scanning, and
			// outside JUnit runs, the whole subtree under the root is refreshed too.
			if (localContextTree.isEmpty()) {
				
				localContextTree.fetchTree(tcfChannel);
			}

			if (!DevModeUtils.isJUnitRunning()) {
				
				if (!isBackgroundRefreshing()) {
					
					localContextTree.refreshTree(tcfChannel, getRootContextID(), IDetection.Depth.RECURSIVE, false, false);

				}
			}

			doLocate(listener);
			
		} finally {
			// The flag is cleared and listeners told of the finish even when doLocate throws.
			synchronized (this) {
				isDetecting = false;
			}

			listener.locatorFinished(this);
			
			// let it be known that we have scanned the space under our rootContextID, update scheduler to allow next event to occur
			scheduler.eventOccurred();
		
		}

	}
	
	/**
	 * Converts the setting from seconds to milliseconds, and a zero or negative value gives 0; for
	 * example 5 gives 5000 and -1 gives 0.
	 */
	public int repeatIntervalMs() {
		int secs = (Integer) settings().get(getRefreshToken(),
				getRefreshToken().defaultValue());
		if (secs <= 0) {
			return 0;
		}

		return secs * 1000;
	}

	@Override
	public void refresh(IDeviceLocatorInfo fDeviceInfo,
			final IDeviceLocatorListener listener) {

		if (!ensureDetectionSession())
			return;

		listener.locatorStarted(this, -1);

		// The first non-null result wins: converted TCF device, converted port, studio conversion,
		// then the serial port adapter.
		IDevice fDevice = DeviceManager.instance().findDevice(
				fDeviceInfo.id());

		IDetectable det = null;

		det = TCFToDeviceConverter.getConvertedDevice(fDevice);

		if (det == null) {
			det = TCFToDeviceConverter.getConvertedPort(fDevice);
		}

		if (det == null) {
			det = DeviceUtils.toStudio(fDevice);
			if (det == null) {
				det = fDevice
						.getAdapter(ISerialPort.class);
			}
		}

		if (det != null) {

			try {
				// A publish failure is logged, but the context refresh still goes ahead.
				DeviceToTCFConverter.INSTANCE
						.publishDeviceForRefresh(sessionController
								.getDetectionSession(), fDevice);
			} catch (CoreException e) {
				Activator.reporter
						.logError(
								"Failed to refresh " + fDevice.label(), e);
			}
			
			ICompletion completion = new Completion();

			// locatorFinished is deferred until every context refresh has answered and
			// refreshContexts has released its own count.
			refreshContexts(det, false, completion.runWhenCompleted(new Runnable() {

				@Override
				public void run() {
					listener.locatorFinished(BaseTCFDeviceLocator.this);
				}

			}));
		} else {
			listener.locatorFinished(this);
		}

	}

	/**
	 * Each context not in use adds a count through refreshContext; the closing decrement releases
	 * the caller's count, so the completion can finish once all replies arrive, or at once if none
	 * were sent.
	 */
	private void refreshContexts(IDetectable detectable, boolean force,
			ICompletion completion) {

		if (tcfChannel == null) {
			completion.decrement();
			return;
		}

		for (final Context context : detectable
				.getContexts()) {
			
			// contexts that are currently in use are skipped
			
			if (localContextTree == null || !((ContextTree) localContextTree).isContextInUse(context.getID())) {
				
				String serviceName = (String) context.getProperty("Service");
										
				refreshContext(completion, tcfChannel, serviceName, context, force);
			}
		}

		completion.decrement();
	}

	@Override
	public DeviceTokenMap settings() {
		return settings;
	}

	@Override
	public void shutdown() {
		// nop
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return AdapterUtils.getAdapter(this, adapter); 
	}

	/**
	 * The five identifier properties that doesInfoCover compares against a set of IDs.
	 */
	protected static final IDeviceToken[] tcfContextProperties = 
		new IDeviceToken[] { 
		TCFDeviceTokens.TRANSPORT_ID,
		TCFDeviceTokens.CONNECTION_ID,
		TCFDeviceTokens.ADAPTER_ID,
		TCFDeviceTokens.KIT_ID, 
		TCFDeviceTokens.MCU_ID 
	};

	/**
	 * True as soon as any one of the five property values is in ids; a missing property gives
	 * null, and null itself is looked up in the set.
	 */
	protected boolean doesInfoCover(IDeviceLocatorInfo info, Set<String> ids) {
	
		for (IDeviceToken key : tcfContextProperties) {
			// the info may not have the property..
			String id = (String) info
					.properties().get(key);
			if (ids.contains(id)) {
				// a single match is enough
				return true;
			}
		}
		
		return false;
	}
	


}
