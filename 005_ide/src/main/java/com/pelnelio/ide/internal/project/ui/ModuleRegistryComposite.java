/*
 * Tree view of the module registry, built on the shared registry composite. The constructor stores
 * the manager as the registry, turns compatibility display off, connects to the registry and then
 * builds the control. The overridden hooks supply module label and content providers, add a sorter
 * and two weighted columns, attach browse-to-location support, and expand the tree three levels
 * once it is shown. The compatibility text describes which parts the selected module is compatible
 * with.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleManager;
import com.pelnelio.ide.internal.api.project.ui.ModuleTableLabelProvider;
import com.pelnelio.ide.internal.api.project.ui.ModuleTreeContentProvider;
import com.pelnelio.ide.internal.api.project.ui.ModuleViewerSorter;
import com.pelnelio.ide.internal.api.ui.BaseRegistryComposite;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ModuleRegistryComposite extends BaseRegistryComposite<IModuleDescriptor> {
  
  private TreeViewerColumn nameColumn;
  private TreeViewerColumn locationColumn;

  /**
   * The registry is assigned before createControl runs, so getTreeInput already returns the
   * manager if the base class asks for input while it builds the control.
   */
  public ModuleRegistryComposite(Composite parent, int style,
      IModuleManager manager) {
    super(parent, style);
    this.registry = manager;
    setShowCompatibility(false);
    connectRegistry(manager);
    createControl(parent, true);
  }

  @Override
  protected void setupLabelAndContentProvider(TreeViewer treeViewer) {
    // Both columns added in createTreeComposite wrap this same labelProvider, so it has to be set
    // before they are created.
    labelProvider = new ModuleTableLabelProvider();
    treeViewer.setLabelProvider(labelProvider);
    contentProvider = new ModuleTreeContentProvider();
    treeViewer.setContentProvider(contentProvider);
  }
  
  @Override
  protected Composite createTreeComposite(Composite parent) {
    Composite treeComp = super.createTreeComposite(parent);
    
    treeViewer.getTree().setHeaderVisible(true);
    
    // Rows are ordered by ModuleViewerSorter rather than by the order in which the content
    // provider returns them.
    treeViewer.setSorter(new ModuleViewerSorter());
    
    // create name column
    nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    nameColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
    nameColumn.getColumn().setText(Messages.getString("ModuleRegistryComposite.columnName"));
    
    // create location column
    locationColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    locationColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
    locationColumn.getColumn().setText(Messages.getString("ModuleRegistryComposite.columnLocation"));
    
    // The weights are relative: with 30 and 25, the name column gets 30/55 (about 55%) of the tree
    // width and the location column 25/55 (about 45%).
    TreeColumnLayout layout = new TreeColumnLayout();
    treeComp.setLayout(layout);
    layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(30));
    layout.setColumnData(locationColumn.getColumn(), new ColumnWeightData(25));
    
    return treeComp;
  }
  
  @Override
  protected void setupEvents() {
    super.setupEvents();
    
    // Added after the base events so that the location browsing sits on top of whatever the base
    // class wires to the tree control.
    ManagerCompositeUtils.addBrowseToLocationSupport(treeViewer.getControl());
  }
  
  @Override
  protected Object getTreeInput() {
    return registry;
  }
  
  @Override
  public void go() {
    super.go();
    // Expands only after the base go() has run, so the tree already has content to expand down to
    // level 3.
    treeViewer.expandToLevel(3);
  }
  
  @Override
  protected String getCompatibilityText() {
    // A null or non-module selection fails the instanceof check and gives no compatibility text.
    if (!(selectedDescriptor instanceof IModuleDescriptor)) {
      return null;
    }
    ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(selectedDescriptor);
    // Describes the selected module's compatibility against the part manager's parts, using
    // "parts" as the wording.
    return query.describe(Part.manager(), "parts");
  }

}
