/*
 * Supplies table text for toolchain descriptors in three columns (name, installation location and
 * version), selected by the COLUMN constants. The location comes from the manager's toolchain for
 * the descriptor when that lookup succeeds, and from the descriptor otherwise. Rows that are not
 * descriptors show their string form in the name column only, and every other cell and every image
 * is null.
 */
package com.pelnelio.ide.internal.toolchain.ui;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.ui.ToolchainLabelProvider;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ToolchainManagerTableLabelProvider extends ToolchainLabelProvider implements ITableLabelProvider {
	
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_LOCATION = 1;
	public static final int COLUMN_VERSION = 2;
	
	private IToolchainManager manager;
	
	public ToolchainManagerTableLabelProvider(IToolchainManager manager) {
		this.manager = manager;
	}

	// ITableLabelProvider
	
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IToolchainDescriptor) {
			IToolchainDescriptor desc = (IToolchainDescriptor) element;
			switch (columnIndex) {
			case COLUMN_NAME:
				return desc.getLabel();
			case COLUMN_LOCATION:
				IToolchain entity = null;
				try {
					// A CoreException from the lookup is swallowed and leaves entity null, so the
					// row falls back to the descriptor's location instead of failing.
					entity = manager.get(desc);
				} catch (CoreException e) {
				}
				return ManagerCompositeUtils.getDescriptorLocationString(entity != null ? entity : desc, "installationPath");
			case COLUMN_VERSION:
				return desc.getVersionLabel();
			default:
				break;
			}
		} else if (columnIndex == COLUMN_NAME) {
			return String.valueOf(element);
		}
		
		return null;
	}

	public Image getColumnImage(Object object, int column) {
		return null;
	}
}
