package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.platform.ui.PlatformWorkbenchUtils;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.IWorkingSetPage;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.project.ui.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Base for workbench creation wizards. It keeps the init arguments, gives each subclass its own
 * dialog settings section, and persists the shell size between openings.
 */
public abstract class BaseSlsResourceCreationWizard extends Wizard implements IWorkbenchWizard {
	
	/**
	 * Key under which the shell bounds are stored, as "x/y/width/height".
	 */
	private static final String SHELL_BOUNDS = "shellBounds"; //$NON-NLS-1$
	
	private IWorkbench workbench;
    private IStructuredSelection selection;
    
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.workbench = workbench;
		this.selection = currentSelection;
		// This runs after the workbench and selection are stored, so subclasses may use both when
		// setting the banner image.
		initializeDefaultPageImageDescriptor();
	}

	protected IWorkbench getWorkbench() {
		return workbench;
	}

	protected IStructuredSelection getSelection() {
		return selection;
	}

	protected abstract void initializeDefaultPageImageDescriptor();
	protected abstract String getSettingsSectionId();

    /**
     * Returns the Dialog Settings object specific to this wizard.
     *
     * @see Wizard#getDialogSettings()
     */
	@Override
	public IDialogSettings getDialogSettings() {
		// The settings are resolved once. Later calls return the object set here.
		if (super.getDialogSettings() == null) {
            IDialogSettings pluginSettings = Activator.getDefault().getDialogSettings();
            String settingsSectionId = getSettingsSectionId();
            // With a null section id, the wizard shares the plugin's top-level settings instead of
            // getting a section of its own.
            if (settingsSectionId != null) {            
    			IDialogSettings wizardSettings = pluginSettings.getSection(settingsSectionId);            			
    			if (wizardSettings == null) {
    				// First use of this id: the section is created, so saveSettings has somewhere
    				// to write.
    				wizardSettings = pluginSettings.addNewSection(settingsSectionId);
    			}
    			setDialogSettings(wizardSettings);
            } else {
                setDialogSettings(pluginSettings);                
            }
		}
		return super.getDialogSettings();
	}

     /**
     * Eclipse callback triggered when the page controls are created.
     *
     * <p>This override restores the previously saved dialog settings via
     * {@link #restoreSettings()}
     * </p>
     *
     * @param pageContainer The container to add the page controls into.  This container holds
     * main wizard buttons (below all wizard pages).
     * @see {@link #saveSettings()} to persist dialog settings.
     */
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);

		// Only restore settings, when actually a shell is present / wizard is actually used.
		if (pageContainer.getShell() != null){
		    restoreSettings();
		}
	}
	
	/**
	 * Restore previously saved dialog settings.
	 * 
	 * @see {@link #saveSettings()} to persist dialog settings.
	 */
	protected void restoreSettings() {
        String boundsStr = getDialogSettings().get(SHELL_BOUNDS);
        if (boundsStr != null) {
            try {
                // Parses what saveSettings wrote, e.g. "100/200/640/480" gives a 640 by 480 shell.
                // x and y are parsed but not applied. Fewer than four parts or a non-number throws
                // and is ignored below, which keeps the default size.
                String[] parts = boundsStr.split("/"); //$NON-NLS-1$
                final Rectangle bounds = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));                
                // Deferred to a later pass of the UI thread, after page creation has returned.
                // Only width and height are applied.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        BaseSlsResourceCreationWizard.this.getShell().setSize(bounds.width, bounds.height);                            
                    }
                });
            } catch (Exception ex) {
                // ignore if we couldn't read it...
            }
        }		
	}

	/**
	 * Save dialog settings for later retrieval and reuse by {@link #restoreSettings()}.
	 */
	protected void saveSettings() {
        // Needs a live shell. The format written here must stay in step with the parsing in
        // restoreSettings.
        Rectangle bounds = getShell().getBounds();
        getDialogSettings().put(SHELL_BOUNDS, new StringBuilder().append(bounds.x).append("/").append(bounds.y).append("/").append(bounds.width).append("/").append(bounds.height).toString()); //$NON-NLS-1$ //$NON-NLS-2$; //$NON-NLS-3$ //$NON-NLS-4$		
	}
	
    /**
     * Try to determine the currently selected working sets from the project type page (if one exists).
     *
     * @return An array of selected working sets if there is a working set page. If there is no
     * such page null is returned.
     */
	protected IWorkingSet[] getWorkingSets() {
		// Stays null, not an empty array, when no page implements IWorkingSetPage. Only the first
		// such page is asked.
		IWorkingSet[] workingSets = null;
		for (IWizardPage page : getPages()) {
			// If the page is of a Working Set type, ask what working sets it has
			// to be able to add the project to them in the finished projects...
			if (page instanceof IWorkingSetPage) {
				workingSets = ((IWorkingSetPage)page).getWorkingSets();
				break;

			}
		}
		return workingSets;
	}

    /**
     * This will select and reveal the specified <code>newResource</code>. It will do this for 
     * the Eclipse active workbench window.
     * Note: This method should always be called in the UI thread. 
     *
     * @param newResource The resource to select and reveal in the active window. Nothing will 
     * be selected or revealed if this resource is null.
     * 
     * @see {@link #selectAndReveal(IResource, IWorkbenchWindow)}
     */
    protected void selectAndReveal(IResource newResource) {
        IWorkbenchWindow window = WorkbenchUtils.getActiveWorkbenchWindow();
        selectAndReveal(newResource, window);
	}

    /**
     * This will select and reveal the specified <code>resource</code>. 
     * Note: This method should always be called in the UI thread. 
     *
     * @param resource The resource to select and reveal in the window. Nothing will 
     * be selected or revealed if this resource is null.
     * @param window The Eclipse window to perform this action on. Nothing will happen if this
     * is null.
     */
    public static void selectAndReveal(IResource resource, IWorkbenchWindow window) {
        if (window != null && resource != null) {
            // get the active page
            IWorkbenchPage page = window.getActivePage();
            // Without an active page there is nothing to reveal in.
            if (page == null) return;
            
            // get all active workbench parts that want to be notified
            List<IWorkbenchPart> parts = new ArrayList<IWorkbenchPart>();
            IViewReference[] viewReferences = page.getViewReferences();
            for (int i = 0; i < viewReferences.length; i++) {
                // getPart(false) does not restore parts that were never created, so only views
                // already instantiated are considered.
                IWorkbenchPart part = viewReferences[i].getPart(false);
                if (part != null) parts.add(part);
            }
            IWorkbenchPartReference[] refs = page.getEditorReferences();
            for (int i = 0; i < refs.length; i++) {
                // Editors follow the same rule: only parts already created are used.
                if (refs[i].getPart(false) != null) parts.add(refs[i].getPart(false));
            }
            ISelection selection = new StructuredSelection(resource);
            Iterator<IWorkbenchPart> itr = parts.iterator();
            while (itr.hasNext()) {
                IWorkbenchPart part  = itr.next();
                // get the target part
                ISetSelectionTarget target = null;
                // A part that implements the target itself is used directly. Others are asked for
                // an adapter, and parts with none are skipped.
                if (part instanceof ISetSelectionTarget) {
                    target = (ISetSelectionTarget) part;
                } else {
                    target = part.getAdapter(ISetSelectionTarget.class);
                }
                if (target != null) {
                    final ISetSelectionTarget finalTarget = target;
                    // Each reveal is queued on the window's display rather than run during this
                    // call.
                    window.getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            finalTarget.selectReveal(selection);                            
                        }
                    });
                }
            }
        }
    }
    
	protected String[] getPreferredPerspectiveIds(){
		// Subclasses may override this. Returning null or an empty array keeps the current page
		// instead of switching perspective.
		return new String[]{"com.pelnelio.ide.ui.MCUDevelopmentPerspective", "com.pelnelio.ide.ui.MCUCompactDevelopmentPerspective", "com.pelnelio.ide.halconf.ui.perspective"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	protected IWorkbenchPage switchToProjectPerspective() {
		String[] perspectiveIds = getPreferredPerspectiveIds();
		if (perspectiveIds != null && perspectiveIds.length > 0) {
			IWorkbenchWindow workbenchWindow = PlatformWorkbenchUtils.openPerspectivePerPreferredLauncherBehavior(perspectiveIds);
			return workbenchWindow.getActivePage();					
		} else {
			return WorkbenchUtils.getActiveWorkbenchPage();
		}
	}
}
