/*
 * Lists stock build configurations in a checkbox tree whose root input is the toolchain manager,
 * with a wrapped explanation above it and Add, Edit and Remove buttons below. The constructor
 * connects the stock configuration manager before building the controls, and the overrides supply
 * the base composite's table section, tree wrapper, label and content providers, buttons and
 * events. Configurations that the stock manager reports as enabled start checked. Toolchains that
 * are not enabled get a reworded label and an italic font, and go() opens the tree two levels
 * deep.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.internal.api.project.ui.BuildConfigDescriptorContentProvider;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Editing Component for Stock Build Configurations
 */
public class StockBuildConfigsEditingUI 
	extends BaseManagerComposite<IStockConfigurationDescriptor, IStockConfiguration> {

    /**
     * These fields are assigned in createButtons and dereferenced in setupEvents, so the buttons
     * must be created before the events are set up.
     */
    private Button addButton;
    private Button editButton;
    private Button removeButton;
    
	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#BaseManagerComposite(Composite, int) */
	public StockBuildConfigsEditingUI(Composite parent, int style) {
		super(parent, style);
		// The manager is connected before createControl so it is already in place while the
		// controls are built.
		this.connectManager(StockConfiguration.manager());
		createControl(parent, false);
	}

	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#createTableSection(org.eclipse.swt.widgets.Composite) */
	@Override
	protected Composite createTableSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		// Add the descriptive text above the table
		Label descLabel = new Label(composite, SWT.WRAP);
		// Three localized paragraphs are joined with blank lines into one wrapping label.
		descLabel.setText(Messages.getString("StockBuildConfigsEditingUI.textManageBuildTargets") + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
		                  Messages.getString("StockBuildConfigsEditingUI.textCheckedEntries") + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
		                  Messages.getString("StockBuildConfigsEditingUI.textChangesApplied")); //$NON-NLS-1$
		// The label grabs only horizontal space, so the table below receives all the extra height.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(descLabel);
		
		// The base table is built inside this one-column wrapper rather than in parent, which
		// places it under the label.
		Composite table = super.createTableSection(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		
		return composite;
	}
	
	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#createTreeComposite(org.eclipse.swt.widgets.Composite) */
	@Override
	protected Composite createTreeComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		// The base tree is wrapped in its own grid composite and fills it in both directions.
		Composite treeComp = super.createTreeComposite(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComp);
	
		return composite;
	}

	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#setupLabelAndContentProvider(org.eclipse.jface.viewers.CheckboxTreeViewer) */
	@Override
	protected void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
		// The decorator is null, so the DecoratingLabelProvider shows the inner provider's text
		// and font unchanged.
		labelProvider = new DecoratingLabelProvider(new DescribableLabelProvider() {
			/** @see com.pelnelio.ide.internal.api.ui.DescribableLabelProvider#getVersionedDescriptorText(com.pelnelio.ide.core.IVersionedDescriptor) */
			@Override
			protected String getVersionedDescriptorText(IVersionedDescriptor element) {
				String superText = super.getVersionedDescriptorText(element);;
				
				// If not enabled, modify the label
				if (!Toolchain.manager().isEnabled((IToolchainDescriptor)element)) {
					// The trimmed base label is passed as argument 0 of the localized "not
					// enabled" pattern.
					superText = MessageFormat.format(Messages.getString("StockBuildConfigsEditingUI.textNotEnabled"), superText.trim()); //$NON-NLS-1$
				}
				
				return superText;
			}

			/** @see org.eclipse.jface.viewers.LabelProvider#getFont(java.lang.Object) */
			public Font getFont(Object element) {
				/* Make the text italic if the node is for a toolchain that's not enabled */
				if (element instanceof IToolchainDescriptor &&
					!Toolchain.manager().isEnabled((IToolchainDescriptor)element)) {
					// Returns the italic variant of the JFace dialog font from the shared font
					// registry.
					return JFaceResources.getFontRegistry().getItalic("org.eclipse.jface.dialogfont"); //$NON-NLS-1$;
				}
				
				// Returning null keeps the viewer's default font for enabled toolchains and for
				// all other elements.
				return null;
			}
		}, null);
		treeViewer.setLabelProvider(labelProvider);

		/* Setup the tree's content provider */
		this.contentProvider = new BuildConfigDescriptorContentProvider();
		// The content provider receives the toolchain manager from getTreeInput as its input.
		treeViewer.setContentProvider(contentProvider);
	}
	
	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#createButtons(org.eclipse.swt.widgets.Composite) */
	@Override
	protected Composite createButtons(Composite parent) {
		Composite buttons = super.createButtons(parent);
		
        // Creation order fixes the column layout: spacer, Add, Edit, fill spacer, then Remove
        // last.
        createSpacer(buttons);
	
        addButton = createButton(buttons, Messages.getString("StockBuildConfigsEditingUI.buttonAdd")); //$NON-NLS-1$
        editButton = createButton(buttons, Messages.getString("StockBuildConfigsEditingUI.buttonEdit")); //$NON-NLS-1$
        createFillSpacer(buttons);
        removeButton = createButton(buttons, Messages.getString("StockBuildConfigsEditingUI.buttonRemove")); //$NON-NLS-1$
        
        return buttons;
	}

	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#setupEvents() */
	@Override
	protected void setupEvents() {
		// The base events are wired first, then the three buttons are disabled and given empty
		// listeners.
		super.setupEvents();
		
		// The buttons have no action and stay disabled.
    	addButton.setEnabled(false);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
        editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
        removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#getTreeInput()
	 */
	@Override
	protected Object getTreeInput() {
		// The toolchain manager, not the stock configuration manager, is the root, so the top
		// level of the tree is built from it.
		return Toolchain.manager();
	}

	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerComposite#determineInitialCheckedDescriptors() */
	@Override
	protected Collection<IStockConfigurationDescriptor> determineInitialCheckedDescriptors() {
		// The capacity of 1 is only the starting size and the list grows. For example, with two
		// toolchains holding 3 and 2 configurations and one enabled in each, this returns 2.
		Collection<IStockConfigurationDescriptor> initCheckedDescrs = new ArrayList<IStockConfigurationDescriptor>(1);
            
		for (IToolchainDescriptor tc : Toolchain.manager().getAllDescriptors()) {
   			// Stock descriptors are looked up by toolchain id, so only configurations registered
   			// under a known toolchain can be checked.
   			for (IStockConfigurationDescriptor stock : StockConfiguration.manager().getStockConfigurationDescriptors(tc.getId())) {
   				if (StockConfiguration.manager().isEnabled(stock)) {
   					initCheckedDescrs.add(stock);
   				}
   			}
		}
		
		return initCheckedDescrs;
	}

	/** @see BaseManagerComposite#go() */
	@Override
	public void go() {
		// Expanding to level 2 leaves the top-level nodes open, so their direct children are
		// visible.
		super.go();
		
		/* Expand the tree down to the second level. */
		treeViewer.expandToLevel(2);
	}

}
