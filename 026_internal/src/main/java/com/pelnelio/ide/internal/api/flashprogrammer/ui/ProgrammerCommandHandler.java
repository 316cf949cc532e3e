/*
 * Handles the flash programmer command by opening a ProgrammerDialog. It passes the filesystem
 * location of the file carried by the event trigger, if the trigger names one. The handler is
 * disabled while the dialog is being opened.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ProgrammerCommandHandler extends AbstractHandler
{

	/**
	 * ProgrammerPopupAction uses this id to look up the command when it builds its own event.
	 */
	public static final String ID = "com.pelnelio.ide.ui.FlashProgrammerCommand";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		Shell shell = HandlerUtil.getActiveShell(event);
		// Disabled until dialog.open returns, and re-enabled below.
		setBaseEnabled(false);

		// Get selected file from the trigger (resource or file path)
		IPath path = null;
		Object trigger = event.getTrigger();
		// An IResource trigger gives its location. A String is used only if it names an existing
		// regular file. Any other trigger leaves path null, and the dialog opens with no file.
		if (trigger instanceof IResource)
		{
			path = ((IResource)trigger).getLocation();
		}
		else if (trigger instanceof String && new File((String) trigger).isFile())
		{
			path = Path.fromOSString((String) trigger);
		}

		ProgrammerDialog dialog = new ProgrammerDialog(shell, path);
		dialog.open();
		
		setBaseEnabled(true);

		return null;
	}

}
