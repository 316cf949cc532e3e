/*
 * Builds menu entries, one per licensing handler, recreated on every fill because the item is
 * dynamic and always reports itself dirty. The handler list is fetched under a busy cursor, each
 * menu item stores its handler as widget data, and one shared listener recovers it on selection.
 * Selecting an item opens a LicensingDialog for that handler unless its status is null.
 */
package com.pelnelio.ide.internal.licensing.core;

import com.pelnelio.ide.internal.api.licensing.core.ILicensingHandlerAdapter;
import com.pelnelio.ide.internal.api.licensing.core.ILicensingManager;
import com.pelnelio.ide.internal.api.licensing.core.LicensingDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class LicensingItems extends ContributionItem {
	private static final String HANDLER = "handler";

	/**
	 * Shared by every item it creates; placeholder handlers report a null status, so selecting
	 * them opens nothing.
	 */
	private SelectionAdapter selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			MenuItem menuItem = (MenuItem) e.widget;
			ILicensingHandlerAdapter handler = (ILicensingHandlerAdapter) menuItem.getData(HANDLER);
			if (handler.getLicensingStatus() != null) {
				new LicensingDialog(SWTUtils.getActiveShell(), handler).open();
			}
		}
	};
	
	public LicensingItems() {
	}
	
	public LicensingItems(String id) {
		super(id);
	}

	@Override
	public void fill(Menu menu, int index) {
		final List<ILicensingHandlerAdapter> handlers = new ArrayList<ILicensingHandlerAdapter>();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				handlers.addAll(ILicensingManager.INSTANCE.getLicensingHandlers());
			}
		};
		// showWhile runs the runnable on the calling thread while showing a busy cursor, so
		// handlers is filled before the loop below.
		BusyIndicator.showWhile(Display.getDefault(), runnable);
		
		for (ILicensingHandlerAdapter handler: handlers) {
			createMenuItem(menu, handler);
		}
	}

	private void createMenuItem(Menu menu, ILicensingHandlerAdapter handler) {
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setData(HANDLER, handler);
		menuItem.setText(handler.getLabel());
		menuItem.addSelectionListener(selectionListener);
	}
	
	@Override
	public boolean isDynamic() {
		return true;
	}
	
	@Override
	public boolean isDirty() {
		// Always dirty, so the menu manager calls fill again each time the menu is shown and picks
		// up changed handlers.
		return isDynamic();
	}

}
