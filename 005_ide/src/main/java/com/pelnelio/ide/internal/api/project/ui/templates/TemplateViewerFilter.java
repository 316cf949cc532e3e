package com.pelnelio.ide.internal.api.project.ui.templates;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the templates of a template list that the filter accepts and that are compatible with
 * the preferred IDE (a template without an IDE compatibility is compatible with all); a category
 * node is shown while any of its templates is. Other inputs (a single placeholder, message nodes)
 * are not filtered.
 */
public class TemplateViewerFilter extends ViewerFilter {

	private ITypedFilter<ITemplateDescriptor> filter;

	private String preferredIDE;

	/**
	 * @param filter the templates to show; null shows all
	 */
	public void setFilter(ITypedFilter<ITemplateDescriptor> filter) {
		this.filter = filter;
	}

	/**
	 * @param ide value of the templates' IDE compatibility to require (a SupportedIDEs value); null
	 *            requires none
	 */
	public void setPreferredIDE(String ide) {
		this.preferredIDE = ide;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (!(viewer.getInput() instanceof ITemplateDescriptor[])) {
			return true;
		}
		if (element instanceof CategoryDescriptor) {
			for (Object child : ((CategoryDescriptor<?>) element).getChildren()) {
				if (select(viewer, element, child)) {
					return true;
				}
			}
			return false;
		}
		if (element instanceof ITemplateDescriptor) {
			ITemplateDescriptor template = (ITemplateDescriptor) element;
			// an empty IDE compatibility makes a template compatible with all IDEs
			if (preferredIDE != null && !TextUtils.isEmpty((String) template.getProperty(TemplateProperties.IDE_COMPATIBILITY))
					&& !Compatibility.fromProperty(template, TemplateProperties.IDE_COMPATIBILITY).isCompatibleWith(preferredIDE)) {
				return false;
			}
			return filter == null || filter.accept(template);
		}
		return true;
	}
}
