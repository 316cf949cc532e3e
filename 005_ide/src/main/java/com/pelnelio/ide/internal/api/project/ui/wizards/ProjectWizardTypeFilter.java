/*
 * Viewer filter that hides project wizard types an optional typed filter rejects; any other
 * element passes, and so does everything while no wizard is set.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.ITypedFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ProjectWizardTypeFilter extends ViewerFilter {

	private IProjectWizard wizard;
	
	
	private ITypedFilter<IProjectWizardType> typeFilter;
	
	public ProjectWizardTypeFilter(IProjectWizard wizard) {
		this.wizard = wizard;
	}

	public void setWizard(IProjectWizard wizard) {
		this.wizard = wizard;
	}
	
	public void setFilter(ITypedFilter<IProjectWizardType> typeFilter) {
		this.typeFilter = typeFilter;
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// A null wizard switches filtering off entirely, even when a type filter is set.
		if (wizard == null) return true;

		if (!(element instanceof IProjectWizardType)) return true;
		
		// With no type filter, every wizard type is shown.
		if (typeFilter != null) {
			return typeFilter.accept((IProjectWizardType) element);
		}
		
		return true;
	}

}
