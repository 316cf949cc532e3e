/*
 * Lets the user pick a project file or directory, has the owning wizard scan it, and lists the
 * detected projects in a two-column table for single selection. Typing, focus loss, picking a
 * history entry and the browse dialog all lead to handleFileLocationChange. That method
 * canonicalizes the path, runs the wizard's rescanProjects under a busy cursor and records useful
 * locations in a history capped at 25 entries. Scan results enter the page through setProjectList,
 * the only method here that changes detectedProjects, and project selection is passed to the
 * wizard together with importMode. updatePageState sets the page message and completeness, and
 * history, last location and import option persist in dialog settings, loaded in go and saved on
 * dispose.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.importer.ImportProjectInfo;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.project.ui.wizards.ImportSingleExistingProjectWizard;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Widget fields stay null until createControl runs, so the methods that touch them only work once
 * the control exists.
 */
public class ImportSingleProjectScanAndModePage extends WizardPage implements IWizardPage {
	
	/**
	 * Keys into the page's dialog settings; the location key holds a one-element array with the
	 * last project location.
	 */
	private static final String SETTING_FILE_LOCATION_HISTORY = "fileLocationHistory";
	private static final String SETTING_FILE_LOCATIONS = "fileLocations";
	private static final String SETTING_IMPORT_OPTION = "importOption";
	
	/**
	 * Upper bound on fileLocationHistory, enforced in addPathToHistory by dropping the oldest
	 * entries.
	 */
	private static final int MAX_HISTORY_SIZE = 25;
	
	//================ Properties
		
	private List<String> fileLocationHistory = new LinkedList<String>();
	/**
	 * Set to the canonical file when the combo text is non-empty, so it can differ from the raw
	 * text the user typed.
	 */
	private File projectLocation; // may be project file or directory
	private ImportProjectInfo selectedProject;
	protected ImportMode importMode;


	//================ UI

	private Button browseLocationButton;
	private Composite fileLocationArea;
	private Combo fileLocationCombo;

	private ComboViewer fileLocationSelector;
	private TableViewer projectViewer;
	
	private ImportSingleExistingProjectWizard importSingleExistingProjectWizard;
	/**
	 * The same list object is the table viewer's input, so it is changed in place and a refresh
	 * shows new contents.
	 */
	private List<ImportProjectInfo> detectedProjects = new ArrayList<ImportProjectInfo>(1);

	/**
	 * Only stores the wizard and sets texts; no widgets exist yet.
	 */
	public ImportSingleProjectScanAndModePage(ImportSingleExistingProjectWizard importSingleExistingProjectWizard) {
		super("scanAndModePage");
		this.importSingleExistingProjectWizard = importSingleExistingProjectWizard;
		
		setTitle(Messages.getString("ImportSingleProjectScanAndModePage.titleProjectSearch"));
		setDescription(Messages.getString("ImportSingleProjectScanAndModePage.textSelectScanLocation"));
	}

	//=============== Methods Implementing WizardPage

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		createFileOrLocationSection(composite);
		
		LayoutUtils.addSpacer(composite, 0.5);
		
		createDetectedProjectsSection(composite);

		// Listeners are attached only after both sections exist, because they reference the combo,
		// browse button and table viewer.
		setupEvents();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_import_project_scan_and_mode");
		
		// Runs last, so the text that go puts in the combo already passes through the listeners
		// wired above.
		go();
	}
	
	/**
	 * Appends stored history to whatever is already in the list, and takes the first stored
	 * location only when none has been set, so a value from setProjectLocation wins.
	 */
	private void loadPrefs() {
		// read settings
		String[] fileLocationHistory = getDialogSettings().getArray(SETTING_FILE_LOCATION_HISTORY);
		if (fileLocationHistory != null) {
			this.fileLocationHistory.addAll(Arrays.asList(fileLocationHistory));
			fileLocationSelector.refresh();
		}
		String[] fileLocations = getDialogSettings().getArray(SETTING_FILE_LOCATIONS);
		if (fileLocations != null && fileLocations.length > 0 && projectLocation == null) {
			projectLocation = new File(fileLocations[0]);
		}
		
		String impStr = getDialogSettings().get(SETTING_IMPORT_OPTION);
		if (TextUtils.isEmpty(impStr))
			impStr = ImportMode.LINK.toString();
		try {
			importMode = ImportMode.LINK;
		} catch (IllegalArgumentException e) {
			importMode = ImportMode.LINK;
			Activator.reporter.logError("failed to recover setting", e);
		}
	}

	/**
	 * Writes the history as an array, the current location only when one exists, and the import
	 * option, mirroring the keys read in loadPrefs.
	 */
	private void savePrefs() {
		String[] recent = fileLocationHistory.toArray(new String[fileLocationHistory.size()]);
		getDialogSettings().put(SETTING_FILE_LOCATION_HISTORY, recent);

		if (projectLocation != null) 
			getDialogSettings().put(SETTING_FILE_LOCATIONS, new String[] { projectLocation.toString() });

		getDialogSettings().put(SETTING_IMPORT_OPTION, ImportMode.LINK.toString());

	}
	
	@Override
	public void dispose() {
		// Settings are saved before the superclass disposes the page.
		savePrefs();
	
		super.dispose();
	}


	protected void createFileOrLocationSection(Composite parent) {
		
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("ImportSingleProjectScanAndModePage.labelSelectProject"));
		GridDataFactory.swtDefaults().grab(false, false).applyTo(label);

		fileLocationArea = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(fileLocationArea);
		// Minimum height is five thirds of a text row, e.g. a 15 pixel row gives 25 pixels.
		LayoutUtils.createIndented(parent).minSize(SWT.DEFAULT, FontUtils.getRowHeight(parent) * 5 / 3).grab(true, false).applyTo(fileLocationArea);

		fileLocationCombo = new Combo(fileLocationArea, SWT.BORDER);
		fileLocationSelector = new ComboViewer(fileLocationCombo);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(FontUtils.getApproxWidth(parent, 32), SWT.DEFAULT).applyTo(fileLocationCombo);
		
		fileLocationSelector.setLabelProvider(new LabelProvider());
		fileLocationSelector.setContentProvider(new ArrayContentProvider());

		browseLocationButton = new Button(fileLocationArea, SWT.PUSH);
		browseLocationButton.setText(Messages.getString("ImportSingleProjectScanAndModePage.buttonBrowse"));
		GridDataFactory.fillDefaults().grab(false, false).hint(FontUtils.getApproxWidth(label, 16), SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).applyTo(browseLocationButton);
	}

	protected void createDetectedProjectsSection(Composite parent) {
		Composite section = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(section);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

		Label label = new Label(section, SWT.WRAP);
		label.setText(Messages.getString("ImportSingleProjectScanAndModePage.labelDetectedProjects"));
		GridDataFactory.swtDefaults().applyTo(label);

		createProjectTableViewer(section);
	}

	/**
	 * Supplies text for both table columns: column 0 is the project record's name, column 1 is the
	 * project type's label, and there are no images.
	 */
	private static class ProjectLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ImportProjectInfo) {
				ImportProjectInfo pi = (ImportProjectInfo) element;
				switch (columnIndex) {
				case 0:
					return pi.getImportProjectRecord().getName();
				case 1:
					return pi.getExtProjectType().getLabel();
				}
			}

			// Any other column index or element type yields an empty string instead of null.
			return "";
		}
		
	}

	/**
	 * Adapts the table label provider to the per-column CellLabelProvider API by forwarding the
	 * cell's element and column index.
	 */
	private static class ProjectCellLabelProvider extends CellLabelProvider {

		private ProjectLabelProvider labelProvider;

		public ProjectCellLabelProvider(ProjectLabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}
		
		@Override
		public void update(ViewerCell cell) {
			cell.setText(labelProvider.getColumnText(cell.getElement(), cell.getColumnIndex()));
		}
		
	}
	
	
	protected void createProjectTableViewer(Composite section) {
		Composite tableComp = new Composite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(tableComp);
		LayoutUtils.createIndented(tableComp).grab(true, true).hint(SWT.DEFAULT, FontUtils.getRowHeight(tableComp)*16).applyTo(tableComp);
		
		Table table = new Table(tableComp, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		projectViewer = new TableViewer(table);
		// A plain ViewerComparator sorts the rows instead of leaving them in detectedProjects
		// order.
		projectViewer.setComparator(new ViewerComparator());
		
		projectViewer.setContentProvider(new ArrayContentProvider());
		projectViewer.setLabelProvider(new ProjectLabelProvider());

		ManagerCompositeUtils.addRefreshSupport(Module.manager(), projectViewer.getTable(), new ManagerCompositeUtils.RefreshSingleDescriptor<IModuleDescriptor>() {

			@Override
			public IModuleDescriptor getCurrentDescriptor() {
				return null;
			}

		});

		// One provider serves both columns; each cell's column index picks the text.
		ProjectCellLabelProvider cellProvider = new ProjectCellLabelProvider(new ProjectLabelProvider());
		
		TableViewerColumn nameColumn = new TableViewerColumn(projectViewer, SWT.LEFT);
		nameColumn.setLabelProvider(cellProvider);
		nameColumn.getColumn().setText(Messages.getString("ImportSingleProjectScanAndModePage.columnProjectName"));

		TableViewerColumn typeColumn = new TableViewerColumn(projectViewer, SWT.LEFT);
		typeColumn.setLabelProvider(cellProvider);
		typeColumn.getColumn().setText(Messages.getString("ImportSingleProjectScanAndModePage.columnProjectType"));


		TableColumnLayout layout = new TableColumnLayout();
		tableComp.setLayout(layout);
		// Equal weights give each column half of the table width, and the widths follow resizes of
		// tableComp.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(50));
		layout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(50));

	}

	protected void setupEvents() {
		
		browseLocationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Seeds the dialog with the parent folder and name of the typed path, so it opens
				// next to the current location; a chosen file replaces the combo text and is
				// processed at once.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String path = fileLocationCombo.getText();
				if (path != null && !path.isEmpty()) {
					File file = new File(path);
					dialog.setFilterPath(file.getParent());
					dialog.setFileName(file.getName());
				} else if (!fileLocationHistory.isEmpty()) {
					path = fileLocationHistory.get(0);
				} else {
					path = null;
				}

				String result = dialog.open();
				if (result != null) {
					fileLocationCombo.setText(result);
					handleFileLocationChange();
				}
			}
		});
		
		fileLocationCombo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				handleFileLocationChange();
			}
		});

		// Fires on every keystroke and also when code calls setText on the combo, so
		// handleFileLocationChange can be entered again from inside itself.
		fileLocationCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				handleFileLocationChange();
			}
		});

		
		fileLocationSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty combo selection carries no new location, so it is ignored.
				if (event.getSelection().isEmpty())
					return;
				handleFileLocationChange();
			}
		});

		projectViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				// getFirstElement is null when the table selection is cleared, which resets
				// selectedProject and makes the page incomplete.
				selectedProject = (ImportProjectInfo) sel.getFirstElement();
				((ImportSingleExistingProjectWizard) getWizard()).updateSelectedProject(selectedProject, importMode);
				updatePageState();
			}
		});

		projectViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				
				// Double-clicking a row moves to the next page only when validation has already
				// marked this page complete.
				if (ImportSingleProjectScanAndModePage.this.isPageComplete())
					getContainer().showPage(getNextPage());
				
			}
		});

	}

	/**
	 * Turns the combo text into projectLocation, rescans, updates history and revalidates,
	 * returning the location in effect.
	 */
	private File handleFileLocationChange() {
		String path = fileLocationCombo.getText().trim();
		File file = new File(path);

		// Skips the rescan when the text already names the current location; this stops the nested
		// call raised by setText below from scanning a second time.
		if (projectLocation != null && projectLocation.equals(file))
			return projectLocation;
		
		// Blank text leaves the previous location unchanged, though a rescan still runs.
		if (!path.isEmpty()) {
			try {
				projectLocation = file.getCanonicalFile();
			} catch (IOException e) {
				projectLocation = file; // fail gracefully
			}
		}
		// Snapshot taken before rescan, which can replace detectedProjects through setProjectList.
		List<ImportProjectInfo> prevDetected = new ArrayList<ImportProjectInfo>(detectedProjects);
		rescan();
		
		// A path joins the history only when the scan found projects and the list differs from
		// before. If a scan of C:\work\a finds one project where none were found, the canonical
		// path is added and written back into the combo.
		if (!detectedProjects.isEmpty()) {
			if (!prevDetected.equals(detectedProjects)) {
				boolean changed = addPathToHistory(projectLocation.getPath());
				if (changed)
					fileLocationCombo.setText(projectLocation.getPath());
			}
		}
		
		updatePageState();
		return projectLocation;
	}

	/**
	 * Stores the canonical form, or the absolute path when canonicalization fails, so the same
	 * folder written two ways yields one history entry; returns true when the list grew or was
	 * trimmed.
	 */
	private boolean addPathToHistory(String path) {
		File file = new File(path);
		
		try {
			path = file.getCanonicalPath();
		} catch (IOException e1) {
			path = file.getAbsolutePath();
		}
		
		boolean changed = false;
		
		if (!fileLocationHistory.contains(path)) {
			fileLocationHistory.add(0, path);
			fileLocationSelector.add(path);
			changed = true;
		}
		
		// With 25 entries, adding a 26th makes subList(25, 26) the oldest entry, which is removed
		// from the combo and then cleared from the history through the view.
		if (fileLocationHistory.size() > MAX_HISTORY_SIZE) {
			List<String> extra = fileLocationHistory.subList(MAX_HISTORY_SIZE, fileLocationHistory.size());
			for (String ent : extra) {
				fileLocationSelector.remove(ent);
			}
			extra.clear();
			changed = true;
		}
		
		return changed;
	}
	

	/**
	 * Runs the wizard's scan synchronously on the UI thread with a busy cursor shown for its
	 * duration.
	 */
	private void rescan() {
		
		BusyIndicator.showWhile(getContainer().getShell().getDisplay(), new Runnable() {
			
			@Override
			public void run() {
				ImportSingleProjectScanAndModePage.this.importSingleExistingProjectWizard.rescanProjects(importMode);
			}
		});

	}

	/**
	 * Clears old messages, then checks in order: a location is set, the location exists, and a
	 * project is selected while the wizard has an import descriptor.
	 */
	protected void updatePageState() {

		
		setErrorMessage(null);
		setMessage(null, IMessageProvider.INFORMATION);
		
		boolean complete = true;

		if (projectLocation == null) {
			setMessage(Messages.getString("ImportSingleProjectScanAndModePage.textValidProjectPath"), IMessageProvider.ERROR);
			complete = false;
		} else if (!projectLocation.exists()) {
			setMessage(Messages.getString("ImportSingleProjectScanAndModePage.textProjectLocationNotExists"), IMessageProvider.ERROR);
			complete = false;
		} else {

			// The selected project type reports an import message for the current mode; only ERROR
			// severity blocks completion, while warnings and infos are just shown.
			if (selectedProject != null && importSingleExistingProjectWizard.getImportProjectDescriptor() != null) {
				IStatus importStatus = selectedProject.getExtProjectType().getImportProjectType().getImportMessage(importMode);
				if (importStatus != null && !importStatus.isOK()) {
					setMessage(importStatus.getMessage(), importStatus.getSeverity());
					if (importStatus.getSeverity() == IStatus.ERROR)
						complete = false;
				}
			} else {
				
				// Without a selection the page is never complete; the message only tells apart no
				// projects found from projects waiting to be chosen.
				if ( detectedProjects.isEmpty())
					setMessage(Messages.getString("ImportSingleProjectScanAndModePage.textNoImportableProjects"), IMessageProvider.ERROR);
				else
					setMessage(Messages.getString("ImportSingleProjectScanAndModePage.textSelectProjectToImport"), IMessageProvider.INFORMATION);
				
				complete = false;
			}
			
			if ( complete ) {
				// A complete page gets a warning when the location lies inside any SDK
				// installation path; the loop stops at the first match, and an SDK whose path
				// lookup fails is skipped.
				for (ISDK sdk: SDK.manager().getAll()) {
					try {
						IPath installationPath = sdk.getInstallationPath();
						if ( installationPath.isPrefixOf(Path.fromOSString(projectLocation.getAbsolutePath()))) {
							setMessage(Messages.getString("ImportSingleProjectScanAndModePage.textImportingThisFile"), IMessageProvider.WARNING);
							break;
						}
					} catch (IOException e) {
						// ignore
					}
				}
				
			}

			
		}

		setPageComplete(complete);
	}

	
	/**
	 * Loads settings, fills the combo, resolves the initial location and binds the table, in that
	 * order, because the location handling relies on loaded history and settings.
	 */
	protected void go() {
		
		loadPrefs();
				
		// A location stored in settings or given through setProjectLocation comes before the most
		// recent history entry.
		String currentLoc = (projectLocation != null ? projectLocation.toString() : null);

		
		// The combo viewer gets a copy, so later history changes reach it only through the add and
		// remove calls in addPathToHistory.
		List<String> historyList = new ArrayList<String>(fileLocationHistory);
		fileLocationSelector.setInput(historyList);

		if (currentLoc != null) {
			fileLocationCombo.setText(currentLoc);
			handleFileLocationChange();
		} else if (!historyList.isEmpty()) {
			fileLocationCombo.setText(historyList.iterator().next());
			handleFileLocationChange();
		}

		// Binds the table to detectedProjects itself, not a copy, which is why setProjectList only
		// needs refresh.
		projectViewer.setInput(detectedProjects);
		
		setInitialSelected();
	}

	/**
	 * Selects the first detected project when nothing is selected yet; the selection listener then
	 * sets selectedProject and notifies the wizard.
	 */
	private void setInitialSelected() {
		if ( selectedProject == null && !detectedProjects.isEmpty() ) {
			projectViewer.setSelection(new StructuredSelection(detectedProjects.get(0)),true);
		}
	}

	
	public File getProjectLocation() {
		return projectLocation;
	}
	
	/**
	 * Replaces the contents of the existing list instead of swapping the object, keeping the table
	 * input valid, then preselects and revalidates.
	 */
	public void setProjectList(Collection<ImportProjectInfo> projects) {
		detectedProjects.clear();
		detectedProjects.addAll(projects);
    	projectViewer.refresh();
    	setInitialSelected();
    	updatePageState();
	}

	public ImportProjectInfo getSelectedProject() {
		return selectedProject;
	}


	/**
	 * Only stores the value; with no rescan or UI update, it affects the page when set before go,
	 * because loadPrefs keeps a non-null location.
	 */
	public void setProjectLocation(File projectLocation) {
		this.projectLocation = projectLocation;
	}

}
