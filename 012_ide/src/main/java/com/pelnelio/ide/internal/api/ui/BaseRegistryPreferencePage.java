/*
 * Builds a preference page around a registry composite that a subclass supplies, and preselects
 * any descriptor passed in through applyData. Pressing OK runs performChanges through the
 * workbench progress service on the UI thread, then saves the registry preferences. Leaving the
 * page also triggers OK. Subclasses provide the composite and help context, and may override
 * performChanges.
 */
package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base class for a registry style preference page.
 * 
 * 
 * @param <Descriptor>
 *            The descriptor class.
 * @param <Registry>
 *            The Registry proxy, used to access descriptor state information.
 */
public abstract class BaseRegistryPreferencePage<Descriptor extends IDescriptor, Registry extends IRegistry<Descriptor>>
		extends PreferencePage
		implements IWorkbenchPreferencePage
{

	/**
	 * Service given to the constructor; performDefaults reloads its preferences with null and
	 * performOk saves them.
	 */
	protected Registry registry;
	protected BaseRegistryComposite<Descriptor> rgyComposite;
	/**
	 * Kept so that a descriptor delivered by applyData before the composite exists is still
	 * selected once createContents runs.
	 */
	private Descriptor initSelectedDesc;

	/**
	 * Ctor.
	 * 
	 * @param service
	 *            The Registry service proxy, used to access descriptor state information.
	 */
	public BaseRegistryPreferencePage(Registry service)
	{
		this.registry = service;

		// hide the "Apply" and "Defaults" button from UI, since those functions not provided.
		noDefaultAndApplyButton();
	}

	@Override
	public void init(IWorkbench workbench)
	{
		// no API necessary
	}

	@Override
	protected Control createContents(Composite parent)
	{
		rgyComposite = createRegistryComposite(parent, SWT.NONE);
		// go sets the tree input, so it runs before the stored descriptor is selected in that
		// tree.
		rgyComposite.go();
		rgyComposite.setSelectedDescriptor(initSelectedDesc);
		setValid(true);

		String helpContext = getHelpContext();
		if (helpContext != null)
			PlatformUtils.setPlatformHelp(parent, helpContext);

		return rgyComposite;
	}

	@Override
	public void applyData(Object data)
	{
		// Other data keeps the earlier choice; the cast is unchecked, so a descriptor of another
		// type is stored as is.
		if (data instanceof IDescriptor) {
			initSelectedDesc = (Descriptor) data;
		}

		// Before createContents has run, the descriptor is only stored.
		if (rgyComposite != null) {
			rgyComposite.setSelectedDescriptor(initSelectedDesc);
		}
	}

	protected abstract BaseRegistryComposite<Descriptor> createRegistryComposite(Composite parent, int style);

	protected abstract String getHelpContext();

	@Override
	protected void performDefaults()
	{
		super.performDefaults();
		registry.loadPrefs(null);
	}

	@Override
	public boolean performOk()
	{
		IRunnableWithProgress runnable;

		runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				performChanges(monitor);
			}
		};

		try {
			IRunnableContext context = PlatformUI.getWorkbench().getProgressService();
			// runInUI with a null rule runs performChanges on the UI thread; a failure inside it
			// arrives as InvocationTargetException, and returning false keeps the page open.
			PlatformUI.getWorkbench().getProgressService().runInUI(context, runnable, null);
		} catch (InvocationTargetException e) {
			Activator.reporter.logAndShowError("Failed to update installation", e.getCause()); //$NON-NLS-1$
			return false;
		} catch (InterruptedException e) {
			return false;
		}

		// A save failure is only logged, so OK still returns true.
		try {
			registry.savePrefs();
		} catch (CoreException e) {
			Activator.reporter.logError("failed to save preferences", e); //$NON-NLS-1$
		}

		return true;
	}

	protected void performChanges(IProgressMonitor monitor)
	{
		// nothing to do by default; subclasses may override
	}

	@Override
	public boolean okToLeave()
	{
		if (super.okToLeave()) {
			// Changes are committed whenever leaving is allowed, and performOk's result is
			// ignored.
			performOk();
			return true;
		}
		return false;
	}

}
