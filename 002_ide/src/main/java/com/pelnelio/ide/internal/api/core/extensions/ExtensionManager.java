/*
 * Routes the configuration elements of one extension point to handlers chosen by element name.
 * startup handles the elements already in the registry, then subscribes to registry changes, so
 * extensions added or removed later take the same path: each batch is sorted by plugin dependency,
 * passed through the optional filter and given to the matching handler with an added flag.
 * Handlers must be added before startup to see the initial elements. Post-startup hooks run after
 * the listener is attached.
 */
package com.pelnelio.ide.internal.api.core.extensions;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.RegistryFactory;

public class ExtensionManager implements IExtensionManager {

    /**
     * Built as namespace + '.' + name, so namespace "a.b" and name "ext" give "a.b.ext". It is
     * used both to query the registry and to scope the listener.
     */
    private String extensionPointId;
    /**
     * May be null, and then every element is handled.
     */
    private ITypedFilter<IConfigurationElement> filter;
    private ListenerList<Runnable> startupHooks = new ListenerList<Runnable>();
    /**
     * Keyed by configuration element name. Elements whose name has no entry are skipped silently.
     */
    private Map<String, IExtensionElementHandler> handlers = new HashMap<String, IExtensionElementHandler>();
    /**
     * Non-null only between startup and dispose, so it also serves as the started flag.
     */
    private IRegistryEventListener extensionRegistryListener;

    public ExtensionManager(String extensionPointNamespace, String extensionPointName,
            ITypedFilter<IConfigurationElement> filter) {

        // Both parts are required, since string concatenation would otherwise put the text "null"
        // into the id.
        if (extensionPointNamespace == null || extensionPointName == null) {
            throw new IllegalArgumentException();
        }
        
        extensionPointId = extensionPointNamespace + '.' + extensionPointName;
        this.filter = filter;
    }

    @Override
    public void addPostStartupHook(Runnable runnable) {
        startupHooks.add(runnable);
    }

    @Override
    public void startup() {
        if (extensionRegistryListener != null) {
            // don't start twice
            return;
        }

        // Existing elements are handled before the listener is attached, so only handlers added
        // before this call see them.
        final IConfigurationElement[] initialElements =
                RegistryFactory.getRegistry().getConfigurationElementsFor(extensionPointId);

        handleConfigurationElements(initialElements, true);

        // Only extension add and remove events are forwarded; extension point events do nothing.
        extensionRegistryListener = new IRegistryEventListener() {

            @Override
            public void added(IExtension[] extensions) {
                for (final IExtension extension : extensions) {
                    triggerExtensionAdded(extension);
                }
            }

            @Override
            public void added(IExtensionPoint[] extensionPoints) {
            }

            @Override
            public void removed(IExtension[] extensions) {
                for (final IExtension extension : extensions) {
                    triggerExtensionRemoved(extension);
                }
            }

            @Override
            public void removed(IExtensionPoint[] extensionPoints) {
            }
        };
        RegistryFactory.getRegistry().addListener(extensionRegistryListener, extensionPointId);

        // run all hooks
        for (final Runnable hook : startupHooks) {
            // Hooks run once per startup, after both the initial elements and the listener are in
            // place.
            hook.run();
        }
    }

    @Override
    public void dispose() {
        RegistryFactory.getRegistry().removeListener(extensionRegistryListener);
        // Clearing the field lets a later startup call run in full again.
        extensionRegistryListener = null;
    }

    /**
     * Public so that ExtensionManagerRegistry can replay the extensions of a bundle that was added
     * or removed.
     */
    public void triggerExtensionAdded(IExtension extension) {
        handleConfigurationElements(extension.getConfigurationElements(), true);
    }
    
    public void triggerExtensionRemoved(IExtension extension) {
        handleConfigurationElements(extension.getConfigurationElements(), false);
    }    

    @Override
    public void addHandler(String elementName, IExtensionElementHandler handler) {
        // put returns the handler it displaced. The new handler is kept and the warning is only
        // logged.
        if (handlers.put(elementName, handler) != null) {
            Activator.reporter.logWarning("overriding handler for " + elementName);
        }
    }

    private String describe(IConfigurationElement el) {
        return "for " + extensionPointId + '/' + el.getName() + " from "
                + el.getDeclaringExtension().getNamespaceIdentifier();
    }

    protected void handleConfigurationElements(IConfigurationElement[] els, boolean added) {
        // Sorts the caller's array in place, before filtering.
        sortElementsByDependencies(els);
        for (final IConfigurationElement el : els) {

            if (filter == null || filter.accept(el)) {
                handle(el, added, null);
            }
        }
    }

    // tree node
    static class DepNode {
        /**
         * Equality and hashCode use only this id, not the tree position.
         */
        public final String id;
        public final List<DepNode> kids = new ArrayList<DepNode>(1);
        public DepNode parent;

        public DepNode(DepNode parent, String id) {
            this.parent = parent;
            this.id = id;
            if (parent != null) {
                parent.kids.add(this);
            }
        }

        @Override
        public String toString() {
            return id;

        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final DepNode other = (DepNode) obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }

        /**
         * Depth-first search of this subtree. Returns null when the id is absent.
         */
        public DepNode find(String id) {
            if (this.id.equals(id)) {
                return this;
            }
            for (final DepNode kid : kids) {
                final DepNode m = kid.find(id);
                if (m != null) {
                    return m;
                }
            }
            return null;
        }

        /**
         * New nodes are attached directly below this node, which is the root in every call made
         * here.
         */
        public DepNode findOrCreate(String id) {
            final DepNode exist = find(id);
            if (exist != null) {
                return exist;
            }
            return new DepNode(this, id);
        }

        // creates or moves this dep down to parent if it is higher
        public DepNode findOrCreateDependency(DepNode parent, String id) {
            // A dependency at or above its dependent's depth is moved under it, so dependencies
            // end up deeper. For example, if A and B are both at depth 1 and A depends on B, then
            // B moves under A to depth 2.
            final DepNode exist = findOrCreate(id);

            if (exist.depth() <= parent.depth()) {
                // move
                exist.parent.kids.remove(exist);
                exist.parent = parent;
                parent.kids.add(exist);
            }

            return exist;
        }

        /**
         * Counts the steps up to the root, which is at depth 0, by recursing through the parents.
         */
        public int depth() {
            if (parent == null) {
                return 0;
            } else {
                return 1 + parent.depth();
            }
        }

        /**
         * Prints the subtree to standard output, indented two spaces per level.
         */
        public void dump(int indent) {
            for (int i = 0; i < indent; i++) {
                System.out.print("  ");
            }
            System.out.println(id);
            for (final DepNode kid : kids) {
                kid.dump(indent + 1);
            }
        }
    }

    // sorts elements in the order of their plugins' dependencies
    protected void sortElementsByDependencies(IConfigurationElement[] els) {

        // Synthetic root. Each plugin id that is seen becomes a node somewhere below it.
        final DepNode root = new DepNode(null, "<root>");

        // make a tree as we iterate through all the elements
        for (IConfigurationElement el : els) {

            final String id = el.getDeclaringExtension().getNamespaceIdentifier();
            final DepNode parent = root.findOrCreate(id);
            
            final String[] deps = BundleUtils.getDirectBundleDependencies(id);
            
            for (final String dep : deps) {
                root.findOrCreateDependency(parent, dep);
            }

        }

        // Deeper nodes sort first, so in the A/B example B's elements (depth 2) come before A's
        // (depth 1). Arrays.sort on objects is stable, so elements at equal depth keep their input
        // order.
        Arrays.sort(els, new Comparator<IConfigurationElement>() {
            @Override
            public int compare(IConfigurationElement o1, IConfigurationElement o2) {

                // Never null, because the loop above created a node for every element's namespace.
                final DepNode d1 = root.find(o1.getDeclaringExtension().getNamespaceIdentifier());
                final DepNode d2 = root.find(o2.getDeclaringExtension().getNamespaceIdentifier());

                // more dependent (higher depth) should come first
                return d2.depth() - d1.depth();
            }
        });

    }

    @Override
    public void handle(IConfigurationElement el, boolean added, Object context) {

        // Invalid elements, such as ones whose extension has already been removed, are skipped.
        if (!el.isValid()) {
            return;
        }
        final String name = el.getName();
        final IExtensionElementHandler handler = handlers.get(name);
        if (handler != null) {
            // Every exception is caught here, so one failing handler does not stop the rest of the
            // batch.
            try {
                handler.handle(el, added, context);
            } catch (CoreException e) {
                Activator.reporter.log(e.getStatus());
            } catch (InvalidRegistryObjectException e) {
                // ignored: the element is no longer valid
            } catch (Throwable t) {
                Activator.reporter.logError("error when handling extension " + describe(el), t);
            }
        }
    }

}
