/*
 * Extends the JFace wizard contract with two working-set group queries for implementers to answer.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import org.eclipse.jface.wizard.IWizard;

public interface IBaseProjectWizard extends IWizard {
    public boolean showWorkingSetGroup();
    public String[] getWorkingSetGroups();
}
