/*
 * Manages pairs of descriptors and entities. Descriptors come from a registry, and entities are
 * built on demand by providers registered per root id. Three id sets are kept in memory and
 * persisted to preferences: enabled ids, known ids and default-selection ids. The
 * entityEnablementDirty flag is raised whenever those sets may have gone stale; ensureEntities
 * then realizes every enabled id and drops ids that can't be realized. Registry events, enable and
 * disable calls, and EMF model notifications on entities are all turned into manager events,
 * delivered through the shared listener list. Entity creation runs through ensureEntity under the
 * registry lock and then the entities lock, with brokenEntities remembering ids whose creation
 * threw.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IPropertyAccessListener;
import com.pelnelio.ide.core.IWriteableDescriptorEntity;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.IModelDescriptorInternal;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.Policy;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.core.Activator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.osgi.service.prefs.Preferences;

/**
 * Base class for implementing manager service. This base class makes a few
 * assumptions:
 * <ul>
 * <li>The Manager handles and stores Descriptor and Entity pairs.</li>
 * <li>Association between a descriptor and entity is 1:1. For example, each
 * descriptor has one entity and each entity has one descriptor.</li>
 * <li>When a descriptor is removed from the registry, any matching entities are
 * automatically removed.</li>
 * <li>It is possible to have descriptors for which entities are never provided.</li>
 * </ul>
 * 
 * @param <Descriptor>
 *            The actual descriptor type being managed. Must implement
 *            {@link IDescriptor}.
 * @param <Entity>
 *            The actual entity type being managed. Must implement
 *            {@link IDescriptorEntity}
 */
public abstract class BaseManager<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> extends
	BaseDescriptorManager<Descriptor, Entity> implements IManager<Descriptor, Entity> {

	/**
	 * Separator and terminator for the id lists stored in preferences: each list is written as its
	 * ids joined by this character, followed by one more, so the ids a and b are stored as
	 * "a\0b\0" and an empty list as "\0".
	 */
	private static final String PREF_END_STRING = "\0"; //$NON-NLS-1$

	protected static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * Name of the attribute within a provider's extension holding the provider's namespace.
	 */
	protected static final String PROVIDER_ATTRIBUTE_NAMESPACE = "namespace"; //$NON-NLS-1$

	/**
	 * Preferences ID for storing the enabled descriptor IDs.
	 */
	public static final String PREF_ENABLED_IDS = "enabledIDs"; //$NON-NLS-1$

	/**
	 * Preferences ID for storing the default selection of descriptor IDs.
	 */
	public static final String PREF_DEFAULT_SELECTION = "defaultSelection"; //$NON-NLS-1$

	/**
	 * Set of enabled entities.
	 * <p>
	 * Note: It is possible for entities to be in this set without having actual
	 * entity instances!
	 */
	protected Set<String> enabledEntities;

	/**
	 * Map of descriptor-to-entity.
	 */
	protected Map<String, Entity> entities;

	/**
	 * The id of the realizing entities.
	 */
	protected Set<String> realizingEntities;

	/**
	 * Ids whose realization threw a CoreException. ensureEntity returns null for them without
	 * calling a provider again, until refresh, refreshDescriptor, resetRegistry, resetSync, reset
	 * or a descriptor change or removal takes them out.
	 */
	protected Set<String> brokenEntities;

	/**
	 * Default selection of descriptors.
	 */
	protected Set<String> defaultEntities;

	/**
	 * Map of all registered entity providers by root id.
	 */
	protected Map<String, List<IEntityProvider<Descriptor, Entity>>> providers;

	/**
	 * Map of provider configuration elements to actual instance of the
	 * provider, if created using the config element.
	 */
	protected Map<IConfigurationElement, IEntityProvider<Descriptor, Entity>> elToProviders;

	/**
	 * Flag for determining if the enablement of entities is dirty and should be
	 * re-checked.
	 */
	protected boolean entityEnablementDirty;

	/**
	 * The set of descriptor IDs that are known by this manager. Known
	 * descriptors are not auto-enabled again.
	 */
	protected Set<String> knownDescriptors;

	/**
	 * Preferences ID for storing the known descriptor IDs.
	 */
	public static final String PREF_KNOWN_DESCRIPTORS = "knownDescriptors"; //$NON-NLS-1$

	/**
	 * Keyed by object identity, from each entity's model object to the adapter attached to it.
	 * addEcoreListener attaches at most one adapter per model object, and removeEcoreListener
	 * detaches exactly the adapter recorded here.
	 */
	protected Map<MDescriptor, Adapter> eobjectListeners;

	/**
	 * When true, the next call to ensureSync() enables every descriptor in the registry once and
	 * clears the flag.
	 */
	private boolean enableAllOnSync;

	/**
	 * Constructor.
	 * 
	 * @param config
	 *            the {@link IManagerConfig}
	 */
	protected BaseManager(IManagerConfig<Descriptor, Entity> config) {
		super(config);
		// Registers every new manager with ManagerUtils; finalize removes the registration when
		// the manager is garbage-collected.
		ManagerUtils.registerManager(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		ManagerUtils.removeManager(this);
		super.finalize();
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append(getName()
			+ " of class type " //$NON-NLS-1$
			+ this.getClass().getSimpleName()
			+ " with enabled entities:\n"); //$NON-NLS-1$

		// toArray on the synchronized wrapper takes a snapshot under the wrapper's lock, so other
		// threads changing the set can't break this loop the way they could a plain iterator.
		for (String entId : enabledEntities.toArray(new String[0])) {
			Descriptor desc = findDescriptor(entId);
			Entity ent = find(desc);
			// The label falls back from the realized entity, to the descriptor, to "<unknown>" for
			// enabled ids no longer present in the registry.
			sb.append(entId).append('=').append(ent != null ? ent.getLabel() : desc != null ? desc.getLabel() : "<unknown>").append('\n'); //$NON-NLS-1$
		}

		return sb.toString() + '\n' + registry.toString();
	}

	@Override
	protected void init() {
		// The linked sets and maps keep insertion order, which is the order used when ids are
		// saved to preferences and when getAll and getAllIds return results. The synchronized
		// wrappers let registry events, listeners and callers touch the same state from different
		// threads.
		super.init();
		knownDescriptors = Collections.synchronizedSet(new LinkedHashSet<String>());
		eobjectListeners = new IdentityHashMap<MDescriptor, Adapter>();
		providers = Collections.synchronizedMap(new HashMap<String, List<IEntityProvider<Descriptor, Entity>>>());
		elToProviders = Collections.synchronizedMap(new HashMap<IConfigurationElement, IEntityProvider<Descriptor, Entity>>());
		entities = Collections.synchronizedMap(new LinkedHashMap<String, Entity>());
		enabledEntities = Collections.synchronizedSet(new LinkedHashSet<String>());
		existingEnabledIds = Collections.synchronizedSet(new LinkedHashSet<String>());
		defaultEntities = Collections.synchronizedSet(new LinkedHashSet<String>());
		realizingEntities = Collections.synchronizedSet(new HashSet<String>());
		brokenEntities = Collections.synchronizedSet(new HashSet<String>());
	}

	@Override
	public IManagerConfig<Descriptor, Entity> getConfig() {
		// The cast holds because the constructor only accepts an IManagerConfig.
		return (IManagerConfig<Descriptor, Entity>) super.getConfig();
	}

	@Override
	protected void doOnDescriptorEvent(final RegistryEvent<Descriptor> event) {
		super.doOnDescriptorEvent(event);

		final Descriptor desc = event.getObject();

		// On an added descriptor, preferences are saved only when auto-enablement actually changed
		// state. The dirty flag is set in every case, so the next ensureEntities realizes the new
		// entity.
		if (event.isAdded()) {
			// check desired enablement (e.g. "always on" or auto-enabled).
			if (checkForAutoEnablement(desc)) {
				try {
					savePrefs();
				} catch (CoreException e) {
					reporter.logException(e);
				}
			}
			entityEnablementDirty = true;
			
		} else if (event.isRemoved()) {
			// forget the descriptor if it was enabled
			if (isEnabled(desc)) {
				// Removing an enabled descriptor also forgets it, so if the same id is registered
				// again it can be auto-enabled again.
				knownDescriptors.remove(desc.getId());
			}
			
			// remove the entity, if any
			removeEntity(entities.get(desc.getId()));
			brokenEntities.remove(desc.getId());
			
		} else if (event.isChanged()) {
			checkForAutoEnablement(desc);
			// drop the cached entity and the broken flag
			Entity oldEnt = entities.remove(desc.getId());
			if (oldEnt != null) {
				removeEcoreListener(oldEnt);
			}
			brokenEntities.remove(desc.getId());
			entityEnablementDirty = true;
			// translate registry changed event into manager changed event
			listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor, Entity>>() {
				@Override
				public void fire(IManagerListener<Descriptor, Entity> listener) {
					// retrieve the associated entity that needs to be notified
					Entity ent = find(desc);
					if (ent != null) {
						listener.managerEventFired(ManagerEvent.propertyChanged(ent,
							event.getValueChangedEvent()));
					}
				}
			});
		}
	}

	/**
	 * Like checkForAutoEnablement, but it also sends an enabled event when state changed; unlike
	 * the added-event path, it does not save preferences.
	 */
	protected boolean doAutoEnablement(final Descriptor desc) {
		if (checkForAutoEnablement(desc)) {
			listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor, Entity>>() {
				@Override
				public void fire(IManagerListener<Descriptor, Entity> listener) {
					// retrieve the associated entity that needs to be notified
					Entity ent = find(desc);
					if (ent != null) {
						listener.managerEventFired(ManagerEvent.enabled(ent));
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * The first branch wins: an explicitly set autoEnable=false blocks auto-enablement. In the
	 * second branch, knownDescriptors.add runs before isAutoEnableable, so a first-seen id becomes
	 * known even if enablement is then refused. Example: with auto-enable configured, the first
	 * call for a new id "x" makes it known, enabled and existing, and returns true; a second call
	 * finds "x" already known and skips the branch.
	 */
	private boolean checkForAutoEnablement(Descriptor desc) {
		String id = desc.getId();
		if (desc.getPropertyAccess().isValueNonDefault("autoEnable") && //$NON-NLS-1$
				Boolean.FALSE.equals(desc.getProperty("autoEnable"))) { //$NON-NLS-1$
			return false;
		}
		
		if ((getConfig().isAutoEnable()
				|| Boolean.TRUE.equals(desc.getProperty("autoEnable"))) //$NON-NLS-1$
				&& knownDescriptors.add(id) && isAutoEnableable(desc) && enabledEntities.add(id)) {
			entityEnablementDirty = true;
			existingEnabledIds.add(id);
			return true;
		}
		
		// A descriptor set to alwaysEnabled that isn't yet enabled is forced on and logged,
		// whatever auto-enable says; disableEntity later refuses to turn it off.
		if (desc.getPropertyAccess().isValueNonDefault("alwaysEnabled") //$NON-NLS-1$
				&& Boolean.TRUE.equals(desc.getProperty("alwaysEnabled")) //$NON-NLS-1$
				&& !enabledEntities.contains(id)) {
			reporter.logException(ExceptionUtils.newMinimalStackException("Always enabled descriptor was not enabled! Descriptor id: " + id)); //$NON-NLS-1$
			knownDescriptors.add(id);
			enabledEntities.add(id);
			existingEnabledIds.add(id);
			entityEnablementDirty = true;
			return true;
		}
		
		return false;
	}
	
	@Override
	protected IRegistry<Descriptor> createExtensionManagedRegistry() {
		IRegistry<Descriptor> reg = super.createExtensionManagedRegistry();
		if (getConfig().getProviderExtensionElementName() != null) {
			// Provider extension elements arriving or leaving through the extension manager are
			// routed to registerProvider and removeProvider, but only if the config names a
			// provider element.
			getExtensionManager().addHandler(getConfig().getProviderExtensionElementName(), new IExtensionElementHandler() {
				@Override
				public void handle(IConfigurationElement element, boolean added, Object context) throws Exception {
					if (added) {
						registerProvider(element);
					} else {
						removeProvider(element);
					}
				}
			});
		}
		return reg;
	}

	@Override
	public void reset() {
		// disable all the entities
		for (IDescriptorEntity<Descriptor> ent : ArrayUtils.toArray(
			getConfig().getEntityIntfClass(), entities.values())) {
			disableEntity(ent.getDescriptor());
		}

		entities.clear();
		defaultEntities.clear();
		elToProviders.clear();
		enabledEntities.clear();
		existingEnabledIds.clear();
		providers.clear();
		entityEnablementDirty = true;

		registry.resetRegistry();
		// resetRegistry is expected to drop the registry's listeners, so the manager's own
		// listener is added back to keep receiving descriptor events.
		registry.addRegistryListener(regListener);

		listeners.clear();
		knownDescriptors.clear();
		brokenEntities.clear();

		// Restarting the extension manager hands provider elements to the handler again, refilling
		// providers and elToProviders, which were cleared above.
		getExtensionManager().dispose();
		getExtensionManager().startup();
	}

	/**
	 * Rescans, discovers any new descriptors or entities and refreshes the
	 * model.
	 */
	@Override
	public void refresh() {
		// Forgetting broken ids lets the refresh try realizing them again through the providers.
		brokenEntities.clear();
		super.refresh();
	}

	@Override
	public void refreshDescriptor(Descriptor desc) {
		brokenEntities.remove(desc.getId());
		super.refreshDescriptor(desc);
	}

	@Override
	public void resetRegistry() {
		brokenEntities.clear();
		super.resetRegistry();
	}

	@Override
	public void resetSync() {
		brokenEntities.clear();
		super.resetSync();
	}

	@Override
	public void refreshNextStartup() {
		registry.refreshNextStartup();
	}

	@Override
	public IMonitoredCache getCache() {
		return registry.getCache();
	}

	@Override
	public void loadPrefs(Map<String, String> compatGrammar) {
		super.loadPrefs(compatGrammar);

		Preferences prefs = getPreferences();
		// With no preferences node, the manager keeps its current sets unchanged.
		if (prefs == null) {
			return;
		}

		doLoadFromPrefs(prefs);
	}

	public final void loadFromPrefs(Preferences prefs) {
		// Unlike loadPrefs, this also loads the registry's own state from the given node when the
		// registry is a BaseRegistry.
		if (registry instanceof BaseRegistry) {
			((BaseRegistry<Descriptor>) registry).loadFromPrefs(prefs);
		}
		doLoadFromPrefs(prefs);
	}

	protected void doLoadFromPrefs(Preferences prefs) {
		loadDescsFromPrefs(prefs, knownDescriptors, PREF_KNOWN_DESCRIPTORS);
		loadDescsFromPrefs(prefs, enabledEntities, PREF_ENABLED_IDS);
		loadDescsFromPrefs(prefs, defaultEntities, PREF_DEFAULT_SELECTION);
		// Loaded ids have no realized entities yet, so the flag makes the next ensureEntities
		// realize them and drop those that fail.
		entityEnablementDirty = true;
	}

	/**
	 * Reverses the saveToPrefs format by stripping the final terminator and splitting on it.
	 * Example: "a\0b\0" becomes "a\0b", which splits into a and b. A stored "\0" becomes "", which
	 * clears the set and leaves it empty. A missing key yields "", which leaves the set untouched.
	 */
	private void loadDescsFromPrefs(Preferences prefs, Set<String> descSet, String prefKey) {
		String descrsStr = prefs.get(prefKey, ""); //$NON-NLS-1$
		if (!descrsStr.isEmpty()) {
			descrsStr = descrsStr.substring(0, descrsStr.length() - PREF_END_STRING.length());
			String descrs[] = descrsStr.split(PREF_END_STRING, 0);
			descSet.clear();
			if (!descrsStr.isEmpty()) {
				descSet.addAll(Arrays.asList(descrs));
			}
		}
	}

	@Override
	public void ensureSync() {
		super.ensureSync();
		if (enableAllOnSync) {
			// The flag is cleared before enabling, so a nested ensureSync triggered by enabling
			// won't enable everything a second time.
			enableAllOnSync = false;
			try {
				enable(getAllDescriptors());
			} catch (CoreException e) {
			}
		}
	}

	@Override
	public void saveToPrefs(Preferences prefs) {
		super.saveToPrefs(prefs);

		StringBuilder sb = new StringBuilder();

		// Each of the three lists is written in the same format that loadDescsFromPrefs reads. An
		// empty set is still written as a single terminator, so loading it clears the set instead
		// of leaving it unchanged.
		for (String entId : enabledEntities.toArray(new String[0])) {
			if (sb.length() > 0) {
				sb.append(PREF_END_STRING);
			}
			sb.append(entId);
		}
		sb.append(PREF_END_STRING);
		prefs.put(PREF_ENABLED_IDS, sb.toString());

		sb = new StringBuilder();
		for (String entId : defaultEntities.toArray(new String[0])) {
			if (sb.length() > 0) {
				sb.append(PREF_END_STRING);
			}
			sb.append(entId);
		}
		sb.append(PREF_END_STRING);
		prefs.put(PREF_DEFAULT_SELECTION, sb.toString());

		sb = new StringBuilder();
		for (String id : knownDescriptors.toArray(new String[0])) {
			if (sb.length() > 0) {
				sb.append(PREF_END_STRING);
			}
			sb.append(id);
		}
		sb.append(PREF_END_STRING);
		prefs.put(PREF_KNOWN_DESCRIPTORS, sb.toString());
	}

	@Override
	public boolean removeDescriptor(final Descriptor desc) {
		if (super.removeDescriptor(desc)) {
			// The descriptor is forgotten only if it was enabled, so re-adding it can auto-enable
			// it again; disableEntity then drops any cached entity and fires the disabled event.
			if (isEnabled(desc)) {
				knownDescriptors.remove(desc.getId());
			}
			disableEntity(desc);
			return true;
		}
		return false;
	}

	/**
	 * Hook consulted by checkForAutoEnablement after the id has been marked known; returning false
	 * keeps the id known but not enabled.
	 */
	protected boolean isAutoEnableable(Descriptor desc) {
		return true;
	}

	@SuppressWarnings("unchecked")
	protected <ProvType extends IEntityProvider<Descriptor, Entity>> void registerProvider(IConfigurationElement el) {
		String namespace = el.getAttribute(PROVIDER_ATTRIBUTE_NAMESPACE);
		// Providers are built from the element's class attribute and filed under its namespace
		// attribute. The instance is also recorded against the element, so removeProvider(element)
		// can find the same object later.
		if (el.getName().equals(getConfig().getProviderExtensionElementName())) {
			try {
				ProvType prov = (ProvType) el.createExecutableExtension(ATTRIBUTE_CLASS);
				addProvider(providers, namespace, prov);
				elToProviders.put(el, prov);
			} catch (CoreException e) {
				// A cause of InvalidRegistryObjectException means the contributing element went
				// away, so it is skipped without logging.
				if (e.getCause() instanceof InvalidRegistryObjectException) {
					// the contributing element is no longer valid
				} else {
					reporter.logError("failed to instantiate provider " + namespace, e); //$NON-NLS-1$
				}
			}
		} else {
			reporter.logError("failed to add unknown provider " + namespace + ": " + el.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@SuppressWarnings("unchecked")
	protected <ProvType extends IEntityProvider<Descriptor, Entity>> void removeProvider(IConfigurationElement el) {
		String namespace = el.getAttribute(PROVIDER_ATTRIBUTE_NAMESPACE);
		if (el.getName().equals(getConfig().getProviderExtensionElementName())) {
			// Only providers created through registerProvider(element) are found here; for any
			// other element this does nothing.
			ProvType prov = (ProvType)elToProviders.get(el);
			if (prov != null) {
				removeProvider(providers, namespace, prov);
			}
		} else {
			reporter.logError("failed to remove unknown provider " + namespace + ": " + el.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> void registerProvider(
		String rootId, ProvType prov) {
		addProvider(providers, rootId, prov);
	}

	@Override
	public <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> void removeProvider(
		String rootId, ProvType prov) {
		removeProvider(providers, rootId, prov);
	}

	/**
	 * Providers are appended in registration order, which is the order createEntityFromProvider
	 * tries them. There is no duplicate check, so registering one provider twice puts it in the
	 * list twice. Each provider is handed this manager.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> void addProvider(
		Map<String, ? extends List<?>> providerMap, String rootId, ProvType prov) {
		// The map holds providers of this manager's kinds; the caller vouches for prov's kind.
		Map<String, List<ProvType>> map = (Map<String, List<ProvType>>) providerMap;
		List<ProvType> list = map.get(rootId);
		if (list == null) {
			list = new ArrayList<ProvType>();
			map.put(rootId, list);
		}
		list.add(prov);

		prov.setManagerService((IManager) this);
	}

	/**
	 * list.remove removes one occurrence. The provider is disposed only if it was in the list, and
	 * an emptied list stays in the map.
	 */
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> void removeProvider(
		Map<String, ? extends List<?>> map, String rootId, ProvType prov) {
		List<?> list = map.get(rootId);
		if (list != null) {
			boolean found = list.remove(prov);

			if (found) {
				prov.dispose();
			}
		}
	}

	/**
	 * Goes through disable() rather than disableEntity, so a change is also written to
	 * preferences; a null entity is a no-op.
	 */
	protected void removeEntity(Entity ent) {
		if (ent == null) {
			return;
		}

		try {
			disable(ent.getDescriptor());
		} catch (CoreException e1) {
		}
	}

	@Override
	public void addListener(IManagerListener<Descriptor, Entity> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IManagerListener<Descriptor, Entity> listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isEnabled(Descriptor desc) {
		if (desc != null && enabledEntities.contains(desc.getId())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnabled(String descId) {
		return enabledEntities.contains(descId);
	}

	@Override
	public boolean isKnown(String descId) {
		return knownDescriptors.contains(descId);
	}

	@Override
	public void enable(Descriptor... descs) throws CoreException {
		// Every descriptor is tried even after a failure: errors are merged into one status and
		// thrown after preferences are saved. Preferences are saved at most once, and only if some
		// call realized a newly enabled entity.
		MultiStatus status = new MultiStatus(bundleId, 0, "Errors enabling entities", null); //$NON-NLS-1$

		boolean changed = false;
		for (Descriptor desc : descs) {
			if (desc == null) {
				continue;
			}
			try {
				if (enableEntity(desc)) {
					changed = true;
				}
			} catch (CoreException e) {
				status.merge(e.getStatus());
			}
		}

		if (changed) {
			savePrefs();
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}
	}

	/**
	 * Returns true only if the id was newly enabled and an entity was realized. If ensureEntity
	 * throws, the id stays in enabledEntities and existingEnabledIds, and no event is sent. If the
	 * entity comes back null, an enabled event is still queued with a null entity.
	 */
	protected boolean enableEntity(Descriptor desc) throws CoreException {
		String id = desc.getId();
		if (enabledEntities.add(id)) {
			existingEnabledIds.add(id);
			final Entity newEntity = ensureEntity(id);

			listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor, Entity>>() {
				@Override
				public void fire(IManagerListener<Descriptor, Entity> listener) {
					// The try/catch sits inside each listener call, so an exception from one
					// listener is logged rather than propagated out of fire.
					try {
						listener.managerEventFired(ManagerEvent.enabled(newEntity));
					} catch (Exception e) {
						reporter.logException(e);
					}
				}
			});

			if (newEntity != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void disable(Descriptor... descs) throws CoreException {
		boolean changed = false;

		for (Descriptor desc : descs) {
			if (desc == null) {
				continue;
			}

			// NOTE: this needs to be done so we try to remove EVERY descriptor
			// in the set!
			changed |= disableEntity(desc);
		}

		if (changed) {
			savePrefs();
		}
	}

	/**
	 * Returns true only if the id was enabled. The cached entity, if present, is removed, cut off
	 * from this manager and its adapter detached, even when the id wasn't enabled. The disabled
	 * event carries that entity, which is null if it was never realized.
	 */
	protected boolean disableEntity(Descriptor desc) {
		// Descriptors with alwaysEnabled true are never disabled by this path, including during
		// reset.
		if (Boolean.TRUE.equals(desc.getPropertyAccess().getValue("alwaysEnabled"))) { //$NON-NLS-1$
			return false;
		}

		String descId = desc.getId();
		final Entity ent = entities.get(descId);
		boolean changed = false;

		if (ent != null) {
			this.entities.remove(descId);
			((IWriteableDescriptorEntity) ent).setManager(null);
			removeEcoreListener(ent);
		}

		if (enabledEntities.remove(descId)) {
			existingEnabledIds.remove(descId);

			listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor, Entity>>() {
				@Override
				public void fire(IManagerListener<Descriptor, Entity> listener) {
					listener.managerEventFired(ManagerEvent.disabled(ent));
				}
			});

			changed = true;
		}

		return changed;
	}

	@Override
	public Entity[] getAll() {
		// ensureEntities first realizes all enabled ids and drops those that fail, so the result
		// covers exactly the enabled entities that could be built, in insertion order.
		ensureEntities();
		return ArrayUtils.toArray(getConfig().getEntityIntfClass(), this.entities.values());
	}

	@Override
	public String[] getAllIds() {
		ensureEntities();
		return ArrayUtils.toArray(String.class, this.entities.keySet());
	}

	/**
	 * Enabled ids that are known to have a descriptor. enable, disable, auto-enablement and
	 * ensureEntities keep it in step with enabledEntities, and findEnabledIds rebuilds it when it
	 * is empty.
	 */
	private Set<String> existingEnabledIds;

	@Override
	public String[] findEnabledIds() {
		// Loading preferences fills enabledEntities but not this set. When it is empty, it is
		// rebuilt from enabled ids whose descriptor is currently in the registry. Example: enabled
		// {a, b} with only a registered gives ["a"].
		if (existingEnabledIds.isEmpty() && !enabledEntities.isEmpty()) {
			for (String enabledEnt : enabledEntities.toArray(new String[0])) {
				Descriptor desc = registry.findDescriptor(enabledEnt);
				if (desc != null) {
					existingEnabledIds.add(enabledEnt);
				}
			}
		}
		return ArrayUtils.toArray(String.class, existingEnabledIds);
	}

	@Override
	public Entity find(String id) {
		// An unknown id gives a null descriptor, and find returns null for that.
		return find(registry.findDescriptor(id));
	}

	/**
	 * Lenient form of get: realization errors are logged and turned into null, as are a null or
	 * not-enabled descriptor.
	 */
	@Override
	public Entity find(Descriptor desc) {
		if (desc == null) {
			return null;
		}
		try {
			return doGet(desc);
		} catch (CoreException e) {
			reporter.logException(e);
			return null;
		}
	}

	@Override
	public Entity get(String id) throws CoreException {
		// Distinguishes three failures with separate messages: an empty id, an id with no
		// descriptor, and a descriptor whose entity can't be had.
		if (id == null || id.isEmpty()) {
			throw newCoreException("null/empty entity"); //$NON-NLS-1$
		}
		Descriptor desc = findDescriptor(id);
		if (desc == null) {
			throw newCoreException("no such entity: " + id); //$NON-NLS-1$
		}
		return get(desc);
	}

	@Override
	public Entity get(Descriptor desc) throws CoreException {
		if (desc == null) {
			throw newCoreException("null/empty descriptor"); //$NON-NLS-1$
		}
		Entity ent = doGet(desc);
		if (ent == null) {
			throw newCoreException("entity is not enabled for " + desc.getId()); //$NON-NLS-1$
		}
		return ent;
	}

	private Entity doGet(Descriptor desc) throws CoreException {
		assert desc != null;
		String id = desc.getId();
		// A disabled id returns null without calling any provider, so lookups never realize
		// entities for ids that aren't enabled.
		if (!enabledEntities.contains(id)) {
			return null;
		}

		ensureEntity(id);
		id = desc.getId(); // refetch in case the descriptor id changed
		// The return value of ensureEntity is not used; the map is read again under the refetched
		// id.
		return entities.get(id);
	}

	@Override
	public Entity findCompatible(String id) {
		// Resolves the id through the registry's compatibility lookup and then behaves like find,
		// giving null on any failure.
		Descriptor desc = findCompatibleDescriptor(id);
		if (desc == null) {
			return null;
		}
		return find(desc);
	}

	@Override
	public Entity getCompatible(String id) throws CoreException {
		// Strict form of findCompatible: a missing compatible descriptor, or an entity that can't
		// be had, throws instead of returning null.
		Descriptor desc = findCompatibleDescriptor(id);
		if (desc == null) {
			throw newCoreException("no entity compatible with " + id); //$NON-NLS-1$
		}
		return get(desc);
	}

	@Override
	public Entity[] getAllFor(Descriptor... descs) throws CoreException {
		ensureEntities();

		// The result follows the order of descs and leaves out descriptors that are null, not
		// enabled or fail to realize.
		List<Entity> ents = new ArrayList<Entity>();
		for (Descriptor desc : descs) {
			Entity candidate = find(desc);
			if (candidate != null) {
				ents.add(candidate);
			}
		}
		return ArrayUtils.toArray(getConfig().getEntityIntfClass(), ents);
	}

	@Override
	public Descriptor[] getAllDescriptorsFor(Entity... ents) {
		ensureEntities();

		List<Descriptor> descs = new ArrayList<Descriptor>();
		// Each entity maps to its own descriptor in input order; nothing here checks whether the
		// entity is enabled.
		for (Entity ent : ents) {
			descs.add(ent.getDescriptor());
		}
		return ArrayUtils.toArray(getConfig().getDescriptorIntfClass(), descs);
	}

	/**
	 * Runs only when dirty. Each enabled id is realized from a snapshot array. An id that yields
	 * no entity or throws is removed from the enabled, known and existing sets, so it may be
	 * auto-enabled again if its descriptor comes back. Errors are merged and logged, not thrown,
	 * and the flag is cleared whether or not any id failed.
	 */
	protected void ensureEntities() {
		ensureSync();

		// if it's dirty instantiate all
		if (entityEnablementDirty) {
			MultiStatus status = new MultiStatus(bundleId, 0, "Errors enabling entities", null); //$NON-NLS-1$
			for (String entId : enabledEntities.toArray(new String[enabledEntities.size()])) {
				try {
					if (ensureEntity(entId) == null) {
						if (enabledEntities.remove(entId)) {
							knownDescriptors.remove(entId);
							existingEnabledIds.remove(entId);
						}
					}
				} catch (CoreException e) {
					// the entity could not be realized, drop its enablement
					if (enabledEntities.remove(entId)) {
						knownDescriptors.remove(entId);
						existingEnabledIds.remove(entId);
					}
					status.merge(e.getStatus());
				}
			}

			entityEnablementDirty = false;

			if (!status.isOK()) {
				reporter.log(status);
			}
		}
	}

	protected void addEcoreListener(final Entity ent) {
		// Only entities backed by a model object get an adapter, and a model object that already
		// has one is skipped.
		if (!(ent instanceof IModelDescriptorInternal)) {
			return;
		}
		MDescriptor obj = ((IModelDescriptorInternal) ent).getModel();
		if (eobjectListeners.containsKey(obj)) {
			return;
		}
		AdapterImpl adapter = new AdapterImpl() {
			public void notifyChanged(Notification msg) {
				// Touch notifications, and notifications with no listeners attached, produce no
				// events. Otherwise each change sends a changed event followed by a
				// property-changed event carrying the notification's old and new values.
				if (!listeners.isEmpty() && !msg.isTouch()) {
					// TODO: improve the valuechanged event to show the real
					// property
					String propertyId = null;
					IProperty property = ent.getPropertyAccess().getMapper().findProperty(propertyId);
					final IPropertyAccessListener.ValueChangedEvent event = new IPropertyAccessListener.ValueChangedEvent(ent,
						property, propertyId, msg.getOldValue(), msg.getNewValue(), false);

					listeners.fireOrQueue(new ListenerList.IFire<IManagerListener<Descriptor, Entity>>() {
						@Override
						public void fire(IManagerListener<Descriptor, Entity> listener) {
							listener.managerEventFired(ManagerEvent.changed(ent));
							listener.managerEventFired(ManagerEvent.propertyChanged(ent, event));
						}
					});
				}
			}
		};
		eobjectListeners.put(obj, adapter);
		// The adapter is recorded before it is attached, so removeEcoreListener can always find
		// and detach the same instance.
		obj.eAdapters().add(adapter);
	}

	protected void removeEcoreListener(Entity ent) {
		if (!(ent instanceof IModelDescriptorInternal)) {
			return;
		}
		MDescriptor obj = ((IModelDescriptorInternal) ent).getModel();
		// Removing from the map first means a second call for the same model object finds nothing
		// and does nothing.
		Adapter removedNotifier = eobjectListeners.remove(obj);
		if (removedNotifier != null) {
			obj.eAdapters().remove(removedNotifier);
		}
	}

	/**
	 * Double-checked lookup: the unsynchronized read is the fast path, and the map is read again
	 * under the locks. Locks are taken registry first, then entities; other code that holds both
	 * must use the same order. The realizingEntities check makes a re-entrant request for the same
	 * id, for example a provider calling find() while building it, return null instead of
	 * recursing. Ids in brokenEntities also return null until refresh, refreshDescriptor,
	 * resetRegistry, resetSync or reset clears them.
	 */
	protected Entity ensureEntity(String entId) throws CoreException {
		Entity ent = entities.get(entId);
		// Cached entities and broken ids skip the locks entirely; only a miss takes them.
		if (ent == null && !brokenEntities.contains(entId)) {
			synchronized (registry) {
				synchronized (entities) {
					ent = entities.get(entId);
					if (ent == null && !brokenEntities.contains(entId)) {
						Descriptor desc = findDescriptor(entId);
						if (desc != null && !realizingEntities.contains(entId)) {
							// The id is marked before calling providers and unmarked in finally,
							// so it is cleared whether realization returns or throws.
							realizingEntities.add(entId);
							try {
								ent = realizeEntity(desc);
							} catch (CoreException e) {
								// Add broken entity to ensure that a non-working
								// value is not returned
								brokenEntities.add(entId);
								throw e;
							} finally {
								realizingEntities.remove(entId);
							}
						}
					}
				}
			}
		}

		// Cached and newly built entities alike are checked on every call.
		validateEntity(ent);
		return ent;
	}

	/**
	 * Ensures the entity refers back to this manager and validates its
	 * descriptor.
	 */
	void validateEntity(Entity ent) {
		if (ent == null) {
			return;
		}
		if (ent.getManager() == null) {
			reporter.logWarning(
					"Entity in manager is missing manager reference! " + ent.getId() + " manager: " + getName(), //$NON-NLS-1$ //$NON-NLS-2$
					ExceptionUtils.newMinimalStackException());
			((IWriteableDescriptorEntity) ent).setManager(this);
		}
		((BaseRegistry<Descriptor>) registry).validateDescriptor(ent.getDescriptor());
	}

	/**
	 * The entity is stored under its own descriptor's id, replacing any previous entity for that
	 * id and detaching the old one's adapter before the new one gets its manager and adapter. It
	 * runs inside ensureEntity's locks.
	 */
	protected Entity realizeEntity(Descriptor desc) throws CoreException {
		Entity ent = createEntityFromProvider(desc);
		if (ent != null) {
			Entity old = entities.put(ent.getDescriptor().getId(), ent);
			if (old != null) {
				removeEcoreListener(old);
			}
			((IWriteableDescriptorEntity) ent).setManager(this);
			addEcoreListener(ent);
		}
		return ent;
	}

	/**
	 * Turns the case where no provider produced an entity into a CoreException, which ensureEntity
	 * records in brokenEntities.
	 */
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> EntType createEntityFromProvider(
		DescType desc) throws CoreException {
		EntType ent = createEntityFromProvider(providers, desc);
		if (ent == null) {
			throw newCoreException("no provider can instantiate " + desc.getId()); //$NON-NLS-1$
		}
		return ent;
	}

	/**
	 * Tries providers for the full id, then for shorter prefixes: it cuts at the last ':' and, if
	 * there is none, at the last '.', ending with the empty id. The first non-null result wins.
	 * Example: "a.b:c" tries "a.b:c", "a.b", "a", then "". And "a:b.c" tries "a:b.c", "a", then
	 * "", because ':' takes precedence.
	 */
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> EntType createEntityFromProvider(
		Map<String, ? extends List<?>> provMap, DescType desc) throws CoreException {

		EntType ent = null;
		String workingId = desc.getId();
		do {
			// an empty rootId matches any descriptor
			@SuppressWarnings("unchecked")
			List<ProvType> list = (List<ProvType>) provMap.get(workingId);
			if (list != null) {
				for (ProvType prov : list) {
					ent = doCreateEntity(prov, desc);
					if (ent != null) {
						return ent;
					}
				}
			}

			// The empty id is tried once, so providers registered under "" act as a catch-all;
			// after that, null means no provider matched.
			if (workingId.isEmpty()) {
				// no more parent ids to try
				return null;
			} else {
				int idx = workingId.lastIndexOf(':');
				if (idx < 0) {
					idx = workingId.lastIndexOf('.');
				}
				if (idx < 0) {
					idx = 0;
				}
				workingId = workingId.substring(0, idx);
			}
		} while (true);
	}

	/**
	 * CoreExceptions pass through unchanged; any other Throwable, including errors, is wrapped in
	 * a CoreException with the descriptor id, so callers deal with one exception type.
	 */
	protected <DescType extends IDescriptor, EntType extends IDescriptorEntity<DescType>, ProvType extends IEntityProvider<DescType, EntType>> EntType doCreateEntity(
		ProvType prov, DescType desc) throws CoreException {
		try {
			return prov.getEntity(desc);
		} catch (CoreException e) {
			throw e;
		} catch (Throwable t) {
			throw config.getStatusReporter().newCoreException("unhandled exception while instantiating entity " //$NON-NLS-1$
				+ desc.getId(), t);
		}
	}

	@Override
	public Entity[] getDefaultSelection() {
		List<Entity> ents = new ArrayList<Entity>();
		for (String entId : defaultEntities.toArray(new String[0])) {
			// Reading the default selection also enables its ids in memory, without setting the
			// dirty flag or saving preferences, so that find can realize them.
			enabledEntities.add(entId);
			existingEnabledIds.add(entId);

			Entity ent = find(entId);
			if (ent != null) {
				ents.add(ent);
			}
		}
		return ArrayUtils.toArray(getConfig().getEntityIntfClass(), ents);
	}

	@Override
	public void setDefaultSelection(Entity... selection) {
		// The old selection is cleared first; a null array leaves the selection empty and skips
		// saving preferences, and null elements are skipped.
		defaultEntities.clear();
		if (selection == null) {
			return;
		}
		for (Entity ent : selection) {
			if (ent != null) {
				defaultEntities.add(ent.getId());
			}
		}
		try {
			savePrefs();
		} catch (CoreException e) {
			reporter.logError("error saving prefs", e); //$NON-NLS-1$
		}
	}

	/**
	 * <p>{@inheritDoc}
	 */
	@Override
	public void setDefaultSelection(Descriptor... selection) {
		// Same rules as the entity overload, but the ids are taken straight from the descriptors,
		// so nothing needs to be realized.
		defaultEntities.clear();
		if (selection == null) {
			return;
		}
		for (Descriptor desc : selection) {
			if (desc != null) {
				defaultEntities.add(desc.getId());
			}
		}
		try {
			savePrefs();
		} catch (CoreException e) {
			reporter.logError("error saving prefs", e); //$NON-NLS-1$
		}
	}
	
	protected IPath getEnableOnStartupFile(String profileId) {
		// The file name is the title-cased profile id, followed by the manager's simple class name
		// and "ToEnable.txt". It sits in a folder named after the profile under the platform
		// configuration location.
		String name = TextUtils.titleCase(profileId) + this.getClass().getSimpleName() + "ToEnable.txt"; //$NON-NLS-1$
		return new Path(Platform.getConfigurationLocation().getURL().getPath()).append(profileId).append(name);
	}

	/**
	 * <p>{@inheritDoc}
	 */
	@Override
	public void addEnablementForNextStartup(String profileId, Collection<Descriptor> selected) {
		IPath configLocation = getEnableOnStartupFile(profileId);
		File file = configLocation.toFile();
		file.getParentFile().mkdirs();
		FileWriter writer = null;
		try {
			// The file is opened in append mode, so repeated calls add lines, one descriptor id
			// per line. IO errors are logged rather than thrown, and the writer is closed in
			// finally.
			writer = new FileWriter(file, true);
			for (Descriptor desc : selected) {
				writer.write(desc.getId());
				writer.write('\n');
			}
		} catch (IOException e) {
			Activator.reporter.logError("failed to set up new list of descriptors in " + configLocation, e); //$NON-NLS-1$
		} finally {
			Policy.close(writer);
		}
	}

	protected boolean isStateEmpty() {
		// By Java precedence this reads (autoEnable && (known is null or non-empty)) || enabled is
		// null || enabled is non-empty. So the state counts as empty only when the enabled set is
		// empty and either auto-enable is off or the known set is empty. Example: auto-enable off,
		// known {x}, enabled {} gives true.
		if (getConfig().isAutoEnable() && (knownDescriptors == null || !knownDescriptors.isEmpty())
			|| enabledEntities == null || !enabledEntities.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * These overloads delegate straight to the registry. Unlike the no-argument ensureSync, they
	 * neither clear brokenEntities nor act on enableAllOnSync.
	 */
	@Override
	public void ensureSync(Map<String, String> compatGrammar) {
		getRegistry().ensureSync(compatGrammar);
	}

	@Override
	public void scanForNewDescriptors(Map<String, String> compatGrammar) {
		getRegistry().scanForNewDescriptors(compatGrammar);
	}

	@Override
	public Descriptor[] detectDescriptors(boolean ignoreExisting, IProgressMonitor monitor,
			Map<String, String> compatGrammar) {
		return getRegistry().detectDescriptors(ignoreExisting, monitor, compatGrammar);
	}

	@Override
	public int count() {
		return getRegistry().count();
	}
}
