/*
 * Builds the toolchain management panel on top of BaseManagerComposite. It shows a checkbox tree
 * of the manager's descriptors with name, location and version columns, where only the name can be
 * edited, plus add and remove buttons. The constructor stores the manager and then calls
 * connectManager and createControl, and the overridden hooks cast that field to IToolchainManager
 * for the label provider and the name editor. The manager itself is the tree input, so the flat
 * ToolchainDescriptorTreeContentProvider follows its registry events. Column sort settings are
 * loaded once the columns exist and saved when the widget is disposed.
 */
package com.pelnelio.ide.internal.api.toolchain.ui;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.api.ui.viewers.ColumnViewerSorter;
import com.pelnelio.ide.internal.api.ui.viewers.DescribableLabelEditingSupport;
import com.pelnelio.ide.internal.toolchain.ui.ToolchainManagerTableLabelProvider;
import com.pelnelio.ide.internal.toolchain.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * UI Widget for displaying and managing the list of available toolchains to the user,
 * with name, location and version columns and buttons to add and remove toolchains.
 *
 */
public class ToolchainManagerComposite extends BaseManagerComposite<IToolchainDescriptor,IToolchain> {

	private TreeViewerColumn nameColumn;
	private TreeViewerColumn versionColumn;
	private TreeViewerColumn locationColumn;
	/**
	 * Persists the sort state under the same id that ToolchainSelectorComposite returns as its
	 * preference page id.
	 */
	private ColumnViewerSorter columnSorter;

	private Button addButton;
	/**
	 * Its enabled state is driven by the selection listener in setupEvents.
	 */
	private Button removeButton;


	/**
	 * Constructor
	 */
	public ToolchainManagerComposite(Composite parent, int style, IToolchainManager manager)
	{
		super(parent,style);
		// Assigned first; setupLabelAndContentProvider, createTreeComposite and getTreeInput all
		// read this inherited field.
		this.manager = manager;
		// Only use link to installer ui if the bundle is present
		if (Platform.getBundle("com.pelnelio.studio.installer.ui") != null) //$NON-NLS-1$
			showInstallerLink(Messages.getString("ToolchainManagerComposite.linkNeedMoreToolchain")); //$NON-NLS-1$
		setShowCompatibility(true);
		connectManager(manager);
		createControl(parent,true);
	}

	@Override
	protected void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
		// createTreeComposite wraps this stored labelProvider for every column, so each column
		// shows the text this provider produces.
		labelProvider = new ToolchainManagerTableLabelProvider((IToolchainManager)manager);
		treeViewer.setLabelProvider(labelProvider);
		// The no-argument constructor gives a flat list with no category groups, and it excludes
		// descriptors marked alwaysEnabled.
		contentProvider = new ToolchainDescriptorTreeContentProvider();
		treeViewer.setContentProvider(contentProvider);
		
	}

	@Override
	protected Composite createTreeComposite(Composite parent) {
		Composite treeComp = super.createTreeComposite(parent);
		
		treeViewer.getTree().setHeaderVisible(true);
		
		// Create the columns
		nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		nameColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
		nameColumn.getColumn().setText(Messages.getString("ToolchainManagerComposite.columnName")); //$NON-NLS-1$
		// The name column is the only one given editing support; its editor receives the manager
		// and the tree viewer.
		nameColumn.setEditingSupport(new DescribableLabelEditingSupport(
				(IToolchainManager)manager, treeViewer));
		// Only activate the name editor on a key press.
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(
				nameColumn.getViewer()) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Every other event type, such as mouse clicks or programmatic activation, returns
				// false.
				if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED)
					return true;
				else
					return false;
			}
		};
		// Installs the strategy on the whole tree viewer with the default editor features.
		TreeViewerEditor.create(treeViewer, activationStrategy, ColumnViewerEditor.DEFAULT);
		locationColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		locationColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
		locationColumn.getColumn().setText(Messages.getString("ToolchainManagerComposite.columnLocation")); //$NON-NLS-1$
		versionColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		versionColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
		versionColumn.getColumn().setText(Messages.getString("ToolchainManagerComposite.columnVersion")); //$NON-NLS-1$
		// Use a tree column layout with weighted columns
		TreeColumnLayout layout = new TreeColumnLayout();
		treeComp.setLayout(layout);
		// Weights are relative. Of a total of 75, name gets 30/75 = 40%, location 25/75 ≈ 33% and
		// version 20/75 ≈ 27% of the tree's width.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(30));
		layout.setColumnData(locationColumn.getColumn(), new ColumnWeightData(25));
		layout.setColumnData(versionColumn.getColumn(), new ColumnWeightData(20));
		// Add sorter for the various columns
		columnSorter = new ColumnViewerSorter("com.pelnelio.ide.ui.CppBuildToolchainsPreferencePage", treeViewer); //$NON-NLS-1$
		columnSorter.addColumn("name", nameColumn, SWT.NONE); //$NON-NLS-1$
		columnSorter.addColumn("location", locationColumn, SWT.NONE); //$NON-NLS-1$
		columnSorter.addColumn("version", versionColumn, SWT.NONE); //$NON-NLS-1$
		// Settings are loaded only after all three columns are registered under the keys name,
		// location and version.
		columnSorter.loadSettings();
		return treeComp;
	}

	@Override
	protected Composite createButtons(Composite parent) {
		Composite composite = super.createButtons(parent);

		// Add a spacer between the super class buttons and ours
		createSpacer(composite);

		addButton = createButton(composite, Messages.getString("ToolchainManagerComposite.buttonAdd")); //$NON-NLS-1$
		addButton.setToolTipText(Messages.getString("ToolchainManagerComposite.tooltipAddInstalledToolchain")); //$NON-NLS-1$
		createFillSpacer(composite);

		removeButton = createButton(composite, Messages.getString("ToolchainManagerComposite.buttonRemove")); //$NON-NLS-1$
		removeButton.setToolTipText(Messages.getString("ToolchainManagerComposite.tooltipRemoveToolchain")); //$NON-NLS-1$

		return composite;

	}

	@Override
	protected void setupEvents() {
		// super.setupEvents runs first, so any selection listeners it adds are registered ahead of
		// the one added here.
		super.setupEvents();

		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doAddDescriptors("toolchains", "com.pelnelio.ide.toolchain.ui.dialog_add_toolchains"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)treeViewer.getSelection();
				// An empty selection does nothing. Otherwise the confirmation acts on the
				// inherited selectedDescriptor, not on the selection object.
				if ( sel.isEmpty() ) {
					return;
				}
				else {
					doRemoveConfirmation("toolchain", selectedDescriptor); //$NON-NLS-1$
				}
			}
		});

		// Enable the remove button only for a single selection with a selected descriptor
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				Object[] els = sel.toArray();
				// Two or more selected rows, or one row with no selectedDescriptor, disable the
				// button; a single row defers to canRemoveDescriptor.
				if ((els.length == 1) && (selectedDescriptor != null))
					removeButton.setEnabled(canRemoveDescriptor(selectedDescriptor));
				else
					removeButton.setEnabled(false);
			}
		});
		ManagerCompositeUtils.addBrowseToLocationSupport(treeViewer.getControl());

		// Save the sorter settings when this part is disposed.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Persists the sort state that createTreeComposite loaded.
				columnSorter.saveSettings();
			}
		});
	}

	@Override
	protected Object getTreeInput() {
		// Using the manager as input lets ToolchainDescriptorTreeContentProvider attach its
		// listener and list the descriptors in inputChanged.
		return manager;
	}

	/**
	 * The result is the descriptors of the toolchains the manager currently holds, as
	 * getAllDescriptorsFor reports them for getAll.
	 */
	@Override
	protected Collection<IToolchainDescriptor> determineInitialCheckedDescriptors() {
		// This is used by the UI to know which items to have checked
		return Arrays.asList(manager.getAllDescriptorsFor(manager.getAll()));
	}

	@Override
	public void go() {
		super.go();
		// Expansion follows super.go so that it acts on the tree as the base class leaves it.
		treeViewer.expandToLevel(3);
	}

	@Override
	protected String getCompatibilityText() {
		// No text is produced unless a toolchain descriptor is selected; with no selection the
		// instanceof test is false because the field is null.
		if (!(selectedDescriptor instanceof IToolchainDescriptor))
			return null;
		else {
			// The query built from the selected descriptor is described against Part.manager(),
			// with "parts" passed as the entity word.
			ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(selectedDescriptor);
			return query.describe(Part.manager(), "parts"); //$NON-NLS-1$
		}
	}
}
