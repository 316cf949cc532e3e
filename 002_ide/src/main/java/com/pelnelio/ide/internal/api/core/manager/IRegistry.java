package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedAdaptable;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * Holds the descriptors of one type by id and version, along with detectors, preference state,
 * customization flags and a monitored cache.
 */
@ScriptReferenced
public interface IRegistry<Descriptor extends IDescriptor> extends ITypedAdaptable {

	int getId();

	String getName();

	IRegistryConfig<Descriptor> getRegistryConfig();

	void addRegistryListener(IRegistryListener<Descriptor> listener);

	void removeRegistryListener(IRegistryListener<Descriptor> listener);

	<T>T invokeBatchOperation(Callable<T> callable) throws Exception;
	
	Descriptor createDescriptor();

	Descriptor createDescriptor(MDescriptor descriptor);

	/**
	 * Get all descriptors irrespective of the versions. The array can be modified.
	 */
	Descriptor[] getAllDescriptors();

	/**
	 * Get all descriptor ids. The array can be modified.
	 */
	String[] getAllDescriptorIds();

	/**
	 * Finds a representative descriptor for given id. A representative descriptor
	 * is one that is either the preferred one or will serve as basis for any derivatives.
	 * If there is no preferred descriptor, then any compatible descriptor should be returned.
	 */
	Descriptor findDescriptor(String id);
	
	/**
	 * Returns any descriptor which has the id matching any of the provided strings
	 * @param ids to match descriptor ids against
	 * @return a list that is never null
	 */
	Descriptor[] findAllDescriptorsFor(String ... ids);

	/**
	 * Returns all descriptor versions which has the id matching any of the provided strings
	 * @param ids to match descriptor ids against
	 * @return a list that is never null
	 */
	Descriptor[] findAllDescriptorsAnyVersionFor(String ... ids);
	
	boolean registerDescriptor(Descriptor descriptor);

	boolean removeDescriptor(Descriptor descriptor);

	/**
	 * Lookup qualified by version. The single-argument findDescriptor instead returns a
	 * representative descriptor.
	 */
	Descriptor findDescriptor(String id, Version v);

	Descriptor[] findDescriptorsAnyVersion(String id);

	Descriptor findCompatibleDescriptor(String id);

	Descriptor findCompatibleDescriptor(String id, Version v);

	Descriptor[] findDescriptorsInRange(String id, Version vMin, Version vMax);

	Descriptor[] getDetectedDescriptors();

	Descriptor[] getTransientDescriptors();

	void resetRegistry();

	void loadPrefs(Map<String, String> compatInput);

	void savePrefs() throws CoreException;

	void setDescriptorCustomized(String id, boolean isCustomized);

	boolean isDescriptorCustomized(String id);

	void registerDetector(IDetector<Descriptor> detector);

	void removeDetector(IDetector<Descriptor> detector);

	/**
	 * The two overloads differ in argument order and in the value type of the properties map.
	 * Because of the order, a call with a null map still resolves to exactly one of them.
	 */
	Descriptor[] detectDescriptors(boolean ignoreExisting, Map<String, Object> detectionProperties,
			IProgressMonitor monitor);

	Descriptor[] detectDescriptors(boolean ignoreExisting, IProgressMonitor monitor,
			Map<String, String> detectionProperties);

	/**
	 * Reprocess reported property or descriptor changes and update related descriptor sets immediately.
	 * Parsing and processing of Provider information occurs asynchronously and this method should be called if
	 * a synchronous update should be forced.
	 * <p>
	 * This is mostly relevant when changing state that the monitor is listening to, such as
	 * enablement of projects or SDV enabled state, or in tests
	 */
	void refresh();

	void refreshDescriptor(Descriptor descriptor);
	
	void scanForNewDescriptors(Map<String, String> properties);
	
	void ensureSync();
	
	void resetSync();
	
	void refreshNextStartup();
	
	IMonitoredCache getCache();
	
	void ensureSync(Map<String, String> jobProperties);
	
	int count();
	
	boolean isLoaded();
	
}
