/*
 * Wraps a descriptor registry built from the config and a bundle ExtensionManager, and forwards
 * nearly every query to it after calling ensureSync. Registry events reach manager listeners
 * through onDescriptorEvent, and invokeBatchOperation suppresses those listeners for the length of
 * a batch. Preferences are loaded in postInit, except in test mode, and saved through the
 * registry's save runner. scheduleInitialEnsureSyncJob runs the first ensureSync on a shared
 * single worker thread and then notifies threads waiting on the registry; resetSync allows the job
 * to be scheduled again.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManager;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionManagerHolder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Base descriptor manager for descriptor entities. Implements some of the common
 * functionality
 *
 * @param <Descriptor>
 *            the target descriptor class
 * @param <Entity>
 *            the {@link IDescriptorEntity} entity class supported by this
 *            manager
 *
 */
public abstract class BaseDescriptorManager<Descriptor extends IDescriptor,Entity extends IDescriptorEntity<Descriptor>> implements IDescriptorManager<Descriptor>,IExtensionManagerHolder {

	protected static boolean SYNC_STARTUP = true;
	/**
	 * When true, the initial sync job prints its start and finish lines to standard output.
	 */
	protected static boolean DEBUG = true;

	protected AtomicInteger batchCounter = new AtomicInteger();
	protected IRegistryListener<Descriptor> regListener;
	protected ListenerList<IManagerListener<Descriptor, Entity>> listeners;
	protected IRegistry<Descriptor> registry;
	protected StatusReporter reporter;
	protected String bundleId;
	private IExtensionManager extMgr;
	protected IDescriptorManagerConfig<Descriptor> config;
	/**
	 * Static, so the initial sync jobs of every manager run one after another on one thread.
	 */
	private static ExecutorService syncExecutor = Executors.newFixedThreadPool(1);
	/**
	 * Volatile because the worker thread clears syncJobRunning while other threads read it.
	 */
	private volatile boolean syncJobRunning,initialEnsureSyncJobRan;

	protected BaseDescriptorManager(IDescriptorManagerConfig<Descriptor> config) {
		this.config = config;
		this.bundleId = config.getBundleId();
		this.reporter = config.getStatusReporter();
		
		listeners = new ListenerList<IManagerListener<Descriptor, Entity>>();

		// init runs before the registry exists, so overrides must not touch it. Subclass field
		// initializers have also not run yet, because this is still the superclass constructor.
		init();		
		registry = createExtensionManagedRegistry();
		regListener = new IRegistryListener<Descriptor>() {
			@Override
			public void eventFired(RegistryEvent<Descriptor> event) {
				onDescriptorEvent(event);
			}				
		};
		((BaseRegistry<Descriptor>)this.registry).addManagerRegistryListener(regListener);
	}

	public void postInit() {
		// Test mode skips loading preferences entirely.
		if(!config.isTestMode())
			loadPrefs(null);			
	}
	
	public void postInit(Map<String,String>compatInput) {
		if(!config.isTestMode())
			loadPrefs(compatInput);
	}
	
	public void postStartup() {
		((BaseRegistry<Descriptor>)this.registry).postStartup();
	}

	@Override
	public int getId() {
		return this.registry.getId();
	}
	
	@Override
	public String getName() {
		return this.registry.getName();
	}

	/** called from the constructor before the registry is created */
	protected void init() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T getTypedAdapter(Class<T> adapter) {
		return (T)getAdapter(adapter);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// An adapter supplied by the registry takes precedence over one found through
		// AdapterUtils.
		@SuppressWarnings("unchecked")
		Object impl = getRegistry().getAdapter(adapter);
		if(impl != null)
			return impl;
		
		return AdapterUtils.getAdapter(this, adapter);
	}
	
	@SuppressWarnings("unchecked")
	protected IRegistry<Descriptor> createExtensionManagedRegistry() {
		// The extension manager is created here, during construction, and handed to
		// config.createRegistry.
		extMgr = createExtensionManager();
		return this.config.createRegistry(extMgr);
	}

	protected IExtensionManager createExtensionManager() {
		return new ExtensionManager(this.bundleId, this.config.getExtensionName(),this.config.getConfigurationElementFilter());
	}
	@Override
	public final IExtensionManager getExtensionManager() {
		return extMgr;
	}
	@Override
	public IRegistry<Descriptor> getRegistry() {
		return this.registry;
	}

	protected final Preferences getPreferences() {
		return ((BaseRegistry<Descriptor>)registry).getPreferences();
	}

	public StatusReporter getStatusReporter() {
		return reporter;
	}

	@Override
	public void loadPrefs(Map<String,String>compatGrammar) {
		registry.loadPrefs(compatGrammar);
	}

	@Override
	public final void savePrefs() throws CoreException {
		// Saving is skipped in test mode and under JUnit.
		if(config.isTestMode() || DevModeUtils.isJUnitRunning())
			return;
		
		final Preferences prefs = getPreferences();
		// Without a preferences node, nothing is saved and no error is raised.
		if(prefs == null)
			return;
		((BaseRegistry<Descriptor>)this.registry).getSavePrefRunner().run(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				savePrefs(prefs);
				return null;
			}
		});
	}

	public final void savePrefs(final Preferences prefs) throws CoreException {
		try {
			// Locking the node keeps concurrent saves to it from interleaving; values are written
			// by saveToPrefs first, then flushed by storeToPrefs.
			synchronized(prefs) {
				invokeBatchOperation(new Callable<Void>() {
					
					@Override
					public Void call() throws Exception {
						saveToPrefs(prefs);
						storeToPrefs(prefs);
						return null;
					}
				});				
			}
		} catch (CoreException e) {
			// A CoreException passes through unchanged, while any other exception is wrapped with
			// the message "Could not save prefs".
			throw e;
		} catch (Exception e) {
			throw reporter.newCoreException("Could not save prefs", e);
		}
	}
	/** Saves state to the given Preferences object */
	public void saveToPrefs(Preferences prefs) {
		((BaseRegistry<Descriptor>)this.registry).saveToPrefs(prefs);
	}

	protected void storeToPrefs(Preferences prefs) throws BackingStoreException {
		// A BaseRegistry flushes through its syncFlushPrefs, and any other registry uses a plain
		// flush.
		if (registry instanceof BaseRegistry) {
			BaseRegistry.syncFlushPrefs(prefs);
		} else {
			prefs.flush();
		}
	}

	@Override
	public <T> T invokeBatchOperation(Callable<T> callable) throws Exception {
		// The registry lock is held for the whole batch. The previous suppression state is
		// restored afterwards, so a nested batch leaves the outer batch suppressed.
		synchronized(registry) {
			boolean wasSuppressed = this.listeners.setSuppressed(true);
			try {
				return registry.invokeBatchOperation(callable);
			} finally {
				this.listeners.setSuppressed(wasSuppressed);
			}
		}
	}

	@Override
	public void ensureSync() {
		this.registry.ensureSync();
	}
	
	@Override
	public boolean isLoaded() {
		return this.registry.isLoaded();
	}
	
	@Override
	public void resetSync() {
		this.registry.resetSync();
		this.initialEnsureSyncJobRan = false;
	}
	
	@Override
	public synchronized void scheduleInitialEnsureSyncJob() {
		// Returns until resetSync clears the flag. If a job is still running, no second job is
		// queued and the flag stays as it is.
		if(this.initialEnsureSyncJobRan)
			return;
		if(!this.syncJobRunning) {
			this.initialEnsureSyncJobRan = true;
			// Both flags are set before submitting, so a second call made before the job starts
			// does not queue another job.
			this.syncJobRunning = true;
			final String label = this.config.getSyncJobLabel();
			syncExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						if(DEBUG)
							System.out.println(label+": started");
						ensureSync();
					} finally {
						if(DEBUG)
							System.out.println(label+": finished");
						// Cleared in finally, so an exception from ensureSync still releases
						// waiters blocked on the registry monitor.
						syncJobRunning = false;
						synchronized(registry) {
							registry.notifyAll();
						}
					}
				}
			});
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] getAllDescriptors() {
		// Like the other lookups, this syncs first, so callers may block while detection or
		// database loading runs.
		ensureSync();
		return this.registry.getAllDescriptors();
	}

	@Override
	public String[] getAllDescriptorIds() {
		ensureSync();
		return this.registry.getAllDescriptorIds();
	}

	@Override
	public Descriptor findDescriptor(String id) {
		ensureSync();
		return this.registry.findDescriptor(id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] findAllDescriptorsFor(String... ids) {
		ensureSync();
		return this.registry.findAllDescriptorsFor(ids);
	}

	@Override
	public Descriptor findCompatibleDescriptor(String id) {
		ensureSync();
		return this.registry.findCompatibleDescriptor(id);
	}
	
	@Override
	public boolean registerDescriptor(Descriptor desc) {
		ensureSync();
		return this.registry.registerDescriptor(desc);
	}

	@Override
	public boolean removeDescriptor(Descriptor desc) {
		ensureSync();
		return this.registry.removeDescriptor(desc);
	}
	
	@Override
	public Descriptor findDescriptor(String unversionedId, Version version) {
		ensureSync();
		return this.registry.findDescriptor(unversionedId, version);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] findDescriptorsAnyVersion(String unversionedId) {
		ensureSync();
		return this.registry.findDescriptorsAnyVersion(unversionedId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] findDescriptorsInRange(String unversionedId,
			Version minVersion, Version maxVersion) {
		ensureSync();
		return this.registry.findDescriptorsInRange(unversionedId, minVersion, maxVersion);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] findAllDescriptorsAnyVersionFor(String... ids) {
		ensureSync();
		return this.registry.findAllDescriptorsAnyVersionFor(ids);
	}
	
	@Override
	public Descriptor findCompatibleDescriptor(String unversionedId,
			Version version) {
		ensureSync();
		return this.registry.findCompatibleDescriptor(unversionedId, version);
	}
	@Override
	public void addRegistryListener(IRegistryListener<Descriptor> listener) {
		this.registry.addRegistryListener(listener);
	}

	@Override
	public void removeRegistryListener(IRegistryListener<Descriptor> listener) {
		this.registry.removeRegistryListener(listener);
	}

	@Override
	public IRegistryConfig<Descriptor> getRegistryConfig() {
		return this.registry.getRegistryConfig();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] getDetectedDescriptors() {
		ensureSync();
		return this.registry.getDetectedDescriptors();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] getTransientDescriptors() {
		ensureSync();
		return this.registry.getTransientDescriptors();
	}
	
	@Override
	public boolean isDescriptorCustomized(String id) {
		ensureSync();
		return this.registry.isDescriptorCustomized(id);
	}

	@Override
	public void setDescriptorCustomized(String id, boolean isCustom) {
		ensureSync();
		this.registry.setDescriptorCustomized(id, isCustom);
	}

	@Override
	public void resetRegistry() {
		this.registry.resetRegistry();
		// The manager listener is re-added through addRegistryListener after the reset, and
		// resetSync then allows the initial sync job again.
		this.registry.addRegistryListener(regListener);
		resetSync();
	}

	@Override
	public void refresh() {
		this.registry.refresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshDescriptor(Descriptor desc) {
		this.registry.refreshDescriptor(desc);
	}

	protected CoreException newCoreException(String string) {		
		return reporter.newCoreException(this.getClass().getSimpleName()+": "+string);
	}

	protected void initialSystemScan() {
		// Passes null as the argument to scanForNewDescriptors.
		registry.scanForNewDescriptors(null);
	}

	@Override
	public void registerDetector(IDetector<Descriptor> detector) {
		this.registry.registerDetector(detector);
		// Changing the set of detectors forces a re-sync on the next query.
		resetSync();
	}

	@Override
	public void removeDetector(IDetector<Descriptor> detector) {
		this.registry.removeDetector(detector);
		resetSync();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Descriptor[] detectDescriptors(boolean ignoreExisting,
			Map<String, Object> parameters, IProgressMonitor monitor) {
		// Unlike the lookups, this calls the registry without ensureSync first.
		return this.registry.detectDescriptors(ignoreExisting,parameters,monitor);
	}

	@Override
	public IDescriptorManagerConfig<Descriptor> getConfig() {
		return this.config;
	}
	
	/**
	 * Final entry point for registry events; subclasses change the handling through
	 * doOnDescriptorEvent.
	 */
	protected final void onDescriptorEvent(final RegistryEvent<Descriptor> event) {
		doOnDescriptorEvent(event);
		
	}

	protected void doOnDescriptorEvent(final RegistryEvent<Descriptor> event) {
		// Each manager listener receives the unchanged registry event through fireOrQueue.
		this.listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor,Entity>>() {

			@Override
			public void fire(IManagerListener<Descriptor, Entity> impl) {
				impl.registryEventFired(event);
			}
		});
	}
}
