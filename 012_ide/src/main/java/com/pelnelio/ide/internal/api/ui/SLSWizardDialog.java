package com.pelnelio.ide.internal.api.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link WizardDialog} with some hooks that we will need for our customized Wizards.
 */

public class SLSWizardDialog extends WizardDialog {

	/**
	 * When false, run() hides the area again after each operation, and update() keeps it hidden.
	 */
	private boolean progressMonitorAreaVisible = true;
	
    public SLSWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    public void setTitleImage(Image newTitleImage) {
        // The label is null before the dialog contents exist and disposed once it closes. Setting
        // an image on a disposed SWT widget throws.
        Label titleImageLabel = getTitleImageLabel();
        if (titleImageLabel == null || titleImageLabel.isDisposed())
            return;
        super.setTitleImage(newTitleImage);
    }

    @Override
    public void buttonPressed(int buttonId) {
        // This override only widens access from protected to public so that other classes can
        // trigger buttons.
        super.buttonPressed(buttonId);
    }

    /**
     *
     * @return the progress monitor part associated with this wizard dialog, or <code>null</code> if there is none
     */
    public ProgressMonitorPart getProgressMonitorPart() {
        if (getProgressMonitor() instanceof ProgressMonitorPart)
            return (ProgressMonitorPart) getProgressMonitor();

        return null;
    }

    /**
     * Shows or hides the progress monitor composite
     * @param show <code>true</code> if the progress monitor should show, <code>false</code> otherwise
     */
    public void showProgressMonitor(boolean show) {
        ProgressMonitorPart pmc = getProgressMonitorPart();
        if (pmc != null && !pmc.isDisposed()) {
            LayoutUtils.setVisibleAndIncluded(pmc, show);
            // The whole parent tree is re-laid out so that sizes are recomputed after the
            // visibility change.
            pmc.getParent().layout(true, true);
        }
    }

    public boolean isProgressMonitorVisible() {
        ProgressMonitorPart pmc = getProgressMonitorPart();
        if (pmc != null)
            return pmc.isVisible();

        return false;
    }

    @Override
    public void run(boolean fork, boolean cancelable,
            IRunnableWithProgress runnable) throws InvocationTargetException,
            InterruptedException {

        // The area is always shown while the runnable runs.
        boolean wasVisible = isProgressMonitorVisible();
        if (!wasVisible)
            showProgressMonitor(true);

        super.run(fork, cancelable, runnable);

        // Afterwards the area is hidden if it was hidden before, or if the area is disallowed.
        // Otherwise it stays shown.
        if (!wasVisible || !progressMonitorAreaVisible)
            showProgressMonitor(false);
    }

    /**
     * Set whether the progress monitor should always be hidden (only visible during {@link #run(boolean, boolean, IRunnableWithProgress)})
     * @param visible defaults to <code>true</code>
     */
	public void setProgressMonitorAreaVisible(boolean visible) {
		this.progressMonitorAreaVisible = visible;
		
		// force an update immediately
		showProgressMonitor(progressMonitorAreaVisible);	
	}
	
	/**
	 * setProgressMonitorAreaVisible never calls update(), so re-hiding here cannot recurse.
	 */
	@Override
	protected void update() {
		
		// don't let anyone switch the visibility on us, when we 
		// disallow it!
		if(!progressMonitorAreaVisible)
			setProgressMonitorAreaVisible(false);
		
		super.update();
	}
}
