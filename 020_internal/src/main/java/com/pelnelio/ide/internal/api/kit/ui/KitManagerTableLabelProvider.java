/*
 * Adds table column text to KitLabelProvider: column 0, COLUMN_NAME, shows a descriptor's label.
 * Any other column or non-descriptor element gives null, and no column has an image.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public
class KitManagerTableLabelProvider extends KitLabelProvider
		implements ITableLabelProvider {

	/**
	 * KitManagementComposite registers the name column with its sorter under this index.
	 */
	public static final int COLUMN_NAME = 0;

	private IKitManager manager;

	public
	KitManagerTableLabelProvider(IKitManager manager) {
		// The super constructor adds a listener to the global kit manager, so this provider must
		// be disposed as well.
		super();
		this.manager = manager;
	}

	@Override
	public
	String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDescriptor) {
			IDescriptor desc = (IDescriptor)element;
			switch (columnIndex) {
			case COLUMN_NAME:
				return desc.getLabel();
			}
		}
		return null;
	}

	@Override
	public
	Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
