/*
 * Opens the system file browser at the folder of the first selected resource: a folder or project
 * opens itself, a file opens its parent folder. An empty selection does nothing.
 */
package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Opens a file browser in the selected resource location.
 *
 */
public class FileBrowserHandler extends AbstractHandler {

    public FileBrowserHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        IResource[] resources = ResourceUtils.getResourcesFromEvent(event);
        IResource resource = resources.length == 0 ? null : resources[0];

        if (resource != null) {
            IPath folderPath = null;
            IPath location = resource.getLocation();
            // getLocation gives null when the resource has no local file system location; the
            // command then fails with an ExecutionException and opens nothing.
            if (location == null) {
                throw new ExecutionException("Resource no longer exists: " + resource); //$NON-NLS-1$
            }
            if (resource instanceof IFolder || resource instanceof IProject) {
                folderPath = location;
            } else {
                // e.g. /ws/proj/README gives /ws/proj.
                folderPath = location.removeLastSegments(1);
            }
            PlatformUtils.openInSystemFileBrowser(folderPath);
        }
        return null;
    }
}
