/*
 * Lets the user pick a local directory, scans it through the registry for descriptors, lists them
 * in a checkable table and, once the user confirms, returns the descriptors gathered by the last
 * validation. create() builds the widgets, wires listeners in setupEvents, and loads the saved
 * location history into the combo. Choosing a location (browse, combo selection or leaving the
 * combo) calls doRefreshDetected, which runs doRefresh on a worker thread through ModalContext
 * with the embedded progress monitor, fills detectedDescriptors and refreshes the table on the UI
 * thread. validate() rebuilds candidates from the checked rows and sets the status, and run()
 * opens the dialog and turns candidates into an array; the history is saved when the shell is
 * disposed.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.ui.internationalization.Messages;
import com.pelnelio.ide.internal.api.ui.viewers.ColumnViewerSorter;
import com.pelnelio.ide.internal.ui.Activator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * This is used to add descriptors to the registry detected in a manually selected local install location.
 *
 */
public class AddDescriptorsDialog<Descriptor extends IDescriptor> extends StatusDialog {


	// Detect local install location
	private static final String SETTING_DETECT_LOCATION_HISTORY = "addDescrsLocationHistory"; //$NON-NLS-1$
	private Button browseLocationButton;
	private ComboViewer fileLocationSelector;
	/**
	 * Insertion-ordered set of directories that existed when added; the browse button starts from
	 * its last element when the combo is empty, and it is persisted under the history key.
	 */
	private Set<String> fileLocationHistory = new LinkedHashSet<String>();

	/**
	 * Its input is the detectedDescriptors list itself, so a refresh() after that list changes
	 * shows the new rows.
	 */
	private CheckboxTableViewer detectedDescrTableViewer;
	private ColumnViewerSorter detectedDescrSorter;
	private String itemsName;
	/**
	 * Replaced on the worker thread at the end of a detection run, then displayed by a refresh
	 * posted to the UI thread.
	 */
	private List<Descriptor> detectedDescriptors = new ArrayList<Descriptor>();
	/**
	 * Rebuilt by validate() from the checked rows and returned by run(); a validation that fails
	 * on a missing location leaves its previous contents in place.
	 */
	private List<Descriptor> candidates = new ArrayList<Descriptor>();

	/**
	 * Serves both the persisted dialog size and the location history.
	 */
	private IDialogSettings settings;

	private Button detectedDescrsSelectAllButton;
	private Button detectedDescrsSelectNoneButton;
	private Button detectedDescrsRefreshButton;
	/**
	 * Its cancel flag also signals a running detection to stop; doRefreshDetected sets it before
	 * starting a new scan, and the new runnable clears it.
	 */
	private ProgressMonitorPart progressMonitorPart;

	private IRegistry<Descriptor> registry;
	/**
	 * Path of the latest started detection; the runnable compares its own path to it by reference
	 * to drop superseded results, and null forces the next refresh to scan again.
	 */
	private String lastDetectedPath;

	private String helpId;

	/** Column 0 of the list of descriptors */
    final static int DETECTED_DESCR_TBL_NAME = 0;
    /** Column 2 of the list of descriptors */
    final static int DETECTED_DESCR_TBL_LOCATION = 2;
    /** Column 1 of the list of descriptors */
    final static int DETECTED_DESCR_TBL_VERSION = 1;

    /**
     * Column indexes used only by AvailableDescriptorLabelProvider.
     */
    final static int AVAIL_DESCR_TBL_NAME = 0;
    final static int AVAIL_DESCR_TBL_VERSION = 1;

	/**
	 * The registry is used both to detect descriptors and to look up existing ids; itemsName is
	 * inserted into the title, labels and messages.
	 */
	public AddDescriptorsDialog(Shell parentShell, IRegistry<Descriptor> registry, String itemsName, String helpId, IDialogSettings settings) {
		super(parentShell);
		this.registry = registry;
		this.itemsName = itemsName;
		this.helpId = helpId;
		this.settings = settings;
		// Puts the status line below the button bar.
		setStatusLineAboveButtons(false);
	}

	@Override
	protected int getDialogBoundsStrategy() {
		// Persists only the size, stored in the given settings.
		return DIALOG_PERSISTSIZE;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings(){
		return settings;
	}

	protected IDialogSettings getDialogSettings() {
		return settings;
	}

	@Override
	protected Point getInitialSize() {
		// Enforce a minimum initial size
		Point size = super.getInitialSize();
		// Both dimensions are reset together, e.g. a stored 600x300 becomes 500x400 because its
		// height is under 400.
		if (size == null || size.x < 500 || size.y < 400) {
			return new Point(500, 400);
		}

		return size;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(MessageFormat.format(Messages.getString("AddDescriptorsDialog.shellTitleAdd"), TextUtils.titleCase(itemsName))); //$NON-NLS-1$
	}

	@Override
	public boolean close() {
		// Cancels any scan in progress before closing; the part is null when the dialog area was
		// never created.
		if (progressMonitorPart != null) {
			progressMonitorPart.setCanceled(true);
		}

		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Label label = new Label(composite, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		label.setText(MessageFormat.format(Messages.getString("AddDescriptorsDialog.labelDialogArea"), itemsName)); //$NON-NLS-1$

		// Create the working area
		Composite detectedDescrsArea = createDetectedDescrsArea(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detectedDescrsArea);

		// Create the progress monitor
		GridLayout pmlayout = GridLayoutFactory.fillDefaults().create();
		// After cancellation, subTask and done are ignored so a cancelled scan's late calls do not
		// change the shown task text or finish the monitor.
		progressMonitorPart = new ProgressMonitorPart(composite, pmlayout, true) {

			@Override
			public void subTask(String name) {

				// If cancelled, just skip
				if (progressMonitorPart.isCanceled()) {
					return;
				}

				super.subTask(name);
			}

			@Override
			public void done() {
				// If cancelled, just skip
				if (progressMonitorPart.isCanceled()) {
					return;
				}

				super.done();
			}
		};
		GridDataFactory.fillDefaults().grab(true, false).applyTo(progressMonitorPart);
		// Hidden until invokeRunnable shows it for a scan.
		progressMonitorPart.setVisible(false);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpId);

		return composite;
	}

	private void loadPrefs(){
		// getArray returns null when the key was never stored, in which case the history stays
		// empty.
		String[] history = getDialogSettings().getArray(SETTING_DETECT_LOCATION_HISTORY);
		if(history!=null){
			fileLocationHistory.addAll(Arrays.asList(history));
		}
	}

	private void savePrefs() {
		// Writes the history in insertion order, then asks the activator to persist the settings.
		getDialogSettings().put(SETTING_DETECT_LOCATION_HISTORY, fileLocationHistory.toArray(new String[fileLocationHistory.size()]));
		
		Activator.getDefault().saveDialogSettings();
	}


	/**
	 * Create the top section which contains descriptors detected by scanning the file system
	 */
	private Composite createDetectedDescrsArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		LayoutUtils.addSpacer(composite, 0.25);

		// Browse for install path
		Composite browseComposite = new Composite(composite, SWT.NULL);
		// Three columns: label, location combo and browse button.
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(browseComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(browseComposite);

		Label label = new Label(browseComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(label);
		label.setText(Messages.getString("AddDescriptorsDialog.labelLocation")); //$NON-NLS-1$

		fileLocationSelector = new ComboViewer(browseComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileLocationSelector.getControl());
		fileLocationSelector.setLabelProvider(new LabelProvider());
		fileLocationSelector.setContentProvider(new ArrayContentProvider());

		browseLocationButton = new Button(browseComposite, SWT.PUSH);
		GridDataFactory.swtDefaults().grab(false, false).applyTo(browseLocationButton);
		browseLocationButton.setText(Messages.getString("AddDescriptorsDialog.buttonBrowse")); //$NON-NLS-1$

		label = new Label(composite, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		label.setText(MessageFormat.format(Messages.getString("AddDescriptorsDialog.labelDetectedLocation"),itemsName)); //$NON-NLS-1$

		Composite detectedDescrTableArea = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(detectedDescrTableArea);
		// The table goes in the first column and the button column in the second, so the table
		// must be created before the buttons.
		LayoutUtils.createIndented(composite).grab(true,true).applyTo(detectedDescrTableArea);

		createDetectedDescrsTableViewer(detectedDescrTableArea);

		Composite buttons = new Composite(detectedDescrTableArea, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.TOP).applyTo(buttons);

		detectedDescrsSelectAllButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(detectedDescrsSelectAllButton);
		detectedDescrsSelectAllButton.setText(Messages.getString("AddDescriptorsDialog.buttonSelectAll")); //$NON-NLS-1$

		detectedDescrsSelectNoneButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(detectedDescrsSelectNoneButton);
		detectedDescrsSelectNoneButton.setText(Messages.getString("AddDescriptorsDialog.buttonSelectNone")); //$NON-NLS-1$

		detectedDescrsRefreshButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(detectedDescrsRefreshButton);
		detectedDescrsRefreshButton.setText(Messages.getString("AddDescriptorsDialog.buttonRefresh")); //$NON-NLS-1$

		LayoutUtils.addSpacer(composite, 0.25);

		return composite;
	}

	/**
	 * Adapts the table label provider to a per-column provider; one instance is shared by all
	 * three columns and the cell's column index selects the text.
	 */
	static class DetectedDescriptorCellLabelProvider extends CellLabelProvider {

		private DetectedDescriptorLabelProvider labelProvider;

		public DetectedDescriptorCellLabelProvider(DetectedDescriptorLabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}

		@Override
		public void update(ViewerCell cell) {
			cell.setText(labelProvider.getColumnText(cell.getElement(), cell.getColumnIndex()));
		}
	}

	/**
	 * Elements that are not IWriteableDescriptor show empty text in every column.
	 */
	static class DetectedDescriptorLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IWriteableDescriptor) {
				IWriteableDescriptor info = (IWriteableDescriptor) element;
				switch (columnIndex) {
				case AddDescriptorsDialog.DETECTED_DESCR_TBL_NAME: // name;
					return info.getLabel();
				case AddDescriptorsDialog.DETECTED_DESCR_TBL_VERSION: // version
					// A missing version shows as "null".
					return String.valueOf(info.getProperty("version")); //$NON-NLS-1$
				case AddDescriptorsDialog.DETECTED_DESCR_TBL_LOCATION: // location
					// Resolves the install URI to an OS path; on IOException it falls back to the
					// URI text plus " (missing)", or just "(missing)" when the URI is null.
					URI uri = (URI) info.getProperty("installationPath"); //$NON-NLS-1$
					try {
						return URIUtils.resolveURIToPath(uri).toOSString();
					} catch (IOException e) {
						return (uri != null ? uri.toString() + ' ' : "") + "(missing)"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}

			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * Create the table of descriptors that were detected
	 */
	protected void createDetectedDescrsTableViewer(final Composite section) {

		Composite tableComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(tableComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);

		// A checkbox table; the checked rows, not the selected ones, decide what is returned.
		detectedDescrTableViewer = CheckboxTableViewer.newCheckList(
				tableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detectedDescrTableViewer.getControl());
		detectedDescrTableViewer.getTable().setHeaderVisible(true);
		detectedDescrTableViewer.getTable().setLinesVisible(true);

		// columns
		detectedDescrTableViewer.setContentProvider(new ArrayContentProvider());
		DetectedDescriptorLabelProvider labelProvider = new DetectedDescriptorLabelProvider();
		detectedDescrTableViewer.setLabelProvider(labelProvider);

		DetectedDescriptorCellLabelProvider cellProvider = new DetectedDescriptorCellLabelProvider(labelProvider);

		TableViewerColumn nameColumn = new TableViewerColumn(detectedDescrTableViewer, SWT.LEFT);
		nameColumn.getColumn().setText(Messages.getString("AddDescriptorsDialog.columnName")); //$NON-NLS-1$
		nameColumn.setLabelProvider(cellProvider);

		TableViewerColumn versColumn = new TableViewerColumn(detectedDescrTableViewer, SWT.LEFT);
		versColumn.getColumn().setText(Messages.getString("AddDescriptorsDialog.columnVersion")); //$NON-NLS-1$
		versColumn.setLabelProvider(cellProvider);

		TableViewerColumn locColumn = new TableViewerColumn(detectedDescrTableViewer, SWT.LEFT);
		locColumn.getColumn().setText(Messages.getString("AddDescriptorsDialog.columnLocation")); //$NON-NLS-1$
		locColumn.setLabelProvider(cellProvider);

		detectedDescrSorter = new ColumnViewerSorter("importProjectsTable", detectedDescrTableViewer); //$NON-NLS-1$
		detectedDescrSorter.addColumn("name", nameColumn, DETECTED_DESCR_TBL_NAME); //$NON-NLS-1$
		detectedDescrSorter.addColumn("version", versColumn, DETECTED_DESCR_TBL_VERSION); //$NON-NLS-1$
		detectedDescrSorter.addColumn("location", locColumn, DETECTED_DESCR_TBL_LOCATION); //$NON-NLS-1$

		// Add layout
		TableColumnLayout layout = new TableColumnLayout();
		tableComp.setLayout(layout);
		// Weights split the table width 30/15/55 between name, version and location.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(30));
		layout.setColumnData(versColumn.getColumn(), new ColumnWeightData(15));
		layout.setColumnData(locColumn.getColumn(), new ColumnWeightData(55));

		// Add editor for name
		nameColumn.setEditingSupport(new EditingSupport(detectedDescrTableViewer) {

			TextCellEditor textCellEditor = new TextCellEditor(detectedDescrTableViewer.getTable());

			@Override
			protected void setValue(Object element, Object value) {
				((IWriteableDescriptor)element).setLabel(value.toString());
				getViewer().update(element, null);
				validate();
			}

			@Override
			protected Object getValue(Object element) {
				return ((IDescriptor)element).getLabel();
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return textCellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return element instanceof IWriteableDescriptor;
			}
		});

		// Only key presses and programmatic calls open the editor, so clicking a row or its
		// checkbox never starts editing.
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(nameColumn.getViewer()) {

			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {

					return true;
				}
				return false;
			}
		};
		TableViewerEditor.create(detectedDescrTableViewer, activationStrategy, ColumnViewerEditor.DEFAULT);
		// F2 edits the name of the first selected row; doit = false stops the key from being
		// processed further.
		detectedDescrTableViewer.getTable().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.F2) {
					TableItem[] items = detectedDescrTableViewer.getTable().getSelection();
					if (items.length > 0) {
						detectedDescrTableViewer.editElement(items[0].getData(), DETECTED_DESCR_TBL_NAME);
						e.doit = false;
					}
				}
			}
		});
	}

	/**
	 * Two-column variant of the detected-descriptor providers, showing only name and version.
	 */
	static class AvailableDescriptorCellLabelProvider extends CellLabelProvider {

		private AvailableDescriptorLabelProvider labelProvider;

		public AvailableDescriptorCellLabelProvider(AvailableDescriptorLabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}

		@Override
		public void update(ViewerCell cell) {
			cell.setText(labelProvider.getColumnText(cell.getElement(), cell.getColumnIndex()));
		}
	}

	/**
	 * As with the detected table, non-IWriteableDescriptor elements get empty text.
	 */
	static class AvailableDescriptorLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IWriteableDescriptor) {
				IWriteableDescriptor info = (IWriteableDescriptor) element;
				switch (columnIndex) {
				case AddDescriptorsDialog.AVAIL_DESCR_TBL_NAME: // name;
					return info.getLabel();
				case AddDescriptorsDialog.AVAIL_DESCR_TBL_VERSION: // version
					return String.valueOf(info.getProperty("version")); //$NON-NLS-1$
				}
			}

			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * Only paths that exist are kept, and the combo gets an entry only when the set did not
	 * already hold it, so the combo holds no duplicates.
	 */
	protected void insertFileLocationHistory(String ent) {
		if(new File(ent).exists()){
			if(fileLocationHistory.add(ent)){
				fileLocationSelector.add(ent);
			}
		}
	}

	/**
	 * Must run after create() has built the widgets, since it attaches listeners to them.
	 */
	private void setupEvents() {
		browseLocationButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Allow user to select a directory
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
				// The start folder is the combo text, else the last history entry, else null.
				String path = fileLocationSelector.getCombo().getText();
				if (path == null || path.isEmpty()) {  // no file has been selected
					if (!fileLocationHistory.isEmpty()) {
						// select the last history location
						path = (String) fileLocationHistory.toArray()[fileLocationHistory.size() - 1];
					} else {
						path = null;
					}
				}

				DirectoryDialogHelper.setFilterPathToExistingDirectory(dialog, path);

				String ent = dialog.open();
				if (ent != null) {
					insertFileLocationHistory(ent);

					// Select the file location in the combobox history
					fileLocationSelector.setSelection(new StructuredSelection(ent));
				}
			}
		});

		// A typed path is added to history, validated and scanned when the combo loses focus; the
		// disposed check covers focus lost while the dialog is being torn down.
		fileLocationSelector.getCombo().addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (fileLocationSelector.getControl().isDisposed()) {
					// widget currently destroyed
					return;
				}

				String ent = fileLocationSelector.getCombo().getText();
				insertFileLocationHistory(ent);
				validate();
				doRefreshDetected();
			}
		});

		fileLocationSelector.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection is ignored.
				if (event.getSelection().isEmpty() || fileLocationSelector.getControl().isDisposed()) {
					return ;
				}

				String ent = (String) ((IStructuredSelection)event.getSelection()).getFirstElement();
				insertFileLocationHistory(ent);
				doRefreshDetected();
			}
		});

		// Every check change revalidates so candidates and the conflict warning follow the checked
		// rows.
		detectedDescrTableViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				validate();
			}
		});

		detectedDescrsSelectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				detectedDescrTableViewer.setAllChecked(true);
				validate();
			}
		});

		detectedDescrsSelectNoneButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				detectedDescrTableViewer.setAllChecked(false);
				validate();
			}
		});

		detectedDescrsRefreshButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Simply force detection to refresh
				lastDetectedPath = null;
				doRefreshDetected();
			}
		});

		// On disposal any scan is cancelled and the location history is saved.
		getShell().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Force the cancellation on any on-going task
				progressMonitorPart.setCanceled(true);

				savePrefs();
			}
		});
	}

	/**
	 * Starts detecting descriptors in the selected location, unless that location was the last one detected.
	 */
	protected void doRefreshDetected() {

		// The text is trimmed, e.g. " /tmp/x " scans "/tmp/x"; an empty result does nothing.
		final String path = fileLocationSelector.getCombo().getText().trim();
		if (path.length() == 0) {
			return ;
		}

		// Don't refresh twice the same location
		if (path.equals(lastDetectedPath)) {
			return ;
		}

		// Cancel any detection that may currently be going on.
		progressMonitorPart.setCanceled(true);
		lastDetectedPath = path;

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				// Clears the cancel flag set just before this run so its own monitor is not
				// reported as cancelled.
				progressMonitorPart.setCanceled(false);
				Descriptor[] descrs = doRefresh(new File(path), monitor);

				// Reference comparison: each call stores its own string, so an older run finds a
				// different object, or null after Refresh, and leaves the list untouched.
				if (monitor.isCanceled() || path != lastDetectedPath) {
					return ;
				}

				// The list is changed on the worker thread, while the table refresh is posted to
				// the UI thread because SWT widgets may only be touched there.
				detectedDescriptors.clear();
				detectedDescriptors.addAll(Arrays.asList(descrs));

				getShell().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						detectedDescrTableViewer.refresh();
						// New results start fully checked, then validate builds candidates from
						// them.
						detectedDescrTableViewer.setAllChecked(true);
						validate();
					}
				});
			}
		};

		invokeRunnable(runnable);
	}

	/**
	 * Runs the specified runnable with progress monitor and cancel.
	 */
	protected void invokeRunnable(IRunnableWithProgress runnable) {

		progressMonitorPart.setVisible(true);
		progressMonitorPart.attachToCancelComponent(null);

		try {
			// With fork set to true the runnable runs on another thread while this thread keeps
			// dispatching UI events, so the call returns only once the scan ends.
			ModalContext.run(runnable, true, progressMonitorPart, getShell().getDisplay());
		} catch (InvocationTargetException e) {
			// Exceptions thrown by doRefresh arrive wrapped; the cause is logged and shown. An
			// InterruptedException, which is how a cancelled scan ends, is ignored.
			Activator.reporter.logAndShowError("Failed to scan " + itemsName, e.getCause());
		} catch (InterruptedException e) {
		} finally {
			// The part may already be disposed when the dialog closed during the scan; done is
			// skipped after cancellation.
			if (!progressMonitorPart.isDisposed()) {
				if (!progressMonitorPart.isCanceled()) {
					progressMonitorPart.done();
				}

				progressMonitorPart.setVisible(false);
			}
		}
	}

	/**
	 * Performs the descriptor detection.
	 */
	@SuppressWarnings("unchecked") // Cast from IDescriptor[] to Descriptor[]
	protected Descriptor[] doRefresh(File path, IProgressMonitor pm) throws InterruptedException {

		// The total amount of work is unknown, so the monitor shows indeterminate progress.
		pm.beginTask(Messages.getString("AddDescriptorsDialog.taskTextScanning") + path + "...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$

		// The chosen directory is passed as the only parameter, under the key "fullScanLocation".
		Map<String, Object> parameters = Collections.singletonMap("fullScanLocation", path); //$NON-NLS-1$
		try {
			IDescriptor[] descrs = registry.detectDescriptors(false, parameters, pm);
			// Descriptor erases to IDescriptor, so this cast performs no runtime check here.
			return (Descriptor[]) descrs;
		} catch (OperationCanceledException e) {
			// A registry cancellation becomes an InterruptedException that keeps the original as
			// its cause, which invokeRunnable ignores.
			throw (InterruptedException) new InterruptedException().initCause(e);
		} finally {
			// Runs whether detection returned, was cancelled or failed.
			pm.done();
		}
	}


	/**
	 * The status starts at OK and is replaced by an error for a missing location or by a warning
	 * when checked descriptors share an id with ones already registered.
	 */
	private void validate() {
		updateStatus(Status.OK_STATUS);
		// Validate
		String sel = fileLocationSelector.getCombo().getText();
		// An empty location skips the existence check.
		if (sel != null && sel.length() > 0) {
			File dir = new File(sel.trim());
			// A missing location sets the error and returns before candidates are rebuilt.
			if (!dir.exists()) {
				updateStatus(Activator.reporter.newErrorStatus("Location does not exist", null));
				return;
			}
		}

		candidates.clear();
		int countConflict = 0;
		for (Object obj : detectedDescrTableViewer.getCheckedElements()) {
			@SuppressWarnings("unchecked") // Cast from IDescriptor to Descriptor
			Descriptor desc = (Descriptor) obj;


			// A non-null result means a descriptor with this id is already in the registry.
			Descriptor found = registry.findDescriptor(desc.getId());
			if (found != null) {
				countConflict++;

			}

			// Conflicting descriptors are still added, so the warning does not block confirming.
			candidates.add(desc);
		}

		if (countConflict > 0) {
			// One conflict uses the singular phrase, more use the plural phrase formatted with the
			// count, e.g. 3 conflicts gives the plural text with 3.
			updateStatus(Activator.reporter.newWarningStatus(MessageFormat.format(Messages.getString("AddDescriptorsDialog.warningSameVersion"), itemsName, (countConflict == 1 ? Messages.getString("AddDescriptorsDialog.warningThisReplaceExisting") : MessageFormat.format(Messages.getString("AddDescriptorsDialog.warningTheseReplaceExisting"), countConflict))), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return;
	}


	@Override
	public void create() {
		// super.create() builds the shell and dialog area, so the widgets exist before listeners
		// are attached.
		super.create();

		setupEvents();

		// Load the preferences
		loadPrefs();
		// The combo is given the history set itself; later additions go straight to the combo
		// through add().
		fileLocationSelector.setInput(fileLocationHistory);

		// Binding the list once lets doRefreshDetected update the table by changing the list and
		// calling refresh().
		detectedDescrTableViewer.setInput(detectedDescriptors);
	}


	/**
	 * Executes the dialog to allow the user to select the appropriate descriptors.
	 *
	 * @return the selected descriptors, or null if the dialog was not confirmed
	 */
	@SuppressWarnings("unchecked") // Cast from the created array to Descriptor[]
	public Descriptor[] run() {

		// Run the dialog.
		int ret = open();
		// Any return other than OK, such as cancelling or closing the window, yields null.
		if (ret != OK) {
			return null;
		}

		// Builds an array typed by the registry's descriptor interface class from the candidates
		// of the last successful validation.
		return (Descriptor[]) ArrayUtils.toArray(registry.getRegistryConfig().getDescriptorIntfClass(), candidates);
	}
}
