package com.pelnelio.ide.internal.platform.ui.refactor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.RenameResourceAction;

/**
 * Rename action that selects the renamed resource in the given tree viewer.
 */
public class StudioRenameAction extends RenameResourceAction {

  /**
   * May be null; the rename then works without changing any selection.
   */
  private TreeViewer viewer;

  /**
   * Creates a new instance of the class.
   * 
   * @param shellProvider the shell provider for this action
   * @param treeViewer the viewer in which the renamed resource is selected
   */
  public StudioRenameAction(IShellProvider shellProvider, TreeViewer treeViewer) {
    super(shellProvider);
    this.viewer = treeViewer;
  }

  /**
   * Enabled only for exactly one resource; a project also needs its location under the workspace
   * root.
   */
  protected boolean updateSelection(IStructuredSelection selection) {
    if (!(super.updateSelection(selection))) {
      return false;
    }
    
    // only support renaming of a single file at a time
    if (getSelectedResources().size() != 1) {
      return false;
    }
    
    // projects may only be renamed if they are inside the workspace
    
    // get the resource
    IResource r = getSelectedResources().get(0);

    // only do special checks for projects
    if (r instanceof IProject) {

      // get workspace location
      IPath workLoc = r.getWorkspace().getRoot().getLocation();

      // get resource location
      IPath resLoc = r.getLocation();

      // return true if workspace is a parent of the resource
      return workLoc.isPrefixOf(resLoc);
    }
    
    // else resource ok to rename
    return true;
  }
  
  protected void runWithNewPath(IPath path, IResource resource) {
    // The root is fetched before the rename runs.
    IWorkspaceRoot root = resource.getProject().getWorkspace().getRoot();
    super.runWithNewPath(path, resource);
    
    if (viewer != null) {
        // The renamed resource is looked up by its new path, because the old handle still points
        // at the old path.
        IResource r = root.findMember(path);
        // Null when nothing exists at the new path; the selection is then left as it was.
        if (r != null) {
            // True also reveals the renamed resource in the tree.
            viewer.setSelection(
                    new StructuredSelection(r),
                    true);
        }
    }
    
  }
}
