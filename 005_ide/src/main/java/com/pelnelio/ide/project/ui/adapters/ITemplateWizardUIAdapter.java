/*
 * Declares an adapter that is given a workbench wizard, contributes extra wizard pages, configures
 * the template and can be disposed.
 */
package com.pelnelio.ide.project.ui.adapters;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchWizard;

public interface ITemplateWizardUIAdapter {

    public void setWizard(IWorkbenchWizard workbenchwizard);
    
    // Called to dispose adapter
    public void dispose();
    
    public IWizardPage[] getTemplateContributedPages();

    public void configureTemplate();
}
