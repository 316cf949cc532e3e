/*
 * Builds a dynamic menu listing driver installers contributed through the driverInstallers
 * extension point of com.pelnelio.ide.core. On each fill, the shared installers list is cleared
 * and refilled by the loadDriverInstallers runnable under a busy cursor, which instantiates each
 * contributed provider and asks it for an installer. Only installers whose location exists on disk
 * get a menu item. Each item stores its installer under the DRIVER_INSTALLER data key, and the
 * shared selection listener reads it back and hands it to DriverInstallerUtils. If the menu is
 * still empty afterwards, an item labelled "No drivers available" is added.
 */
package com.pelnelio.ide.internal.drivers.core;

import com.pelnelio.ide.internal.api.drivers.core.DriverInstallerUtils;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerHandlerAdapter;
import com.pelnelio.ide.internal.api.drivers.core.IDriversInstallerProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DriverInstallerItems extends ContributionItem {

	private final static String EXTENSION_POINT = "driverInstallers";
	private final static String DRIVER_INSTALLER = "driverInstaller";


	private List<IDriversInstallerHandlerAdapter> installers = new ArrayList<IDriversInstallerHandlerAdapter>();
	/**
	 * One listener serves every item, because the installer is read back from the clicked widget's
	 * data rather than captured.
	 */
	private SelectionAdapter selectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			MenuItem menuItem = (MenuItem) e.widget;
			// The utility takes an array, so the single selected installer is wrapped in a
			// one-element array.
			IDriversInstallerHandlerAdapter[] installer = new IDriversInstallerHandlerAdapter[]{(IDriversInstallerHandlerAdapter) menuItem.getData(DRIVER_INSTALLER)};
			DriverInstallerUtils.runInstallersAndShowErrors(installer);
		}
	};

	private Runnable loadDriverInstallers = new Runnable() {

		@Override
		public void run() {
			installers.addAll(getDriverInstallers());
		}
	};

	public DriverInstallerItems() {

	}

	@Override
	public void fill(Menu menu, int index) {
		// Clearing first keeps installers from an earlier fill from being listed twice, since this
		// dynamic item is filled again each time the menu is rebuilt.
		installers.clear();

		// showWhile runs the loader on the calling thread and returns only after it finishes, so
		// installers is complete before the loop below.
		BusyIndicator.showWhile(Display.getDefault(), loadDriverInstallers);

		for (IDriversInstallerHandlerAdapter installer : installers) {
			// A missing location is logged and skipped rather than shown as an item.
			if (installer.getInstallerLocation().toFile().exists()) {
				createMenuItem(menu, installer);
			} else {
				Activator.reporter.logError("Installer file/location does not exist for " + installer.getInstallerLocation());
			}
		}
		// This counts every item in the menu, not only those added here, so the placeholder
		// appears only when the whole menu is empty.
		if (menu.getItemCount() == 0) {
			createMenuItem(menu, new EmptyDrivers());
		}
	}

	private void createMenuItem(Menu menu, IDriversInstallerHandlerAdapter installer) {

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setData(DRIVER_INSTALLER, installer);
		menuItem.setText(installer.getLabel());
		menuItem.addSelectionListener(selectionListener);
	}

	@Override
	public boolean isDirty() {
		return true;
	}

	@Override
	public boolean isDynamic() {
		return true;
	}


	/**
	 * Its path is empty, it adapts to nothing, and installDrivers returns OK without doing any
	 * work.
	 */
	public class EmptyDrivers implements IDriversInstallerHandlerAdapter {

		@Override
		public Object getAdapter(Class adapter) {
			return null;
		}

		@Override
		public IStatus installDrivers(IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}

		@Override
		public IPath getInstallerLocation() {
			return Path.EMPTY;
		}

		@Override
		public String getLabel() {
			return "No drivers available";
		}
	}

	private List<IDriversInstallerHandlerAdapter> getDriverInstallers() {
		List<IDriversInstallerHandlerAdapter> installers = new ArrayList<IDriversInstallerHandlerAdapter>();

		IConfigurationElement elements[] = Platform.getExtensionRegistry().getConfigurationElementsFor("com.pelnelio.ide.core", EXTENSION_POINT);

		// A contribution whose class cannot be created is logged and skipped, and the remaining
		// contributions are still loaded.
		for (IConfigurationElement element : elements) {
			try {
				IDriversInstallerProvider provider = (IDriversInstallerProvider) element.createExecutableExtension("class");
				IDriversInstallerHandlerAdapter installer = provider.createDriverInstaller();

				// A provider that returns null contributes no installer and is dropped without
				// logging.
				if (installer != null) {
					installers.add(installer);
				}
			} catch (CoreException e) {
				Activator.reporter.logError("Could not load driver installer for " + element.getContributor().getName(), e);
			}
		}
		return installers;
	}
}
