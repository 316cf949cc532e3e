/*
 * Shows a checkbox table of the workspace projects that the SLS project filter accepts, and tracks
 * which of them are checked for export. When the control is built, go() gathers candidate
 * projects, first from the active workbench selection and otherwise from names saved in dialog
 * settings. It then checks those candidates in the viewer and rebuilds checkedProjects from what
 * the viewer actually checked. After that, every check-box click and every Select All or Select
 * None press calls updatePageState. That method rebuilds the list and marks the page incomplete,
 * with an error message, when nothing is checked. On dispose the checked project names are saved
 * for the next run.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This wizard page allows the user to select the projects in the workspace
 * to be exported.
 *
 */
public class ExportProjectsSelectionPage extends WizardPage implements IWizardPage
{

   /**
    * Dialog-settings key under which the names of the checked projects are stored between wizard
    * runs.
    */
   private static final String SETTING_PROJECTS = "selectedProjects";

   
   /**
    * The viewer that displays a listing of available projects for export.
    */
   private CheckboxTableViewer projectViewer;
   
   /**
    * Filled with candidate projects by loadPrefs, then replaced by the viewer's checked elements
    * in go() and updatePageState, so after creation it mirrors the table. getProjects returns this
    * same list, so callers see later changes to it.
    */
   private List<IProject> checkedProjects = new ArrayList<IProject>();

   /**
    * User can select all projects.
    * <p>
    * The button that causes all projects to be selected for export.
    */
   private Button selectAllButton;
   
   /**
    * User can select none of the projects.
    * <p>
    * The button that causes all projects to be deselected for export.
    */
   private Button selectNoneButton;
   
   public ExportProjectsSelectionPage()
   {
      super("exportSelection");
      setTitle(Messages.getString("ExportProjectsSelectionPage.titleProjectSelection"));
      setDescription(Messages.getString("ExportProjectsSelectionPage.textSelectProjects"));
   }

   /**
    * Widgets are built before setupEvents so the listeners have buttons and a viewer to attach to.
    * go() runs last because it fills and checks the viewer.
    */
   @Override
   public void createControl(final Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      setControl(composite);
      GridLayoutFactory.fillDefaults().applyTo(composite);

      createProjectTable(composite);
      
      setupEvents();
      
      PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_export_select_projects");
      
      go();
   }
   
   /**
    * Loads persistent settings on wizard page
    */
   private void loadPrefs()
   {
      // Check for selection in workbench
      boolean hadProjects = false;
      // Workbench selection takes priority over saved settings. Each selected object that maps to
      // a resource adds its owning project once. For example, two selected files in project A and
      // one in project B give the list [A, B].
      ISelection selection = WorkbenchUtils.getActiveSelection();
      if (selection instanceof IStructuredSelection) {
         Object[] selectedObjects = ((IStructuredSelection) selection).toArray();
         for (Object obj : selectedObjects) {
            IResource resource = ResourceUtils.getResourceFromObject(obj);
            if (resource != null) {
               hadProjects = true;
               IProject project = resource.getProject();
               if (!checkedProjects.contains(project)) {
                  checkedProjects.add(project);
               }
            }
         }
      }
      
      // Saved names are used only when the selection gave no resource at all. Names of projects
      // that no longer exist or are closed are skipped.
      if (!hadProjects) {
         IDialogSettings dialogSettings = getDialogSettings();
         String[] prevProjects = dialogSettings.getArray(SETTING_PROJECTS);
         if (prevProjects != null) {
            for (String name : prevProjects) {
               IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
               if (proj.exists() && proj.isOpen()) {
                  checkedProjects.add(proj);
               }
            }
         }
      }
   }

   private void savePrefs()
   {
      // An empty list writes nothing, so the names saved by an earlier run stay in the settings.
      if (!checkedProjects.isEmpty()) {
         String[] prevProjects = new String[checkedProjects.size()];
         for (int i=0; i < prevProjects.length; ++i) {
            prevProjects[i] = checkedProjects.get(i).getName();
         }
         
         getDialogSettings().put(SETTING_PROJECTS, prevProjects);
      }
   }
   
   @Override
   public void dispose()
   {
      savePrefs();
      super.dispose();
   }
   
   protected void createProjectTable(Composite parent)
   {
      Label label = new Label(parent, SWT.WRAP);
      label.setText(Messages.getString("ExportProjectsSelectionPage.labelProjects"));
      GridDataFactory.swtDefaults().grab(true, false).applyTo(label);
      
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
      LayoutUtils.createIndented(composite).grab(true, true).applyTo(composite);
      
      Table projectTable = new Table(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER);
      GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 300).applyTo(projectTable);
      projectViewer = new CheckboxTableViewer(projectTable);
      // With the workspace root as input, the content provider lists the root's children, which
      // are the projects. The filter below then narrows that list.
      projectViewer.setContentProvider(new WorkbenchContentProvider());
      projectViewer.setLabelProvider(new WorkbenchLabelProvider());
      // Show only SLS projects in this list
      projectViewer.addFilter(new ViewerFilter() {
         @Override
         public boolean select(Viewer viewer, Object parentElement, Object element)
         {
            // Anything that is not a project is rejected as well, as are projects that fail the
            // SLS check.
            if ((element instanceof IProject) && SLSProject.isSLSProject((IProject) element)) {
               return true;
            }
            return false;
         }
      });
      
      Composite buttons = new Composite(composite, SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(buttons);
      GridDataFactory.fillDefaults().applyTo(buttons);
      
      selectAllButton = new Button(buttons, SWT.PUSH);
      selectAllButton.setText(Messages.getString("ExportProjectsSelectionPage.buttonSelectAll"));
      // Both buttons get a width hint of about 16 characters in the composite's font. SWT.DEFAULT
      // keeps the default height.
      GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(buttons, 16), SWT.DEFAULT).applyTo(selectAllButton);
      
      selectNoneButton = new Button(buttons, SWT.PUSH);
      selectNoneButton.setText(Messages.getString("ExportProjectsSelectionPage.buttonSelectNone"));
      GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(buttons, 16), SWT.DEFAULT).applyTo(selectNoneButton);

   }

   protected void setupEvents()
   {
      // This listener reacts to the user clicking a check box. The Select All and Select None
      // handlers below change the check state in code, so they call updatePageState themselves.
      projectViewer.addCheckStateListener(new ICheckStateListener() {
         @Override
         public void checkStateChanged(CheckStateChangedEvent event)
         {
            updatePageState();
         }
      });
      
      selectAllButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            projectViewer.setAllChecked(true);
            updatePageState();
         }
      });

      selectNoneButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            projectViewer.setAllChecked(false);
            updatePageState();
         }
      });
   }
   
   protected void updatePageState()
   {
      setErrorMessage(null);
      
      // The list is rebuilt from scratch, so it always matches exactly what the table has checked.
      checkedProjects.clear();
      for (Object obj : projectViewer.getCheckedElements()) {
         checkedProjects.add((IProject) obj);
      }
      
      // An empty selection shows an error and blocks completion. Any non-empty selection clears
      // the error.
      boolean noProjects = checkedProjects.isEmpty(); 
      if (noProjects) {
         setErrorMessage(Messages.getString("ExportProjectsSelectionPage.textSelectProjectsToExport"));
      }
      setPageComplete(!noProjects);
   }
   
   protected void go()
   {
      loadPrefs();
      
      // setCheckedElements can only check rows that the table shows. Reading back
      // getCheckedElements therefore drops candidates the filter hid, such as a non-SLS project
      // selected in the workbench. If none remain, the page starts incomplete but without an error
      // message, since updatePageState has not run yet.
      projectViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
      projectViewer.setCheckedElements(checkedProjects.toArray( new IProject[checkedProjects.size()] ));
      checkedProjects.clear();
      for (Object obj : projectViewer.getCheckedElements()) {
         checkedProjects.add((IProject) obj);
      }
      
      setPageComplete(!checkedProjects.isEmpty());
   }

   /**
    * Returns the internal list itself rather than a copy.
    */
   public List<IProject> getProjects()
   {
      return checkedProjects;
   }
}
