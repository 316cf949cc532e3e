/*
 * Supplies a placeholder project-type wizard. Each call to createTypeWizard builds a new wizard
 * that only reports an opening event to usage data and can never finish.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.types.BaseProjectWizardTypeProvider;
import com.pelnelio.ide.internal.api.usage.core.IUsageDataManager;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;

public class DeadWizardTypeProvider extends BaseProjectWizardTypeProvider {

    public static class DeadWizard extends Wizard {

        public DeadWizard() {
            // report usage analytics
            IUsageDataManager.INSTANCE.fireWizardOpened("com.pelnelio.ide.project.ui.NewMCUProjectWizard.dead"); //$NON-NLS-1$
        }        
        
        @Override
        public boolean performFinish() {
            // Returning false means Finish never completes here, and the dialog stays open.
            return false;
        }        
    }
    

	@Override
	public IWizard createTypeWizard(IProjectWizard mainWizard) {
	    return new DeadWizard();
	}

    /**
     * The descriptor is left untouched because this type has no settings to contribute.
     */
    @Override
    public void updateWriteableProjectDescriptor(
            IWriteableProjectDescriptor writeableProjectDescriptor) {
        // noop for the dead wizard
    }
}
