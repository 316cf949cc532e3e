/*
 * Hosts a FlashProgrammerComposite in a resizable status dialog that is not application-modal, and
 * acts as its container. It shows errors in the dialog's status area and hands out the file path
 * the dialog was opened with. The session starts when the dialog area is built. On close, the
 * session is closed and the composite is disposed. setLaunchContext must be called before the
 * dialog area is created for the context to reach the composite.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.pelnelio.ide.internal.flashprogrammer.ui.Activator;
import com.pelnelio.ide.internal.flashprogrammer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProgrammerDialog extends StatusDialog implements BaseProgrammerComposite.IProgrammerContainer
{
    private FlashProgrammerComposite programmerComposite;
    private IPath path;
    /**
     * Stays null unless setLaunchContext is called, and is passed on as is.
     */
    private ILaunchContext context;

    public ProgrammerDialog(Shell parentShell, IPath path)
    {
        super(parentShell);

        this.path = path;
        setTitle(Messages.getString("ProgrammerDialog.titleFlashProgrammer"));
    }

    @Override
    protected void setShellStyle(int newShellStyle)
    {
        // Clears the application-modal bit so the rest of the workbench stays usable while the
        // dialog is open.
        super.setShellStyle(newShellStyle & ~SWT.APPLICATION_MODAL);
        setBlockOnOpen(false); // same as modalless
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    public void setLaunchContext(ILaunchContext context)
    {
        this.context = context;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        // The context is read only here, so a later setLaunchContext call does not reach this
        // composite.
        programmerComposite = new FlashProgrammerComposite(composite, this, context);
        GridLayoutFactory.fillDefaults().applyTo(programmerComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(programmerComposite);

        programmerComposite.startSession();

        return composite;
    }

    @Override
    public boolean close()
    {
        // The session is closed while the composite is still alive, and both happen before
        // super.close disposes the shell.
        programmerComposite.closeSession();
        programmerComposite.dispose();
        return super.close();
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
        // Only the cancel id gets a button, relabelled Close and not made the default. Every other
        // id returns null, so no OK button is made.
        if (id == IDialogConstants.CANCEL_ID)
            return super.createButton(parent, id, IDialogConstants.CLOSE_LABEL, false);

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void setErrorMessage(String errorMessage)
    {
        // Wraps the message in an error status and shows it in the dialog's status line.
        updateStatus(Activator.reporter.newErrorStatus(errorMessage, null));
    }

    /** {@inheritDoc} */
    @Override
    public IPath getFilePath()
    {
        return path;
    }
}
