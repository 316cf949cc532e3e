package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.ui.IErrorMessageReporter;
import com.pelnelio.ide.internal.api.project.ui.SLSProjectContentsArea;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectWizardUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;

/**
 * Wizard page for entering the project name and location, and optionally selecting working sets.
 */
public class ProjectLocationSelectionPage extends WizardPage implements IWorkingSetPage {

  /** Project name entry field. */
  protected Text                   projectNameField;

  /** The area with detailed project contents and location. */
  protected SLSProjectContentsArea locationArea;


  /** Initial (default) value of the project name field. */
  private String                   initialProjectFieldValue;

  /** Cached to avoid re-running expensive lookups. */
  private Object                   lastProjectContents;

  /** Cached to avoid re-running expensive lookups. */
  private boolean                  lastProjectLocationAndNameValidationResult;

  /** Cached to avoid re-running expensive lookups. */
  private String                   lastProjectLocation;

  /** Cached to avoid re-running expensive lookups. */
  private int                      lastProjectLocationAndNameValidationMessageType;

  /** Cached to avoid re-running expensive lookups. */
  private String                   lastProjectLocationAndNameValidationMessage;

  /** Group that handles the widgets for specifying a working set. */
  private WorkingSetGroup          workingSetGroup;

  /** Remember whether the page was shown already or not. */
  private boolean pageShown;


  /**
   * Creates the page with its title and description.
   */
  public ProjectLocationSelectionPage() {
    super("projectConfigPage"); //$NON-NLS-1$
    setTitle(Messages.getString("ProjectLocationSelectionPage.titleProjectConfig")); //$NON-NLS-1$
    setDescription(Messages.getString("ProjectLocationSelectionPage.labelSelectProject")); //$NON-NLS-1$
  }


  protected IProjectWizard getProjectWizard() {
    return (IProjectWizard) getWizard();
  }


  private IErrorMessageReporter getErrorReporter() {
    return new IErrorMessageReporter() {

      @Override
      public void reportMessage(final String errorMessage, final int messageType) {
        setMessage(errorMessage, messageType);
        // An error message from the location area makes the page incomplete without running
        // validatePage. Any other message still goes through full validation. The hook runs after
        // the completion state is set.
        boolean valid = messageType != IMessageProvider.ERROR || errorMessage == null;

        if (valid) {
          valid = validatePage();
        }
        setPageComplete(valid);
        projectNameOrLocationUpdated();
      }
    };
  }


  /**
   * Called when the project name or location is updated. Can be implemented by sub-classes that want to do ad-hoc
   * things.
   */
  protected void projectNameOrLocationUpdated() {
  }


  /*
   * Method declared on IDialogPage.
   */
  @Override
  public void createControl(final Composite parent) {

    Composite container = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    container.setLayout(gridLayout);
    setControl(container);

    doCreateControls(container);

    PlatformUI.getWorkbench()
        .getHelpSystem()
        .setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_new_project_select_location"); //$NON-NLS-1$

    // The page stays incomplete until validatePage runs when the page is first shown.
    setPageComplete(false);

  }


  protected void doCreateControls(final Composite container) {

    Label projectNameLabel = new Label(container, SWT.NONE);
    projectNameLabel.setText(Messages.getString("ProjectLocationSelectionPage.labelProjectName")); //$NON-NLS-1$

    projectNameField = new Text(container, SWT.BORDER);
    projectNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    locationArea = new SLSProjectContentsArea(getProjectWizard(), getErrorReporter());

    Composite locationAreaComposite = locationArea.createContents(container, true);

    GridData gd_locationArea = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd_locationArea.horizontalSpan = 2;
    locationAreaComposite.setLayoutData(gd_locationArea);

    if (getProjectWizard().showWorkingSetGroup()) {
      ISelection selection = WorkbenchUtils.getActiveSelection();
      // Only a structured selection can seed the working set group; anything else passes null.
      createWorkingSetGroup(container, selection instanceof IStructuredSelection ? (IStructuredSelection) selection
          : null, getProjectWizard().getWorkingSetGroups());
    }

    // This applies a default name that was set before the controls existed.
    setDefaultProjectName(initialProjectFieldValue);
  }


  protected WorkingSetGroup createWorkingSetGroup(final Composite composite, final IStructuredSelection selection,
      final String[] supportedWorkingSetTypes) {

    Composite groupBox = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(groupBox);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).align(SWT.FILL, SWT.BOTTOM).applyTo(groupBox);

    workingSetGroup = new WorkingSetGroup(groupBox, selection, supportedWorkingSetTypes);
    return workingSetGroup;
  }


  @Override
  public IWorkingSet[] getWorkingSets() {
    return workingSetGroup != null ? workingSetGroup.getSelectedWorkingSets() : null;
  }


  @Override
  public void setVisible(final boolean visible) {
    // The default location is set before validatePage because validation reads the location from
    // the location area.
    super.setVisible(visible);
    if (visible) {
      setupDefaultProjectLocation();
      setPageComplete(validatePage());
      // Listeners are attached only on the first showing, so showing the page again does not
      // register them twice.
      if (!pageShown) {
        onPageFirstShown();
        pageShown = true;
      }
    }
  }


  /**
   * Set up the default project location. Default behavior is to get this value from a project template,
   * but as this implementation does not require a project template, it can be overridden by sub-classes.
   */
  protected void setupDefaultProjectLocation() {
    IPath path = null;
    IWriteableProjectDescriptor proj = getProjectWizard().getWriteableProjectDescriptor();
    if (proj instanceof INewProjectDescriptor) {
      ITemplate template = ((INewProjectDescriptor) proj).getTemplate();
      if (template != null) {
        URI loc = (URI) template.getProperty("requiredProjectLocation");

        try {
          if (loc != null) {
            path = URIUtils.resolveURIToPath(loc);
          }
        } catch (IOException e) {
          Activator.reporter.logError(
              "Failed to resolve default project location. The generated location will probably be incorrect. For template " //$NON-NLS-1$
                  + template.getId(), e);
        }
      }
    }

    locationArea.setDefaultProjectLocation(path);
  }


  /**
   * Invoked when the page is shown for the first time.
   */
  protected void onPageFirstShown() {
    setDefaultProjectName(initialProjectFieldValue);
    if (getProjectWizard().requiresExistingLocation()) {
      locationArea.setDefaultLocation(false);
    }
    projectNameField.setFocus();
    locationArea.setupEvents();
    projectNameField.addListener(SWT.Modify, new Listener() {

      @Override
      public void handleEvent(final Event e) {
        // The name is trimmed before the location area sees it, which matches
        // getProjectNameFieldValue.
        locationArea.updateProjectName(projectNameField.getText().trim());
        setPageComplete(validatePage());
      }
    });
  }


  /**
   * Returns the initial project name of this page.
   */
  public String getDefaultProjectName() {
    return initialProjectFieldValue;
  }


  /**
   * Sets the initial project name that this page will use, unless the user has already changed the name.
   */
  public void setDefaultProjectName(final String name) {
    // The name is replaced only when there is no earlier default, the field still holds that
    // default, or the field is empty. A null name becomes "". Before the controls exist, the value
    // is only remembered, and doCreateControls applies it later.
    if (initialProjectFieldValue == null || initialProjectFieldValue.equals(getProjectNameFieldValue())
        || getProjectNameFieldValue().isEmpty()) {
      initialProjectFieldValue = name != null ? name : ""; //$NON-NLS-1$
      if (projectNameField != null && locationArea != null) {
        projectNameField.setText(initialProjectFieldValue);
        locationArea.updateProjectName(initialProjectFieldValue);
        locationArea.setDefaultLocation(!getProjectWizard().requiresExistingLocation());
      }
    }
  }


  /**
   * Returns the default path for the project.
   */
  protected IPath getDefaultProjectLocation() {
    return getProjectHandle().getLocation();
  }


  @Override
  public boolean isPageComplete() {
    // This checks the untrimmed text, so a name made only of spaces passes here and is rejected by
    // validatePage instead.
    if (projectNameField != null && projectNameField.getText().length() == 0) {
      return false;
    }
    return super.isPageComplete();
  }


  /**
   * Returns whether this page's controls currently all contain valid values.
   *
   * @return <code>true</code> if all controls are valid, and
   *         <code>false</code> if at least one is invalid
   */
  protected boolean validatePage() {

    /*
     * Validating the project location is an expensive operation.
     * Two values are temporarily stored, and if that equals the current values, cached contents are used.
     */
    String projectFieldContents = getProjectNameFieldValue();
    String projectLocation = getProjectLocation().getPath();
    // The cache key is the trimmed name plus the location path. lastProjectContents starts as
    // null, so the first call always runs the full validation.
    if (projectFieldContents.equals(lastProjectContents) && projectLocation.equals(lastProjectLocation)) {
      // On a cache hit the stored message is shown again, because other checks may have replaced
      // it since.
      if (lastProjectLocationAndNameValidationMessageType == IMessageProvider.ERROR) {
        setErrorMessage(lastProjectLocationAndNameValidationMessage);
      } else {
        setMessage(lastProjectLocationAndNameValidationMessage, lastProjectLocationAndNameValidationMessageType);
      }
    } else {
      lastProjectContents = projectFieldContents;
      lastProjectLocation = projectLocation;
      lastProjectLocationAndNameValidationResult = doValidateProjectLocationAndName(projectFieldContents,
          projectLocation);
      if (getErrorMessage() != null) {
        lastProjectLocationAndNameValidationMessage = getErrorMessage();
        lastProjectLocationAndNameValidationMessageType = IMessageProvider.ERROR;
      } else {
        lastProjectLocationAndNameValidationMessage = getMessage();
        lastProjectLocationAndNameValidationMessageType = getMessageType();
      }
    }

    // A cached failure returns at once. The location area check and the descriptor update run only
    // after a successful name and location check.
    if (!lastProjectLocationAndNameValidationResult) {
      return lastProjectLocationAndNameValidationResult;
    }

    // Old messages are cleared only when validation produced none, so a cached warning stays
    // visible.
    if (lastProjectLocationAndNameValidationMessageType == IMessageProvider.NONE) {
      setMessage(null);
      setErrorMessage(null);
    }

    // This check is not cached and runs on every call.
    String msg = locationArea.checkValidLocation();
    if (msg != null) {
      setErrorMessage(msg);
      return false;
    }

    // The descriptor is written only once every check has passed, so it does not receive a
    // rejected name or location.
    getProjectWizard().getWriteableProjectDescriptor().setName(getProjectName());
    getProjectWizard().getWriteableProjectDescriptor().setProjectDescriptionLocationURI(getProjectLocation());
    return true;
  }


  protected boolean doValidateProjectLocationAndName(final String projectFieldContents, final String projectLocation) {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();

    // Messages are cleared first so that getErrorMessage and getMessage afterwards reflect only
    // this run, which validatePage caches.
    setMessage(null);
    setErrorMessage(null);

    if (projectFieldContents.length() == 0) {
      setErrorMessage("Project name cannot be empty."); //$NON-NLS-1$
      return false;
    }

    // The checks run in order: empty name, workspace naming rules, ProjectWizardUtils rules,
    // existing project, then the file system. The first failing rule sets the message.
    IStatus nameStatus = workspace.validateName(projectFieldContents, IResource.PROJECT);
    if (!nameStatus.isOK()) {
      setErrorMessage(nameStatus.getMessage());
      return false;
    }

    nameStatus = ProjectWizardUtils.validateProjectName(projectFieldContents);
    if (!nameStatus.isOK()) {
      setErrorMessage(nameStatus.getMessage());
      return false;
    }
    IProject handle = getProjectHandle();

    if (handle.exists() && !getProjectWizard().allowExistingProject()) {
      setErrorMessage("A project with this name already exists."); //$NON-NLS-1$
      return false;
    }

    File f = new File(projectLocation);
    if (f.exists()) {
      if (!f.isDirectory()) {
        setErrorMessage("The project location points to a file."); //$NON-NLS-1$
        return false;
      }
      File[] children = f.listFiles();
      if (children != null && children.length > 0) {
        if (!getProjectWizard().allowExistingLocation()) {
          // This uses setMessage with the ERROR type rather than setErrorMessage. validatePage
          // therefore caches it through getMessage and getMessageType.
          setMessage("The project location already exists and has contents.", IMessageProvider.ERROR); //$NON-NLS-1$
          return false;
        }
        // Wizards that require an existing location expect it to have contents, so no warning is
        // shown for them.
        if (!getProjectWizard().requiresExistingLocation()) {
          setMessage(
              "The project location already exists and has contents.  Its contents may be deleted or overwritten.", //$NON-NLS-1$
              IMessageProvider.WARNING);
        }
      }
    } else {
      // A missing directory is accepted unless the wizard needs an existing location.
      if (getProjectWizard().requiresExistingLocation()) {
        setErrorMessage(Messages.getString("ProjectLocationSelectionPage.textProjectLocation")); //$NON-NLS-1$
        return false;
      }
    }

    IWriteableProjectDescriptor descriptor = getProjectWizard().getWriteableProjectDescriptor();
    if (descriptor instanceof INewProjectDescriptor) {
      ITemplate template = ((INewProjectDescriptor) descriptor).getTemplate();
      // Only an explicit FALSE property forbids spaces, and a missing property allows them.
      if (template != null && Boolean.FALSE.equals(template.getProperty("allowSpacesInName"))
          && projectFieldContents.contains(" ")) { //$NON-NLS-1$
        setErrorMessage(Messages.getString("ProjectLocationSelectionPage.textNoSpacesInProjectName")); //$NON-NLS-1$
        return false;
      }
    }

    setErrorMessage(null);
    return true;
  }


  /**
   * Returns the current project name as entered by the user, or its anticipated
   * initial value.
   *
   * @return the project name, its anticipated initial value, or <code>null</code>
   *         if no project name is known
   */
  public String getProjectName() {
    if (projectNameField == null) {
      return initialProjectFieldValue;
    }

    return getProjectNameFieldValue();
  }


  /**
   * Returns the current project location path as entered by
   * the user, or its anticipated initial value.
   *
   * @return the project location path or its anticipated initial value.
   */
  public URI getProjectLocation() {
    if (locationArea == null) {
      // Before the controls exist, the workspace root location is returned.
      return URIUtil.toURI(ResourcesPlugin.getWorkspace().getRoot().getLocation());
    }
    return URIUtil.toURI(locationArea.getProjectLocation());
  }


  /**
   * Creates a project resource handle for the current project name field value.
   * <p>
   * This method does not create the project resource; this is the responsibility
   * of <code>IProject::create</code> invoked by the new project resource wizard.
   * </p>
   *
   * @return the new project resource handle, or <code>null</code> if the name is empty
   */
  public IProject getProjectHandle() {
    String projectName = getProjectNameFieldValue();
    if (projectName.length() == 0) {
      return null;
    }

    return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
  }


  private String getProjectNameFieldValue() {
    if (projectNameField == null) {
      // This returns "" before the field exists, so callers need no null check. Otherwise the text
      // is trimmed.
      return ""; //$NON-NLS-1$
    }

    return projectNameField.getText().trim();
  }


  public IPath getProjectDescriptionLocation() {

    IPath projectLocation = new Path(getProjectLocation().getPath());
    // If the location is default location, then we don't need to set it
    if (projectLocation.equals(locationArea.getDefaultProjectLocation())) {
      return null;
    }

    return projectLocation;
  }
}
