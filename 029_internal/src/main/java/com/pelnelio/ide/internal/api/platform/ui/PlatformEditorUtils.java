package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.api.ui.EditorUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.platform.ui.Activator;

import java.net.URI;
import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.EditorSashContainer;
import org.eclipse.ui.internal.EditorStack;
import org.eclipse.ui.internal.ILayoutContainer;
import org.eclipse.ui.internal.LayoutPart;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.PartStack;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor utilities.
 */
public class PlatformEditorUtils {
    /**
     * Goes through the workbench editors registry and opens the first available
     * editor that is associated with the specified File.
     *
     * @param uri location of the file associated with the editor
     * @param editorId the ID of the editor to open, null to open default editor
     * @return the open editor
     */
    public static IEditorPart openEditorFor(URI uri, String editorId) throws CoreException {
        IEditorInput input = getEditorInput(uri);
        return EditorUtils.openEditorFor(input, editorId);
    }

    private static IEditorInput getEditorInput(URI uri) throws CoreException {

        IEditorInput input = null;
        // A workspace file is preferred. If several workspace resources map to the same location,
        // the first one is used.
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
        if (files.length > 0) {
            input = new FileEditorInput(files[0]);
        } else {
            // A location outside the workspace is opened through its file store instead.
            IFileStore fileStore = EFS.getStore(uri);
            if (fileStore != null) {
                input = new FileStoreEditorInput(fileStore);
            } else {
                throw Activator.reporter.newCoreException("could not resolve " + uri + " to fileStore", null); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return input;

    }

    /**
     * Goes through the editors registry and opens the first available editor
     * that is associated with the specified File.
     *
     * @param path the path of the file associated with the editor
     * @param editorID the ID of the registered editor to use or null for the default editor
     * @param activate whether or not to activate the editor when open
     * @return the open editor
     */
    public static IEditorPart openEditorFor(IPath path, String editorID, boolean activate)
            throws CoreException {
        IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
        // A null or unregistered editor ID falls back to the default editor for the file name.
        if (editorID == null || editorRegistry.findEditor(editorID) == null) {
            IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(path.toString());
            if (descriptor == null) {
                descriptor = IDE.getEditorDescriptor(path.toString());
            }
            editorID = descriptor.getId();
        }
        // The path is converted to a file URI so it resolves the same way as in the URI overload.
        IEditorInput input = getEditorInput(path.toFile().toURI());
        return IDE.openEditor(WorkbenchUtils.getActiveWorkbenchPage(), input, editorID, activate);
    }

    /**
     * Goes through the editors registry and opens the first available editor
     * that is associated with the specified File opening it in the next
     * available folder.
     *
     * @param file the path of the file to be opened by the open editor
     * @param editorID the ID of the registered editor to use or null for the default editor
     * @return the open editor
     */
    public static IEditorPart openEditorInNextFolder(IPath file, String editorID) throws CoreException {
        // Existence is checked on the local file system. A missing file ends in the "File not
        // found" exception below.
        if (file.toFile().exists()) {
            try {
                // The editor is opened without activation so that the active editor is still the
                // previous one. placeEditorInNextFolder uses that editor to find the current
                // stack.
                IEditorPart editor = openEditorFor(file, editorID, false);
                placeEditorInNextFolder(editor);
                return editor;
            } catch (PartInitException e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", e.getMessage())); //$NON-NLS-1$
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", "File not found: " + file)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Goes through the editors registry and opens the editor in the
     * same folder as the specified current open editor.
     *
     * @param current currently open editor
     * @param file the path of the file to be opened by the new editor
     * @param editorID a registered editor ID or null for the default editor
     * @return the open editor
     */
    public static IEditorPart openEditorInSameFolder(IEditorPart current, IPath file, String editorID) throws CoreException {
        if (file.toFile().exists()) {
            try {
                // The editor is opened without activation, and placeEditorInSameFolder activates
                // it after moving it.
                IEditorPart editor = openEditorFor(file, editorID, false);
                placeEditorInSameFolder(current, editor);
                return editor;
            } catch (PartInitException e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", e.getMessage())); //$NON-NLS-1$
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", "File not found:" + file)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Places the specified editor in the next folder.
     *
     * @param editor the editor to be placed in the next folder
     */
    public static void placeEditorInNextFolder(IEditorPart editor) throws CoreException {
        PartPane editorPane = ((PartSite)editor.getSite()).getPane();
        // This relies on the new editor not being active yet. Otherwise both panes are the same
        // editor and the stacks always match.
        IEditorPart currentEditor = editor.getSite().getPage().getActiveEditor();
        if (currentEditor == null) {
            editor.getSite().getPage().activate(editor);
            return;
        }
        PartPane currentEditorPane = ((PartSite)currentEditor.getSite()).getPane();
        EditorStack currentEditorStack = null;
        EditorStack editorStack = null;
        // if both editors lay in the same container
        // try to place the new editor in the next container if exists
        // or in a new folder
        EditorSashContainer editorSashContainer = null;
        ILayoutContainer currentPartContainer = currentEditorPane.getPart().getContainer();
        if (currentPartContainer instanceof EditorStack) {
            currentEditorStack = (EditorStack)currentPartContainer;
        }

        ILayoutContainer partContainer = editorPane.getPart().getContainer();
        if (partContainer instanceof EditorStack) {
            editorStack = (EditorStack)partContainer;
        }

        // Both editors must sit in editor stacks. This check only runs when assertions are
        // enabled.
        assert editorStack != null && currentEditorStack != null;

        // The editor is moved only when it opened in the same stack as the current editor.
        // Otherwise it is just activated.
        if (editorStack.equals(currentEditorStack)) {
            if (currentPartContainer instanceof LayoutPart) {
                ILayoutContainer editorSashLayoutContainer = ((LayoutPart)currentPartContainer).getContainer();
                if (editorSashLayoutContainer instanceof EditorSashContainer) {
                    editorSashContainer = (EditorSashContainer)editorSashLayoutContainer;
                }
            }

            if (editorSashContainer == null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", "Failed to get EdistorSashContainer.")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            PartStack nextStack = null;
            // With more than one workbook, the first stack other than the current one is used.
            // With only one, a new stack is created and added to the sash.
            if (editorSashContainer.getEditorWorkbookCount() > 1) {
                ArrayList stacks = editorSashContainer.getEditorWorkbooks();
                // try to get existing next section
                for (Object object : stacks) {
                    EditorStack stack = (EditorStack)object;
                    if (stack != null && !stack.equals(currentEditorStack)) {
                        nextStack = stack;
                        break;
                    }
                }
            } else {
                nextStack = createStack(editorSashContainer);
                editorSashContainer.add(nextStack);
            }

            if (nextStack == null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", "Failed to create new editor folder.")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // This moves the new editor's pane into the chosen stack.
            editorSashContainer.stack(editorPane, nextStack);
        }

        IWorkbenchPage page = editor.getSite().getWorkbenchWindow().getActivePage();
        // Activation comes last so it happens after the move.
        page.activate(editor);
    }

    /**
     * Places the specified editor in the same folder as the current open editor.
     *
     * @param current currently active editor
     * @param editor editor to place in the same folder as current editor
     */
    public static void placeEditorInSameFolder(IEditorPart current, IEditorPart editor) throws CoreException {
        PartPane editorPane = ((PartSite)editor.getSite()).getPane();
        PartPane currentEditorPane = ((PartSite)current.getSite()).getPane();
        EditorStack currentEditorStack = null;
        EditorStack editorStack = null;
        // if both editors lay in different containers
        // move the new editor into the container of the current editor
        EditorSashContainer editorSashContainer = null;
        ILayoutContainer currentPartContainer = currentEditorPane.getPart().getContainer();
        if (currentPartContainer instanceof EditorStack) {
            currentEditorStack = (EditorStack)currentPartContainer;
        }

        ILayoutContainer partContainer = editorPane.getPart().getContainer();
        if (partContainer instanceof EditorStack) {
            editorStack = (EditorStack)partContainer;
        }

        assert editorStack != null && currentEditorStack != null;

        // The editor is moved only when it landed in a different stack from the current editor.
        if (!editorStack.equals(currentEditorStack)) {
            if (currentPartContainer instanceof LayoutPart) {
                ILayoutContainer editorSashLayoutContainer = ((LayoutPart)currentPartContainer).getContainer();
                if (editorSashLayoutContainer instanceof EditorSashContainer) {
                    editorSashContainer = (EditorSashContainer)editorSashLayoutContainer;
                }
            }

            if (editorSashContainer == null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.pelnelio.ide.platform.ui", "Failed to get EdistorSashContainer.")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // This moves the new editor's pane into the current editor's stack.
            editorSashContainer.stack(editorPane, currentEditorStack);
        }

        IWorkbenchPage page = editor.getSite().getWorkbenchWindow().getActivePage();
        page.activate(editor);
    }

    private static PartStack createStack(EditorSashContainer editorSashContainer) {
        // The page comes from the active window, not from the page that owns the sash container.
        WorkbenchPage workbenchPage = (WorkbenchPage)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        EditorStack newWorkbook = EditorStack.newEditorWorkbook(editorSashContainer, workbenchPage);
        return newWorkbook;
    }
}
