/*
 * Wizard page that collects the directories to scan for projects and the external project types to
 * detect in them. createControl builds two sections, the scan locations (a single path combo or a
 * checkbox tree of file-system roots, chosen by radio buttons) and the project-type checklist,
 * then wires listeners and calls go() to restore saved state. Every listener funnels into
 * updatePageState, which rebuilds the two result lists from the widgets and decides whether the
 * page is complete. Those lists are loaded from the dialog settings in loadPrefs, written back in
 * savePrefs on dispose, and handed to the wizard through the two getters.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.project.core.IExternalProjectType;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.DirectoryDialogHelper;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.RadioButtonHelper;
import com.pelnelio.ide.internal.api.ui.viewers.CheckGreyTreeHelper;
import com.pelnelio.ide.internal.api.ui.viewers.DirectoryContentProvider;
import com.pelnelio.ide.internal.api.ui.viewers.FileLabelProvider;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that prompts the user for locations to scan for projects and
 * for the external project types to detect there.
 */

public class ImportProjectsScanAndFilterPage extends WizardPage implements
		IWizardPage {

	/**
	 * Dialog-settings keys; the same three keys are read in loadPrefs and written in savePrefs, so
	 * renaming one loses previously saved values.
	 */
	private static final String SETTING_FILE_LOCATION_HISTORY = "fileLocationHistory";
	private static final String SETTING_FILE_LOCATIONS = "fileLocations";
	private static final String SETTING_EXTERNAL_PROJECT_TYPES = "externalProjectTypes";

	private Button fileOrLocationButton;
	private Button multipleLocationsButton;
	private CheckboxTreeViewer multiLocationViewer;
	private CheckGreyTreeHelper<File> multiLocationHelper;
	private Button browseLocationButton;
	private Composite fileLocationArea;
	private Composite multipleLocationsArea;
	private Combo fileLocationCombo;
	private ComboViewer fileLocationSelector;
	/**
	 * The insertion-order preserving history of file locations
	 */
	private Set<String> fileLocationHistory = new LinkedHashSet<String>();
	/**
	 * Shared result list: filled from settings by loadPrefs, then cleared and rebuilt from the
	 * widgets by each updatePageState call, and returned as the same list object by
	 * getProjectLocations.
	 */
	private List<File> projectLocationCandidates = new ArrayList<File>();
	private CheckboxTableViewer extProjectTypeViewer;
	/**
	 * Same lifecycle as projectLocationCandidates: saved IDs are resolved into it at load, then it
	 * is rebuilt from the checked table rows on every page update.
	 */
	private List<IExternalProjectType> externalProjectTypes = new ArrayList<IExternalProjectType>();
	private Button extProjectTypeSelectAllButton;
	private Button extProjectTypeSelectNoneButton;

	private RadioButtonHelper radioButtonHelper;

	/**
	 * Registers the page under the name "scanAndFilterLocations" and sets its localized title and
	 * description.
	 */
	public ImportProjectsScanAndFilterPage() {
		super("scanAndFilterLocations");
		setTitle(Messages.getString("ImportProjectsScanAndFilterPage.titleProjectSearch")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportProjectsScanAndFilterPage.textSelectLocationsAndTypes")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {

		// The order below matters: setupEvents needs every widget created, and go() needs both the
		// widgets and the listeners in place before it restores state.
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		createLocationsSection(composite);

		LayoutUtils.addSpacer(composite, 0.5);

		createFilteringSection(composite);

		setupEvents();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_import_scan_and_filter"); //$NON-NLS-1$
		go();
	}

	/*
	 * Loads the location history, scan locations and project types from the
	 * dialog settings, if available.
	 */
	private void loadPrefs() {
		// getArray returns null for a key never stored, so each array is null-checked before use.
		String[] history = getDialogSettings().getArray(
				SETTING_FILE_LOCATION_HISTORY);
		if (history != null)
			fileLocationHistory.addAll(Arrays.asList(history));

		String[] locations = getDialogSettings().getArray(SETTING_FILE_LOCATIONS);
		if (locations != null) {
			for (String location : locations) {
				// Paths are restored as written; savePrefs stores absolute paths, so these are
				// absolute unless the settings were edited.
				projectLocationCandidates.add(new File(location));
			}
		}

		String[] extProjectTypes = getDialogSettings().getArray(SETTING_EXTERNAL_PROJECT_TYPES);
		
		if (extProjectTypes != null) {
			for (String extProjectType : extProjectTypes) {
				// IDs no longer known to the registry resolve to null and are silently dropped, so
				// a removed project type never reaches the checklist.
				IExternalProjectType type = Project.manager().getProjectTypeRegistry().findExternalProjectType(extProjectType);
				if (type != null) {
					externalProjectTypes.add(type);
				}
			}
		}
	}

	/*
	 * Saves the location history, scan locations and project types to the
	 * dialog settings.
	 */
	private void savePrefs() {

		// The LinkedHashSet is converted in iteration order, which keeps the history in insertion
		// order across sessions.
		String[] history = fileLocationHistory
				.toArray(new String[fileLocationHistory.size()]);
		getDialogSettings().put(SETTING_FILE_LOCATION_HISTORY, history);
		
		String[] locations = new String[projectLocationCandidates.size()];
		int idx = 0;
		for (File loc : projectLocationCandidates) {
			// Absolute paths make the saved locations independent of the working directory of the
			// next session.
			locations[idx++] = loc.getAbsolutePath();
		}
		getDialogSettings().put(SETTING_FILE_LOCATIONS, locations);

		String[] extProjectTypes = new String[externalProjectTypes.size()];
		idx = 0;
		for (IExternalProjectType extType : externalProjectTypes) {
			extProjectTypes[idx++] = extType.getId();
		}
		getDialogSettings().put(SETTING_EXTERNAL_PROJECT_TYPES, extProjectTypes);
	}

	@Override
	public void dispose() {
		// Store changes back to the dialog settings
		savePrefs();
		super.dispose();
	}

	protected void createLocationsSection(Composite parent) {

		Label label = new Label(parent, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsScanAndFilterPage.labelScannedLocations")); //$NON-NLS-1$
		label.setFont(JFaceResources.getBannerFont());
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		LayoutUtils.createIndented(composite).applyTo(composite);

		createFileOrLocationSection(composite);
		createMultipleLocationsSection(composite);

		// Single-location mode is the default until go() restores a saved mode.
		fileOrLocationButton.setSelection(true);
	}

	protected void createFileOrLocationSection(Composite composite) {
		fileOrLocationButton = new Button(composite, SWT.RADIO);
		fileOrLocationButton.setText(Messages.getString("ImportProjectsScanAndFilterPage.labelFileLocation")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(false, false)
				.applyTo(fileOrLocationButton);

		fileLocationArea = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false)
				.applyTo(fileLocationArea);
		// The minimum height is five thirds of a text row, e.g. a row height of 15 pixels gives 15
		// * 5 / 3 = 25 pixels.
		LayoutUtils.createIndented(composite)
				.minSize(SWT.DEFAULT, FontUtils.getRowHeight(composite) * 5 / 3)
				.grab(true, true).applyTo(fileLocationArea);

		fileLocationCombo = new Combo(fileLocationArea, SWT.BORDER);
		fileLocationSelector = new ComboViewer(fileLocationCombo);

		GridDataFactory.fillDefaults().grab(true, false)
				.hint(FontUtils.getApproxWidth(composite, 32), SWT.DEFAULT)
				.applyTo(fileLocationCombo);
		// ArrayContentProvider accepts the history Set set as input in go(), and the plain
		// LabelProvider shows each path string as is.
		fileLocationSelector.setLabelProvider(new LabelProvider());
		fileLocationSelector.setContentProvider(new ArrayContentProvider());

		browseLocationButton = new Button(fileLocationArea, SWT.PUSH);
		browseLocationButton.setText(Messages.getString("ImportProjectsScanAndFilterPage.buttonBrowse")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(false, false)
				.applyTo(browseLocationButton);
	}

	protected void createMultipleLocationsSection(Composite composite) {
		multipleLocationsButton = new Button(composite, SWT.RADIO);
		multipleLocationsButton.setText(Messages.getString("ImportProjectsScanAndFilterPage.buttonMultipleLocations")); //$NON-NLS-1$

		GridDataFactory.swtDefaults().grab(true, false).applyTo(multipleLocationsButton);

		multipleLocationsArea = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(multipleLocationsArea);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(multipleLocationsArea);
		createDirectoryCheckboxTree(multipleLocationsArea);
	}

	private void createDirectoryCheckboxTree(Composite parent) {
		multiLocationViewer = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		// Preferred height of 200 pixels; the width is left to the layout (SWT.DEFAULT).
		LayoutUtils.createIndented(parent).grab(true, true).hint(SWT.DEFAULT, 200).applyTo(multiLocationViewer.getControl());
		DirectoryContentProvider contentProvider = new DirectoryContentProvider();
		multiLocationViewer.setContentProvider(contentProvider);
		multiLocationViewer.setLabelProvider(new FileLabelProvider());
		// Hash lookup lets the helper and reveal() find tree items for File elements by equality
		// instead of walking the tree.
		multiLocationViewer.setUseHashlookup(true);
	}

	protected void createFilteringSection(Composite parent) {

		Label label = new Label(parent, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsScanAndFilterPage.labelFiltering")); //$NON-NLS-1$
		label.setFont(JFaceResources.getBannerFont());
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);

		// Main section layout
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		// Reserves at least eight text rows of height for the project-type list.
		LayoutUtils.createIndented(composite)
				.minSize(SWT.DEFAULT, FontUtils.getRowHeight(composite) * 8)
				.grab(true, true).applyTo(composite);

		createExtProjectTypeSection(composite);
	}

	private void createExtProjectTypeSection(Composite composite) {
		Composite extProjectTypeArea = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(extProjectTypeArea);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(extProjectTypeArea);

		Label label = new Label(extProjectTypeArea, SWT.WRAP);
		label.setText(Messages.getString("ImportProjectsScanAndFilterPage.labelDetectOnlyTheseType")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(true, false).applyTo(label);

		Composite viewerArea = new Composite(extProjectTypeArea, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(viewerArea);
		LayoutUtils.createIndented(composite).grab(true, true).applyTo(viewerArea);
		// The checklist's elements are IExternalProjectType instances; updatePageState casts each
		// checked element back to that type.
		extProjectTypeViewer = CheckboxTableViewer.newCheckList(viewerArea , SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(extProjectTypeViewer.getControl());
		ArrayContentProvider contentProvider = new ArrayContentProvider();
		extProjectTypeViewer.setContentProvider(contentProvider);
		extProjectTypeViewer.setLabelProvider(new DescribableLabelProvider());

		Composite buttons = new Composite(viewerArea, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().applyTo(buttons);
		extProjectTypeSelectAllButton = new Button(buttons, SWT.PUSH);
		extProjectTypeSelectAllButton.setText(Messages.getString("ImportProjectsScanAndFilterPage.buttonSelectAll")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(extProjectTypeSelectAllButton);
		extProjectTypeSelectNoneButton = new Button(buttons, SWT.PUSH);
		extProjectTypeSelectNoneButton.setText(Messages.getString("ImportProjectsScanAndFilterPage.buttonSelectNone")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(extProjectTypeSelectNoneButton);
	}

	protected void setupEvents() {

		// Overriding updateCheckGreyState makes every check change in the directory tree also
		// recompute the page state, and it is how go() triggers the first updatePageState.
		multiLocationHelper = new CheckGreyTreeHelper<File>(multiLocationViewer, File.class, CheckGreyTreeHelper.Strategy.USE_GREY_PATH_FINDERS) {
			@Override
			public void updateCheckGreyState() {
				super.updateCheckGreyState();
				updatePageState();
			}
		};

		// The helper receives each radio button followed by the area it controls;
		// updateRadioEnablement is called from go() after the selections are set.
		radioButtonHelper = new RadioButtonHelper(new Control[] {
				fileOrLocationButton,
				fileLocationArea,
				multipleLocationsButton,
				multipleLocationsArea
		});

		fileOrLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio button being deselected as well, so
				// only the newly selected button triggers an update, avoiding a second
				// recomputation.
				if (fileOrLocationButton.getSelection()) {
					updatePageState();
				}
			}
		});
		
		multipleLocationsButton.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent e) {
				if (multipleLocationsButton.getSelection()) {
					updatePageState();
				}
			}
		});

		browseLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(),
						SWT.OPEN);
				// With an empty combo the dialog opens at the most recently added history entry,
				// the last element in the insertion-ordered set; with no history the path stays
				// null.
				String path = fileLocationCombo.getText();
				if (path == null || path.isEmpty()) {
					if (!fileLocationHistory.isEmpty()) {
						// Take the last string entered
						path = (String) fileLocationHistory.toArray()[fileLocationHistory.size() - 1];
					} else {
						path = null;
					}
				}
				DirectoryDialogHelper.setFilterPathToExistingDirectory(dialog, path);
				String ent = dialog.open();
				if (ent != null) {
					insertFileLocationHistory(ent);
					// Selecting the chosen path fires the selection listener below, which calls
					// updatePageState; the repeated insert there is a no-op because the set
					// already holds the path.
					fileLocationSelector.setSelection(new StructuredSelection(ent));
				}
			}
		});

		fileLocationCombo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Typed text becomes history only if it names an existing path, but the page state
				// is recomputed from the combo text either way.
				String ent = fileLocationCombo.getText();
				insertFileLocationHistory(ent);
				updatePageState();
			}
		});

		fileLocationSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection carries no path, so there is nothing to record or
				// re-evaluate.
				if (event.getSelection().isEmpty()) {
					return;
				}
				String ent = (String) ((IStructuredSelection) event.getSelection()).getFirstElement();
				insertFileLocationHistory(ent);
				updatePageState();
			}
		});

		extProjectTypeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				updatePageState();	
			}
		});

		extProjectTypeSelectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// setAllChecked does not fire check-state events, so the update is requested
				// explicitly; the same holds for Select None.
				extProjectTypeViewer.setAllChecked(true);
				updatePageState();
			}
		});

		extProjectTypeSelectNoneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				extProjectTypeViewer.setAllChecked(false);
				updatePageState();
			}
		});
	}

	/**
	 * Adds the given file location to the selector history if and only if it
	 * exists and is not already a part of it.
	 */
	protected void insertFileLocationHistory(String ent) {
		// Set.add returns false for a path already present, so the combo never gets a duplicate
		// entry; paths that do not exist are left out entirely.
		if (new File(ent).exists() && fileLocationHistory.add(ent)) {
			fileLocationSelector.add(ent);
		}
	}

	protected void updatePageState() {
		// The error is reset first; if both checks fail, the project-type message overwrites the
		// location message, so the user sees only the last one.
		setErrorMessage(null);

		// Update the locations to scan
		projectLocationCandidates.clear();
		if (fileOrLocationButton.getSelection()) {
			// Only the combo text counts in single-location mode, trimmed so whitespace alone
			// counts as no location.
			String path = fileLocationCombo.getText().trim();
			if (!path.isEmpty()) {
				projectLocationCandidates.add(new File(path));
			}
		} else {
			projectLocationCandidates.addAll(multiLocationHelper.getCheckedElements());
		}
		boolean noLocations = projectLocationCandidates.isEmpty();
		if (noLocations) {
			setErrorMessage(Messages.getString("ImportProjectsScanAndFilterPage.textSelectScanLocations")); //$NON-NLS-1$
		}

		externalProjectTypes.clear();

		for (Object obj : extProjectTypeViewer.getCheckedElements()) {
			externalProjectTypes.add((IExternalProjectType) obj);
		}
		boolean noProjectTypes = externalProjectTypes.isEmpty();
		if (noProjectTypes) {
			setErrorMessage(Messages.getString("ImportProjectsScanAndFilterPage.textSelectProjectTypes")); //$NON-NLS-1$
		}

		// Completion requires at least one location and at least one type, e.g. one path with no
		// types checked leaves the page incomplete.
		setPageComplete(!noLocations && !noProjectTypes);
	}

	protected void go() {

		// loadPrefs appends to the existing lists, and go() is called once, from createControl.
		loadPrefs();

		fileLocationSelector.setInput(fileLocationHistory);
		// The tree starts at the file-system roots returned by File.listRoots.
		multiLocationViewer.setInput(File.listRoots());

		// Restore previous scan locations, or fall back to the working directory
		if (projectLocationCandidates.isEmpty()) {
			String defaultPath = System.getProperty("user.dir");
			fileLocationCombo.setText(defaultPath);
			fileOrLocationButton.setSelection(true);
			multipleLocationsButton.setSelection(false);
		} else {

			// The combo shows the first saved location and the tree receives all of them, so
			// either mode starts populated; e.g. two saved paths select multiple-locations mode,
			// one path selects single mode.
			fileLocationCombo.setText(projectLocationCandidates.get(0).toString());
			multiLocationHelper.getCheckedElements().addAll(projectLocationCandidates);

			if (projectLocationCandidates.size() == 1) {
				fileOrLocationButton.setSelection(true);
				multipleLocationsButton.setSelection(false);
			} else {
				fileOrLocationButton.setSelection(false);
				multipleLocationsButton.setSelection(true);
			}

		}

		radioButtonHelper.updateRadioEnablement();

		// The table input must be set before setCheckedElements, since only elements already in
		// the viewer can be checked.
		extProjectTypeViewer.setInput(Project
				.manager()
				.getProjectTypeRegistry()
				.getAllExternalProjectTypes());
		
		extProjectTypeViewer.setCheckedElements(externalProjectTypes.toArray());
		// This runs the overridden helper method, which calls updatePageState and replaces both
		// lists with what the widgets now show.
		multiLocationHelper.updateCheckGreyState();
		
		// Revealing is deferred with asyncExec so it runs on the UI thread after go() returns and
		// the page is built, expanding the tree down to each checked directory.
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (File dir : multiLocationHelper.getCheckedElements()) {
					multiLocationViewer.reveal(dir);
				}
			}
		});
	}

	/**
	 * Returns the live list that updatePageState rebuilds, so callers see the state from the
	 * page's latest update.
	 */
	public List<File> getProjectLocations() {
		return projectLocationCandidates;
	}

	/**
	 * Returns the live list of checked project types, rebuilt on every page update.
	 */
	public List<IExternalProjectType> getExternalProjectTypes() {
		return externalProjectTypes;
	}
}
