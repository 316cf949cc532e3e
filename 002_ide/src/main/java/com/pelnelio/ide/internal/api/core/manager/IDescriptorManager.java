package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedAdaptable;

/**
 * Interface of managers managing descriptors rather than objects.
 */
public interface IDescriptorManager<Descriptor extends IDescriptor> extends IRegistry<Descriptor>, ITypedAdaptable {

	/**
	 * Configuration this manager was built with; its createRegistry produces the registry returned
	 * by getRegistry.
	 */
	public IDescriptorManagerConfig<Descriptor> getConfig();
	/**
	 * The manager is itself an IRegistry and also exposes a separate registry.
	 */
	public IRegistry<Descriptor> getRegistry();

	/**
	 * Gets called to force a refresh of the manager's registry.
	 */
	@Override
	public void refresh();

	/**
	 * Schedules the initial synchronization job of the manager.
	 */
	public void scheduleInitialEnsureSyncJob();

    /**
     * This will force a synchronous snapshot of the registry.
     */
    @Override
    void ensureSync();

    /**
     * This will force a reset of synchronized state.
     */
    @Override
    void resetSync();
}
