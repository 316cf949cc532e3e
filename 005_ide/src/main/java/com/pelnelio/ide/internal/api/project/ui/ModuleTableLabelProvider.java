/*
 * Supplies the text for a two-column module table. A module descriptor shows its label in the name
 * column, and in the location column a string that ManagerCompositeUtils builds from the two
 * location properties. Any other element shows its toString in the name column only, and no column
 * has an image.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ModuleTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Property names passed to getDescriptorLocationString for the location column.
	 */
	public static final String[] locationProperties = new String[] {
		"clientModelURI", //$NON-NLS-1$
		"installationPath" }; //$NON-NLS-1$

	public ModuleTableLabelProvider() {
		super();
	}

	static final public int COLUMN_NAME = 0;
	static final public int COLUMN_LOCATION = 1;

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IModuleDescriptor) {
			IModuleDescriptor desc = (IModuleDescriptor) element;
			switch (columnIndex) {
			case COLUMN_NAME:
				return desc.getLabel();
			case COLUMN_LOCATION:
				return ManagerCompositeUtils.getDescriptorLocationString(desc,
						locationProperties);
			}
		} else {
			if (columnIndex == COLUMN_NAME) {
				return element.toString();
			}
		}

		// Reached for unknown column indexes and for the location column of non-descriptor
		// elements.
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
