package com.pelnelio.ide.internal.api.ui;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opening editors in the active workbench page.
 */
public class EditorUtils {

	private static final String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private EditorUtils() {
	}

	/**
	 * Opens the input in the given editor, activating it. A null or unknown editor id means the
	 * default editor for the input's name, or the text editor when the name has no editor.
	 *
	 * @return the open editor
	 */
	public static IEditorPart openEditorFor(IEditorInput input, String editorId) throws PartInitException {
		IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
		if (editorId == null || editorRegistry.findEditor(editorId) == null) {
			IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(input.getName());
			editorId = descriptor != null ? descriptor.getId() : DEFAULT_TEXT_EDITOR_ID;
		}
		return IDE.openEditor(WorkbenchUtils.getActiveWorkbenchPage(), input, editorId);
	}
}
