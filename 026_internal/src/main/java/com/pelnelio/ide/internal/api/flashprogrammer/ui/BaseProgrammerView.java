/*
 * Hosts a programmer composite in an Eclipse view and ties its session to the view's visibility.
 * init creates a WorkbenchPartAdapter for the subclass's view id, passes this view as its
 * visibility listener and registers it with the window's part service. partVisible then starts or
 * closes the composite's session. createPartControl builds the composite through the subclass
 * hook, and the composite is disposed with its parent. dispose unregisters the adapter. Subclasses
 * supply only the view id and the composite.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.ui.WorkbenchPartAdapter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 *
 *  Base programmer view component.
 *
 *  The programmer session is started when the view becomes visible
 *  and closed when it is hidden.
 *
 */
public abstract class BaseProgrammerView extends ViewPart implements WorkbenchPartAdapter.PartVisibilityListener,
        BaseProgrammerComposite.IProgrammerContainer {

    protected BaseProgrammerComposite programmerComposite;
    protected WorkbenchPartAdapter workbenchPartAdapter;

    protected abstract String getViewId();

    protected abstract BaseProgrammerComposite createComposite(final Composite parent);

    @Override
    public void init(final IViewSite site) throws PartInitException {
        super.init(site);

        // The adapter is registered here, before createPartControl runs, and only dispose removes
        // it from the part service.
        workbenchPartAdapter = new WorkbenchPartAdapter(getViewId(), this);
        getSite().getWorkbenchWindow().getPartService().addPartListener(workbenchPartAdapter);
    }

    @Override
    public void createPartControl(final Composite parent) {

        programmerComposite = createComposite(parent);

        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // The composite is disposed together with the parent so it does not outlive the
                // view's controls.
                programmerComposite.dispose();
            }
        });
    }

    @Override
    public void dispose() {
        getSite().getWorkbenchWindow().getPartService().removePartListener(workbenchPartAdapter);

        super.dispose();
    }

    @Override
    public void setFocus() {
        // Guards against focus requests that arrive before createPartControl has set the
        // composite.
        if (programmerComposite != null) {
            programmerComposite.forceFocus();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setErrorMessage(String errorMessage) {
        getViewSite().getActionBars().getStatusLineManager().setErrorMessage(errorMessage);
    }

    /**
     * Relies on createPartControl having set programmerComposite before any visibility event
     * arrives, since there is no null check here.
     */
    @Override
    public void partVisible(boolean isVisible) {
        // Start or stop programmer session
        if (isVisible)
            programmerComposite.startSession();
        else
            programmerComposite.closeSession();
    }

    @Override
    public IPath getFilePath() {
        // The view has no file of its own, so it reports null; ProgrammerDialog returns the path
        // it was opened with instead.
        return null;
    }

}
