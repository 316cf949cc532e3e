package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.installer.core.ICoreInstallerListener;
import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;
import com.pelnelio.ide.internal.api.ui.installer.CoreInstallerUI;
import com.pelnelio.ide.internal.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

/**
 * Abstract base class for a "manager support" preference page.
 * 
 * These are configuration pages that manage a single or multiple descriptors.
 * 
 * The implementation of these pages obey a specific behavior:
 * - Shows a viewer of descriptors that represents the "registry" of the available
 * entities to install. A subclass provides the specific UI through
 * {@link #createManagerComposite(Composite, int)}.
 * 
 * - That which is checked is applied to the descriptor manager when the page is confirmed,
 * installing the associated installable units first when needed. At the time the subclass
 * is created, the manager (eg. ISDKManager) is specified.
 * 
 * A subclass should implement the abstract methods, providing details necessary to implement
 * the page.
 * 
 * @param <Descriptor>
 *            The descriptor class.
 * @param <Entity>
 *            The entity class managed for a descriptor.
 * @param <MgrService>
 *            The manager service proxy (eg. ISDKManager), used to access descriptor state information.
 */
public abstract class BaseManagerPreferencePage<Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>, MgrService extends IManager<Descriptor, Entity>>
		extends PreferencePage
		implements IManagerPreferencePage<Descriptor>
{

	protected static final boolean DEBUG = false;
	
	/** The mgr service (eg. Toolchain Mgr). */
	protected MgrService manager;
	protected BaseManagerComposite<Descriptor, Entity> mgmtComposite;
	private Descriptor initSelectedDesc;
	private Set<Descriptor> originalCheckedElements;

	/**
	 * Ctor.
	 * 
	 * @param mgrService
	 *            The manager service proxy (eg. ISDKManager), used to access descriptor state information.
	 */
	public BaseManagerPreferencePage(MgrService mgrService)
	{
		// The manager is kept for the page's lifetime. It is synced on show, read when changes are
		// applied, and saved on OK.
		this.manager = mgrService;

		// hide the "Apply" and "Defaults" button from UI, since those functions not provided.
		noDefaultAndApplyButton();
	}

	@Override
	public void init(IWorkbench workbench)
	{
		// no API necessary
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible) {
			// The manager is synced each time the page becomes visible, so the tree and its check
			// states reflect the current manager state.
			manager.ensureSync();
		}
		super.setVisible(visible);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		mgmtComposite = createManagerComposite(parent, SWT.NONE);
		mgmtComposite.go();
		// initSelectedDesc is null unless applyData ran before the controls existed. A later
		// applyData forwards the selection itself.
		mgmtComposite.setSelectedDescriptor(initSelectedDesc);
		// This snapshot is taken after go(), so it holds the check state at creation. It is copied
		// so that later checking in the composite does not alter it. The manager update compares
		// against it to find descriptors to disable.
		originalCheckedElements = new HashSet<Descriptor>(mgmtComposite.getInitialCheckedDescriptors());
		setValid(true);

		String helpContext = getHelpContext();
		if (helpContext != null)
			PlatformUtils.setPlatformHelp(parent, helpContext);

		return mgmtComposite;
	}

	@Override
	public void applyData(Object data)
	{
		if (data instanceof IDescriptor) {
			// Only IDescriptor data changes the stored selection; any other data keeps the
			// previous one. The cast is unchecked, so a descriptor of another subtype is not
			// rejected here.
			initSelectedDesc = (Descriptor) data;
		}

		if (mgmtComposite != null) {
			mgmtComposite.setSelectedDescriptor(initSelectedDesc);
		}
	}

	protected abstract BaseManagerComposite<Descriptor, Entity> createManagerComposite(Composite parent, int style);

	protected abstract String getHelpContext();

	@Override
	protected void performDefaults()
	{
		super.performDefaults();
		manager.loadPrefs(null);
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
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			// fork=true runs performChanges off the UI thread, and cancelable=true allows cancel.
			// An exception escaping the runnable arrives wrapped, and only its cause is reported.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			Activator.reporter.logAndShowError("Failed to update installation", e.getCause()); //$NON-NLS-1$
			return false;
		} catch (InterruptedException e) {
			// On cancel the page stays open and preferences are not saved.
			return false;
		}

		try {
			// Preferences are saved only when the operation finished without an escaping
			// exception. A save failure is only logged, and the page still closes.
			manager.savePrefs();
		} catch (CoreException e) {
			Activator.reporter.logError("failed to save preferences", e); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Handle the change from what was initially true as selected to that which is selected,
	 * as reflected in UI.
	 */
	protected void performChanges(IProgressMonitor monitor)
	{
		// Read before the descriptor arrays are fetched. It decides, together with the unit list,
		// whether the installer runs at all.
		boolean installWorkNeeded = mgmtComposite.isDirty();
		
		IDescriptor[] checkedDescs = mgmtComposite.getCheckedDescriptors(manager.getConfig().getDescriptorIntfClass());
		IDescriptor[] removedDescs = mgmtComposite.getToRemove();
		IDescriptor[] refreshDescs = mgmtComposite.getToRefresh();
		final Callable<Void> postInstallCallable = createManagerUpdateCallable(
				(Descriptor[]) checkedDescs, 
				(Descriptor[]) removedDescs, 
				(Descriptor[]) refreshDescs);

		try {
			String[] installIUs = ManagerUtils.getInstallableUnitsFor(manager, checkedDescs);
			String[] uninstallIUs = ManagerUtils.getInstallableUnitsFor(manager, mgmtComposite.getToUninstall());
			
			// The installer runs only when the composite is dirty and the checked descriptors, or those
			// removed with uninstall, have installable units. Otherwise the manager update runs directly
			// on this worker thread.
			if (installWorkNeeded && installIUs.length + uninstallIUs.length > 0) {
				
				// Install, and upon completion will synchronize the manager
				CoreInstallerUI installerUI = new CoreInstallerUI(
						SWTUtils.getActiveShell(),
						new ICoreInstallerListener() {
					
							@Override
							public void preStage(PreInstallEvent event) throws CoreException
							{
								// no api
							}
							
							@Override
							public void postStage(PostInstallEvent event) throws CoreException
							{
								// The manager update runs once, at the BOUNDARY stage; every other
								// stage is ignored. Wrapping failures in a CoreException makes the
								// installer see the stage as failed.
								if (event.stage == Stage.BOUNDARY) {
									try {
										postInstallCallable.call();
									} catch (Exception e) {
										throw Activator.reporter.newCoreException(null, e);
									}
								}
							}
						});
				installerUI.getInstaller().queueInstallIUs(P2InstallerUtils.getEffectiveProfile(), installIUs);
				installerUI.getInstaller().queueRemoveIUs(P2InstallerUtils.getEffectiveProfile(), uninstallIUs);
				installerUI.run(monitor);
			} else {
				try {
					postInstallCallable.call(); // just call the callable.
				} catch (Exception e) {
					throw Activator.reporter.newCoreException(null, e);
				}
			}
		} catch (CoreException e) {
			// Failures are reported here and not rethrown, so performOk still returns true and
			// saves preferences.
			Activator.reporter.logAndShowError("Failed to apply changes", e); //$NON-NLS-1$
		}
	}

	/**
	 * Define the callable that will execute the manager installation performed in {@link #performChanges(IProgressMonitor)}
	 * @param checkedDescs the descriptors that were checked in the mgmtComposite.
	 * @param removedDescs the descriptors to be removed from the manager.
	 * @param refreshDescs the descriptors that need to be refreshed.
	 * @return the callable
	 */
	protected final Callable<Void> createManagerUpdateCallable(
			final Descriptor[] checkedDescs, final Descriptor[] removedDescs, final Descriptor[] refreshDescs)
	{
		/*
		 * The manager changes are run as a single batch operation through invokeBatchOperation.
		 */
		final Callable<Void> syncManager = new Callable<Void>() {
			@Override
			public Void call() throws Exception
			{
				// Disable every originally checked descriptor that is no longer checked; the
				// currently checked ones are enabled below.
				for (Descriptor origDesc : originalCheckedElements) {
					// Only descriptors that were checked at creation and are now unchecked get
					// disabled. Never-checked descriptors are left alone.
					if (!ArrayUtils.contains(checkedDescs, origDesc)) {
						manager.disable(origDesc);
					}
				}

				// Disable, then re-enable the descriptors to be refreshed.
				manager.disable(refreshDescs);
				manager.enable(refreshDescs);
				
				// enable the checked ones.
				manager.enable(checkedDescs);

				for (Descriptor desc : removedDescs) {
					manager.removeDescriptor(desc);
				}
				
				// Callable typed as Void, so return null.
				return null;
			}
		};
		
		return new Callable<Void>() {
			@Override
			public Void call() throws Exception
			{
				// Every manager call of the update runs inside one batch operation rather than one
				// call at a time.
				return manager.invokeBatchOperation(syncManager);
			}
		};
	}

	@Override
	public boolean okToLeave()
	{
		if (super.okToLeave()) {
			// Leaving the page applies the changes as OK would. The result of performOk is
			// ignored, so leaving succeeds even if applying failed.
			performOk();
			return true;
		}
		return false;
	}
}
