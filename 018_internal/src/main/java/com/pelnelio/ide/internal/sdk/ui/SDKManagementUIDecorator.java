/*
 * Adds a "Libraries" level under each SDK row in the management tree, with the SDK's modules
 * sorted by label beneath it, and supplies the labels and icons for those rows. `getChildren` runs
 * module detection for an SDK descriptor the first time it is asked and caches the list in
 * `sdkToModules`. When that list is non-empty, it also caches a `LibrariesNode` in
 * `idToLibrariesNodes`, keyed by SDK id. `getParent` walks both caches back up the tree. The two
 * icons are created in the constructor and must be released through `dispose`.
 */
package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKManagementUIDecorator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SDKManagementUIDecorator implements ISDKManagementUIDecorator {

    /**
     * Tree node grouping one SDK's modules. Equality and hash use only the SDK id, so two nodes
     * built for the same id count as the same tree element whatever modules they hold.
     */
    public static class LibrariesNode {

        private String id;
        private Collection<IModuleDescriptor> modules;

        public LibrariesNode(String id, Collection<IModuleDescriptor> modules) {
            this.id = id;
            // The copy keeps the caller's order and drops duplicate modules, and later changes to
            // the caller's collection do not reach the node.
            this.modules = new LinkedHashSet<IModuleDescriptor>(modules);
        }

        public Object[] getChildren() {
            return modules.toArray();
        }

        public boolean isParent(Object element) {
            return modules.contains(element);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // With a null id the hash is 31; otherwise it is 31 plus the id's hash.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LibrariesNode other = (LibrariesNode) obj;
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!id.equals(other.id)) {
                return false;
            }
            return true;
        }

    }

    /**
     * This is an inner class, so it can return the images the enclosing decorator owns; it labels
     * only the first column and leaves every other column blank.
     */
    public class LibrariesLabelProvider extends LabelProvider implements ITableLabelProvider {

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                if (element instanceof LibrariesNode) {
                    return "Libraries"; //$NON-NLS-1$
                } else if (element instanceof IModuleDescriptor) {
                    return ((IModuleDescriptor) element).getLabel();
                }
            }
            return ""; //$NON-NLS-1$
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
         */
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex == 0) {
                if (element instanceof LibrariesNode) {
                    return librariesIcon;
                } else if (element instanceof IModuleDescriptor) {
                    return moduleIcon;
                }
            }
            return null;
        }
    }

    /**
     * Caches detection results per SDK descriptor, including empty lists, so an SDK without
     * modules is not scanned again on each expansion.
     */
    private Map<ISDKDescriptor, List<IModuleDescriptor>> sdkToModules = new HashMap<ISDKDescriptor, List<IModuleDescriptor>>();

    /**
     * Holds nodes only for SDKs that have at least one module, keyed by SDK id.
     */
    private Map<String, LibrariesNode> idToLibrariesNodes = new HashMap<String, LibrariesNode>();

    private ITableLabelProvider labelProvider = new LibrariesLabelProvider();

    private Image librariesIcon;

    private Image moduleIcon;

    public SDKManagementUIDecorator() {
        // Load images
        librariesIcon = Activator.getImageDescriptor("icons/fldr_lib_obj.gif").createImage(); //$NON-NLS-1$
        moduleIcon = Activator.getImageDescriptor("icons/lib_obj.gif").createImage(); //$NON-NLS-1$
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ISDKDescriptor) {
            ISDKDescriptor sdkDesc = (ISDKDescriptor) parentElement;
            String sdkId = sdkDesc.getId();
            // See if already have node for this
            LibrariesNode librariesNode = idToLibrariesNodes.get(sdkId);
            if (librariesNode == null) {
                // The module list is reused when a node has not been built yet, for example
                // because an earlier detection found no modules.
                List<IModuleDescriptor> modules = sdkToModules.get(sdkDesc);
                if (modules == null) {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    // The SDK id is passed to the module manager as a scan parameter, so detection
                    // is limited to that SDK.
                    parameters.put("keyScanForSDK", sdkDesc.getId()); //$NON-NLS-1$
                    IModuleDescriptor[] descriptors = Module.manager().detectDescriptors(
                            false, parameters, null);
                    modules = Arrays.asList(descriptors);

                    // Sort by label
                    Collections.sort(modules, new Comparator<IModuleDescriptor>() {

                        @Override
                        public int compare(IModuleDescriptor o1, IModuleDescriptor o2) {
                            return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                        }
                    });
                    sdkToModules.put(sdkDesc, modules);
                }
                // Make new node if has libs
                if (!modules.isEmpty()) {
                    librariesNode = new LibrariesNode(sdkDesc.getId(), modules);
                    idToLibrariesNodes.put(sdkId, librariesNode);
                }
            }

            // An SDK with no modules gets no Libraries node and so shows no expand arrow.
            if (librariesNode != null) {
                return new Object[] { librariesNode };
            }

        } else if (parentElement instanceof LibrariesNode) {
            LibrariesNode libraryNode = (LibrariesNode) parentElement;
            return libraryNode.getChildren();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // A Libraries node's parent is the SDK of its id
        if (element instanceof LibrariesNode) {
            // Only SDK descriptors already scanned by `getChildren` can be found here; an
            // unscanned SDK yields no parent and the search falls through.
            for (ISDKDescriptor sdkDesc : sdkToModules.keySet()) {
                if (sdkDesc.getId().equals(((LibrariesNode) element).id)) {
                    return sdkDesc;
                }
            }
        }
        // Just loop through them and see which one matches. Nodes will not exist unless there are children
        // so should be very few nodes
        for (LibrariesNode librariesNode : idToLibrariesNodes.values()) {
            // A module's parent is the first cached node whose set contains it.
            if (librariesNode.isParent(element)) {
                return librariesNode;
            }
        }
        return null;
    }

    /**
     * Elements this decorator did not create get null, so other providers can label them.
     */
    @Override
    public ITableLabelProvider getLabelProvider(Object element) {
        if (element instanceof LibrariesNode || element instanceof IModuleDescriptor) {
            // Shared label provider for library nodes and modules
            return labelProvider;
        }
        return null;
    }

    @Override
    public void dispose() {
        // SWT images hold system resources that are freed only by `dispose`; each image is checked
        // for null before it is disposed.
        if (librariesIcon != null) {
            librariesIcon.dispose();
        }

        if (moduleIcon != null) {
            moduleIcon.dispose();
        }
    }

    @Override
    public int getOrder() {
        return 100;
    }
}
