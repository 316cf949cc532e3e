package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.process.core.adapters.IProcessLauncherConsoleAdapter;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Factory for producing {@link IProcessLauncherConsoleAdapter} only when a UI
 * can be accessed.
 * 
 *
 */
public class UIProcessLauncherConsoleAdapterFactory implements IAdapterFactory {

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType.equals(IProcessLauncherConsoleAdapter.class)) {
			// Without a running workbench, or under JUnit, no adapter is produced and the caller
			// gets null.
			if (!PlatformUI.isWorkbenchRunning() || DevModeUtils.isJUnitRunning()) {
				return null;
			}
			IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchPage();
			// An adapter is produced only when there is an active page outside the launcher
			// perspective; a null page also yields null.
			if (page != null && !WorkbenchUtils.isSimplicityPerspective(page.getPerspective())) {
				return new UIProcessLauncherConsoleAdapter();
			}
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Class[] getAdapterList() {
		return new Class[] { IProcessLauncherConsoleAdapter.class };
	}
}
