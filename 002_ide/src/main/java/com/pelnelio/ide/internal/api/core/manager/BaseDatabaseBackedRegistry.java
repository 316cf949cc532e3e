/*
 * Extends an extension-backed descriptor registry with a set of database URIs whose loaded
 * descriptors are merged into the registry. URIs come from extension elements, where they carry a
 * bundle id and count as built-in, or from preferences, where the bundle id is null. Registering
 * or removing a URI calls resetSync, which sets isDirty. The next doEnsureSync then reloads every
 * database through the subclass's doLoadDatabase and reconciles the descriptor map in syncState.
 * Only non-built-in URIs are written back to preferences.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.BaseDescriptor;
import com.pelnelio.ide.internal.api.core.IDescriptorInternal;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.extensions.IExtensionElementHandler;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.service.prefs.Preferences;

public abstract class BaseDatabaseBackedRegistry<Descriptor extends IDescriptor> extends BaseExtensionBackedRegistry<Descriptor> implements IDatabaseBackedRegistry<Descriptor> {

	protected static final String ATTR_URI = "uri";
	
	private static final String PREF_USER_DATABASE_URIS = "userUris"; 

	/**
	 * Insertion order fixes the order in which databases are loaded in
	 * fetchDescriptorsFromDatabases.
	 */
	protected Set<URI> databaseURIs = Collections.synchronizedSet(new LinkedHashSet<URI>());
	/**
	 * Bundle id per URI, null for URIs restored from preferences; a null value means no providing
	 * bundle is stamped on loaded descriptors.
	 */
	protected Map<URI, String> databaseURIBundles = Collections.synchronizedMap(new HashMap<URI, String>());
	/**
	 * Ids recorded by the last syncState; filterNonTransientDescriptors uses them to keep these
	 * descriptors out of the transient set.
	 */
	protected Set<String> databaseProvidedIds = new HashSet<String>();
	/**
	 * URIs excluded from getTransientDatabaseURIs, so they are never saved to preferences.
	 */
	private Set<URI> builtinProvidedURIs = new HashSet<URI>();
	/**
	 * Set by resetSync and cleared by doEnsureSync just before the databases are reloaded.
	 */
	private boolean isDirty = false;

	protected BaseDatabaseBackedRegistry(IDatabaseBackedRegistryConfig<Descriptor> config) {
		super(config);
	}

	@Override
	public String toString() {
		return new StringBuilder("Database URIs:\n").append(TextUtils.catenateStrings(databaseURIs, "\n")).append("\n\n").append(super.toString()).toString();
	}

	@Override
	public synchronized void resetRegistry() {
		super.resetRegistry();
		databaseProvidedIds.clear();
		databaseURIBundles.clear();
		databaseURIs.clear();
	}

	@Override
	protected void initFromConfig(
			IRegistryConfig<Descriptor> config_) {
		super.initFromConfig(config_);
		@SuppressWarnings("unchecked")
		IDatabaseBackedRegistryConfig<Descriptor> config = (IDatabaseBackedRegistryConfig<Descriptor>)config_;
		// The handler is added only when both the extension manager and the element name are
		// configured; otherwise databases come only from direct calls and preferences.
		if (config.getExtensionManager() != null && config.getExtensionDatabaseElementName() != null) {
			config.getExtensionManager().addHandler(config.getExtensionDatabaseElementName(), new IExtensionElementHandler() {
				
				@Override
				public void handle(IConfigurationElement el, boolean added, Object context) throws Exception {
					String uriStr = el.getAttribute(ATTR_URI);
					String bundleId = el.getDeclaringExtension().getNamespaceIdentifier();
					// The uri attribute is resolved against the declaring bundle's
					// platform:/plugin/<bundleId>/ root; the added flag selects between
					// registering and removing the database.
					URI uri = URIUtils.resolveURIFrom(URI.create("platform:/plugin/"+bundleId+"/"), URI.create(uriStr));
					if(added)
						registerDatabase(uri, bundleId, el);
					else
						removeDatabase(uri, bundleId, el);
				}
			});
		}
	}

	/** Template method for when databases are registered through an extension */
	protected void registerDatabase(URI uri, String bundleId, IConfigurationElement el) {
		// Marks the URI as built-in so that saveToPrefs skips it.
		registerDatabase(uri, bundleId);
		this.builtinProvidedURIs.add(uri);
	}
	/** Template method for when database entries are removed through an extension */
	protected void removeDatabase(URI uri, String bundleId,IConfigurationElement el) {
		this.builtinProvidedURIs .remove(uri);
		removeDatabase(uri);
	}

	@SuppressWarnings("unchecked")
	@Override
	public IDatabaseBackedRegistryConfig<Descriptor> getRegistryConfig() {
		return (IDatabaseBackedRegistryConfig<Descriptor>)super.getRegistryConfig();
	}

	protected abstract List<Descriptor> doLoadDatabase(URI uri) throws Exception;

	@Override
	public void registerDatabase(URI uri,String bundleId) {
		synchronized(this) {
			// A URI becomes built-in only when a bundle id is given and the URI has no non-null
			// bundle yet, for example an entry first restored from preferences.
			if(bundleId != null && databaseURIBundles.get(uri) == null)  {
				this.builtinProvidedURIs.add(uri);
			}
			//associate the uri->bundleId mapping even if the bundle id is null, which
			//will be if the entry was restored from prefs
			this.databaseURIBundles.put(uri, bundleId);
			
			// resetSync runs only for a new URI, so re-registering a known URI updates its bundle
			// without forcing a reload.
			if(this.databaseURIs.add(uri)) {
				resetSync();
			}
		}
	}

	@Override
	public void removeDatabase(URI uri) {
		synchronized(this) {
			// Removing an unknown URI does nothing and triggers no reload.
			if(this.databaseURIs.remove(uri)) {
				this.databaseURIBundles.remove(uri);
				this.builtinProvidedURIs.remove(uri);
				resetSync();
			}
		}
	}

	@Override
	public boolean isDatabaseRegistered(URI uri) {
		synchronized(this) {
			return this.databaseURIs.contains(uri);
		}
	}

	/**
	 * Rebuilds the full descriptor list from the extension-provided descriptors still present plus
	 * every database, then reconciles it against the current map.
	 */
	protected synchronized void fetchDescriptorsFromDatabases() throws Exception {
		//1. fetch descriptors from all databases
		//2. sync list

		List<Descriptor> origDescs = new ArrayList<Descriptor>(getDescriptorsMap().values());
		List<Descriptor> newDescs = new ArrayList<Descriptor>();
		// Extension-provided descriptors go into newDescs so that syncState does not remove them.
		for(String id : extensionProvidedDescriptors) {
			Descriptor desc = findDescriptor(id);
			if(desc != null) {
				newDescs.add(desc);
			}
		}

		try {
			for(URI uri : databaseURIs) {
				List<Descriptor> dbDescs = doLoadDatabase(uri);
				String providingBundleId = this.databaseURIBundles.get(uri);
				// Stamping requires the loaded descriptors to implement IWriteableDescriptor, or
				// the cast throws.
				if(providingBundleId != null) {
					for(Descriptor desc : dbDescs) {
						((IWriteableDescriptor)desc).setProvidingBundleId(providingBundleId);
					}
				}
				newDescs .addAll(dbDescs);
			}
		} finally {
			// Running in finally means a failure on one URI still reconciles with what was loaded
			// so far. Descriptors from that URI and any later one are then absent from newDescs
			// and get removed.
			syncState(origDescs,newDescs);
		}
	}

	/**
	 * Removes each original descriptor not contained (by equals) in the new collection, then
	 * registers each new one unless an existing descriptor with the same id has an equal model.
	 */
	protected void syncState(Collection<Descriptor> origDescs,Collection<Descriptor> newDescs) {
		//sync the existing state with the incoming state

		databaseProvidedIds.clear();

		//remove
		for(Descriptor desc : origDescs) {
			if(!newDescs.contains(desc)) {
				databaseProvidedIds.remove(desc.getId());
				removeDescriptor(desc);
			}
		}

		// add
		for(Descriptor desc : newDescs) {
			String id = desc.getId();
			Descriptor exist = findDescriptor(id);
			boolean doRegister = true;
			// Both descriptors are cast to BaseDescriptor and their EMF models compared
			// structurally, so reloading unchanged content skips re-registration.
			if(exist != null && exist instanceof IDescriptorInternal && desc instanceof IDescriptorInternal) {
				//only re-register when the underlying model has changed (EMF objects compare by identity)
				doRegister = !EcoreUtil.equals(((BaseDescriptor)exist).getModel(), ((BaseDescriptor)desc).getModel());
			}

			// The id is recorded even when registration is skipped, including ids of
			// extension-provided descriptors passed in newDescs.
			databaseProvidedIds.add(id);
			if(doRegister) {
				registerDescriptor(desc);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void filterNonTransientDescriptors(Collection<Descriptor> tdescs) {
		super.filterNonTransientDescriptors(tdescs);

		Map<String, Descriptor> descs = getDescriptorsMap();
		for(String id : databaseProvidedIds) {
				tdescs.remove(descs.get(id));
		}
		for(String id : extensionProvidedDescriptors) {
				tdescs.remove(descs.get(id));
		}
	}
	
	@Override
	public URI[] getTransientDatabaseURIs() {
		// All URIs minus built-in ones, in registration order.
		List<URI> uris = new ArrayList<URI>(this.databaseURIs);
		uris.removeAll(this.builtinProvidedURIs);
		return uris.toArray(new URI[uris.size()]);
	}

	@Override
	public synchronized URI[] getAllDatabases() {
		return databaseURIs.toArray(new URI[databaseURIs.size()]);
	}

	@Override
	/** returns an unmodifiable {@link Map} of all registered databases and their providing bundles.
	 * 
	 * @return the map. Will be an unmodifiable {@link Map} instance. Never <code>null</code>
	 * */
	public synchronized Map<URI,String> getDatabaseToBundlesMap() {
		// The view is backed by the live map, so later registrations show through it.
		return Collections.unmodifiableMap(this.databaseURIBundles);
	}
	@Override
	public boolean shouldRedetectDescriptors() {
		// Also reports true when the databases need reloading.
		if(super.shouldRedetectDescriptors() || isDirty)
			return true;
		return false;
	}
	
	@Override
	protected synchronized void doEnsureSync(Map<String, String> compatibilityInput) {

		//run the base detection first, then reload the databases if needed
		if(super.shouldRedetectDescriptors())
			super.doEnsureSync(compatibilityInput);
		// isDirty is cleared before fetching, so a failed load is logged but not retried until the
		// next resetSync.
		if(isDirty) {
			try {
				isDirty = false;
				fetchDescriptorsFromDatabases();
			} catch (Exception e) {
				this.reporter.logError("descriptor update failed",e);
			}
		}
	}

	@Override
	public synchronized void resetSync() {
		super.resetSync();
		// registerDatabase and removeDatabase call this while holding the lock, so the flag is set
		// atomically with the URI change.
		isDirty = true;
	}


	@Override
	public void saveToPrefs(Preferences prefs) {
		StringBuilder sb = new StringBuilder();
		for(URI uri : getTransientDatabaseURIs()) {
			if(sb.length() > 0) {
				// URIs are joined with a NUL character, so "a" and "b" are stored as "a\0b".
				sb.append((char)0);
			}
			sb.append(uri.toString());
		}
		prefs.put(PREF_USER_DATABASE_URIS, sb.toString());
		super.saveToPrefs(prefs);
	}

	@Override
	public void loadFromPrefs(Preferences prefs) {
		super.loadFromPrefs(prefs);
		// A missing key yields "", and nothing is registered.
		String urisStr = prefs.get(PREF_USER_DATABASE_URIS, "");
		if(!urisStr.isEmpty()) {
			// A limit of 0 drops trailing empty strings; URI.create throws
			// IllegalArgumentException on a malformed entry.
			String uriStrs[] = urisStr.split((char)0+"",0);
			for(String uriStr : uriStrs) {
				URI uri = URI.create(uriStr);
				//null for bundle ID since this is not built-in provided...
				registerDatabase(uri,null);
			}
		}
	}
}
