package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.ui.DirectoryDialogHelper;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * This wizard page allows the user to choose the directory that the
 * projects are exported to.
 *
 */
public class ExportProjectsLocationPage extends WizardPage implements IWizardPage
{

   /**
    * Key for settings storage
    */
   private static final String SETTING_FILE_LOCATION_HISTORY = "fileLocationHistory";
   
   /**
    * Key for settings storage
    */
   private static final String SETTING_LAST_FILE_LOCATION = "lastFileLocation";
   
   /**
    * User can choose the path to a directory.
    */
   private ComboViewer fileLocationSelector;
   
   /**
    * Keeps track of the paths previously chosen via the file
    * location chooser.  An ordered set is used so we can maintain
    * order information, but still search quickly.
    */
   private Set<String> fileLocationHistory = new LinkedHashSet<String>();
   
   /**
    * Keeps track of whatever selection is saved in settings
    */
   private String defaultSelection;
   
   /**
    * User can browse for the path to a directory.
    * <p>
    * The button that causes the file location chooser dialog to be opened.
    */
   private Button browseLocationButton;

   /**
    * Set by go() and updatePageState(). When the combo text is empty it keeps its previous value,
    * though the page is then marked incomplete.
    */
   private File outputLocation;
   
   public ExportProjectsLocationPage()
   {
      super("exportLocation");
      setTitle(Messages.getString("ExportProjectsLocationPage.titleExportLocation"));
      setDescription(Messages.getString("ExportProjectsLocationPage.descriptionChooseDirectory"));
   }

   @Override
   public void createControl(final Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      setControl(composite);
      GridLayoutFactory.fillDefaults().applyTo(composite);

      createLocationSection(composite);
      
      // Listeners need the widgets from createLocationSection, and go() runs after them so the
      // initial selection it sets passes through them.
      setupEvents();
      
      PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelnelio.ide.project.ui.wizard_page_export_location");
      
      // Perform loading, and reset
      go();
   }
   
   /**
    * Loads persistent settings on wizard page
    */
   private void loadPrefs()
   {
      // Null on first use, before anything was ever saved.
      String[] history = getDialogSettings().getArray(SETTING_FILE_LOCATION_HISTORY);
      if (history != null) {
         // The set keeps the stored order and drops any repeated entry.
         fileLocationHistory.addAll( Arrays.asList( history ) );
      }
      defaultSelection = getDialogSettings().get(SETTING_LAST_FILE_LOCATION);
   }

   /**
    * Saves persistent settings on wizard page
    */
   private void savePrefs()
   {
      // Saved in insertion order, so the next load restores the same order.
      String[] history = fileLocationHistory.toArray( new String[ fileLocationHistory.size() ] );
      getDialogSettings().put(SETTING_FILE_LOCATION_HISTORY, history);
      // The raw combo text is stored even if empty or not in the history; go() only uses it when
      // the history contains it.
      String lastLoc = fileLocationSelector.getCombo().getText();
      getDialogSettings().put(SETTING_LAST_FILE_LOCATION, lastLoc);
   }
   
   @Override
   public void dispose()
   {
      // Saved before super.dispose() because the combo must still exist to read its text.
      savePrefs();
      super.dispose();
   }
   
   /**
    * Creates the part of the wizard which allows the user to select the
    * output location to export the projects to.
    */
   protected void createLocationSection(Composite parent)
   {
      Composite fileLocationArea = new Composite(parent, SWT.NONE);
      
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fileLocationArea);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fileLocationArea);
      
      Label label = new Label(fileLocationArea, SWT.WRAP);
      label.setText(Messages.getString("ExportProjectsLocationPage.labelExportLocation"));
      GridDataFactory.swtDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(label);
      
      fileLocationSelector = new ComboViewer(fileLocationArea, SWT.BORDER);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(fileLocationSelector.getControl());
      fileLocationSelector.setLabelProvider(new LabelProvider());
      fileLocationSelector.setContentProvider(new ArrayContentProvider());
      
      browseLocationButton = new Button(fileLocationArea, SWT.PUSH);
      browseLocationButton.setText(Messages.getString("ExportProjectsLocationPage.labelBrowse"));
      // The width hint is about 16 characters in the label's font; SWT.DEFAULT keeps the default height.
      GridDataFactory.swtDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).hint(FontUtils.getApproxWidth(label, 16), SWT.DEFAULT).applyTo(browseLocationButton);
   }
   
   protected void setupEvents()
   {
      browseLocationButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
            
            String path = fileLocationSelector.getCombo().getText();
            if ((path == null) || path.isEmpty()) {
               // Start the dialog at the last entry of the history
               if (!fileLocationHistory.isEmpty()) {
                  // With an empty combo, the dialog opens at the most recently added history
                  // entry, the last one in insertion order.
                  path = (String) fileLocationHistory.toArray()[fileLocationHistory.size() - 1];
               }
               else {
                  path = null;
               }
            }

            DirectoryDialogHelper.setFilterPathToExistingDirectory( dialog, path );
            
            String entry = dialog.open();
            if (entry != null) {
               // Added to the history before selecting it, so the combo already holds the element
               // the selection refers to.
               insertFileLocationHistory(entry);
               fileLocationSelector.setSelection(new StructuredSelection(entry));
            }
         }
      });
      
      fileLocationSelector.getCombo().addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent e)
         {
            String entry = fileLocationSelector.getCombo().getText();
            // Losing focus is when typed text gets validated and recorded in the history.
            insertFileLocationHistory(entry);
            updatePageState();
         }
      });
      
      fileLocationSelector.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event)
         {
            if (event.getSelection().isEmpty()) {
               return;
            }

            String entry = (String) ((IStructuredSelection) event.getSelection()).getFirstElement();
            insertFileLocationHistory(entry);
            updatePageState();
         }
      });
   }

   protected void insertFileLocationHistory(String entry)
   {
      // Only paths that exist, whether file or directory, enter the history. add() returns false
      // for a repeat, so the combo never gets a duplicate item, and a repeated path keeps its
      // original position.
      if (new File(entry).exists()) {
         if (fileLocationHistory.add(entry)) {
            fileLocationSelector.add(entry);
         }
      }
   }

   protected void updatePageState()
   {
      // Clears any message left over from the previous check.
      setMessage(null);
      boolean valid = true;
      
      if (TextUtils.isEmpty(fileLocationSelector.getCombo().getText())) {
         setMessage(Messages.getString("ExportProjectsLocationPage.textSpecifyLocation"), ERROR);
         valid = false;
      }
      else {
            outputLocation = new File(fileLocationSelector.getCombo().getText().trim());
            // A missing directory is only a warning and the page stays complete. An existing plain
            // file is an error.
            if (!outputLocation.exists()) {
               setMessage(Messages.getString("ExportProjectsLocationPage.textOutputLocationNotExists"), WARNING);
            }
            else if (outputLocation.isFile()) {
               setMessage(Messages.getString("ExportProjectsLocationPage.textOutputLocationNotDirectory"), ERROR);
               valid = false;
            }
      }
      
      setPageComplete(valid);
   }
   
   protected void go() {
      loadPrefs();
      
      // Initialize the combo with the stored history
      fileLocationSelector.setInput(fileLocationHistory);
      
      // Determine what the default should be
      String path;
      // On first use, the workspace root location is shown as plain text.
      if (fileLocationHistory.isEmpty()) {
         // Initialize with the workspace location
         path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
         fileLocationSelector.getCombo().setText(path);
      }
      else {
         if ((defaultSelection != null) && fileLocationHistory.contains(defaultSelection)) {
            // Use the stored default selection
            path = defaultSelection;
            fileLocationSelector.setSelection(new StructuredSelection(defaultSelection));
         }
         else {
            // Use the first available file location in the history
            path = fileLocationHistory.iterator().next();
            fileLocationSelector.setSelection(new StructuredSelection(path));
         }
      }

      outputLocation = new File(path);
   }

   public File getExportProjectLocation() {
      return outputLocation;
   }
}
