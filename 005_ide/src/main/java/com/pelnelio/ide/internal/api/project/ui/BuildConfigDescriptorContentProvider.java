/*
 * Supplies a JFace tree viewer with tool chain descriptors as top-level elements and their stock
 * configuration descriptors as children, both optionally narrowed by a typed filter. updateMapping
 * rebuilds a parent-to-children map and a child-to-parent map from the tool chain and stock
 * configuration managers, and the viewer callbacks only read those maps. The listener registered
 * in the constructor rebuilds the maps and queues an asynchronous viewer refresh on any registry
 * or manager event; dispose unregisters it. The no-tool-chain descriptor is hidden unless it is
 * the only accepted tool chain, and message strings stand in for empty lists.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.toolchain.core.BaseToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** 
 *  Provides the tree content for the
 *  tool chains and their stock configurations.
 */
public class BuildConfigDescriptorContentProvider implements ITreeContentProvider {

	/**
	 * Keys are the viewer input, mapped to the accepted tool chains in registry order, and each
	 * accepted tool chain, mapped to its accepted stock configurations.
	 */
	private Map<Object, Object[]> parentChildMap = new HashMap<Object, Object[]>();
	private Map<Object, Object> childParentMap = new HashMap<Object, Object>();
	private IToolchainManagerListener listener;
	private Viewer viewer;
	private Object input;
	private ITypedFilter<IDescriptor> filter;
	/**
	 * True unless the only accepted tool chain is the no-tool-chain descriptor or none was
	 * accepted; read by getElements, getChildren and getParent.
	 */
	private boolean filterNoneToolchain;
	
	public BuildConfigDescriptorContentProvider() {
		listener = new BaseToolchainManagerListener() {
			@Override
			public void registryEventFired(IEvent<IToolchainDescriptor> event) {
				doRefresh();
			}

			@Override
			public void managerEventFired(IEvent<IToolchain> event) {
				doRefresh();
			}
		};
		Toolchain.manager().addListener(listener);
		filterNoneToolchain = true;
	}
	
	/**
	 * The maps are rebuilt on the calling thread, but the refresh runs later on the display
	 * thread, so disposal is checked again inside the runnable.
	 */
	protected void doRefresh() {
		updateMapping(input);
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						viewer.refresh();
					}
				}
			});
		}
	}

	public void setFilter(ITypedFilter<IDescriptor> filter) {
		this.filter = filter;
		doRefresh();
	}

	/*
	 * Update mapping for the new input
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		input = newInput;
		// updateMapping reads the input field rather than its argument, so the field must be
		// assigned on the line above first.
		updateMapping(newInput);
	}

	private void updateMapping(Object newInput) {
		parentChildMap.clear();
		for (IToolchainDescriptor tc : Toolchain.manager().getAllDescriptors()) {
			IDescriptor parent;

			if (filter==null
			    || filter.accept(tc)) {
				parent = tc;
				
				// tool chain
				Object[] o = parentChildMap.get( input );
				// Grows the input's array by one copy per accepted tool chain: after two
				// acceptances it has length 2, and the third is stored at index 2.
				if (o == null) {
					o = new Object[] {tc};
				} else {
					o = Arrays.copyOf(o, o.length+1);
					o[o.length - 1] = tc;
				}
				parentChildMap.put(input, o);
				childParentMap.put(tc, input);
	
				// stock configs
				IStockConfigurationDescriptor[] stockConfigs = 
						StockConfiguration.manager().getStockConfigurationDescriptors(tc.getId());
				if (filter != null) {
					// Created lazily and stays null while every configuration is accepted, so the
					// original array is kept. On the first rejection at index i, entries 0 to i-1
					// are copied in. For example, accept, reject, accept yields [c0, c2].
					List<IStockConfigurationDescriptor> filteredStockConfigs = null;
					for (int i = 0; i < stockConfigs.length; i++) {
						if (!filter.accept(stockConfigs[i])) {
							if (filteredStockConfigs == null) {
								filteredStockConfigs = new ArrayList<IStockConfigurationDescriptor>();
								for (int j = 0; j < i; ++j) {
									filteredStockConfigs.add( stockConfigs[j] );
								}
							}
						} else {
							if (filteredStockConfigs != null) {
								filteredStockConfigs.add( stockConfigs[i] );
							}
							// Only accepted configurations are linked to their tool chain for
							// getParent.
							childParentMap.put(stockConfigs[i], tc);
						}
					}
					if (filteredStockConfigs != null) {
						stockConfigs = filteredStockConfigs.toArray(new IStockConfigurationDescriptor[filteredStockConfigs.size()]);
					}
				} else {
					for (IStockConfigurationDescriptor sc : stockConfigs) {
						childParentMap.put(sc, tc);
					}
				}
				parentChildMap.put(parent, stockConfigs);
			}
		}
		Object[] children = parentChildMap.get(input);
		if (children == null) {
			filterNoneToolchain = false;
		} else {
			// For example, [noToolChain] gives false so it stays visible, while [noToolChain,
			// another] gives true and hides it.
			filterNoneToolchain = 
					children.length!=1
					|| !((IDescriptor)children[0]).getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0");
		}
	}

	@Override
	public void dispose() {
		Toolchain.manager().removeListener(listener);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Object[] tcDescs = parentChildMap.get(inputElement);
		if (filterNoneToolchain
		    && tcDescs != null) {
			List<Object> newTcDescs = new ArrayList<Object>();
			for (Object desc : tcDescs) {
				// skip the no-tool-chain descriptor
				if (!((IDescriptor)desc).getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0") ) {
						newTcDescs.add(desc);
				}
			}
			tcDescs = newTcDescs.toArray();
		}
		// The placeholder string is a leaf, because hasChildren returns false for anything that is
		// not a tool chain.
		if (tcDescs == null
			|| tcDescs.length == 0) {
			tcDescs = new Object[] {
				Messages.getString("BuildConfigDescriptorContentProvider.textNoCompatibleToolChain") //$NON-NLS-1$
			};
		}
		return tcDescs;
		
	}

	/**
	 * True even for a tool chain without configurations; getChildren then returns a placeholder
	 * message.
	 */
	@Override
	public boolean hasChildren(Object element) {

		// tool chains have stock configurations as children
		if (element instanceof IToolchain
				|| element instanceof IToolchainDescriptor) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IToolchainDescriptor) {
			if (filterNoneToolchain
			    && ((IToolchainDescriptor)parentElement).getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0") ) {
				// Keeps the hidden no-tool-chain descriptor from exposing children.
				return null;
			}
			Object[] children = parentChildMap.get(parentElement);
			if (children == null || children.length == 0) {
				children = new Object[] {Messages.getString("BuildConfigDescriptorContentProvider.textNoConfigurationsEnabled") }; //$NON-NLS-1$
			}
			return children;
			
		} else if (parentElement instanceof IToolchainManager) {
			// Returns every map key: the input itself plus each accepted tool chain, in HashMap
			// order.
			List<Object> keySet = new ArrayList<Object>(parentChildMap.keySet());
			if (keySet.size() > 1) {
				// Do not show the no-tool-chain option
				keySet.remove(Toolchain.manager().findDescriptor("com.pelnelio.ide.project.core.noToolChain:0.0.0"));
			}
			return keySet.toArray();
		} else {
			return new Object[0];
		}
	}

	@Override
	public Object getParent(Object element) {
		// A hidden no-tool-chain parent is reported as null, so no path leads to it.
		Object parent = childParentMap.get(element);
		if (filterNoneToolchain
		    && parent instanceof IToolchainDescriptor
		    && ((IToolchainDescriptor)parent).getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0")) {
			return null;
		}
		return parent;
	}

}
