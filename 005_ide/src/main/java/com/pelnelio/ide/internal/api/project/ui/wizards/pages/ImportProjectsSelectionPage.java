/*
 * Lets the user choose which detected projects to import, how old they may be and how they are
 * imported, and turns the checked rows into the wizard's project descriptors. createControl builds
 * the widgets, setupEvents wires their listeners, and go loads the saved dialog settings and
 * selects a time range, which triggers a rescan through the wizard. setProjectList merges each
 * detected collection into detectedProjects and the check table, auto-checking new candidates.
 * updatePageState runs after nearly every user action: it validates names and import mode,
 * rebuilds the wizard's descriptor list and decides whether the page is complete. dispose writes
 * the sort order, mode, time range index and checked names back to the dialog settings.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.IImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.ImportProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectInfo;
import com.pelnelio.ide.internal.api.project.core.importer.TimeLimit;
import com.pelnelio.ide.internal.api.project.core.importer.TimeLimitingInfo;
import com.pelnelio.ide.internal.api.project.ui.wizards.IMultiProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ImportExistingProjectsWizard;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.api.ui.viewers.CheckTableHelper;
import com.pelnelio.ide.internal.api.ui.viewers.ColumnViewerSorter;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;

/**
 * Also acts as an IWorkingSetPage, so the wizard can read the working sets picked in the optional
 * working set group.
 */
public class ImportProjectsSelectionPage extends WizardPage implements IWizardPage, IWorkingSetPage {

	/**
	 * Dialog settings key for the index of the chosen range in timeLimitingInfo.stockTimeRanges,
	 * not for the range itself.
	 */
	private static final String SETTING_TIME_LIMIT = "timeLimit"; //$NON-NLS-1$
	private static final String SETTING_IMPORT_OPTION = "importOption"; //$NON-NLS-1$
	// used to cache imported project names by user
	private static final String SETTING_SELECTED_PROJECT_NAMES = "selectedProjects";
	
	private CheckboxTableViewer projectViewer;		//list of detected project
	// used to track if a project has been detected before
	// NOTE: using linked hash set to ensure items are added before removed/re-added between refresh
	private Set<ImportProjectInfo> everDetectedProjects = new LinkedHashSet<ImportProjectInfo>();
	/**
	 * Same list object the viewer gets as input in go; setProjectList adds and removes on both the
	 * list and the viewer so they stay in step.
	 */
	private List<ImportProjectInfo> detectedProjects = new ArrayList<ImportProjectInfo>();
	
	private Button selectAllButton, selectNoneButton;	//selection management  
	private Button refreshButton;				//button to refresh project list
	private Label selectedProjectsLabel;			//label to show selection
	private ColumnViewerSorter projectSorter;
	private ComboViewer timeRangeSelector;			//time range input
	/**
	 * Null when the combo has no selection, which makes updatePageState show an error and keep the
	 * page incomplete.
	 */
	private TimeLimit timeLimit;			//time cutoff that is applied to list of imported projects
	private TimeLimitingInfo timeLimitingInfo;
	// TODO: take table helper out of page structures
	private CheckTableHelper<ImportProjectInfo> projectTableHelper;
	private WorkingSetGroup workingSetGroup;
	
	/**
	 * Comes from settings in loadPrefs, then from the radio buttons; passed to every rescan and
	 * copied into every descriptor.
	 */
	protected ImportMode importMode;
	/**
	 * Lower-cased names checked in the previous session; an empty set means every new candidate is
	 * auto-checked.
	 */
	private Set<String> savedCheckedNames;
	// control map
	private Map<ImportMode, Button> importModeButtonMap;
	/**
	 * Lazily filled by getExistingProjects and not rebuilt afterwards, so projects created after
	 * the first call are not seen.
	 */
	private LinkedHashSet<String> existingProjects;
	
	/**
	 * Column indices shared by ProjectLabelProvider and the sorter; they must match the order the
	 * columns are created in.
	 */
	static final int PRJ_TBL_NAME = 0;
	static final int PRJ_TBL_LOC = 1;
	static final int PRJ_TBL_TYPE = 2;
	
	public ImportProjectsSelectionPage() {
		super("selectProjects");
		setTitle(Messages.getString("ImportProjectsSelectionPage.titleProjectSelection")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportProjectsSelectionPage.descriptionImportProjectsPage")); //$NON-NLS-1$
	}

	/**
	 * Throws ClassCastException if the hosting wizard does not implement IMultiProjectWizard.
	 */
	private IMultiProjectWizard getProjectWizard() {
		return (IMultiProjectWizard)getWizard();
	}
	
	@Override
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		setControl(composite);
		
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().applyTo(composite);
		
		// Time filter
		createTimeRangeSection(composite);
					
		createDetectedProjectsSection(composite);
		
		// The working set group, and so workingSetGroup, exists only when the wizard asks for it.
		if (getProjectWizard().showWorkingSetGroup()) {
			LayoutUtils.addSpacer(composite, 0.5);
			// A structured workbench selection lets the group preselect working sets; any other
			// selection kind is passed as null.
			ISelection selection = WorkbenchUtils.getActiveSelection();
			Composite workingSetSection = new Composite(composite, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(workingSetSection);
			GridDataFactory.fillDefaults()
				.span(2, 1)
				.grab(true, false)
				.applyTo(workingSetSection);
			createWorkingSetGroup(
				workingSetSection,
				selection instanceof IStructuredSelection ? (IStructuredSelection)selection : null,
				getProjectWizard().getWorkingSetGroups());
		}
		
		// The order matters. setupEvents creates projectTableHelper, which updatePageState needs.
		// go then sets the combo selection, and JFace notifies selection listeners on a
		// programmatic setSelection, so the first scan is started from the time range listener.
		setupEvents();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_import_project_selection");
		go();
	}

	/**
	 * Creates the combo without input; go fills it. timeLimitingInfo must be created here because
	 * loadPrefs reads its ranges.
	 */
	private void createTimeRangeSection(Composite parent) {
		Composite section = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(section);
		GridDataFactory.swtDefaults().applyTo(section);
		Label label = new Label(section, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsSelectionPage.labelIncludeProjectsModified")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);
		timeRangeSelector = new ComboViewer(section, SWT.BORDER | SWT.READ_ONLY);
		timeRangeSelector.setLabelProvider(new LabelProvider());
		timeRangeSelector.setContentProvider(new ArrayContentProvider());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(timeRangeSelector.getControl());
		timeLimitingInfo = new TimeLimitingInfo();
	}

	/**
	 * Builds the check table with its select all, select none and refresh buttons and the
	 * selection count label, then the import mode radios.
	 */
	private void createDetectedProjectsSection(Composite parent) {
		Composite section = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		
		
		//--- project selection
		Label label = new Label(section, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsSelectionPage.labelDetectedProjects")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(label);
	
		Composite projectListSection = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(projectListSection);
		LayoutUtils.createIndented(section).applyTo(projectListSection);
		
		createProjectTableViewer(projectListSection);
		
		Composite buttons = new Composite(projectListSection, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().applyTo(buttons);
		
		selectAllButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectAllButton);
		selectAllButton.setText(Messages.getString("ImportProjectsSelectionPage.buttonSelectAll")); //$NON-NLS-1$
		
		selectNoneButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectNoneButton);
		selectNoneButton.setText(Messages.getString("ImportProjectsSelectionPage.buttonSelectNone")); //$NON-NLS-1$
		
		refreshButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refreshButton);
		refreshButton.setText(Messages.getString("ImportProjectsSelectionPage.buttonRefresh")); //$NON-NLS-1$
		
		selectedProjectsLabel = new Label(buttons, SWT.WRAP);
		
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.BOTTOM)
			.grab(true, true)
			.applyTo(selectedProjectsLabel);
		selectedProjectsLabel.setText(Messages.getString("ImportProjectsSelectionPage.labelProjectsSelected")); //$NON-NLS-1$
		
		//--- import mode
		Composite importOptionsSection = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(importOptionsSection);
		GridDataFactory.fillDefaults().applyTo(importOptionsSection);
		
		label = new Label(importOptionsSection, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsSelectionPage.labelImportMode")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(label);
		
		Composite radios = new Composite(importOptionsSection, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(radios);
		LayoutUtils.createIndented(importOptionsSection).applyTo(radios);
		
		Button button;
		// One radio per ImportMode constant; setupEvents attaches listeners through this map and
		// go selects the saved mode from it.
		importModeButtonMap = new HashMap<ImportMode, Button>();
		for (ImportMode mode: ImportMode.values()) {
			button = new Button(radios, SWT.RADIO);
			button.setText(mode.getLabel()); 
			button.setToolTipText(mode.getDescription());
			GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
			importModeButtonMap.put(mode, button);
		}
		
	}
	
	//###########################
	//--- working set group
	
	protected WorkingSetGroup createWorkingSetGroup(Composite composite, IStructuredSelection selection, String[] supportedWorkingSetTypes) {
		// Wraps the WorkingSetGroup in its own composite that grabs space, and keeps the group for
		// getWorkingSets.
		Composite groupBox = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(groupBox);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(groupBox);
		workingSetGroup = new WorkingSetGroup(groupBox, selection, supportedWorkingSetTypes);
		return workingSetGroup;
	}

	@Override
	public IWorkingSet[] getWorkingSets() {
		return workingSetGroup.getSelectedWorkingSets();
	}	
	
	//###########################	
	//--- project viewer
	
	static class ProjectCellLabelProvider extends CellLabelProvider {
        /**
         * Adapts the column-indexed ProjectLabelProvider to the per-cell update API that
         * TableViewerColumn label providers use.
         */
        private ProjectLabelProvider labelProvider;

        public ProjectCellLabelProvider(ProjectLabelProvider labelProvider) {
            this.labelProvider = labelProvider;
        }

        @Override
        public void update(ViewerCell cell) {
            cell.setText(labelProvider.getColumnText(cell.getElement(), cell.getColumnIndex()));
        }

    }
	
	/**
	 * Supplies text only, no images; any element that is not an ImportProjectInfo, or an unknown
	 * column index, gets an empty string.
	 */
	static class ProjectLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof ImportProjectInfo) {
				ImportProjectInfo d = (ImportProjectInfo)element;
				switch(columnIndex) {
				case PRJ_TBL_NAME: return d.getProjectName();
				// Shows the project file as a path string, either a project root folder or a
				// descriptor file.
				case PRJ_TBL_LOC: return d.getProjectFile().toString();
				case PRJ_TBL_TYPE: return d.getExtProjectType().getLabel(); 
				}
			}
			return "";
		}
		
	}
	
	
	protected void createProjectTableViewer(Composite section) {
		
		// separate composite to create nice layouting
		Composite tableComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(tableComp);
		// Height hint of about 16 text rows, so the table shows a usable number of projects before
		// scrolling.
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.hint(SWT.DEFAULT, FontUtils.getRowHeight(tableComp) * 16)
			.applyTo(tableComp);
		
		projectViewer = CheckboxTableViewer.newCheckList(tableComp, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.READ_ONLY);
		projectViewer.getTable().setHeaderVisible(true);
		projectViewer.getTable().setLinesVisible(true);
		projectViewer.setContentProvider(new ArrayContentProvider());
		
		ProjectLabelProvider labelProvider = new ProjectLabelProvider();
		projectViewer.setLabelProvider(labelProvider);
		// A single cell provider serves all three columns; the cell's column index picks which
		// text it returns.
		ProjectCellLabelProvider cellProvider =
			new ProjectCellLabelProvider(labelProvider);
		
		TableViewerColumn nameColumn = new TableViewerColumn(projectViewer, SWT.LEFT);
		nameColumn.getColumn().setText(Messages.getString("ImportProjectsSelectionPage.columnName")); //$NON-NLS-1$
		nameColumn.setLabelProvider(cellProvider);
		
		TableViewerColumn locColumn = new TableViewerColumn(projectViewer, SWT.LEFT);
		locColumn.getColumn().setText(Messages.getString("ImportProjectsSelectionPage.columnLocation")); //$NON-NLS-1$
		locColumn.setLabelProvider(cellProvider);
		
		TableViewerColumn typeColumn = new TableViewerColumn(projectViewer, SWT.LEFT);
		typeColumn.getColumn().setText(Messages.getString("ImportProjectsSelectionPage.columnType")); //$NON-NLS-1$
		typeColumn.setLabelProvider(cellProvider);
		
		// Sort state is saved under this key by projectSorter.saveSettings in savePrefs and
		// restored in loadPrefs.
		projectSorter = new ColumnViewerSorter("importProjectsTable", projectViewer);//$NON-NLS-1$
		projectSorter.addColumn("name", nameColumn, PRJ_TBL_NAME);//$NON-NLS-1$
		projectSorter.addColumn("location", locColumn, PRJ_TBL_LOC);//$NON-NLS-1$
		projectSorter.addColumn("type", typeColumn, PRJ_TBL_TYPE);//$NON-NLS-1$
		
		// set and use layout
		TableColumnLayout layout = new TableColumnLayout();
		tableComp.setLayout(layout);
		
		// Weights 30, 40 and 30 split the table width, giving the location column the largest
		// share.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(30));
		layout.setColumnData(locColumn.getColumn(), new ColumnWeightData(40));
		layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(30));

		
		// create the editor
		nameColumn.setEditingSupport(new EditingSupport(projectViewer) {
			
			// One text editor is reused for every row of the name column.
			TextCellEditor textCellEditor = new TextCellEditor(projectViewer.getTable());

			// Renames the project in place, redraws its row and revalidates, so duplicate and
			// existing-name checks see the new name; savePrefs also saves it.
			@Override
			protected void setValue(Object element, Object value) {
				((ImportProjectInfo) element).setProjectName(value.toString());
				getViewer().update(element, null);
				updatePageState();
			}

			@Override
			protected Object getValue(Object element) {
				return ((ImportProjectInfo) element).getProjectName();
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return textCellEditor;
			}
			
			@Override
			protected boolean canEdit(Object element) {
				return element instanceof ImportProjectInfo;
			}
			
		});

	    // Editing starts only from a key press or from code such as editElement, so mouse clicks
	    // check or select rows instead of opening the editor.
	    ColumnViewerEditorActivationStrategy activationStrategy =
	    	new ColumnViewerEditorActivationStrategy(nameColumn.getViewer()) {

				@Override
				protected boolean isEditorActivationEvent(
						ColumnViewerEditorActivationEvent event) {
					if(event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
							|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
						return true;
					return false;
				}
	    		
	    	};

	    // Tab moves the editor horizontally between cells; only the name column has editing
	    // support.
	    TableViewerEditor.create(projectViewer, activationStrategy, 
	    		ColumnViewerEditor.TABBING_HORIZONTAL);
	    
	    projectViewer.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// F2 opens the name editor on the first selected row; doit=false keeps the key
				// from being handled further.
				if (e.keyCode == SWT.F2) {
					TableItem[] items = projectViewer.getTable().getSelection();
					if (items.length > 0) {
						projectViewer.editElement(items[0].getData(), 0);
						e.doit = false;
					}
				}
			}
		});

	}

	/**
	 * Restores settings written by savePrefs; each value falls back to a default when missing or
	 * unusable.
	 */
	private void loadPrefs() {
		
		projectSorter.loadSettings();

		String impStr = getDialogSettings().get(SETTING_IMPORT_OPTION);
		// Missing or unparsable mode text falls back to COPY; a bad value is also logged.
		if (TextUtils.isEmpty(impStr))
			impStr = ImportMode.COPY.toString();
		try {
			importMode = ImportMode.valueOf(impStr);
		} catch (IllegalArgumentException e) {
			importMode = ImportMode.COPY;
			Activator.reporter.logError("failed to recover setting", e); //$NON-NLS-1$
		}
		
		timeLimit = timeLimitingInfo.getAnytimeLimit();
		
		// getInt throws NumberFormatException when the key is absent, which keeps the anytime
		// default. An index of 2 with four stock ranges selects stockTimeRanges[2]; a stored -1 or
		// any value out of range also keeps anytime.
		try {
			int index = getDialogSettings().getInt(SETTING_TIME_LIMIT);
			if(index >= 0 && index < timeLimitingInfo.stockTimeRanges.length)
				timeLimit = timeLimitingInfo.stockTimeRanges[index];
		}
		catch(NumberFormatException ex) {
			
		}
		
		// Names are split on ';', so a saved "Foo;bar" becomes {"foo", "bar"}.
		String projStr = getDialogSettings().get(SETTING_SELECTED_PROJECT_NAMES);
		savedCheckedNames = new LinkedHashSet<String>();
		if(!TextUtils.isEmpty(projStr)) {
			String[] names = projStr.split(";");
			// names are compared in lower case when auto-checking detected projects
			for(String name : names)
				savedCheckedNames.add(name.toLowerCase());
		}
	}
		
	/**
	 * Uses projectTableHelper, so it needs setupEvents to have run first.
	 */
	private void savePrefs() {
		
		projectSorter.saveSettings();

		getDialogSettings().put(SETTING_IMPORT_OPTION, importMode.toString());
		// indexOf gives -1 when timeLimit is null or not a stock range; loadPrefs then restores
		// the anytime limit.
		getDialogSettings().put(SETTING_TIME_LIMIT, Arrays.asList(timeLimitingInfo.stockTimeRanges).indexOf(timeLimit));
		
		// Joins checked names with ';' in their shown case, for example "Foo;bar"; with nothing
		// checked an empty string is saved, so every new candidate is auto-checked next time.
		StringBuilder sb = new StringBuilder();
		for(ImportProjectInfo info : projectTableHelper.getCheckedElements()) {
			if(sb.length() > 0)
				sb.append(';');
			sb.append(info.getProjectName());
		}
		getDialogSettings().put(SETTING_SELECTED_PROJECT_NAMES, sb.toString());
	}
	
	@Override
	public void dispose() {
		// Settings are written while the widgets and helper still exist, before the superclass
		// disposes the page.
		savePrefs();
		super.dispose();
	}
	
	protected void setupEvents() {
		
		timeRangeSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection clears timeLimit; the rescan that follows still runs, and
				// updatePageState then reports the missing range.
				IStructuredSelection sel = (IStructuredSelection) timeRangeSelector.getSelection();
				if(sel.isEmpty())
					timeLimit = null;
				else
					timeLimit = (TimeLimit) sel.getFirstElement();
				// Not forced, unlike the refresh button.
				doRescan(false);
			}
		});

		// Every check state change revalidates the page and rebuilds the descriptors.
		projectTableHelper = new CheckTableHelper<ImportProjectInfo>(projectViewer, ImportProjectInfo.class) {
			@Override
			public void updateCheckState() {
				super.updateCheckState();
				updatePageState();
			}
		};

		for(Map.Entry<ImportMode, Button> ent : importModeButtonMap.entrySet()) {
			
			final ImportMode mode = ent.getKey();
			Button radio = ent.getValue();
			// Changing the mode only revalidates; it does not rescan, although rescans do take the
			// mode.
			radio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					importMode = mode;
					updatePageState();
				}
			});
		}

		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projectTableHelper.selectAll();
				updatePageState();
			}
		});
		
		selectNoneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projectTableHelper.selectNone();
				updatePageState();
			}
		});
		
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Forced rescan, the only call that passes true.
				doRescan(true);
			}
		});
		
	}
	
	/**
	 * Casts to ImportExistingProjectsWizard for rescanProjects. Interruption and cancellation are
	 * silently ignored and leave the list as it was; any other exception is logged and shown. The
	 * page is revalidated only after a scan that returns normally.
	 */
	protected void doRescan(boolean force) {
		try {
			((ImportExistingProjectsWizard)getWizard()).rescanProjects(importMode, force);
			updatePageState();
		}
		catch (InterruptedException e) {
			// ignore
		}
		catch (OperationCanceledException e) {
			// ignore
		}
		catch (Exception e) {
			Activator.reporter.logAndShowError("Unexpected error", e);
		}
	}
	
	protected void go() {
		// Settings come first, because the radio and combo below are set from importMode and
		// timeLimit.
		loadPrefs();
		
		// update ui from settings
		// NOTE: values have already been checked
		Button radio = importModeButtonMap.get(importMode);
		if(radio != null)
			radio.setSelection(true);
		
		timeRangeSelector.setInput(timeLimitingInfo.stockTimeRanges);
		// Packs the combo to fit the longest range label.
		timeRangeSelector.getControl().pack();
		timeRangeSelector.setSelection(new StructuredSelection(timeLimit));
		
		projectViewer.setInput(detectedProjects);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Refreshes and revalidates before the page is shown, so the descriptor list matches the
		// current checks when the user comes back to the page.
		if (visible) {
			projectViewer.refresh();
			updatePageState();
		}
		super.setVisible(visible);
	}
	
	/**
	 * Runs on the display thread through syncExec, blocking the caller until the table is updated.
	 * Projects are matched with the collection's contains and equals of ImportProjectInfo.
	 */
	public void setProjectList(final Collection<ImportProjectInfo> prjs) {
		
		getShell().getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				
				// add newly detected projects
				for(ImportProjectInfo info : prjs) {
					if(!detectedProjects.contains(info)) {
						detectedProjects.add(info);
						projectViewer.add(info);
					}
				}
				// remove projects not in the list
				for(Object infoObj : detectedProjects.toArray()) {
					ImportProjectInfo info = (ImportProjectInfo) infoObj;
					if(!prjs.contains(info)) {
						detectedProjects.remove(info);
						projectViewer.remove(info);
						// A vanished project is also dropped from the checked elements.
						projectTableHelper.getCheckedElements().remove(info);
					}
				}
				
				Set<ImportProjectInfo> toCheck = new LinkedHashSet<ImportProjectInfo>();
				for(ImportProjectInfo info : prjs) {
					// Each project is judged for auto-checking only once, the first time it is
					// seen, so a project the user unchecked stays unchecked after later rescans.
					if(!everDetectedProjects.contains(info)) {
						// new import candidate
						String lowerName = info.getProjectName().toLowerCase();
						// For example, if saved names are {"a"} and new candidates "A" and "B"
						// arrive with neither name in the workspace, only "A" is checked; with no
						// saved names both are. A name that is already in the workspace is never
						// auto-checked.
						if(!getExistingProjects().contains(lowerName)) {
							// this is a new project name, automatically check it
							if(savedCheckedNames.isEmpty() || savedCheckedNames.contains(lowerName)) {
								toCheck.add(info);
								projectViewer.setChecked(info, true);
							}
						}
						everDetectedProjects.add(info);
					}
				}
				// The helper is told of the new checks as well as the viewer, so its checked
				// elements match the table.
				projectTableHelper.select(toCheck.toArray());
				projectViewer.refresh();
			}
		});
	}
	
	protected Set<String> getExistingProjects() {
		// Names are lower-cased so comparisons ignore case; "Foo" in the workspace matches a
		// detected "foo".
		if(existingProjects == null) {
			// all existing projects are considered, including closed/non-imported ones
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			existingProjects = new LinkedHashSet<String>();
			for(IProject exist : root.getProjects())
				existingProjects.add(exist.getName().toLowerCase());
		}
		return existingProjects;
	}
	
	/**
	 * Validation order: time range, then at least one checked project, then rebuilding the
	 * descriptors, then import mode and name checks. The first failing step sets an error and
	 * leaves the page incomplete.
	 */
	protected void updatePageState() {
		// update selection info, refresh table with filters, activate buttons
		setMessage(null, WizardPage.WARNING);
		
		if(timeLimit == null) {
			setMessage(Messages.getString("ImportProjectsSelectionPage.warningSelectTimeRange"), WizardPage.ERROR); //$NON-NLS-1$
			setPageComplete(false);
			return;
		}
		
		projectTableHelper.removeFilteredElements();
		
		if(projectTableHelper.getCheckedElements().isEmpty()) {
			if(detectedProjects.isEmpty())
				setMessage(Messages.getString("ImportProjectsSelectionPage.messageNoProjectDetected"), WizardPage.ERROR); //$NON-NLS-1$
			else
				setMessage(Messages.getString("ImportProjectsSelectionPage.messageSelectProjects"), WizardPage.ERROR); //$NON-NLS-1$
			setPageComplete(false);
			return;			
		}
		
		// retrieve selected projects
		List<IWriteableProjectDescriptor> descs = getProjectWizard().getProjectDescriptors();
		descs.clear();
		for(ImportProjectInfo info : projectTableHelper.getCheckedElements()) {
			IImportProjectDescriptor desc = new ImportProjectDescriptor(info.getProjectName());
			desc.setExternalProjectType(info.getExtProjectType());
			desc.setImportProjectRecord(info.getImportProjectRecord());
			desc.setInputLocation(info.getProjectFile());
			desc.setImportMode(importMode);
			File loc = info.getProjectFile(); // a project root or a descriptor file
			if(!loc.isDirectory())
				loc = loc.getParentFile();
			descs.add(desc);
		}

		// Shows the number of descriptors just built.
		selectedProjectsLabel.setText(MessageFormat.format(Messages.getString("ImportProjectsSelectionPage.labelZeroSelected"), descs.size())); //$NON-NLS-1$
		
		StringBuilder errorSb = new StringBuilder();
		StringBuilder warningSb = new StringBuilder();

		//--- Check project names
		Set<String> usedNames = new HashSet<String>();
		boolean errorFromNaming = false;
		boolean errorFromMode = false;
		// Keys of messages already reported, so a message shared by many projects appears once.
		// All CANCEL results share one key, so only the first such project is named.
		Set<String> importMsgs = new HashSet<String>();
		for(ImportProjectInfo info : projectTableHelper.getCheckedElements()) {
			
			String name = info.getProjectName().toLowerCase();

			IStatus importStatus = info.getExtProjectType().getImportProjectType()
					.getImportMessage(importMode);
			// Severity CANCEL and ERROR block the page; any other non-OK status becomes a warning.
			if(importStatus != null && !importStatus.isOK()) {
				if(importStatus.getSeverity() == IStatus.CANCEL) {
					if(importMsgs.add("ImportModeError")) {
						errorSb.append(MessageFormat.format("Cannot import project ''{0}'' with the current import mode.\n", name));
					}
					errorFromMode = true;
				}
				else {
					if(importMsgs.add(importStatus.getMessage())) {
						if(importStatus.getSeverity() == IStatus.ERROR) {
							errorSb.append(importStatus.getMessage()).append("  ");
							errorFromMode = true;
						}
						else
							warningSb.append(importStatus.getMessage()).append(Messages.getString("ImportProjectsSelectionPage.32")); //$NON-NLS-1$
					}
				}
			}

			// selected project names must be unique; clashes with existing projects only warn
			if(!usedNames.add(name)) {
				errorSb.append(MessageFormat.format(Messages.getString("ImportProjectsSelectionPage.messageMultipleSelectedProjects"), name)); //$NON-NLS-1$
				errorFromNaming = true;
			}
			// A clash with an existing workspace project is only a warning and does not stop
			// completion.
			if(getExistingProjects().contains(info.getProjectName().toLowerCase())) {
				warningSb.append(MessageFormat.format(Messages.getString("ImportProjectsSelectionPage.warningProjectAlreadyExists"), info.getProjectName())); //$NON-NLS-1$
			}
		}

		// Appends advice matched to the causes: naming and mode, naming only, or mode only.
		if(errorSb.length() > 0) {
			if(errorFromNaming && errorFromMode){
				errorSb.append(Messages.getString("ImportProjectsSelectionPage.messageChangeImportModeUncheckOthers"));
			}
			else if(errorFromNaming)
				errorSb.append(Messages.getString("ImportProjectsSelectionPage.messageUncheckRename"));
			else if(errorFromMode)
				errorSb.append(Messages.getString("ImportProjectsSelectionPage.messageChangeImportMode"));
			setMessage(errorSb.toString(), WizardPage.ERROR);
			setPageComplete(false);
			return;			
		}
		
		// Warnings are shown only when no error path has returned, and the page is marked
		// complete.
		if(warningSb.length() > 0 && getMessage() == null) {
			setMessage(warningSb.toString(), WizardPage.WARNING);
		}
		setPageComplete(true);
	}
	
	/**
	 * Get the selected import mode.
	 */
	public ImportMode getImportMode(){
		return importMode;
	}
	
	/**
	 * May be null when no time range is selected in the combo.
	 */
	public TimeLimit getTimeLimit() {
		return timeLimit;
	}

}
