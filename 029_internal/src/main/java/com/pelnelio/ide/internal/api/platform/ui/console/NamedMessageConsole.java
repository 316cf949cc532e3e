/*
 * Message console whose name can be changed after creation; updateName queues the rename on the
 * display thread and skips it when the name already matches.
 */
package com.pelnelio.ide.internal.api.platform.ui.console;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;

/**
 * To be able to update names of consoles
 */
public class NamedMessageConsole extends MessageConsole {

	public NamedMessageConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);	
	}
	
	public void updateName(final String name) {
		if (!getName().equals(name)) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					setName(name);
				}
			};
			// Runs later, so getName still returns the old name until the queued rename executes.
			Display.getDefault().asyncExec(r);
		}
	}

}
