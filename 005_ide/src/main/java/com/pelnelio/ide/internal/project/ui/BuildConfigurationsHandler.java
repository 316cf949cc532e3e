package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.Project;
import com.pelnelio.ide.internal.api.project.ui.BuildConfigurationSelectionDialog;
import com.pelnelio.ide.internal.project.core.ProjectManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler opening the build configurations dialog for the project of the selected resource and
 * saving the project when the dialog is confirmed.
 */
public class BuildConfigurationsHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IResource resource = ResourceUtils.getResourceFromSelection(HandlerUtil.getCurrentSelection(event));
    IProjectHandle handle = resource != null ? Project.manager().getProjectHandle(resource.getProject()) : null;
    // The dialog applies its changes in a workspace job; the project's save job, scheduled after
    // it, writes them to the project's settings.
    if (handle != null && new BuildConfigurationSelectionDialog(HandlerUtil.getActiveShell(event), handle).open() == Window.OK) {
      ProjectManager.getProjectHandleSaveWorkspaceJob(handle).schedule();
    }
    return null;
  }
}
