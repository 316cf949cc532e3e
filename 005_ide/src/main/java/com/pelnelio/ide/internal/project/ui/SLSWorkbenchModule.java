/*
 * Scripting module named "workbench", used as one shared instance, that lets scripts open a
 * workspace resource, read or switch the perspective, bring the workbench window to the front and
 * close the workbench. openResource accepts an IResource or a path string, which is resolved
 * through the project manager. It reveals and opens the resource in the active page, or in the
 * development perspective when no active page exists or the launcher perspective is showing.
 * Window activation and shutdown post their work to the display thread asynchronously.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.ui.util.SLSProjectHandlerEngine;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.project.ui.scripting.ISLSWorkbenchModule;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SLSWorkbenchModule implements ISLSWorkbenchModule {

  public final static SLSWorkbenchModule INSTANCE = new SLSWorkbenchModule();

  private SLSWorkbenchModule() {
  }

  public String getName() {
    return "workbench";
  }

  public int getVersion() {
    return VERSION;
  }

  public void openResource(Object workspacePathOrResource) throws CoreException {
    if (workspacePathOrResource == null) {
      return;
    }

    // Any argument that is not an IResource is turned into a string with toString and resolved as
    // a workspace path. If it cannot be resolved, the core plug-in's reporter raises a
    // CoreException.
    IResource toOpen =
        (workspacePathOrResource instanceof IResource) ? (IResource) workspacePathOrResource
            : getResource(workspacePathOrResource.toString());
    if (toOpen == null) {
      throw com.pelnelio.ide.internal.project.core.Activator.reporter.newCoreException(
          "Invalid input path " + workspacePathOrResource);
    }

    SLSProjectHandlerEngine engine = new SLSProjectHandlerEngine();

    IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchPage();
    // The launcher perspective is not used for opening files, so in that case, as with no active
    // page, the development perspective's page is used.
    if (page == null || (page.getPerspective() != null && page.getPerspective().getId()
        .equals("com.pelnelio.studio.launcher.ui.application.perspective"))) {
      page = PlatformWorkbenchUtils.openDevelopmentPerspective().getActivePage();
    }

    // The resource is revealed in the project view before it is opened, and both steps use the
    // same page.
    engine.revealInProject(toOpen, page);
    engine.openInitialResource(toOpen, page);
  }

  private IResource getResource(String path) throws CoreException {
    if (path == null) {
      return null;
    }
    // The first non-empty segment, splitting on / or \, is taken as the project name, and the text
    // after its first occurrence is looked up as a member. For example, "/Blinky/src/main.c" gives
    // project Blinky and member "/src/main.c". The method returns null when there is no segment or
    // no project handle.
    String[] parts = path.split("/|\\\\");
    String projName = null;
    for (String s : parts) {
      if (s.length() != 0 && s != null) {
        projName = s;
        break;
      }
    }
    if (projName == null) {
      return null;
    }
    IProjectHandle projectHandle = Project.manager().getProjectHandle(projName);
    if (projectHandle == null) {
      return null;
    }
    IProject project = projectHandle.getProject();
    return project.findMember(path.substring(path.indexOf(projName) + projName.length()));
  }

  /**
   * Returns null if the window, its active page or that page's perspective is missing.
   */
  public String getCurrentPerspective() throws CoreException {
    IWorkbenchWindow window = WorkbenchUtils.getActiveWorkbenchWindow();
    if (window != null) {
      IWorkbenchPage page = window.getActivePage();
      if (page != null) {
        IPerspectiveDescriptor currentPersp = page.getPerspective();
        if (currentPersp != null) {
          return currentPersp.getId();
        }
      }
    }
    return null;
  }

  public void activateWorkbenchWindow() {
    final IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchPage();

    if (page != null) {
      // The page is taken now, but forceActive runs later on the display thread; without an active
      // page nothing is posted.
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          page.getWorkbenchWindow().getShell().forceActive();
        }
      });
    }
  }

  public void switchPerspective(String perspectiveId) throws CoreException {
    // The development perspective id goes through openDevelopmentPerspective; any other id is
    // switched to directly.
    if ("com.pelnelio.ide.ui.MCUDevelopmentPerspective".equals(perspectiveId)) {
      PlatformWorkbenchUtils.openDevelopmentPerspective();
    } else {
      PlatformWorkbenchUtils.switchToPerspective(perspectiveId, null, null);
    }
  }

  public void shutdown() {
    try {
      // PlatformUI.getWorkbench throws IllegalStateException when no workbench is running;
      // shutdown then does nothing. The workbench closes later on the UI thread.
      final IWorkbench workbench = PlatformUI.getWorkbench();
      workbench.getDisplay().asyncExec(new Runnable() {
        public void run() {
          workbench.close();
        }
      });
    } catch (IllegalStateException ise) {
      // do nothing
    }
  }

}
