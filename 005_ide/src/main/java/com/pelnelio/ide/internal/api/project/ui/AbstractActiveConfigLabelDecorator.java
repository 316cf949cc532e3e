package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ObjectUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Marks the active build configuration in a list of configurations: its label is bold and ends
 * with " (active)". Subclasses say which descriptor is active; it is asked each time a label is
 * drawn, so a refresh moves the mark.
 */
public abstract class AbstractActiveConfigLabelDecorator extends LabelProvider implements ILabelDecorator, IFontDecorator {

	/**
	 * @return the active configuration descriptor, or null if there is none
	 */
	public abstract IWriteableDescriptor getCurrentDescriptor();

	private boolean isActive(Object element) {
		return element != null && ObjectUtils.equals(element, getCurrentDescriptor());
	}

	public Image decorateImage(Image image, Object element) {
		return null;
	}

	public String decorateText(String text, Object element) {
		return isActive(element) ? text + " (active)" : text; //$NON-NLS-1$
	}

	public Font decorateFont(Object element) {
		return isActive(element) ? JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT) : null;
	}
}
