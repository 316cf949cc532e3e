/*
 * Shows a checkbox tree of toolchains and their stock build configurations, taken from the stock
 * configuration manager. Tree nodes are filtered by enablement, by an optional toolchain filter
 * and by the viewer's current filter. One checked configuration is kept as the current (active)
 * one and re-chosen whenever checks or filters change. Registered listeners are told of every such
 * change. The toolchain manager listener is added in go and removed on dispose, and
 * getStockConfigurations returns copies of the accepted checked configurations.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.ObjectUtils;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Checkbox tree that allows selection of stock build configurations per toolchain.
 * Fires change events to registered listeners when the selection changes.
 *
 */
public class BuildConfigSelectionUI extends BaseManagerComposite<IStockConfigurationDescriptor, IStockConfiguration> {
	/** Currently active descriptor to use in representing the current status in the UI */
	private IStockConfigurationDescriptor currentDescriptor;

	/**
	 * Listeners notified when the configuration selection changes.
	 */
	private ListenerList<IBuildConfigsUIChangedListener> listeners = new ListenerList<IBuildConfigsUIChangedListener>();
	/**
	 * Returned by getTreeInput; stays null until setInput is called.
	 */
	private Object initInput;
	
	public void addListener(IBuildConfigsUIChangedListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(IBuildConfigsUIChangedListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Passes showActive as true, so the set-active button, the open listener and the
	 * active-configuration decorator are all created.
	 */
	public BuildConfigSelectionUI(Composite parent, int style) {
		this(parent, style, true);
	}
	
	
	
	
	/**
	 * 
	 * @param showActive Should include an active concept?
	 */
	public BuildConfigSelectionUI(Composite parent, int style, boolean showActive) {
		super(parent, style);
		
		// Assigned before createControl runs, because the overridden hooks of this class read
		// showActive.
		this.showActive = showActive;
		connectManager(StockConfiguration.manager());
		
		setFilterByEnablement(true);
		
		// listen to changes
		this.tcMgrListener = new IToolchainManagerListener() {
			// Registry events are handled on the calling thread. An addition refreshes and
			// notifies, a removal goes through refilter, which also re-picks the current
			// configuration, and a change only refreshes.
			public void registryEventFired(final IEvent<IToolchainDescriptor> event) {
				if (event.isAdded()) {
					refresh();
					fireChanged();
				} else if (event.isRemoved()) {
					refilter();
				} else if (event.isChanged()) {
					refresh();
				}				
			}

			public void managerEventFired(final IEvent<IToolchain> event) {
				// Defers the handling to the SWT UI thread, where widget calls must run;
				// registryEventFired makes no such hop.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {						
						if (event.isAdded()) {
							refresh();
							fireChanged();
						} else if (event.isRemoved()) {
							refilter();
						} else if (event.isChanged()) {
							refresh();
						}
					}
				});				
			}
		};
		// Pairs with the addListener call in go, so the toolchain manager drops this listener once
		// the widget is disposed.
		addDisposeListener(new DisposeListener() {		
			public void widgetDisposed(DisposeEvent e) {
				Toolchain.manager().removeListener(tcMgrListener);
			}
		});
		// Runs last, after showActive and tcMgrListener are in place.
		this.createControl(parent, false);
	}
	
	private Link configToolchainsLink;
	private Link configBuildTargetsLink;

	/**
	 * Wraps the base table section in a composite with a wrapping description label above it; the
	 * label grabs only horizontal space, while the table grabs both directions.
	 */
	protected Composite createTableSection(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(comp);
		Label descLabel = new Label(comp, SWT.WRAP);
		descLabel.setText(Messages.getString("BuildConfigSelectionUI.checkConfig")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(descLabel);
		
		Composite table = super.createTableSection(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		return comp;
	}
	
	/**
	 * Puts the base tree above two right-aligned links. Both links carry the same href, but each
	 * has its own selection listener in setupEvents, so the href is never inspected.
	 */
	protected Composite createTreeComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		Composite treeComp = super.createTreeComposite(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);
				
		configToolchainsLink = new Link(composite, SWT.NONE);
		configToolchainsLink.setText("<a href=\"toolchains\">" + Messages.getString("BuildConfigSelectionUI.linkManageToolchain") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).applyTo(configToolchainsLink);
		
		configBuildTargetsLink = new Link(composite, SWT.NONE);
		configBuildTargetsLink.setText("<a href=\"toolchains\">" + Messages.getString("BuildConfigSelectionUI.manageBuildTargets") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).applyTo(configBuildTargetsLink);		
		return composite;		
	}	
	
	protected void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
		// The decorator is added only with showActive. Its getter reads currentDescriptor on every
		// call, so a tree refresh after setCurrentConfiguration moves the active marker.
		labelProvider = new DecoratingLabelProvider(new DescribableLabelProvider(), null);
		if (showActive) {
			((DecoratingLabelProvider)labelProvider).setLabelDecorator(new AbstractActiveConfigLabelDecorator() {
					@Override
					public IWriteableDescriptor getCurrentDescriptor() {
						return currentDescriptor;
					}
			});
		}
		treeViewer.setLabelProvider(labelProvider);

		// Toolchain nodes pass through acceptToolchain and stock configurations through
		// acceptStockConfig; any other descriptor is kept.
		contentProvider = new BuildConfigDescriptorContentProvider();
		((BuildConfigDescriptorContentProvider)contentProvider).setFilter(new ITypedFilter<IDescriptor>() {
			
			public boolean accept(IDescriptor element) {
				if (element instanceof IToolchainDescriptor) {
					return acceptToolchain((IToolchainDescriptor)element);
				} else if (element instanceof IStockConfigurationDescriptor) {
					return acceptStockConfig((IStockConfigurationDescriptor)element);
				}				
				return true;
			}
		});
		
		treeViewer.setContentProvider(contentProvider);		
	}
	
	/**
	 * Stays null when showActive is false; setupEvents touches it only under the same flag.
	 */
	private Button setActiveButton; 
	private boolean showActive;
	private IToolchainManagerListener tcMgrListener;
	/**
	 * A null filter lets every enabled toolchain through.
	 */
	private ITypedFilter<IToolchainDescriptor> toolchainFilter;
	
	protected void setupEvents() {
		super.setupEvents();
		if (showActive) {
			treeViewer.addOpenListener(new IOpenListener() {			
				public void open(OpenEvent event) {					
					// Opening (for example by double-click) makes the first selected element
					// active; setActive ignores anything that is not a stock configuration.
					setActive(((IStructuredSelection)event.getSelection()).getFirstElement());
				}
			});

			setActiveButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						setActive(((IStructuredSelection)treeViewer.getSelection()).getFirstElement());
						// The selection now equals currentDescriptor, which the selection listener
						// below also treats as disabled.
						setActiveButton.setEnabled(false);
					}
			});
			
			treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {				
				public void selectionChanged(SelectionChangedEvent event) {
					Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
					// Enabled only for a stock configuration that is not already current; a
					// toolchain node or an empty selection disables it.
					boolean enabled = element instanceof IStockConfigurationDescriptor && !ObjectUtils.equals(element, currentDescriptor);
					setActiveButton.setEnabled(enabled);
				}
			});
		}
		
		configToolchainsLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the toolchains preference page and passes selectedDescriptor as the page
				// data.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						getShell(), 
						"com.pelnelio.ide.ui.CppBuildToolchainsPreferencePage", 
						null, 
						selectedDescriptor);
				int val = dlg.open();  // dlg.open() == 0 ok. dlg.open != 0 cancel.
				// On cancel the tree is left untouched.
				if (val != Window.OK) return;
				treeViewer.refresh();
				
				// If nothing is checked, check all configurations.
				if (getCheckedElements().isEmpty()) {  // empty
					for (IStockConfiguration ent : manager.getAll()) {
						getCheckedElements().add(ent.getDescriptor());
						checkGreyTreeHelper.updateCheckGreyState();
					}					
				}
			}
		});
		configBuildTargetsLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						getShell(), 
						"com.pelnelio.ide.ui.CppBuildTargetsPreferencePage", 
						null, 
						null);
				int val = dlg.open();  // dlg.open() == 0 ok. dlg.open != 0 cancel.
				if (val != Window.OK) return;
				treeViewer.refresh();				
			}
		});
	}
	
	/**
	 * The configuration is checked first because updateSelectedConfigs, called inside
	 * setCurrentConfiguration, would replace a current configuration that is not checked.
	 */
	private void setActive(Object sel) {
		if (sel instanceof IStockConfigurationDescriptor) {
			IStockConfigurationDescriptor stock = (IStockConfigurationDescriptor) sel;
			if (!getCheckedElements().contains(stock)) {
				getCheckedElements().add(stock);
				checkGreyTreeHelper.updateCheckGreyState();
			}
			setCurrentConfiguration(stock);
			fireChanged();
		}
	}
	
	
	/**
	 * Every recomputation of the check and grey state also re-validates the current configuration.
	 */
	protected CheckGreyTreeHelper<IStockConfigurationDescriptor> createCheckGreyTreeHelper() {
		return new CheckGreyTreeHelper<IStockConfigurationDescriptor>(treeViewer, IDescriptor.class, 
				CheckGreyTreeHelper.Strategy.AUTO_CHECK_CHILDREN) {
			public void updateCheckGreyState() {
				super.updateCheckGreyState();
				updateSelectedConfigs();
			}
		};
	}
	
	/**
	 * Sets the current configuration to be presented in the UI
	 */
	public void setCurrentConfiguration(IStockConfigurationDescriptor current) {
		// The assigned value may be replaced right away. For example, if X is set while A and B
		// are checked and A is accepted, updateSelectedConfigs finds X unchecked, picks A and
		// re-enters with A. It then stops, because A is checked.
		this.currentDescriptor = current;
		this.updateSelectedConfigs();
		// Refreshes labels as well as structure, so the decorator redraws the active marker.
		treeViewer.refresh(true);
		fireChanged();
	}
	
	protected void fireChanged() {
		this.listeners.fire(new ListenerList.IFire<IBuildConfigsUIChangedListener>() {
			public void fire(IBuildConfigsUIChangedListener listener) {
				listener.changed(BuildConfigSelectionUI.this);
			}
		});
		
		
	}
	
	/**
	 * Keeps the current configuration if it is still checked, otherwise picks the first
	 * accepted checked configuration as set through {@link #setCurrentConfiguration(IStockConfigurationDescriptor)}
	 */
	protected void updateSelectedConfigs() {
		IStockConfigurationDescriptor selected = currentDescriptor;
		Collection<IStockConfigurationDescriptor> checkedElements = getCheckedElements();
		// A kept configuration is not re-checked against acceptStockConfig; only replacement
		// candidates are filtered, in the iteration order of getCheckedElements.
		if (selected != null && checkedElements.contains(selected)) {
			// still active.
		} else {
			// need a new selection, pick first one on list
			selected = null;
			for (IDescriptor descr : checkedElements) {
				if (descr instanceof IStockConfigurationDescriptor) {
					IStockConfigurationDescriptor stock = (IStockConfigurationDescriptor)descr;
					if (acceptStockConfig(stock)) {
						selected = stock;
						break;
					}
				}
			}			
		}
		
		// Reference comparison. Re-entry through setCurrentConfiguration ends on the next pass
		// because the chosen value is either checked or null both times.
		if (selected != currentDescriptor) {
			setCurrentConfiguration(selected);
		}
		// Fires even when nothing changed, so with the re-entry above, listeners may get several
		// notifications from one call.
		fireChanged();
	}
	
	/**
	 * Rejects a configuration whose toolchain or itself is disabled, whose toolchain fails
	 * toolchainFilter, or that the viewer's current filter (curFilter) rejects.
	 */
	private boolean acceptStockConfig(IStockConfigurationDescriptor stock) {
		if (!Toolchain.manager().isEnabled(stock.getParent())) return false;
		if (!StockConfiguration.manager().isEnabled(stock)) return false;
		
		// check for toolchain filter
		if (toolchainFilter != null && !toolchainFilter.accept(stock.getParent())) {
			return false;
		}
		
		if (this.curFilter != null) {
			if (!curFilter.select(treeViewer, contentProvider.getParent(stock), stock)) {
				return false;
			}
		}
					
		// The no-toolchain configuration is accepted only when no other configuration passes. The
		// loop skips that id, so the recursion is at most one level deep.
		if (stock.getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0")) {
			// see if we can find another non-no-toolchain enabled descriptor 
			for (IStockConfiguration otherStock : StockConfiguration.manager().getAll()) {
				if (otherStock.getId().equals("com.pelnelio.ide.project.core.noToolChain:0.0.0")) continue;  // skip other no-toolchain configs
				if (acceptStockConfig(otherStock.getDescriptor())) {
					return false;  // another toolchain config is available
				}
			}
		}		
		return true;
	}
	
	private boolean acceptToolchain(IToolchainDescriptor tc) {		
		if (!Toolchain.manager().isEnabled(tc)) {
			return false;
		}
		
		if (this.toolchainFilter != null && !toolchainFilter.accept(tc)) {
			return false;
		}
		return true;
	}
	
	protected void refilter() {
		// Returns early while checkGreyTreeHelper is still null, for example when
		// setToolchainFilter is called before it has been created.
		if (checkGreyTreeHelper == null) return;
		super.refilter();
		
		// refresh tree
		treeViewer.setInput(treeViewer.getInput());
		treeViewer.expandToLevel(2);
		updateSelectedConfigs();
		fireChanged();
	}
	
	protected Object getTreeInput() {
		return initInput;
	}
	
	public void go() {
		// Registered before super.go, so toolchain changes that arrive during or after start-up
		// are seen.
		Toolchain.manager().addListener(tcMgrListener);
		super.go();
		treeViewer.expandToLevel(2);
	}
	
	/**
	 * @return the current selected configuration
	 */
	public IStockConfigurationDescriptor getCurrentConfiguration() {
		return currentDescriptor;
	}	
	
	/**
	 * @param input the input used for the tree
	 */
	public void setInput(Object input) {
		initInput = input;
	}	
	
	private List<IStockConfigurationDescriptor> initCheckedDescrs;

	/**
	 * Computed once and cached, so later calls return the same list even if enablement changes.
	 * The manager's default selection, filtered by acceptStockConfig, is tried first. Only if
	 * nothing survives are all enabled, accepted configurations of every toolchain taken.
	 */
	protected Collection<IStockConfigurationDescriptor> determineInitialCheckedDescriptors() {
		if (initCheckedDescrs == null) {
			initCheckedDescrs = new ArrayList<IStockConfigurationDescriptor>(1);			
			IStockConfiguration[] defaults = StockConfiguration.manager().getDefaultSelection();
			if (defaults != null && defaults.length > 0) {
				for (IStockConfiguration stock : defaults) {
					if (acceptStockConfig(stock.getDescriptor())) {
						initCheckedDescrs.add(stock.getDescriptor());
					}
				}
			} 
			if (initCheckedDescrs.isEmpty()) {
				// Otherwise take every enabled and accepted stock config of each toolchain
				for (IToolchain tc : Toolchain.manager().getAll()) {
					IStockConfigurationDescriptor[] stocks = StockConfiguration.manager().getStockConfigurationDescriptors(tc.getId());
					for (IStockConfigurationDescriptor stock : stocks) {
						if (StockConfiguration.manager().isEnabled(stock)) {
							if (acceptStockConfig(stock)) {
								initCheckedDescrs.add(stock);
							}
						}
					}
				}
			}
		}
		return initCheckedDescrs;
	}
	
	/**
	 * Each accepted checked configuration is copied and re-parented to its live toolchain. Entries
	 * whose toolchain or configuration lookup returns null, or that throw CoreException, are left
	 * out of the list.
	 */
	public List<IStockConfiguration> getStockConfigurations() {
		List<IStockConfiguration> list = new ArrayList<IStockConfiguration>();
		for (IStockConfigurationDescriptor stockDesc : getCheckedDescriptors(IStockConfigurationDescriptor.class)) {
			if (acceptStockConfig(stockDesc)) {
				try {
					IToolchain toolchain = Toolchain.manager().get(stockDesc.getParent());
					IStockConfiguration stock = StockConfiguration.manager().get(stockDesc);
					if (toolchain != null && stock != null) {
						// copy stock config and use the toolchain as its parent
						stock = (IStockConfiguration) stock.copy();
						stock.setParent(toolchain);
						list.add(stock);
					}
				} catch (CoreException e) {					
				}				
			}
		}
		return list;
	}
	
	protected Composite createButtons(Composite parent) {
		Composite buttonComposite = super.createButtons(parent);
		if (showActive) {
			// Starts disabled; the selection listener in setupEvents enables it.
			setActiveButton = this.createButton(buttonComposite, Messages.getString("BuildConfigSelectionUI.buttonSetActive")); //$NON-NLS-1$
			setActiveButton.setEnabled(false);
		}
		return buttonComposite;
	}
	
	/**
	 * Refilters at once, which can also change the current configuration and notify listeners.
	 */
	public void setToolchainFilter(ITypedFilter<IToolchainDescriptor> tcFilter) {
		this.toolchainFilter = tcFilter;
		refilter();
	}
}
