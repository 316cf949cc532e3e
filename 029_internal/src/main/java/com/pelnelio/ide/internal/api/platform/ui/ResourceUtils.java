package com.pelnelio.ide.internal.api.platform.ui;

import com.pelnelio.ide.internal.platform.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Utils for manipulating Eclipse's {@link IResource}. 
 */
public final class ResourceUtils {
	
	/**
	 * Non instantiatable
	 */
	private ResourceUtils() {
	}
	
	/**
	 * @param event
	 * @return A list of all files (and files within folders) that are contained by popup menu selection of the given command execution event.
	 * @throws CoreException
	 */
	public static IResource[] getAllFileResourcesFromEvent(ExecutionEvent event) throws CoreException {
		// A set, so a file reached both directly and through a selected folder is listed once. The
		// order of the result is not defined.
		Set<IResource> resources = new HashSet<IResource>();
		IResource[] eventResources = getResourcesFromEvent(event);
		for (IResource resource : eventResources) {
			// Resources that are neither files nor folders, such as projects, are skipped along
			// with their contents.
			if (resource instanceof IFolder) {
				// Children
				recursivelyGetAllFileResources((IFolder) resource, resources);
			} else if (resource instanceof IFile) {
				resources.add(resource);
			}
		}
		return (resources.toArray(new IResource[0]));
	}
	
	/**
	 * Recursively fills a list
	 * @param folder
	 * @param resources
	 * @throws CoreException
	 */
	private static void recursivelyGetAllFileResources(IFolder folder, Collection<IResource> resources) throws CoreException {
		// members() throws for a folder that does not exist or is closed, which aborts the whole
		// collection.
		for (IResource member : folder.members()) {
			if (member instanceof IFile) {
				resources.add(member);
			} else if (member instanceof IFolder) {// Children
				recursivelyGetAllFileResources((IFolder) member, resources);
			}
		}
	}
	
	/**
	 * @param event
	 * @return The list of resources within the popup menu selection of the given command execution event.
	 */
	public static IResource[] getResourcesFromEvent(ExecutionEvent event) {
		// Uses the popup-menu selection, not the current selection. Anything other than a
		// structured selection gives an empty array.
		ISelection selection = HandlerUtil.getActiveMenuSelection(event);
		if(!(selection instanceof IStructuredSelection)) {
			return new IResource[0];
		}
		Object[] objects = ((IStructuredSelection) selection).toArray();
		List<IResource> resources = new ArrayList<IResource>();
		for (Object object : objects) {
			// Elements that are not adaptable, or do not adapt to a resource, are dropped without
			// notice.
			if (object instanceof IAdaptable) {
				IResource resource = ((IAdaptable) object).getAdapter(IResource.class);
				if (resource != null) {
					resources.add(resource);
				}
			}
		}
		return resources.toArray(new IResource[0]);
	}
	
	/**
	 * @param object
	 * @return A resource
	 */
	public static IResource getResourceFromObject(Object object) {
		IResource rsrc = null;
		// Tried in order: a direct resource, then the object's own adapter, then the global
		// adapter manager. Any of these may give null.
		if (object instanceof IResource) {
			rsrc = (IResource) object;
		} else if (object instanceof IAdaptable) {
			rsrc = ((IAdaptable) object).getAdapter(IResource.class);
		} else {
			rsrc = Platform.getAdapterManager().getAdapter(object, IResource.class);
		}
		return rsrc;
	}
	
	/**
	 * Returns the first element that maps to a resource. An empty selection, no match, or another
	 * selection type gives null.
	 */
	public static IResource getResourceFromSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			// A view was focused
			IStructuredSelection strSelection = (IStructuredSelection) selection;
			for (Object element : strSelection.toArray()) {
				IResource rsrc = getResourceFromObject(element);
				if (rsrc != null) {
					return rsrc;
				}
			}
		} else if (selection instanceof TextSelection) {
			// Some editor was focused
			return getFileFromActiveEditor();
		}
		return null;
	}
	
	/**
	 * @return The resource currently active in the editor, if any. null otherwise.
	 */
	public static IFile getFileFromActiveEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IEditorPart part = page.getActiveEditor();
				if (part != null) {
					IEditorInput input = part.getEditorInput();
					if (input != null) {
						// Null if the editor input does not adapt to IFile.
						return input.getAdapter(IFile.class);
					}
				}
			}
		}
		return null;
	}
	
	public static IFile getIFileFromReference(IWorkbenchPartReference partRef) {
		// getPart(false) does not restore the part, so an editor that is not yet restored gives
		// null.
		IWorkbenchPart part = partRef.getPart(false);
		if (!(part instanceof IEditorPart)) {
			return null;
		}
		IEditorInput input = ((IEditorPart) part).getEditorInput();
		if (!(input instanceof IFileEditorInput)) {
			// Some other form of editor input, does not have a file associated
			// If ever needed, support here
			Activator.reporter.logInfo("Input was not a file editor, maybe we need more support? " + input);
			return null;
		}
		return ((IFileEditorInput) input).getFile();
	}
}
