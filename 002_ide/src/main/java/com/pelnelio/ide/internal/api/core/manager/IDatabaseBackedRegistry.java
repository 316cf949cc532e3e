package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;

import java.net.URI;
import java.util.Map;

/**
 * An {@link IExtensionBackedRegistry} whose descriptors are loaded from registered
 * descriptor databases.
 */
public interface IDatabaseBackedRegistry<Descriptor extends IDescriptor> extends IExtensionBackedRegistry<Descriptor> {

	/**
	 * Narrows the return type inherited from IExtensionBackedRegistry, so callers can read
	 * getExtensionDatabaseElementName without a cast.
	 */
	public IDatabaseBackedRegistryConfig<Descriptor> getRegistryConfig();

	/**
	 * Adds a descriptor database to this registry.
	 *
	 * @param dbUri a URI of the database
	 * @param bundle the bundle id the database belongs to
	 */
	public void registerDatabase(URI dbUri, String bundle);

	/**
	 * Removes a given database URI from list of URIs this registry registers.
	 *
	 * @param dbUri the uri to be removed
	 */
	public void removeDatabase(URI dbUri);

	/**
	 * Tests a database whether it is registered with this registry.
	 *
	 * @param dbUri the uri to be tested
	 * @return  true if <tt>dbUri</tt> is registered
	 */
	public boolean isDatabaseRegistered(URI dbUri);

	/**
	 * @return an array containing all registered database URIs
	 */
	public URI[] getAllDatabases();

	/**
	 * Gets all transient database URIs of this registry.
	 *
	 * @return array of URIs
	 */
	public URI[] getTransientDatabaseURIs();

	/**
	 * @return a map of uri to bundle id to which the uri belongs
	 */
	public Map<URI,String> getDatabaseToBundlesMap();

}
