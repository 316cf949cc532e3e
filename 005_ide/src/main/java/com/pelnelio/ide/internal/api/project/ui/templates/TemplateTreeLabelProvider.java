package com.pelnelio.ide.internal.api.project.ui.templates;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.ui.ColorConstants;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Color;

/**
 * Labels templates and their category nodes; templates that the incompatible filter rejects are
 * shown in gray. Plain tree nodes (messages) show their value.
 */
public class TemplateTreeLabelProvider extends DescribableLabelProvider implements IColorProvider {

	private ITypedFilter<ITemplateDescriptor> incompatibleFilter;

	/**
	 * @param filter templates it rejects are marked as incompatible; null marks none
	 */
	public void setIncompatibleFilter(ITypedFilter<ITemplateDescriptor> filter) {
		this.incompatibleFilter = filter;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof TreeNode) {
			return String.valueOf(((TreeNode) element).getValue());
		}
		return super.getText(element);
	}

	public Color getForeground(Object element) {
		if (incompatibleFilter != null && element instanceof ITemplateDescriptor
				&& !incompatibleFilter.accept((ITemplateDescriptor) element)) {
			return ColorConstants.gray;
		}
		return null;
	}

	public Color getBackground(Object element) {
		return null;
	}
}
