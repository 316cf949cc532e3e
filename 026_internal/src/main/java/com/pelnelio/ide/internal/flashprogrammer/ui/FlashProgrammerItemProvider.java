/*
 * Supplies one launcher entry that opens the programmer dialog in the active shell. The
 * constructor builds the entry once as an anonymous item, and getLaunchItems returns that same
 * instance on every call, ignoring its context argument. Only the context given to launch is used:
 * it is passed to the dialog before it opens.
 */
package com.pelnelio.ide.internal.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.flashprogrammer.ui.ProgrammerDialog;
import com.pelnelio.ide.internal.api.ui.SWTUtils;
import com.pelnelio.ide.internal.flashprogrammer.ui.internationalization.Messages;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class FlashProgrammerItemProvider implements ILaunchItemsProvider {

	/**
	 * Set once by the constructor and shared by every getLaunchItems call.
	 */
	private ILaunchItem launchItem;

	public FlashProgrammerItemProvider() {
		createLaunchItem();
	}

	private void createLaunchItem() {
		launchItem = new ILaunchItem() {

			@Override
			public String getToolTipText() {
				return Messages.getString("FlashProgrammerItemProvider.tooltipLaunchItem"); //$NON-NLS-1$
			}

			@Override
			public String getText() {
				return Messages.getString("FlashProgrammerItemProvider.titleFlashProgrammer"); //$NON-NLS-1$
			}

			@Override
			public int getPriority() {
				return 7;
			}

			@Override
			public URL getImageURL() {
				// A malformed URL is logged and yields null, so the caller gets no image instead
				// of an exception.
				try {
					return new URL("platform:/plugin/com.pelnelio.ide.flashprogrammer.ui/icons/icon_flash_programmer_36x36.png"); //$NON-NLS-1$
				}
				catch (MalformedURLException e) {
					Activator.reporter.logError("Could not get Flash Programmer image", e); //$NON-NLS-1$
				}
				return null;
			}

			@Override
			public ECategory getCategory() {
				return ECategory.TOOLS;
			}

			@Override
			public void launch(ILaunchContext context) {
				ProgrammerDialog dialog = new ProgrammerDialog(SWTUtils.getActiveShell(), null);
				// The context is set before open() is called.
				dialog.setLaunchContext(context);
				dialog.open();
			}

			@Override
			public boolean hasNewContent() {
				return false;
			}

			@Override
			public String getId() {
				return "flash"; //$NON-NLS-1$
			}
		};

	}


	@Override
	public List<ILaunchItem> getLaunchItems(ILaunchContext context) {
		// The null check returns an empty list instead of a list holding null.
		if (launchItem != null)
			return Collections.singletonList(launchItem);
		return Collections.emptyList();
	}


}
