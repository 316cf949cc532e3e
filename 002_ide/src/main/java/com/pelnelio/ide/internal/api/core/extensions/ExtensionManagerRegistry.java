/*
 * Keeps a list of extension manager holders and drives all their managers together: startup and
 * shutdown are fanned out in insertion order. When a bundle is added or removed, every extension
 * that bundle contributes is replayed to every manager.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;

public class ExtensionManagerRegistry {
    /**
     * Holds the holders rather than the managers, so each call fetches the current manager from
     * its holder.
     */
    private List<IExtensionManagerHolder> holders = new ArrayList<IExtensionManagerHolder>(1);

    public void add(IExtensionManagerHolder holder) {
        holders.add(holder);
    }

    public void startup() {
        for (final IExtensionManagerHolder holder : holders) {
            holder.getExtensionManager().startup();
        }
    }

    public void shutdown() {
        for (final IExtensionManagerHolder holder : holders) {
            holder.getExtensionManager().dispose();
        }
    }

    public IExtensionManager[] getExtensionManagers() {

        final IExtensionManager[] mgrs = new IExtensionManager[holders.size()];

        for (int i = 0; i < mgrs.length; i++) {
            mgrs[i] = holders.get(i).getExtensionManager();
        }

        return mgrs;
    }

    public void triggerBundleAdded(Bundle bundle) {
        // Every manager receives every extension of the bundle, whatever its extension point. Only
        // element names with a registered handler are acted on. The cast requires each manager to
        // be an ExtensionManager.
        final IContributor contributor = ContributorFactoryOSGi.createContributor(bundle);
        final IExtension[] extensions = RegistryFactory.getRegistry().getExtensions(contributor);
        for (final IExtensionManager mgr : getExtensionManagers()) {
            for (final IExtension extension : extensions) {
                ((ExtensionManager) mgr).triggerExtensionAdded(extension);
            }
        }
    }

    public void triggerBundleRemoved(Bundle bundle) {
        final IContributor contributor = ContributorFactoryOSGi.createContributor(bundle);
        final IExtension[] extensions = RegistryFactory.getRegistry().getExtensions(contributor);
        for (final IExtensionManager mgr : getExtensionManagers()) {
            for (final IExtension extension : extensions) {
                ((ExtensionManager) mgr).triggerExtensionRemoved(extension);
            }
        }
    }

}
