package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders the module tree: groups by name, and the modules within a group by label, ignoring case.
 */
public class ModuleViewerSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return getText(e1).compareToIgnoreCase(getText(e2));
	}

	private static String getText(Object element) {
		if (element instanceof IModuleDescriptor) {
			String label = ((IModuleDescriptor) element).getLabel();
			return label != null ? label : ((IModuleDescriptor) element).getId();
		}
		return String.valueOf(element);
	}
}
