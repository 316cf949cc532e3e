/*
 * Keeps one registry's descriptors in an id-sorted map, fills it by running the registered
 * detectors, and saves it across sessions through a monitored cache plus configuration-scope
 * preferences. Reads go through ensureSync. When resetSync has marked the registry stale,
 * ensureSync re-runs detection; otherwise it blocks until another thread has finished loading.
 * Startup order is the constructor (initFromConfig), then postInit (loadPrefs restores the cache,
 * transient descriptors and customizations, then checks refresh dates), then postStartup.
 * Registration and removal clear the cached arrays, attach or detach EMF adapters that turn model
 * changes into registry events, and notify listeners, with the manager listener kept last.
 * Customized ids and their override models live in separate synchronized collections and are
 * rewritten into preferences whenever savePrefs runs its background runner.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.core.IWriteableModelDescriptor;
import com.pelnelio.ide.core.IWriteableVersionedDescriptor;
import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.IModelDescriptorInternal;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.VersionUtils;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;
import com.pelnelio.ide.internal.api.core.model.util.IDEModelUtils;
import com.pelnelio.ide.internal.core.Activator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Base class for registries.
 */
public abstract class BaseRegistry<Descriptor extends IDescriptor> //
        implements IRegistry<Descriptor>, ICacheClearListener
{
	/**
	 * Preference node shared by every registry; it holds the global refresh date that each
	 * registry compares with its own date in loadFromPrefs.
	 */
	private static final String BASE_REGISTRY_PREF_LOC = Activator.ID + "-" + "Base_Registry";
	/**
	 * Holds the transient (non-builtin) descriptors as one serialized XML document; loading splits
	 * the value on NUL characters and parses each chunk.
	 */
	public static final String PREF_USER_DESCRIPTORS = "manualDescriptors";
	/**
	 * Key for storing the last set of detectors used for scanning.
	 */
	public static final String PREF_PREV_KNOWN_DETECTOR_CLASSES = "prevKnownDetectorClasses";
	/**
	 * Stored as alternating id and XML override strings, each followed by a NUL character; an id
	 * with no override is followed by an empty string.
	 */
	public static final String PREF_CUSTOMIZED_DESCRIPTORS = "customizedDescriptors";
	/**
	 * Milliseconds since the epoch. A registry whose own value is older than the value in the base
	 * node clears its cache while loading.
	 */
	public static final String PREF_LAST_REFRESH_DATE = "lastRefreshDate";
	protected static final String ATTRIBUTE_CLASS = "class";
	/**
	 * Id of the pseudo-descriptor written to the settings cache file; its only property carries
	 * the known detector class names.
	 */
	private static final String CACHE_SETTINGS_ID = "$registry.cache.settings";
	private static final Path CACHED_DESCRIPTORS_PATH = new Path("registryCachedDescriptors");
	private static final Path CACHED_SETTINGS_PATH = new Path("registryCachedDescriptorsSettings");
	private DependentRegistryController dependencyController;
	/**
	 * A TreeMap, so iteration, getAllDescriptors and getAllDescriptorIds come out sorted by id.
	 * Bulk copies lock on this map, which is also the monitor used by the synchronized wrapper.
	 */
	private Map<String, Descriptor> descs = Collections.synchronizedMap(new TreeMap<String, Descriptor>());
	/**
	 * Built lazily and handed out as the same instance until any change to descs resets both array
	 * caches to null.
	 */
	private Descriptor[] allDescriptorsArrayCache;
	private String[] allDescriptorIdsArrayCache;
	protected ListenerList<IRegistryListener<Descriptor>> listeners = new ListenerList<IRegistryListener<Descriptor>>();
	protected Class<? extends Descriptor> descIntfClass;
	protected StatusReporter reporter;
	/**
	 * Keyed by model object identity, so each model object gets at most one converter adapter, and
	 * that adapter can be found again to detach it.
	 */
	protected Map<MDescriptor, Adapter> eobjectListeners = new IdentityHashMap<MDescriptor, Adapter>();
	protected DescriptorPropertyMapper propertyMapper;
	protected IRegistryConfig<Descriptor> config;
	private Class<? extends Descriptor> descClass;
	/**
	 * Ids marked as customized; an id may be here without an entry in customizedDescriptorInfo,
	 * for example after setDescriptorCustomized or an empty override in preferences.
	 */
	private Set<String> customizedDescriptorIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Override models by id; insertion order is kept so saveToPrefs writes entries in a stable
	 * order.
	 */
	protected Map<String, MDescriptor> customizedDescriptorInfo = Collections
	        .synchronizedMap(new LinkedHashMap<String, MDescriptor>());
	/**
	 * Starts true, so the first ensureSync runs detection unless loadFromPrefs found a usable
	 * cache and cleared it.
	 */
	private boolean shouldRedetect = true;
	private boolean isLoaded = false;
	/**
	 * Static, so this one monitor guards isLoaded for every registry, and setLoaded on any
	 * registry wakes waiters of all of them; each waiter rechecks its own flag.
	 */
	private static final Object isLoadedLock = new Object();
	/**
	 * Detector class names seen at the last detection; saved space-separated in the settings cache
	 * file and read back by loadCacheSettings.
	 */
	protected Set<String> prevKnownDetectorClasses = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Static lock that serializes preference node lookups, flushes and clears across all
	 * registries.
	 */
	protected static Object syncPrefs = new Object();
	/**
	 * -1 means the base node's refresh date has not been read yet; loadFromPrefs reads it once per
	 * process.
	 */
	protected static long baseRegLastRefreshDate = -1;
	protected long currentRegLastRefreshDate = -1;
	/**
	 * Keyed by detector class name. detectDescriptors turns each kind of value into a detector
	 * differently: it creates an extension from an IConfigurationElement, uses an IDetector as is,
	 * or loads the class named by the key from a Bundle.
	 */
	protected Map<String, Object> detectorClasses; // Map<String id, IDetector|IConfigurationElement|Bundle detector>
	protected IMonitoredCache cache;
	/**
	 * Kept at the end of the listener list by addRegistryListener, so it hears each event after
	 * all other listeners.
	 */
	private IRegistryListener<Descriptor> managerListener;
	private int id;
	private static int gId;
	/**
	 * Created on first use by getSavePrefRunner.
	 */
	private RegistryUtils.SynchronizedRunJob savePrefRunner;
	/**
	 * Fetched once by getPreferences; stays null, and is looked up again on each call, when the
	 * config has no preference scope id.
	 */
	private Preferences preferences;
	/**
	 * if true then the objects are loaded from cache asynchronously
	 */
	private boolean isLoadingFromCache = false;

	/**
	 * resetSync runs before initFromConfig, while cache is still null, so at that point it only
	 * sets the flags and clears nothing.
	 */
	public BaseRegistry(IRegistryConfig<Descriptor> config)
	{
		// Ids start at 1 and rise by one for each registry constructed.
		this.id = ++gId;
		this.config = config;
		resetSync();

		initFromConfig(config);
	}

	public int getId()
	{
		return this.id;
	}

	/**
	 * Falls back to "empty_name" when constructPreferenceNodeKey returns null, which happens when
	 * the config has no preference scope id.
	 */
	public String getName()
	{
		String name = constructPreferenceNodeKey(config);
		if (TextUtils.isEmpty(name))
			name = "empty_name";

		return name;
	}

	@Override
	public String toString()
	{
		// Lists each descriptor on its own line as id=label, in id order, from a snapshot of the
		// map.
		StringBuilder sb = new StringBuilder();
		sb.append(getName() + " of class type " + this.getClass().getSimpleName() + " with descriptors:\n");
		for (Descriptor desc : getDescsCopy().values())
		{
			sb.append(desc.getId()).append('=').append(desc.getLabel()).append('\n');
		}
		return sb.toString();
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// A new compatibility adapter is built on each request; every other adapter type is
		// resolved through AdapterUtils.
		if (adapter.equals(IDescriptorCompatibilityAdapter.class))
		{
			return createDescriptorCompatibilityAdapter();
		}

		return AdapterUtils.getAdapter(this, adapter);
	}

	@SuppressWarnings("unchecked")
	public final <T> T getTypedAdapter(Class<T> klass)
	{
		return (T) getAdapter(klass);
	}

	/**
	 * Returns a snapshot; changing the returned map does not change the registry.
	 */
	protected Map<String, Descriptor> getDescriptorsMap()
	{
		return getDescsCopy();
	}

	protected IDescriptorCompatibilityAdapter<Descriptor> createDescriptorCompatibilityAdapter()
	{
		return new BaseDescriptorCompatibilityAdapter<Descriptor>(descIntfClass);
	}

	public IRegistryConfig<Descriptor> getRegistryConfig()
	{
		return config;
	}

	/**
	 * The cache is chosen by the preference node key, with test mode using a separate cache.
	 * Registering as a clear listener ties cacheCleared to resetSync. The dependency controller
	 * needs this registry and its config, and the registry is then published through
	 * RegistryUtils.
	 */
	protected void initFromConfig(IRegistryConfig<Descriptor> config)
	{
		this.reporter = config.getStatusReporter();
		this.descIntfClass = config.getDescriptorIntfClass();
		this.descClass = config.getDescriptorClass();

		detectorClasses = new HashMap<String, Object>(1);

		if (config.isTestMode())
		{
			cache = MonitoredCacheManager.getTestModeCache(constructPreferenceNodeKey(config));
		}
		else
		{
			cache = MonitoredCacheManager.getCache(constructPreferenceNodeKey(config));
		}
		cache.addCacheClearListener(this);

		dependencyController = new DependentRegistryController(this, config);

		RegistryUtils.registerRegistry(this);
	}

	/**
	 * In test mode nothing is restored, so the registry starts empty and stale and runs detection
	 * on first access.
	 */
	public void postInit()
	{
		if (!config.isTestMode())
		{
			loadPrefs(null);
		}
	}

	/**
	 * Dependency listeners are added and checked before startup listeners run, so those listeners
	 * see a verified state.
	 */
	public void postStartup()
	{
		dependencyController.addListeners();
		dependencyController.verifyState();

		notifyStartupListeners();
	}

	/**
	 * Creates and calls every registryStartupListener extension whose registryName equals
	 * getName(). A failing element, including one with no registryName (which throws
	 * NullPointerException), is logged and does not stop the others.
	 */
	private void notifyStartupListeners()
	{
		for (IConfigurationElement el : Platform.getExtensionRegistry()
		        .getConfigurationElementsFor(Activator.ID, "registryStartupListener"))
		{
			try
			{
				String registryName = el.getAttribute("registryName");
				if (registryName.equals(getName()))
				{
					IRegistryStartupListener listener = (IRegistryStartupListener) el
					        .createExecutableExtension(ATTRIBUTE_CLASS);
					listener.postRegistryStartup();
				}
			}
			catch (Exception e)
			{
				Activator.reporter.logError("Failed to notify registry startup listener", e);
			}
		}

	}

	/**
	 * Removes the registry from RegistryUtils when it is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		RegistryUtils.removeRegistry(this);
		super.finalize();
	}

	/**
	 * Example: bundle "a.b", scope "x/y/" in test mode gives "a.b-x/y/", then "a.b-x/y" after one
	 * trailing slash is dropped, then "a.b-x/y-test", and finally "a.b-x-y-test" because each run
	 * of slashes becomes one dash. Returns null when there is no scope id.
	 */
	static <Descriptor extends IDescriptor> String constructPreferenceNodeKey(IRegistryConfig<?> config)
	{
		if (config.getPreferenceScopeId() == null)
			return null;
		String prefsKey = config.getBundleId() + "-" + config.getPreferenceScopeId();
		if (prefsKey.endsWith("/"))
			prefsKey = prefsKey.substring(0, prefsKey.length() - 1);
		if (config.isTestMode())
			prefsKey += "-test";

		// replace any slashes with dashes, so that the key is a single valid segment when forming the node path
		prefsKey = prefsKey.replaceAll("/+", "-");
		return prefsKey;
	}

	/**
	 * Double-checked lazy lookup under this registry's monitor; it can return null when no node
	 * key can be built.
	 */
	public final Preferences getPreferences()
	{
		if (preferences == null)
		{
			synchronized (this)
			{
				if (preferences == null)
					preferences = getPreferences(config);
			}
		}
		return preferences;
	}

	static Preferences getPreferences(IRegistryConfig<?> config)
	{
		final String prefsKey = constructPreferenceNodeKey(config);
		if (prefsKey == null)
			return null;

		return getPreferences(prefsKey);
	}

	/**
	 * Returns the configuration-scope node for nodeId; the lookup runs under syncPrefs.
	 */
	static Preferences getPreferences(String nodeId)
	{
		IEclipsePreferences node;
		synchronized (syncPrefs)
		{
			node = ConfigurationScope.INSTANCE.getNode(nodeId);
		}

		return node;
	}

	static void syncFlushPrefs(Preferences prefs) throws BackingStoreException
	{
		synchronized (syncPrefs)
		{
			prefs.flush();
		}
	}

	/**
	 * Writes the current time into the shared base node. At the next load, every registry whose
	 * own refresh date is older runs startupRefresh and discards its cache.
	 */
	public static void refreshAllNextStartup()
	{
		Preferences prefs = getPreferences(BASE_REGISTRY_PREF_LOC);
		if (prefs == null)
		{
			Activator.reporter
			        .logError("Failed to store new refresh date. Registries may be dirty in next start up.");
			return;
		}

		prefs.putLong(PREF_LAST_REFRESH_DATE, System.currentTimeMillis());

		try
		{
			syncFlushPrefs(prefs);
		}
		catch (BackingStoreException e)
		{
			Activator.reporter.logError("Failed to store new refresh date. Registries may be dirty in next start up.", e);
		}
	}

	@Override
	public void refreshNextStartup()
	{
		refreshAllNextStartup();
	}

	/**
	 * Storing the current time in this registry's node stops it refreshing again until the base
	 * date moves. If the flush fails, the cache is not cleared here, but resetSync still runs, and
	 * resetSync clears the cache itself.
	 */
	protected void startupRefresh(Preferences prefs)
	{
		prefs.putLong(PREF_LAST_REFRESH_DATE, System.currentTimeMillis());
		try
		{
			syncFlushPrefs(prefs);
			clearCacheNoNotification();
		}
		catch (BackingStoreException e)
		{
			reporter.logError("Failed to update last startup refresh time", e);
		}

		resetSync();
	}

	/**
	 * Other caches may notify this listener, so only a clear of this registry's own cache marks it
	 * stale.
	 */
	@Override
	public void cacheCleared(String cacheId)
	{
		if (cacheId.equals(cache.getId()))
		{
			resetSync();
		}
	}

	/**
	 * Hook for subclasses. Returning false makes loadCache give up, and makes the background load
	 * job stop and reset sync.
	 */
	protected boolean verifyDescriptor(Descriptor descr)
	{
		return true;
	}

	/**
	 * Does nothing when the registry has no preference node.
	 */
	@Override
	public void loadPrefs(Map<String, String> compatInput)
	{
		Preferences prefs = getPreferences();
		if (prefs == null)
			return;

		loadFromPrefs(prefs, compatInput);
	}

	/**
	 * Each NUL-separated chunk is parsed as a separate document, and their descriptors are joined
	 * in order.
	 */
	private List<MDescriptor> loadMDescriptorsFromPrefs(String descrsStr) throws IOException
	{
		List<MDescriptor> descs = new ArrayList<MDescriptor>();
		String[] userDescrs = descrsStr.split("\0");
		for (String userDescr : userDescrs)
		{
			descs.addAll(IDEModelUtils.loadMDescriptorsFromString(userDescr, null));
		}
		return descs;
	}

	protected void loadFromPrefs(Preferences prefs)
	{
		loadFromPrefs(prefs, null);
	}

	/**
	 * Order matters: the cache is read first, then transient descriptors, then customizations,
	 * which are applied to descriptors already in the map. Dependent preferences, any resync, and
	 * the refresh-date check come last. The refresh check may clear the cache loaded in the first
	 * step.
	 */
	protected void loadFromPrefs(Preferences prefs, Map<String, String> compatInput)
	{
		if (baseRegLastRefreshDate == -1)
		{
			Preferences basePrefs = getPreferences(BASE_REGISTRY_PREF_LOC);
			// Defaults to 1 when no date was ever stored, so a registry node without a date
			// (default 0) is always older and refreshes once.
			baseRegLastRefreshDate = basePrefs.getLong(PREF_LAST_REFRESH_DATE, 1);
		}

		boolean needResync = false;

		List<MDescriptor> persistedDescriptors = new ArrayList<MDescriptor>();

		if (config.persistDetectedDescriptors())
		{
			try
			{
				// loadCache returns false when the cache is missing, empty or rejected, and an
				// IOException counts the same; in every such case detection must run later.
				needResync = !loadCache(compatInput);
			}
			catch (IOException e)
			{
				reporter.logError("failed to read cache for registry " + getName(), e);
				needResync = true;
			}

			// Only mark as detected and loaded if the cache was usable.
			if (!needResync)
			{
				descriptorsDetected();
				setLoaded();
			}
		}

		// Each transient descriptor that fails to load is logged and skipped without stopping the
		// rest.
		if (config.persistTransientDescriptors())
		{
			String descrsStr = prefs.get(PREF_USER_DESCRIPTORS, "");
			if (!descrsStr.isEmpty())
			{
				try
				{
					persistedDescriptors.addAll(loadMDescriptorsFromPrefs(descrsStr));
				}
				catch (Exception e)
				{
					reporter.logError("Failed to recreate user descriptors", e);
				}
			}
		}

		if (persistedDescriptors.size() > 0)
		{
			for (MDescriptor mdesc : persistedDescriptors)
			{
				if (mdesc == null)
					continue;

				Descriptor descr;
				try
				{
					descr = loadDescriptor(mdesc);
				}
				catch (Exception e)
				{
					reporter.logError("Failed to recreate user descriptor " + mdesc.getId(), e);
					continue;
				}
				// Registered without allowing redefinition, so replacing one from another bundle
				// logs a warning. No added event is reported and preferences are not saved here.
				doRegisterDescriptor(descr, false);
			}
		}

		// Customization state is rebuilt from preferences alone, so entries from an earlier load
		// do not survive.
		customizedDescriptorIds.clear();
		customizedDescriptorInfo.clear();

		String custDescrStr = prefs.get(PREF_CUSTOMIZED_DESCRIPTORS, "");
		if (!custDescrStr.isEmpty())
		{
			// The -1 limit keeps empty strings, so an id with an empty override keeps its pair
			// position. Example: "a\0\0b\0<x>\0" splits into [a, "", b, <x>, ""], giving pairs
			// (a,"") and (b,<x>); the final empty string is skipped because i + 1 < length fails.
			String[] custIdsAndDescrs = custDescrStr.split("\0", -1);

			for (int i = 0; i + 1 < custIdsAndDescrs.length; i += 2)
			{
				String id = custIdsAndDescrs[i];
				customizedDescriptorIds.add(id);

				String custDescr = custIdsAndDescrs[i + 1];
				// An empty override leaves the id marked customized but stores no override model.
				if (custDescr.length() > 0)
				{
					try
					{
						List<MDescriptor> custMDescs = IDEModelUtils.loadMDescriptorsFromString(custDescr, null);
						if (custMDescs.size() > 0)
						{
							MDescriptor mdesc = custMDescs.get(0);
							customizedDescriptorInfo.put(id, mdesc);

							// findDescriptor goes through ensureSync, so when the cache was not
							// usable this lookup can start a full detection. Only a descriptor
							// that implements IDescriptorInternal is replaced, by a new instance
							// built from the stored model and registered with redefinition
							// allowed.
							Descriptor exist = findDescriptor(id);
							if (exist instanceof IDescriptorInternal)
							{
								Descriptor repl = createDescriptor(mdesc);
								doRegisterDescriptor(repl, true);
							}
						}
					}
					catch (Exception e)
					{
						// Only the first 100 characters of the bad override go into the log.
						reporter.logError("failed to decode custom descriptor: "
						        + custDescr.substring(0, Math.min(custDescr.length(), 100)), e);
					}
				}
			}
		}

		dependencyController.loadDependentPrefs(prefs);

		// resetSync sets shouldRedetect and also clears the cache, dropping any partly loaded
		// cache data.
		if (needResync)
			resetSync();

		// Defaults to 0 when this node has never stored a date, which is below the base default of
		// 1.
		currentRegLastRefreshDate = prefs.getLong(PREF_LAST_REFRESH_DATE, 0);
		if (currentRegLastRefreshDate < baseRegLastRefreshDate)
		{
			startupRefresh(prefs);
		}
	}

	/**
	 * Skipped in test mode and under JUnit. The write runs through the SynchronizedRunJob, and
	 * preferences are looked up inside the callable, so a registry without a node saves nothing.
	 */
	@Override
	public final void savePrefs()
	{
		if (!config.isTestMode() && !DevModeUtils.isJUnitRunning())
		{
			getSavePrefRunner().run(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					final Preferences prefs = getPreferences();
					if (prefs != null)
						savePrefs(prefs);
					return null;
				}
			});
		}
	}  

	RegistryUtils.SynchronizedRunJob getSavePrefRunner()
	{
		if (savePrefRunner == null)
			savePrefRunner = new RegistryUtils.SynchronizedRunJob(this, reporter);

		return savePrefRunner;
	}

	/**
	 * Locks the preference object, then invokeBatchOperation locks this registry and suppresses
	 * listener events. saveToPrefs fills the values before storeToPrefs flushes them. A
	 * CoreException passes through unchanged; any other exception is wrapped.
	 */
	public final void savePrefs(final Preferences prefs) throws CoreException
	{
		try
		{
			// lock the prefs and suppress listener notifications while saving
			synchronized (prefs)
			{
				this.invokeBatchOperation(new Callable<Void>()
				{
					public Void call() throws Exception
					{
						saveToPrefs(prefs);
						storeToPrefs(prefs);
						return null;
					}
				});
			}
		}
		catch (CoreException e)
		{
			// preserve reported exceptions
			throw e;
		}
		catch (Exception e)
		{
			throw reporter.newCoreException("Failed to save to preferences", e);
		}
	}

	/**
	 * Writes the detected-descriptor cache files, the transient descriptors, the customization
	 * pairs and the dependent preferences, in that order.
	 */
	public void saveToPrefs(Preferences prefs)
	{
		Set<Descriptor> descsToStore = new HashSet<Descriptor>();

		if (config.persistDetectedDescriptors())
		{
			saveCache();
		}

		if (config.persistTransientDescriptors())
		{
			// Transient means the builtin property is not TRUE, as filtered by
			// internalGetTransientDesc.
			descsToStore.addAll(Arrays.asList(internalGetTransientDesc()));
		}

		// Ids whose full model is already stored with the user descriptors; their customization
		// entry is then written with an empty override.
		Set<String> alreadyPersisted = new HashSet<String>();

		StringBuilder sb = new StringBuilder();
		if (!descsToStore.isEmpty())
		{
			MDescriptors descsOut = IDEModelFactory.eINSTANCE.createMDescriptors();
			for (Descriptor descr : descsToStore)
			{
				descsOut.getDescriptors().add(formatDescriptor(descr));
				alreadyPersisted.add(descr.getId());
			}
			try
			{
				XMLResource rsrc = new XMLResourceImpl();
				rsrc.getContents().add(descsOut);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				rsrc.save(bos, null);

				// The XML bytes are decoded as UTF-8 before being stored as a preference string.
				sb.append(new String(bos.toByteArray(), "UTF-8"));
			}
			catch (Exception e)
			{
				reporter.logError("failed to encode descriptors", e);
			}
		}
		// An empty string is stored when there is nothing transient or encoding failed, which
		// replaces any earlier value.
		prefs.put(PREF_USER_DESCRIPTORS, sb.toString());

		Map<String, MDescriptor> copy_CustomizedDescriptorInfo = synchronizeCustomizedDescriptors(alreadyPersisted);

		sb = new StringBuilder();
		// Each entry becomes "id\0xml\0", or "id\0\0" when the override is null or failed to
		// encode; loadFromPrefs reads exactly this pairing.
		for (Map.Entry<String, MDescriptor> entry : copy_CustomizedDescriptorInfo.entrySet())
		{
			sb.append(entry.getKey()).append('\0');
			if (entry.getValue() != null)
			{
				XMLResource rsrc = new XMLResourceImpl();
				try
				{
					rsrc.getContents().add(entry.getValue());

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					rsrc.save(bos, null);

					sb.append(new String(bos.toByteArray()));
				}
				catch (Exception e)
				{
					reporter.logError("failed to encode custom descriptor: " + entry.getKey(), e);
				}
			}
			sb.append('\0');
		}
		prefs.put(PREF_CUSTOMIZED_DESCRIPTORS, sb.toString());

		dependencyController.storeDependentPrefs(prefs);
	}

	/**
	 * Works on a copy of the ids. An id whose descriptor is no longer registered is dropped from
	 * both the copy and the live set. Other ids map to the live descriptor's encoded model, or to
	 * null when the descriptor was already saved as transient. The live override map is then
	 * replaced with the result. findDescriptor goes through ensureSync.
	 */
	private Map<String, MDescriptor> synchronizeCustomizedDescriptors(Set<String> alreadyPersisted)
	{
		Set<String> copy_CustomizedDescriptorIds;
		synchronized (customizedDescriptorIds)
		{
			copy_CustomizedDescriptorIds = new HashSet<String>(customizedDescriptorIds);
		}
		Map<String, MDescriptor> copy_CustomizedDescriptorInfo = new LinkedHashMap<String, MDescriptor>();
		for (Iterator<String> iter = copy_CustomizedDescriptorIds.iterator(); iter.hasNext();)
		{
			String id = iter.next();
			Descriptor desc = findDescriptor(id);
			if (desc == null)
			{
				customizedDescriptorIds.remove(id); // no longer valid
				iter.remove();
			}
			else if (!alreadyPersisted.contains(id))
			{
				MDescriptor override = encodeCustomDescriptor(desc);
				copy_CustomizedDescriptorInfo.put(id, override);
			}
			else
			{
				copy_CustomizedDescriptorInfo.put(id, null);
			}
		}
		synchronized (customizedDescriptorInfo)
		{
			// guard against caller thread modifications
			customizedDescriptorInfo.clear();
			customizedDescriptorInfo.putAll(copy_CustomizedDescriptorInfo);
		}
		return copy_CustomizedDescriptorInfo;
	}

	/**
	 * Hook for subclasses; by default it only flushes under syncPrefs.
	 */
	protected void storeToPrefs(Preferences prefs) throws BackingStoreException
	{
		syncFlushPrefs(prefs);
	}

	/**
	 * Returns false when the settings file or descriptor file is missing or empty, when a
	 * descriptor fails to load or verify, or when the cached list is empty; loadFromPrefs treats
	 * false as a need to resync. The settings are applied before the descriptors, so the known
	 * detector classes are restored even when the descriptor file is missing.
	 */
	public boolean loadCache(Map<String, String> compatInput) throws IOException
	{
		String settingsStr = cache.retrieveFile(CACHED_SETTINGS_PATH);
		if (TextUtils.isEmpty(settingsStr))
			return false; // cached settings not found

		List<MDescriptor> settingsList = IDEModelUtils.loadMDescriptorsFromString(settingsStr, null);
		if (settingsList.isEmpty())
			return false; // cached settings not found

		loadCacheSettings(settingsList.get(0));

		String cachedData = cache.retrieveFile(CACHED_DESCRIPTORS_PATH);
		if (TextUtils.isEmpty(cachedData))
			return false; // cached descriptors not found

		List<MDescriptor> parsedList = IDEModelUtils.loadMDescriptorsFromString(cachedData,
		        config.getDescriptorsPersistence());

		boolean any = false;

		// without compatibility input all descriptors are loaded synchronously
		if (compatInput == null || compatInput.isEmpty())
		{
			// The first failure returns false, while descriptors registered before it stay in the
			// map until loadFromPrefs calls resetSync.
			for (MDescriptor mdesc : parsedList)
			{
				any = true;

				try
				{
					Descriptor descr = loadDescriptor(mdesc);
					if (verifyDescriptor(descr))
						doRegisterDescriptor(descr, false);
					else
					{
						return false;
					}
				}
				catch (Exception e)
				{
					reporter.logException(e);
					return false;
				}
			}

			// Reported only when every cached descriptor was loaded and verified.
			reportEvent(RegistryEvent.loadCacheDone());
		}
		else
		{
			// With a compatibility input, only the compatible descriptors are registered now. The
			// job then reloads every cached entry 200 ms later with redefinition allowed, so
			// entries already registered are replaced by new instances and reported as removed.
			// With the default getCompatibilityInputKey of null this path always returns false.
			boolean result = processDescriptorsWithPriority(compatInput, parsedList);
			if (!result)
				return false;
			setLoadingFromCache(true);
			LoadDescriptorsIntoRegistryJob loadDescJob = new LoadDescriptorsIntoRegistryJob(parsedList);
			loadDescJob.schedule(200);
			any = true;

		}

		return any;
	}

	/**
	 * Verify if the input compatibility can be applied and register the descriptors matching the compatibility
	 * input
	 */
	private boolean processDescriptorsWithPriority(Map<String, String> compatInput, List<MDescriptor> descsFromCache)
	{
		String compatGrammar = null;
		if (compatInput == null || getCompatibilityInputKey() == null
		        || compatInput.get(getCompatibilityInputKey()) == null)
		{
			return false;
		}

		compatGrammar = compatInput.get(getCompatibilityInputKey());

		Descriptor descr;

		for (MDescriptor mdesc : descsFromCache)
		{
			try
			{
				descr = loadDescriptor(mdesc);

				if (isDescriptorCompatible(compatGrammar, descr))
				{
					if (verifyDescriptor(descr))
						doRegisterDescriptor(descr, false);
					else
						return false;
					descr = null;
				}
			}
			catch (Exception e)
			{
				reporter.logException(e);
			}

		}

		return true;
	}

	/**
	 * Method intended to be overridden to compare descriptor compatibility to a certain compatibility grammar
	 */
	public boolean isDescriptorCompatible(String compatGrammar, IDescriptor desc)
	{
		return false;
	}

	/**
	 * Method intended to be overridden when the compatibility input is used
	 * 
	 * @return String
	 */
	public String getCompatibilityInputKey()
	{
		return null;
	}

	/**
	 * Job used to load the descriptors from cache into the registry
	 */
	public class LoadDescriptorsIntoRegistryJob extends Job
	{
		private List<MDescriptor> descriptors;

		public LoadDescriptorsIntoRegistryJob(List<MDescriptor> descriptors)
		{
			super("Load cached values");
			this.descriptors = descriptors;
		}

		/**
		 * A descriptor that fails to load is skipped. The first verification failure resets sync,
		 * stops the job with CANCEL_STATUS and skips the rest, while descriptors already
		 * registered stay. The done event is reported only after the whole list is loaded.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{
			for (MDescriptor mdesc : descriptors)
			{
				Descriptor descr = null;
				try
				{
					descr = loadDescriptor(mdesc);
				}
				catch (Exception e)
				{
					reporter.logException(e);
					continue;
				}
				if (verifyDescriptor(descr))
					doRegisterDescriptor(descr, true);
				else
				{
					resetSync();
					reporter.logError("Descriptor failed to validate. Terminate loading cache.");
					setLoadingFromCache(false);
					return Status.CANCEL_STATUS;
				}
			}

			reportEvent(RegistryEvent.loadCacheDone());
			setLoadingFromCache(false);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Names are space-separated and empty tokens are skipped. They are added to the existing set,
	 * which is not cleared first.
	 */
	protected void loadCacheSettings(MDescriptor cacheDesc)
	{
		String detectStr = cacheDesc.getProperties().get(PREF_PREV_KNOWN_DETECTOR_CLASSES);
		if (!TextUtils.isEmpty(detectStr))
		{
			String[] detectIds = detectStr.split(" ");
			for (String detectId : detectIds)
			{
				if (!TextUtils.isEmpty(detectId))
					prevKnownDetectorClasses.add(detectId);
			}
		}
	}

	/**
	 * Writes the settings pseudo-descriptor first, then every detected, builtin, non-customized
	 * descriptor. An IOException is logged, and any file not reached keeps its earlier contents.
	 */
	public void saveCache()
	{
		List<MDescriptor> cacheDescs = new ArrayList<MDescriptor>();

		MDescriptor cacheSettings = IDEModelFactory.eINSTANCE.createMDescriptor();
		cacheSettings.setId(CACHE_SETTINGS_ID);
		cacheSettings.getProperties().put(PREF_PREV_KNOWN_DETECTOR_CLASSES,
		        TextUtils.catenateStrings(prevKnownDetectorClasses, " "));
		try
		{
			String settingsStr = IDEModelUtils.storeMDescriptorsToString(Collections.singletonList(cacheSettings), null);
			cache.addFile(CACHED_SETTINGS_PATH, settingsStr);

			for (Descriptor descr : getCachedDescriptors().values())
			{
				cacheDescs.add(formatDescriptor(descr));
			}

			String descsStr = IDEModelUtils.storeMDescriptorsToString(cacheDescs, config.getDescriptorsPersistence());
			cache.addFile(CACHED_DESCRIPTORS_PATH, descsStr);
		}
		catch (IOException e)
		{
			reporter.logError("failed to encode descriptors", e);
		}
	}

	public IMonitoredCache getCache()
	{
		return cache;
	}

	/**
	 * The listener is removed around the clear so that cacheCleared does not call resetSync.
	 * resetSync itself calls this method, so leaving the listener attached would recurse through
	 * cacheCleared.
	 */
	private void clearCacheNoNotification()
	{
		cache.removeCacheClearListener(this);
		cache.clearCache();
		cache.addCacheClearListener(this);
	}

	/**
	 * Requires the configured descriptor class to have a public constructor taking an MDescriptor;
	 * otherwise reflection throws and the caller logs and skips the descriptor.
	 */
	protected Descriptor loadDescriptor(MDescriptor mdescr) throws Exception
	{
		Constructor<? extends Descriptor> constructor;
		constructor = config.getDescriptorClass().getConstructor(MDescriptor.class);
		return constructor.newInstance(mdescr);
	}

	/**
	 * Returns the first root object of the resource, or null when the resource is empty.
	 */
	protected MDescriptor loadCustomDescriptor(Resource rsrc) throws IOException
	{
		if (rsrc.getContents().isEmpty())
			return null;
		return (MDescriptor) rsrc.getContents().get(0);
	}

	/**
	 * Delivery is switched off while the override is applied, so adapters, including the
	 * registry's event converter, get no notifications for these changes. The previous delivery
	 * state is then restored. Only a non-empty property scope and a non-null label are copied.
	 */
	protected void updateCustomDescriptor(MDescriptor override, Descriptor desc)
	{
		IWriteableModelDescriptor write = (IWriteableModelDescriptor) desc;
		boolean wasDeliver = write.getModel().eDeliver();
		write.getModel().eSetDeliver(false);

		if (desc instanceof IDescriptorInternal)
		{
			String propertyScope = override.getPropertyScope();
			if (!TextUtils.isEmpty(propertyScope))
				((IDescriptorInternal) write).setPropertyScope(propertyScope);
		}
		if (override.getLabel() != null)
			write.setLabel(override.getLabel());

		write.getModel().eSetDeliver(wasDeliver);
	}

	protected MDescriptor formatDescriptor(IDescriptor descr)
	{
		return ((BaseDescriptor) descr).getModel();
	}

	/**
	 * A descriptor that does not implement IDescriptorInternal gets a new empty model plus a
	 * warning, so its customization entry is still written.
	 */
	protected MDescriptor encodeCustomDescriptor(Descriptor desc)
	{
		MDescriptor override;
		if (desc instanceof IDescriptorInternal)
			override = ((IModelDescriptorInternal) desc).getModel();
		else
		{
			reporter.logWarning("no custom descriptor encoding for " + desc, ExceptionUtils.newMinimalStackException());
			override = IDEModelFactory.eINSTANCE.createMDescriptor();
		}
		return override;
	}

	protected Descriptor findDescriptor(IConfigurationElement el)
	{
		return findDescriptor(getUniqueIdentifier(el));
	}

	/**
	 * Subclasses can override this to identify contributions by another attribute; by default it
	 * is "id".
	 */
	protected String getUniqueIdentifier(IConfigurationElement el)
	{
		return el.getAttribute("id");
	}

	/**
	 * Remembers the manager listener so addRegistryListener can keep it last.
	 */
	void addManagerRegistryListener(IRegistryListener<Descriptor> managerListener)
	{
		this.managerListener = managerListener;
		addRegistryListener(managerListener);
	}

	/**
	 * Example: with [A, M] where M is the manager, adding B gives [A, B, M]. The manager is
	 * removed and appended again each time.
	 */
	@Override
	public void addRegistryListener(IRegistryListener<Descriptor> listener)
	{
		listeners.remove(this.managerListener); // make sure managerListener stays at the end
		listeners.add(listener);
		if (managerListener != null)
			listeners.add(this.managerListener);
	}

	@Override
	public void removeRegistryListener(IRegistryListener<Descriptor> listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Runs under this registry's monitor with listener notifications suppressed. The previous
	 * suppression state is restored afterwards, so a nested batch does not lift an outer batch's
	 * suppression.
	 */
	@Override
	public <T> T invokeBatchOperation(Callable<T> callable) throws Exception
	{
		synchronized (this)
		{
			boolean wasSuppressed = listeners.setSuppressed(true);
			try
			{
				return callable.call();
			}
			finally
			{
				listeners.setSuppressed(wasSuppressed);
			}
		}
	}

	/**
	 * Returns the shared cached array in id order; it is rebuilt only after a change resets the
	 * cache.
	 */
	@Override
	public Descriptor[] getAllDescriptors()
	{
		ensureSync();

		synchronized (descs)
		{
			if (allDescriptorsArrayCache == null)
				allDescriptorsArrayCache = ArrayUtils.toArray(descIntfClass, descs.values());
			return allDescriptorsArrayCache;
		}
	}

	/**
	 * Syncs with the compatibility input. Without a "partCompatKey" entry it returns the full
	 * cached array; with one it returns a new array of the descriptors that isDescriptorCompatible
	 * accepts.
	 */
	public Descriptor[] getAllDescriptors(Map<String, String> compatInput)
	{
		ensureSync(compatInput);

		if (compatInput == null || compatInput.get("partCompatKey") == null)
			return getAllDescriptors();

		String partGrammar = compatInput.get("partCompatKey");
		List<Descriptor> descList = new ArrayList<Descriptor>();
		Collection<Descriptor> tdescs = getDescsCopy().values();
		for (Descriptor desc : tdescs)
		{
			if (isDescriptorCompatible(partGrammar, desc))
				descList.add(desc);
		}
		return ArrayUtils.toArray(descIntfClass, descList);
	}

	/**
	 * Ids come out sorted, taken from the TreeMap's key set.
	 */
	@Override
	public String[] getAllDescriptorIds()
	{
		ensureSync();

		synchronized (descs)
		{
			if (allDescriptorIdsArrayCache == null)
				allDescriptorIdsArrayCache = ArrayUtils.toArray(String.class, descs.keySet());
			return allDescriptorIdsArrayCache;
		}
	}

	/**
	 * ensureSync runs even for a null id, so a stale registry detects before returning null.
	 */
	@Override
	public Descriptor findDescriptor(String id)
	{
		ensureSync();
		if (id == null)
			return null;

		Descriptor descriptor = descs.get(id);

		validateDescriptor(descriptor);

		return descriptor;
	}

	/**
	 * A descriptor found with no registry set is attached to this registry on lookup.
	 */
	void validateDescriptor(Descriptor desc)
	{
		if (desc == null)
			return;

		if (desc.getRegistry() == null)
		{
			((IWriteableDescriptor) desc).setRegistry(this);
		}
	}

	/**
	 * Missing ids are skipped; results follow the argument order, and a repeated id yields the
	 * descriptor more than once.
	 */
	@Override
	public Descriptor[] findAllDescriptorsFor(String... ids)
	{
		List<Descriptor> foundDescs = new ArrayList<Descriptor>();
		for (String id : ids)
		{
			Descriptor desc = findDescriptor(id);
			if (desc != null)
				foundDescs.add(desc);
		}
		return ArrayUtils.toArray(descIntfClass, foundDescs);
	}

	/**
	 * Matches an exact id or, for versioned descriptors, the unversioned id. Each descriptor
	 * appears at most once, in id order.
	 */
	@Override
	public Descriptor[] findAllDescriptorsAnyVersionFor(String... ids)
	{
		List<Descriptor> foundDescs = new ArrayList<Descriptor>();

		ensureSync();

		Set<String> idSet = new HashSet<String>(Arrays.asList(ids));
		Map<String, Descriptor> tdescs = getDescsCopy();
		for (Map.Entry<String, Descriptor> ent : tdescs.entrySet())
		{
			validateDescriptor(ent.getValue());
			if (idSet.contains(ent.getKey()))
				foundDescs.add(ent.getValue());
			else if ((ent.getValue() instanceof IVersionedDescriptor)
			        && idSet.contains(((IVersionedDescriptor) ent.getValue()).getUnversionedId()))
			{
				foundDescs.add(ent.getValue());
			}
		}
		return ArrayUtils.toArray(descIntfClass, foundDescs);
	}

	/**
	 * An added event is reported even when an existing descriptor was replaced, after the removed
	 * event that doRegisterDescriptor reports for the old one. Preferences are saved after every
	 * call.
	 */
	@Override
	public boolean registerDescriptor(Descriptor desc)
	{
		if (desc == null)
			return false;

		ensureSync();

		boolean isNew = doRegisterDescriptor(desc, false);

		reportEvent(RegistryEvent.added(desc));

		savePrefs();

		return isNew;
	}

	/**
	 * Re-putting the same instance does not count as a redefinition, so no removed event is
	 * reported and true is returned. When replacing a different instance, both must implement
	 * IDescriptorInternal, or the bundle-id casts throw.
	 */
	protected boolean doRegisterDescriptor(Descriptor desc, boolean allowRedef)
	{
		String id = desc.getId();
		Descriptor old = descs.put(id, desc);
		allDescriptorsArrayCache = null;
		allDescriptorIdsArrayCache = null;

		boolean existed = old != null && old != desc;

		if (existed)
		{
			// warn when a descriptor from another bundle is replaced
			String newBundleId = ((IDescriptorInternal) desc).getProvidingBundleId();
			String oldBundleId = ((IDescriptorInternal) old).getProvidingBundleId();

			// Example: a replacement from the same bundle, or any replacement made with
			// allowRedef, is silent; one from a different bundle without allowRedef logs a warning
			// with a stack trace.
			if (!allowRedef && !ObjectUtils.equals(newBundleId, oldBundleId))
			{
				reporter.logWarning(MessageFormat.format("redefining descriptor: {0} (in {1}; was {2})", id,
				        newBundleId, oldBundleId), new Exception());
			}

			onDescriptorRemoved(old);

			reportEvent(RegistryEvent.removed(old));
		}

		// add an ecore listener that translates EMF events into registry events
		addEcoreListener(desc);

		// A stored customization is applied to every newly registered descriptor with that id,
		// including ones produced by detection.
		MDescriptor customization = customizedDescriptorInfo.get(desc.getId());
		if (customization != null)
		{
			updateCustomDescriptor(customization, desc);
		}

		((IWriteableDescriptor) desc).setRegistry(this);

		onDescriptorAdded(desc);

		return !existed;
	}

	protected void onDescriptorAdded(Descriptor desc)
	{
		// hook for subclasses
	}

	/**
	 * Removes whatever is registered under desc's id, even if that is another instance, then
	 * detaches the passed descriptor. Events, the removal hook and saving happen only when
	 * something was removed.
	 */
	@Override
	public boolean removeDescriptor(final Descriptor desc)
	{
		if (desc == null)
			return false;

		ensureSync();

		boolean existed = descs.remove(desc.getId()) != null;
		allDescriptorsArrayCache = null;
		allDescriptorIdsArrayCache = null;

		if (existed)
		{
			((IWriteableDescriptor) desc).setRegistry(null);

			// delete the ecore listener that translates EMF events into registry events
			removeEcoreListener(desc);

			onDescriptorRemoved(desc);

			listeners.fireOrQueue(new ListenerList.IFire<IRegistryListener<Descriptor>>()
			{
				@Override
				public void fire(IRegistryListener<Descriptor> listener)
				{
					listener.eventFired(RegistryEvent.removed(desc));
				}
			});

			savePrefs();
		}

		return existed;
	}

	protected void onDescriptorRemoved(Descriptor desc)
	{
		// hook for subclasses
	}

	/**
	 * Only descriptors that implement IDescriptorInternal get an adapter, and at most one per
	 * model object.
	 */
	protected void addEcoreListener(Descriptor desc)
	{
		if (!(desc instanceof IDescriptorInternal))
			return;

		MDescriptor obj = ((IModelDescriptorInternal) desc).getModel();
		if (eobjectListeners.containsKey(obj))
			return;

		MDescriptorEventConverter converter = createRegistryMDescriptorEventConverter(desc, obj);
		eobjectListeners.put(obj, converter);
		obj.eAdapters().add(converter);
	}

	protected MDescriptorEventConverter<Descriptor> createRegistryMDescriptorEventConverter(Descriptor desc,
	        MDescriptor obj)
	{
		return new RegistryMDescriptorEventConverter(desc, obj);
	}

	/**
	 * Connects EMF notifications on a descriptor's model to this registry's listeners.
	 */
	protected class RegistryMDescriptorEventConverter extends MDescriptorEventConverter<Descriptor>
	{

		public RegistryMDescriptorEventConverter(Descriptor desc, MDescriptor obj)
		{
			super(desc, obj);
		}

		@Override
		protected boolean isIdentityProperty(IProperty property)
		{
			if (desc instanceof IVersionedDescriptor && "version".equals(property))
			{
				return true;
			}

			return false;
		}

		@Override
		protected void reportEvent(RegistryEvent<Descriptor> event)
		{
			BaseRegistry.this.reportEvent(event);
		}

		/**
		 * An identity change is reported as a changed event for the whole descriptor.
		 */
		@Override
		protected void reportIdentityChange()
		{
			BaseRegistry.this.reportEvent(RegistryEvent.changed(desc));
		}
	}

	/**
	 * Detaches the adapter that addEcoreListener recorded for this model, if there is one.
	 */
	protected void removeEcoreListener(Descriptor desc)
	{
		if (!(desc instanceof IDescriptorInternal))
			return;

		MDescriptor obj = ((IModelDescriptorInternal) desc).getModel();
		Adapter removedNotifier = eobjectListeners.remove(obj);
		if (removedNotifier != null)
			obj.eAdapters().remove(removedNotifier);
	}

	/**
	 * getAllDescriptors goes through ensureSync, so a stale registry detects before being emptied.
	 * Each removal reports its event and saves preferences before the listeners are cleared. The
	 * maps are then cleared as well, to catch entries never removed one by one. Finally the cache
	 * is cleared and the registry marked stale, so the next access detects again.
	 */
	@Override
	public void resetRegistry()
	{
		Preferences prefs = getPreferences();
		if (prefs != null)
		{
			try
			{
				synchronized (syncPrefs)
				{
					prefs.clear();
				}
			}
			catch (BackingStoreException e)
			{
				config.getStatusReporter().logError("failed to reset preferences", e);
			}
		}

		for (Descriptor desc : getAllDescriptors())
		{
			removeDescriptor(desc);
		}
		eobjectListeners.clear();
		listeners.clear();

		// make sure the data structures are cleared even if some descriptors were not registered in the first place
		customizedDescriptorIds.clear();
		customizedDescriptorInfo.clear();
		descs.clear();
		allDescriptorsArrayCache = null;
		allDescriptorIdsArrayCache = null;

		clearCacheNoNotification();
		resetSync();
	}

	/**
	 * Keeps descriptors whose "detected" property is not FALSE and whose "builtin" property is not
	 * TRUE; a missing property counts as neither.
	 */
	protected Map<String, Descriptor> getUserDescriptors()
	{
		Map<String, Descriptor> tdescs = getDescsCopy();

		filterNonDetectedDescriptors(tdescs.values());

		filterNonTransientDescriptors(tdescs.values());

		return tdescs;
	}

	/**
	 * Keeps descriptors whose "detected" and "builtin" properties are not FALSE and whose ids are
	 * not customized; this is exactly what saveCache writes.
	 */
	protected Map<String, Descriptor> getCachedDescriptors()
	{
		Map<String, Descriptor> tdescs = getDescsCopy();

		filterNonDetectedDescriptors(tdescs.values());
		filterNonBuiltinDescriptors(tdescs.values());
		filterCustomizedDescriptors(tdescs.values());

		return tdescs;
	}

	/**
	 * Snapshot copied under the map's lock, keeping sorted order. Removing through its values()
	 * view changes only the copy.
	 */
	private Map<String, Descriptor> getDescsCopy()
	{
		final Map<String, Descriptor> tdescs;
		synchronized (descs)
		{
			tdescs = new LinkedHashMap<String, Descriptor>(descs);
		}
		return tdescs;
	}

	/**
	 * Removes by value, looking each customized id up in the live map; an id with no live
	 * descriptor removes nothing.
	 */
	protected void filterCustomizedDescriptors(Collection<Descriptor> tdescs)
	{
		// guard against caller thread modifications
		String[] copy_CustomizedDescriptorIds = customizedDescriptorIds.toArray(new String[0]);
		for (String descId : copy_CustomizedDescriptorIds)
		{
			tdescs.remove(descs.get(descId));
		}
	}

	public final Descriptor[] getDetectedDescriptors()
	{
		ensureSync();

		Collection<Descriptor> tdescs = getDescsCopy().values();

		filterNonDetectedDescriptors(tdescs);

		return ArrayUtils.toArray(descIntfClass, tdescs);
	}

	protected void filterNonDetectedDescriptors(Collection<Descriptor> tdescs)
	{
		filterDescriptors(tdescs, "detected", Boolean.FALSE);
	}

	public final Descriptor[] getTransientDescriptors()
	{
		ensureSync();
		return internalGetTransientDesc();
	}

	protected Descriptor[] internalGetTransientDesc()
	{
		Collection<Descriptor> tdescs = getDescsCopy().values();

		filterNonTransientDescriptors(tdescs);

		return ArrayUtils.toArray(descIntfClass, tdescs);
	}

	protected void filterNonBuiltinDescriptors(Collection<Descriptor> tdescs)
	{
		filterDescriptors(tdescs, "builtin", Boolean.FALSE);
	}

	protected void filterNonTransientDescriptors(Collection<Descriptor> tdescs)
	{
		filterDescriptors(tdescs, "builtin", Boolean.TRUE);
	}

	/**
	 * A property equal to the matcher removes the entry; a null or missing value never matches and
	 * is kept.
	 */
	protected void filterDescriptors(Collection<Descriptor> tdescs, String property, Object matcher)
	{
		// need the iterator version since you cant use an enhanced for and remove elements in java
		for (Iterator<Descriptor> iter = tdescs.iterator(); iter.hasNext();)
		{
			Descriptor ent = iter.next();
			if (matcher.equals(ent.getProperty(property)))
			{
				iter.remove();
			}
		}
	}

	/**
	 * Uses the configured class's no-arg constructor; when no class is configured the call is
	 * unsupported. Instantiation failures are rethrown unchecked.
	 */
	@Override
	public Descriptor createDescriptor()
	{
		if (descClass == null)
			throw new UnsupportedOperationException();

		try
		{
			return descClass.newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to instantiate " + descClass, e);
		}
	}

	@Override
	public Descriptor createDescriptor(MDescriptor desc)
	{
		if (descClass == null)
			throw new UnsupportedOperationException();

		try
		{
			return descClass.getConstructor(MDescriptor.class).newInstance(desc);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to instantiate " + descClass, e);
		}
	}

	/**
	 * Only the id set changes here; the override model is recorded from the live descriptor at the
	 * next save.
	 */
	@Override
	public void setDescriptorCustomized(String id, boolean isCustom)
	{
		ensureSync();
		if (isCustom)
		{
			customizedDescriptorIds.add(id);
		}
		else
		{
			customizedDescriptorIds.remove(id);
		}
	}

	@Override
	public boolean isDescriptorCustomized(String id)
	{
		ensureSync();
		return customizedDescriptorIds.contains(id);
	}

	/**
	 * Rescans each user descriptor, then marks the registry stale so the next access runs full
	 * detection.
	 */
	@Override
	public void refresh()
	{
		for (Descriptor userDesc : getUserDescriptors().values())
		{
			refreshDescriptor(userDesc);
		}
		resetSync();
	}

	/**
	 * Rescans the registered instance with the same id when there is one. An empty result leaves
	 * it untouched; otherwise, because the known map holds only this descriptor, it is removed if
	 * the detectors did not return its id.
	 */
	@Override
	public void refreshDescriptor(Descriptor desc)
	{
		Descriptor oldDesc = findDescriptor(desc.getId());

		if (oldDesc != null)
		{
			desc = oldDesc;
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("rescanDescriptor", desc);
		Descriptor[] descs = detectDescriptors(false /* ignoreExisting */, parameters, null);

		if (descs.length == 0)
		{
			return;
		}

		Map<String, Descriptor> oldDescMap = new HashMap<String, Descriptor>();
		oldDescMap.put(desc.getId(), desc);
		handleDescriptorUpdating(oldDescMap, descs);
	}

	public void ensureSync()
	{
		ensureSync(null);
	}

	/**
	 * When stale, detection runs now in the caller's thread. Otherwise, while not loaded, the
	 * caller waits for setLoaded, except when it already holds this registry's monitor; that is
	 * how nested calls made during doEnsureSync avoid deadlock. An interrupt ends the wait early.
	 */
	public void ensureSync(Map<String, String> compatInput)
	{
		dependencyController.verifySynced();

		if (shouldRedetectDescriptors())
		{
			doEnsureSync(compatInput);
		}
		else if (!isLoaded && !Thread.holdsLock(this)) // shortcut - avoids blocking during cyclical calls
		{
			try
			{
				synchronized (isLoadedLock)
				{
					while (!isLoaded)
						isLoadedLock.wait();
				}
			}
			catch (InterruptedException e)
			{
				// ignore
			}
		}
	}

	/**
	 * descriptorsDetected clears shouldRedetect before scanning, so nested ensureSync calls from
	 * lookups during the scan do not start detection again. setLoaded then wakes threads waiting
	 * in ensureSync, and the results are saved.
	 */
	protected synchronized void doEnsureSync(Map<String, String> compatInput)
	{
		prevKnownDetectorClasses.clear(); // to make sure dependent registries won't skip detection
		descriptorsDetected();
		scanForNewDescriptors(compatInput);
		setLoaded();
		savePrefs();
	}

	/**
	 * Both flags are reset so the next ensureSync runs detection. The cache is cleared without
	 * notifying this registry, and it is null only while the constructor is running.
	 */
	public void resetSync()
	{
		shouldRedetect = true;
		isLoaded = false;
		if (cache != null) // can be null during init
			clearCacheNoNotification(); // we don't want resetting sync to notify cache clear listeners
	}

	public boolean isLoaded()
	{
		return isLoaded;
	}

	public boolean shouldRedetectDescriptors()
	{
		return shouldRedetect;
	}

	/**
	 * The flag is set under the shared lock before notifyAll, so a waiter sees it when it wakes.
	 */
	protected void setLoaded()
	{
		synchronized (isLoadedLock)
		{
			isLoaded = true;
			isLoadedLock.notifyAll();
		}
	}

	protected void descriptorsDetected()
	{
		prevKnownDetectorClasses.addAll(detectorClasses.keySet());
		shouldRedetect = false;
	}

	/**
	 * Sends "loadDescriptorsWithPriority" when a compatibility input is given; otherwise it sends
	 * "quickScanSystem", which is false in test mode. Every result whose builtin property was
	 * never set explicitly is then marked builtin.
	 */
	public Descriptor[] detectDescriptors(boolean ignoreExisting, IProgressMonitor monitor,
	        Map<String, String> compatInput)
	{
		final Map<String, Object> parameters;
		Map<String, Object> params = new HashMap<String, Object>();
		if (compatInput != null && !compatInput.isEmpty())
		{
			params.put("loadDescriptorsWithPriority", compatInput);
		}
		else
		{
			params.put("quickScanSystem", !config.isTestMode());
		}
		parameters = Collections.unmodifiableMap(params);

		Descriptor[] descs = detectDescriptors(ignoreExisting, parameters, monitor);

		for (IDescriptor desc : descs)
		{
			if (!desc.getPropertyAccess().isValueNonDefault("builtin"))
			{
				((IWriteableDescriptor) desc).setProperty("builtin", true);
			}
		}
		return descs;
	}

	/**
	 * Known means the currently cached, that is detected, builtin and non-customized, descriptors;
	 * any of them not found again by this detection run are removed.
	 */
	public void scanForNewDescriptors(Map<String, String> compatInput)
	{
		Map<String, Descriptor> descSet = getCachedDescriptors();
		Descriptor[] detected = detectDescriptors(false /* ignoreExisting */, new NullProgressMonitor(),
		        compatInput);

		handleDescriptorUpdating(descSet, detected);
	}

	/**
	 * Example: known {a, b} and detected {a, c}: c is registered, a is updated, and b is removed.
	 * A builtin detection never overwrites a non-builtin existing descriptor, but it still
	 * protects that id from removal.
	 */
	protected void handleDescriptorUpdating(Map<String, Descriptor> knownDescs, Descriptor[] detectedDescs)
	{
		Map<String, Descriptor> copy_knownDescs = new HashMap<String, Descriptor>();
		if (knownDescs != null)
			copy_knownDescs.putAll(knownDescs);

		for (Descriptor det : detectedDescs)
		{
			if (det == null)
				continue;

			copy_knownDescs.remove(det.getId());
			Descriptor existing = findDescriptor(det.getId());
			if (existing == null)
			{
				registerDescriptor(det); // brand new descriptor
			}
			else if (existing.isBuiltin() || !det.isBuiltin())
			{
				updateExistingModel(det, existing);
			}
		}
		// these were not rediscovered - remove them
		for (Descriptor det : copy_knownDescs.values())
		{
			removeDescriptor(det);
		}
	}

	/**
	 * Update an existing model descriptor with the passed bean. It looks for changes in bean values and updates the
	 * model accordingly. If there are values that are in the model but not in the bean, they are left as-is.
	 * 
	 */
	public final void updateExistingModel(Descriptor det, Descriptor existing)
	{
		if (doUpdateExistingModel(det, existing))
			reportEvent(RegistryEvent.changed(existing));
	}

	/**
	 * Do the updating. This method is overridden by derived classes
	 * 
	 * @return whether anything changed
	 */
	protected boolean doUpdateExistingModel(Descriptor det, Descriptor existing)
	{
		MDescriptor descModel = ((IModelDescriptorInternal) det).getModel();
		MDescriptor existingModel = ((IModelDescriptorInternal) existing).getModel();
		boolean changed = false;

		changed |= !ObjectUtils.equals(existingModel.getProperties(), descModel.getProperties());
		existingModel.getProperties().putAll(descModel.getProperties());

		if (!isDescriptorCustomized(existing.getId()))
		{
			changed |= !ObjectUtils.equals(existingModel.getLabel(), descModel.getLabel());
			existingModel.setLabel(descModel.getLabel());
		}

		changed |= !ObjectUtils.equals(existingModel.getDescription(), descModel.getDescription());
		existingModel.setDescription(descModel.getDescription());

		if (descModel instanceof IVersionedDescriptor && existingModel instanceof IVersionedDescriptor)
		{
			changed |= !ObjectUtils.equals(((IVersionedDescriptor) existingModel).getVersion(),
			        ((IVersionedDescriptor) descModel).getVersion());
			((IWriteableVersionedDescriptor) existingModel).setVersion(((IVersionedDescriptor) descModel).getVersion());
		}
		return changed;
	}

	/**
	 * Keyed by class name, so a second detector of the same class replaces the first; the registry
	 * is then marked stale.
	 */
	@Override
	public synchronized void registerDetector(IDetector<Descriptor> detector)
	{
		detectorClasses.put(detector.getClass().getName(), detector);
		resetSync();
	}

	@Override
	public synchronized void removeDetector(IDetector<Descriptor> detector)
	{
		detectorClasses.remove(detector.getClass().getName());
		resetSync();
	}

	/**
	 * The monitor gets one unit of work per detector. Each entry is turned into a detector and
	 * run; null results are skipped, and with ignoreExisting any id already registered is skipped
	 * through findDescriptor, which calls ensureSync. Failures of one detector are logged and the
	 * loop continues. Cancellation is checked after each detector and propagates, and the monitor
	 * is always marked done.
	 */
	@SuppressWarnings("unchecked")
	public Descriptor[] detectDescriptors(boolean ignoreExisting, Map<String, Object> parameters,
	        IProgressMonitor monitor)
	{
		if (monitor == null)
			monitor = new NullProgressMonitor();

		if (parameters == null)
			parameters = new HashMap<String, Object>();

		monitor.beginTask(config.getDetectionJobLabel(), detectorClasses.size());
		try
		{
			List<Descriptor> descs = new ArrayList<Descriptor>();

			for (Map.Entry<String, Object> ent : detectorClasses.entrySet())
			{
				String classId = ent.getKey();
				Object v = ent.getValue();
				IConfigurationElement el = null;
				Bundle bundle = null;
				IDetector<Descriptor> detector = null;

				String provider;

				if (v instanceof IConfigurationElement)
				{
					el = (IConfigurationElement) v;
					provider = el.getDeclaringExtension().getNamespaceIdentifier();
				}

				else if (v instanceof IDetector)
				{
					detector = (IDetector<Descriptor>) v;
					bundle = BundleUtils.getBundleForClass(detector.getClass());
					provider = "<manually registered detector>";
				}
				else
				{
					bundle = (Bundle) v;
					provider = "<manually registered detector>";
				}

				try
				{
					if (el != null)
					{
						// Config elements create a fresh detector instance on every detection run.
						detector = (IDetector<Descriptor>) el.createExecutableExtension(ATTRIBUTE_CLASS);
					}
					else if (detector == null)
					{
						// A Bundle entry loads the class named by the map key and needs a public
						// no-arg constructor.
						Class<?> clazz = bundle.loadClass(classId);
						detector = (IDetector<Descriptor>) clazz.newInstance();
					}
					try
					{
						Descriptor[] newDescs = detector.detectDescriptors(parameters, new SubProgressMonitor(monitor,
						        1));
						if (newDescs != null)
						{
							for (Descriptor newDesc : newDescs)
							{
								if (newDesc == null)
									continue;

								if (!ignoreExisting || findDescriptor(newDesc.getId()) == null)
								{
									((IWriteableDescriptor) newDesc).setProperty("detected", true);
									descs.add(newDesc);
								}
							}
						}
					}
					catch (OperationCanceledException e)
					{
						// fall through to handle monitor being cancelled
					}
					catch (CoreException e)
					{
						reporter.log(e.getStatus());
					}
					catch (Throwable t)
					{
						reporter.logError("Exception caught from detector " + classId + " from " + provider, t);
					}
					if (monitor.isCanceled())
					{
						throw new OperationCanceledException();
					}
				}
				catch (OperationCanceledException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					reporter.logError("Failed to create detector " + classId + " from " + provider, e);
				}
			}

			return ArrayUtils.toArray(config.getDescriptorIntfClass(), descs);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Returns the first match in id order. A null version matches any version of a versioned
	 * descriptor, and a non-versioned descriptor matches only when version is null.
	 */
	@Override
	public Descriptor findDescriptor(String unversionedId, Version version)
	{
		for (Descriptor desc : getAllDescriptors())
		{
			if (desc instanceof IVersionedDescriptor)
			{
				IVersionedDescriptor versionedDescriptor = (IVersionedDescriptor) desc;
				if (versionedDescriptor.getUnversionedId().equals(unversionedId)
				        && (version == null || versionedDescriptor.getVersion().equals(version)))
				{
					return desc;
				}
			}
			else
			{
				if (version == null && desc.getId().equals(unversionedId))
					return desc;
			}
		}
		return null;
	}

	/**
	 * Tries the exact id first. Otherwise the text after the first colon is parsed as a version:
	 * "com.x:2.1" becomes "com.x" with 2.1.0. A leading colon or an unparseable version leaves the
	 * whole id with a null version.
	 */
	@Override
	public Descriptor findCompatibleDescriptor(String id)
	{
		if (id == null)
			return null;

		// try an exact match first
		Descriptor exact = findDescriptor(id);
		if (exact != null)
			return exact;

		Version apiVersion = null;
		String unversionedId = id;

		int colonIdx = id.indexOf(':');
		if (colonIdx > 0)
		{
			String versionStr = id.substring(colonIdx + 1);
			try
			{
				apiVersion = new Version(versionStr);
				unversionedId = id.substring(0, colonIdx);
			}
			catch (IllegalArgumentException e)
			{
				// ignore erroneous version string
			}
		}
		return findCompatibleDescriptor(unversionedId, apiVersion);
	}

	/**
	 * An exact version match returns at once. Otherwise it picks the newest version with the same
	 * major, or the newest of any major when apiVersion is null. Example: 1.2, 2.0 and 2.3 with a
	 * request for 2.1 gives 2.3. A non-versioned descriptor with the same id is returned at once,
	 * with a warning.
	 */
	@Override
	public Descriptor findCompatibleDescriptor(String unversionedId, Version apiVersion)
	{
		if (unversionedId == null)
			return null;

		Version newestVersion = null;
		Descriptor newestDesc = null;

		for (Descriptor desc : getAllDescriptors())
		{
			if (desc instanceof IVersionedDescriptor)
			{
				if (unversionedId.equals(((IVersionedDescriptor) desc).getUnversionedId()))
				{
					Version version = ((IVersionedDescriptor) desc).getVersion();
					if (version != null)
					{
						if (version.equals(apiVersion))
							return desc; // we found the exactly matching id

						// Check for newer version within the same major of the requested version
						if ((apiVersion == null || apiVersion.getMajor() == version.getMajor()) && //
						        (newestVersion == null || newestVersion.compareTo(version) < 0))
						{
							newestVersion = version;
							newestDesc = desc;
						}
					}
				}
			}
			else
			{
				if (desc.getId().equals(unversionedId))
				{
					Activator.reporter.logWarning("looked up " + unversionedId + " which has no version in " + desc,
					        ExceptionUtils.newMinimalStackException());
					return desc;
				}
			}
		}
		return newestDesc;
	}

	/**
	 * Collects every version of the id, plus a non-versioned descriptor with exactly that id, in
	 * id order.
	 */
	@Override
	public Descriptor[] findDescriptorsAnyVersion(String unversionedId)
	{
		List<Descriptor> descs = new ArrayList<Descriptor>(1);
		for (Descriptor desc : getAllDescriptors())
		{
			if (desc instanceof IVersionedDescriptor)
			{
				IVersionedDescriptor versionedDescriptor = (IVersionedDescriptor) desc;
				if (versionedDescriptor.getUnversionedId().equals(unversionedId))
				{
					descs.add(desc);
				}
			}
			else
			{
				if (desc.getId().equals(unversionedId))
				{
					descs.add(desc);
				}
			}
		}
		return ArrayUtils.toArray(getRegistryConfig().getDescriptorIntfClass(), descs);
	}

	/**
	 * Bounds are checked by VersionUtils.isVersionWithin. A non-versioned descriptor is included
	 * only when both bounds are null.
	 */
	@Override
	public Descriptor[] findDescriptorsInRange(String unversionedId, Version minVersion, Version maxVersion)
	{
		List<Descriptor> descs = new ArrayList<Descriptor>(1);
		for (Descriptor desc : getAllDescriptors())
		{
			if (desc instanceof IVersionedDescriptor)
			{
				IVersionedDescriptor versionedDescriptor = (IVersionedDescriptor) desc;
				if (versionedDescriptor.getUnversionedId().equals(unversionedId))
				{
					if (VersionUtils.isVersionWithin(versionedDescriptor.getVersion(), minVersion, maxVersion))
					{
						descs.add(desc);
					}
				}
			}
			else
			{
				if (desc.getId().equals(unversionedId))
				{
					if (minVersion == null && maxVersion == null)
					{
						descs.add(desc);
					}
				}
			}
		}
		return ArrayUtils.toArray(getRegistryConfig().getDescriptorIntfClass(), descs);
	}

	/**
	 * Finds the entry whose value is this exact instance and moves it under desc.getId(). The
	 * customized id and override entry move with it, and the override becomes obj. The registry
	 * link is dropped and restored around the re-key. The loop breaks right after changing the
	 * map, so iteration never continues over it.
	 */
	public void replaceDescriptor(Descriptor desc, MDescriptor obj)
	{
		// re-key the descriptor under its current id
		for (Map.Entry<String, Descriptor> ent : descs.entrySet())
		{
			if (ent.getValue() != desc)
				continue;

			String origId = ent.getKey();

			if (desc instanceof BaseDescriptor)
				((BaseDescriptor) desc).setRegistry(null);
			descs.put(desc.getId(), descs.remove(origId));

			if (customizedDescriptorIds.remove(origId)) // need to keep track of customized descriptors by their new ids
				customizedDescriptorIds.add(desc.getId());

			if (customizedDescriptorInfo.remove(origId) != null)
				customizedDescriptorInfo.put(desc.getId(), obj);

			if (desc instanceof BaseDescriptor)
				((BaseDescriptor) desc).setRegistry(this);
			allDescriptorsArrayCache = null;
			allDescriptorIdsArrayCache = null;
			break;
		}
	}

	/**
	 * Nothing is built or sent when there are no listeners.
	 */
	public void reportEvent(final RegistryEvent<Descriptor> event)
	{
		if (!listeners.isEmpty())
		{
			listeners.fireOrQueue(new ListenerList.IFire<IRegistryListener<Descriptor>>()
			{
				public void fire(IRegistryListener<Descriptor> listener)
				{
					listener.eventFired(event);
				}
			});
		}
	};

	/**
	 * Reads the map size without ensureSync, so it can be zero before the first detection.
	 */
	public int count()
	{
		if (descs != null)
		{
			return descs.size();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * @return the isLoadingFromCache
	 */
	public boolean isLoadingFromCache()
	{
		return isLoadingFromCache;
	}

	/**
	 * @param isLoadingFromCache
	 *            the isLoadingFromCache to set
	 */
	protected void setLoadingFromCache(boolean isLoadingFromCache)
	{
		this.isLoadingFromCache = isLoadingFromCache;
	}

}
