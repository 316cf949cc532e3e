/*
 * Wizard selection page that lists the projects found in the chosen workspace as a checklist and
 * picks the sub-wizard that comes next. A listener registered on the shared MigrationWizardData
 * reloads the list whenever the workspace location changes, checks every entry and validates;
 * dispose unregisters it. Any change to the checks, the copy option or the buttons runs validate.
 * Validate copies the checked models and the copy flag into the shared data and updates the
 * message and page completeness. It also selects the SDK sub-wizard if any checked project reports
 * isSi8051, and the no-SDK sub-wizard otherwise.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.projects.ProjectMigrationUtils;
import com.pelnelio.ide.internal.project.migration.MigrationWizardData.IWorkspaceLocationListener;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MigrationProjectsPage extends WizardSelectionPage {

	/**
	 * Replaces the viewer input with the projects of the new location and starts with all of them
	 * checked. It uses the viewer, so it relies on createControl having run first.
	 */
	private final class WorkspaceLocationHandler implements IWorkspaceLocationListener {

		public void workspaceLocationChanged() {

			List<IProjectMigrationModel> projectModels = ProjectMigrationUtils.getAllWorkspaceProjectModels(data
					.getWorkspaceLocation());

			viewer.setInput(projectModels);
			viewer.setAllChecked(true);
			validate();
		}

	}

	/**
	 * Minimal node around a sub-wizard that already exists: it reports its content as created,
	 * gives no extent, and disposes nothing itself.
	 */
	private final class WizardNode implements IWizardNode {
		private IWizard subWizard;

		public WizardNode(IWizard subWizard) {
			this.subWizard = subWizard;
		}

		public void dispose() {

		}

		public Point getExtent() {
			return null;
		}

		public boolean isContentCreated() {
			return true;
		}

		public IWizard getWizard() {
			return subWizard;
		}

	}

	private CheckboxTableViewer viewer;

	private Button copyProjects;

	private Button selectAll;

	private Button selectNone;

	private IWizardNode sdkPageWizardNode;

	private IWizardNode noSdkPageWizardNode;

	private IWorkspaceLocationListener workspaceLocationListener;

	private MigrationWizardData data;

	public MigrationProjectsPage(MigrationWizardData data) {
		super("projectsPage"); //$NON-NLS-1$

		this.data = data;
		setTitle(Messages.getString("MigrationProjectsPage.titleProjectsSelection")); //$NON-NLS-1$
		setDescription(Messages.getString("MigrationProjectsPage.textMigrateEnvrionment")); //$NON-NLS-1$
		workspaceLocationListener = new WorkspaceLocationHandler();
		data.addWorkspaceLocationListener(workspaceLocationListener);
	}

	/**
	 * The cast requires this page to be added to a MigrationWizard; any other wizard throws
	 * ClassCastException.
	 */
	private MigrationWizard getMigrationWizard() {
		return (MigrationWizard) getWizard();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(Composite parent) {

		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(control);

		createViewerComposite(control);
		createButtonsComposite(control);

		// In the two-column grid, the viewer and the button column share the first row, and this
		// checkbox spans both columns below them.
		createCopyProjectsCheckbox(control);

		// Both nodes are built up front because validate switches between them with
		// setSelectedNode on every change.
		sdkPageWizardNode = new WizardNode(getMigrationWizard().getSDKsPageSubWizard());
		noSdkPageWizardNode = new WizardNode(getMigrationWizard().getNoSdksPageSubWizard());

		setControl(control);
	}

	/**
	 * Checkbox viewer that lets the user select the projects to migrate.
	 */
	private void createViewerComposite(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IProjectMigrationModel) element).getProjectLabel();
			}
		});
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				validate();

			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				// Clearing the selection from asyncExec fires this listener again with an empty
				// selection. Returning here stops that second event from toggling the checks back.
				if (selection.isEmpty()) {
					return;
				}
				// Clicking a row flips its check state, so selecting a checked project unchecks it
				// and selecting an unchecked one checks it.
				for (Object element : selection.toList()) {
					viewer.setChecked(element, !viewer.getChecked(element));
				}
				validate();

				// Prevent selection to stay highlighted
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						viewer.setSelection(StructuredSelection.EMPTY);
					}
				});
			}
		});
	}

	private void validate() {

		Object[] checkedElements = viewer.getCheckedElements();
		// With nothing checked, the page shows an error, becomes incomplete and empties the shared
		// model list. The copy flag is left as it was in this branch.
		if (checkedElements.length == 0) {
			setMessage(Messages.getString("MigrationProjectsPage.textProjectSelected"), IMessageProvider.ERROR); //$NON-NLS-1$
			setPageComplete(false);
			data.getProjectMigrationModels().clear();
		} else {
			setMessage(null);
			setPageComplete(true);

			// An unchecked copy option means the projects will be converted in place. The warning
			// replaces the null message set just above, and the page stays complete.
			boolean isCopyProjects = copyProjects.getSelection();
			if (!isCopyProjects) {
				setMessage(Messages.getString("MigrationProjectsPage.textProjectConvertedInPlace"), IMessageProvider.WARNING); //$NON-NLS-1$
			} else {
				setMessage(null);
			}

			data.setCopyProjects(isCopyProjects);
			// The shared list is cleared and refilled, so it holds exactly the currently checked
			// models and none from earlier validations.
			data.getProjectMigrationModels().clear();
			data.getProjectMigrationModels().addAll(
					Arrays.asList(ArrayUtils.toArray(IProjectMigrationModel.class,
							checkedElements)));
		}

		// This runs in both branches. With nothing checked there is no 8051 project, so the SDK
		// option is turned off and the no-SDK sub-wizard is selected.
		if (hasChecked8051Projects()) {
			data.setNeedsSDKOption(true);
			setSelectedNode(sdkPageWizardNode);
		} else {
			data.setNeedsSDKOption(false);
			setSelectedNode(noSdkPageWizardNode);
		}

		// Update buttons
		boolean allChecked = ((List<?>) viewer.getInput()).size() == checkedElements.length;
		// Select all is disabled once every input entry is checked (3 of 3, for example), and
		// select none is disabled when none are. The cast above assumes the input is the List set
		// by the location handler.
		selectAll.setEnabled(!allChecked);
		selectNone.setEnabled(checkedElements.length != 0);

	}

	/**
	 * Returns true at the first checked model that reports isSi8051, and false when nothing is
	 * checked.
	 */
	private boolean hasChecked8051Projects() {
		for (Object element : viewer.getCheckedElements()) {
			IProjectMigrationModel projectMigrationModel = (IProjectMigrationModel) element;
			if (projectMigrationModel.isSi8051()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Select all / select none buttons.
	 */
	private void createButtonsComposite(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(c);
		GridLayoutFactory.swtDefaults().applyTo(c);

		selectAll = new Button(c, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(selectAll);
		selectAll.setText(Messages.getString("MigrationProjectsPage.textSelectAll")); //$NON-NLS-1$
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(true);
				validate();
			}
		});

		selectNone = new Button(c, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(selectNone);
		selectNone.setText(Messages.getString("MigrationProjectsPage.textSelectNone")); //$NON-NLS-1$
		selectNone.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
				validate();
			}
		});
	}

	/**
	 * Checkbox displayed under the viewer.
	 */
	private void createCopyProjectsCheckbox(Composite parent) {
		copyProjects = new Button(parent, SWT.CHECK);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.applyTo(copyProjects);
		copyProjects.setText(Messages.getString("MigrationProjectsPage.textCopyProjects")); //$NON-NLS-1$
		copyProjects.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validate();
			}
		});

		// Copying is the default. Setting the selection programmatically does not fire the
		// selection listener, so validate does not run here, before the viewer has any input.
		copyProjects.setSelection(true);
	}

	@Override
	public void dispose() {
		// Unregisters the listener added in the constructor, so later location changes no longer
		// call into this page's disposed viewer.
		data.removeWorkspaceLocationListener(workspaceLocationListener);
		super.dispose();
	}

}
