/*
 * Builds a panel with a title, a description, an Add button and a scrolling list of rows, each
 * holding a label, a path text field, a Browse button and a Remove button. createMultiPathChooser
 * must be called first: it stores the dialog options, creates the listener list and the modify
 * listener, then lays out the panel with one initial row. Browse opens a file or directory dialog,
 * depending on the stored flag, and writes the chosen path into its row. Typing, browsing and
 * removing a row all notify the path-changed listeners, and getFiles rebuilds the path set from
 * the text fields on each call.
 */
package com.pelnelio.ide.internal.api.ui.custom;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Provides path selection for any number of file paths.
 */
public class MultiPathChooserUI implements IMultiPathChooser {

  /**
   * removeFileChooser compares the button text with this constant, so the label and that check
   * stay tied together.
   */
  private static final String REMOVE_BUTTON_TITLE = "Remove";

  private String textFieldTitle;
  
  private Composite filesListComp;
  /**
   * getFiles clears and refills this one instance and returns it, so a later call changes a set a
   * caller obtained earlier.
   */
  private Set<String> filesSet;
  private ScrolledComposite scrolledComp;
  
  private boolean isUseFileDialog = false;
  private boolean fileOverwrite = false;
  private String[] fileFilters = null;
  private String filterPath = null;
  
  private ListenerList<IPathChangedListener> listeners;
  private ModifyListener modifyListener;
  
  
  @Override
  public void createMultiPathChooser(Composite parent, String title, String description,
      GridData childCompositeGridData, boolean isUseFileDialog, String[] fileFilters, boolean fileOverwrite, String directoryFilterPath) {

    this.isUseFileDialog = isUseFileDialog;
    // Row label prefix: "File" for file dialogs, "Path" for directory dialogs.
    this.textFieldTitle = this.isUseFileDialog ? "File" : "Path";
    
    if (fileFilters != null && fileFilters.length > 0) {
      this.fileFilters = fileFilters;
    } else {
      // With no filters given, the file dialog lists all files through "*.*".
      this.fileFilters = new String[] {"*.*"};
    }
    
    this.fileOverwrite = fileOverwrite;
    this.filterPath = directoryFilterPath;
    
    listeners = new ListenerList<IPathChangedListener>();
    // Must exist before createWidgets, because the first row built there attaches it to its text
    // field.
    modifyListener = new PathModifyListener();
        
    createWidgets(parent, title, description, childCompositeGridData);
  }    
  
  
  protected void createWidgets(Composite parent, String title, String description,
      GridData childCompositeGridData) {
    
    Composite mainComp = new Composite(parent, SWT.NONE);
    mainComp.setLayout(new GridLayout(1, true));
    
    Label titleLabel = new Label(mainComp, SWT.WRAP);
    titleLabel.setText(title);
    titleLabel.setFont(JFaceResources.getBannerFont());
    
    Label descripLabel = new Label(mainComp, SWT.WRAP);
    descripLabel.setText(description);
    
    Button addButton = new Button(mainComp, SWT.PUSH);
    addButton.setText("Add");
    addButton.setToolTipText("Add a file selection component");
    addButton.addSelectionListener(new AddButtonSelectionListener());
    
    scrolledComp = new ScrolledComposite(mainComp, SWT.V_SCROLL | SWT.H_SCROLL);
    filesListComp = new Composite(scrolledComp, SWT.NONE);
    filesListComp.setLayout(new GridLayout(1, true));
    
    scrolledComp.setContent(filesListComp);
    scrolledComp.setExpandHorizontal(true);
    scrolledComp.setExpandVertical(true);
    scrolledComp.setShowFocusedControl(true);
    // addFileChooser recomputes this minimum after each row, because the list's size changes.
    scrolledComp.setMinSize(filesListComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    
    // scrolledComp is already set here, so the first row is laid out, scrolled into view and
    // focused.
    addFileChooser(filesListComp);
    
    
    mainComp.setLayoutData(childCompositeGridData);
    
    // Label title
    GridData labelGD = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 2);
    titleLabel.setLayoutData(labelGD);
    
    // Label description
    GridData descripLabelGD = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 2);
    descripLabelGD.horizontalIndent = 10;
    descripLabel.setLayoutData(descripLabelGD);
    
    // Add Button
    GridData addButtonGD = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2);
    addButton.setLayoutData(addButtonGD);
    
    // Scrolled Composite
    GridData scrolledCompGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    scrolledComp.setLayoutData(scrolledCompGD);
    
    // Files List Composite 
    GridData filesListCompGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    filesListComp.setLayoutData(filesListCompGD);
    
    // Created after the first row; only getFiles fills it.
    filesSet = new HashSet<String>();
  }
  
  
  /**
   * Used by the Add button; it appends a row and returns that row's text field, for example to set
   * an initial path.
   */
  public Text addFileChooser() {
    return addFileChooser(filesListComp);
  }  
  
  
  private Text addFileChooser(Composite filesListComp) {
    
    Composite comp = new Composite(filesListComp, SWT.NONE);
    // Four columns: label, text field, Browse and Remove.
    comp.setLayout(new GridLayout(4, false ));
        
    Label titleLabel = new Label(comp, SWT.NONE);
    titleLabel.setText(this.textFieldTitle + ": ");
    
    Text filePathText = new Text(comp, SWT.BORDER | SWT.SINGLE);
    
    Button browseButton = new Button(comp, SWT.PUSH);
    browseButton.setText("Browse");
    browseButton.addSelectionListener(new FileBrowseSelectionAdapter(filePathText));

    Button removeButton = new Button(comp, SWT.PUSH);
    removeButton.setText(REMOVE_BUTTON_TITLE);
    removeButton.setToolTipText("Remove this file selection component");
    removeButton.addSelectionListener(new RemoveButtonSelectionListener());
    
    comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    
    // Label title
    GridData labelGD = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    labelGD.horizontalIndent = 10;
    titleLabel.setLayoutData(labelGD);
    
    // File Path Text
    GridData filePathTextGD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
    filePathText.setLayoutData(filePathTextGD);
    
    // Browse Button
    GridData browseButtonGD = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
    browseButton.setLayoutData(browseButtonGD);

    // Remove Button
    GridData removeButtonGD = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
    removeButton.setLayoutData(removeButtonGD);
    
    
    // The null check covers calls made before createWidgets sets scrolledComp. A new row changes
    // the list's size, so layout and the minimum scroll size are recomputed before the row is
    // shown and focused.
    if (scrolledComp != null) {
      scrolledComp.layout(true, true);
      scrolledComp.setMinSize(filesListComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      scrolledComp.showControl(comp);
      filePathText.setFocus();
    }
    
    // Every edit of this field fires a path change, including setText from the Browse dialog, so a
    // Browse choice notifies listeners twice: once here and once in the dialog handler.
    filePathText.addModifyListener(modifyListener);
    
    return filePathText;
  }
  
  
  /**
   * Get the string of path in the filesSet set of strings.  Does NOT check whether the 
   * paths really exist or not.
   */
  @Override
  public final Set<String> getFiles() {
    
    // Rebuilt from the current widgets on each call, so removed rows drop out. Being a set, it
    // lists equal paths only once, after trimming: " a.txt" and "a.txt" make one entry.
    filesSet.clear();
    
    // Each direct child composite of the list is a row, and the Text inside it holds the path;
    // blank or whitespace-only fields are skipped.
    for (Control aControl : filesListComp.getChildren()) {
      if (aControl instanceof Composite) {
        if (((Composite)aControl).getChildren().length > 0) {
          for (Control compControl : ((Composite)aControl).getChildren()) {
            if (compControl instanceof Text) {
              String text = ((Text) compControl).getText();
              if (text != null && text.trim().length() > 0) {
                filesSet.add(text.trim());
              }
            }
          }
        }
      }
    }
    
    return filesSet;
  }
  
  
  public class AddButtonSelectionListener extends SelectionAdapter {
    
    @Override
    public void widgetSelected(SelectionEvent e) {
      addFileChooser();
    }

  }
  
  
  public class RemoveButtonSelectionListener extends SelectionAdapter {
    
    @Override
    public void widgetSelected(SelectionEvent e) {
      removeFileChooser(e.widget);
    }
    
  }
  
  private void removeFileChooser(Widget widget) {
    
    // Ignores any widget other than a button labelled with REMOVE_BUTTON_TITLE.
    if (!((widget instanceof Button) && (((Button)widget).getText().equals(REMOVE_BUTTON_TITLE)))) {
      return;
    }
    
    if (((Button)widget).getParent() != null && ((Button)widget).getParent() instanceof Composite) {
      Composite parent = ((Button)widget).getParent();
      LayoutUtils.setVisibleAndIncluded(parent, false);
      // Dispose the children so they are disconnected from the listeners and the view.
      for (Control aControl : parent.getChildren()) {
        aControl.dispose();
      }
      // Disposing the row removes it from filesListComp, so getFiles no longer sees its field; the
      // minimum scroll size is then recomputed for the shorter list.
      parent.dispose();
      if (scrolledComp != null) {
        scrolledComp.layout(true, true);
        scrolledComp.setMinSize(filesListComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      }
      // Listeners are told after disposal, so a getFiles call made from pathChanged already leaves
      // out the removed row.
      firePathChanged();
    }
    
  }
  
  
  public class FileBrowseSelectionAdapter extends SelectionAdapter {

    private Text fileText;
    
    public FileBrowseSelectionAdapter(Text aText) {
      fileText = aText;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Reads the outer flag at click time; it is set in createMultiPathChooser.
      if (isUseFileDialog) {
        showFileDialog(e);
      } else {
        showDirectoryDialog(e);
      }
    }
    
    
    protected void showFileDialog(SelectionEvent e) {
      FileDialog fileDialog = new FileDialog(e.display.getActiveShell(), SWT.OPEN);
      fileDialog.setFilterExtensions(fileFilters);
      fileDialog.setOverwrite(fileOverwrite);
      fileDialog.setFilterPath(filterPath);
      
      String filepath = fileDialog.open();
      // open returns null when the dialog is cancelled; the field then stays unchanged and nothing
      // fires from here.
      if (filepath != null && filepath.length() > 0) {
        fileText.setText(filepath);
        firePathChanged();
      }
    }

    
    protected void showDirectoryDialog(SelectionEvent e) {
      DirectoryDialog dirDialog =
          new DirectoryDialog(e.display.getActiveShell(), SWT.NONE);
      dirDialog.setFilterPath(filterPath);
      String filepath = dirDialog.open();
      // Same rule as the file dialog: a cancel leaves the field and the listeners untouched.
      if (filepath != null && filepath.length() > 0) {
        fileText.setText(filepath);
        firePathChanged();
      }
    }
        
    
  }
  
  
  
  /**
   * Carries no data, so a listener reads the current paths through getFiles.
   */
  public static interface IPathChangedListener {
    public void pathChanged();
  }
  
  
  @Override
  public void addPathChangedListener(IPathChangedListener listener) {
    // Requires createMultiPathChooser to have run, because that creates the listener list.
    listeners.add(listener);
  }
  
  
  @Override
  public void removePathChangedListener(IPathChangedListener listener) {
    listeners.remove(listener);
  }
  
  
  private void firePathChanged() {
    listeners.fire(new ListenerList.IFire<IPathChangedListener>() {
      @Override
      public void fire(IPathChangedListener listener) {
        listener.pathChanged();
      }});
  }
  
  
  public class PathModifyListener implements ModifyListener {
    
    @Override
    public void modifyText(ModifyEvent e) {
      // Fires on every text change in any row, including partial paths while the user types.
      firePathChanged();
    }
  }
  
  
}
