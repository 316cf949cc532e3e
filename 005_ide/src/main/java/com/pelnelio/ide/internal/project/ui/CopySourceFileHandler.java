/*
 * Command handler that collects the file resources of the triggering event and passes them to the
 * project source-copy routine, reporting any CoreException to the user through the plug-in's
 * shared reporter.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectSourceCopyUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Handler for copying the selected source files.
 */
public class CopySourceFileHandler extends AbstractHandler {
  public CopySourceFileHandler() {
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {
      IResource[] allRscForEvent = ResourceUtils.getAllFileResourcesFromEvent(event);
      // With nothing selected it returns early, so the copy routine is never called with an empty
      // array; the result is null either way.
      if (allRscForEvent.length == 0) {
        return null;
      }

      ProjectSourceCopyUtils.runCopySourceFiles(null, allRscForEvent);

    } catch (CoreException ce) {
      Activator.reporter.logAndShowError("Failed to copy source file!", ce);
    }
    return null;
  }
}
