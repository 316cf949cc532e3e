package com.pelnelio.ide.internal.api.platform.ui.console;

import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.MessageConsole;

/**
 * This Console Manager is for application level consoles; those that are drawn on
 * in areas that are not part of active editors or other part-specific situations. 
 */
public class CoreConsoleManager {

	/**
	 * Shared instance. The class holds no state of its own.
	 */
	public static CoreConsoleManager INSTANCE = new CoreConsoleManager();

	/**
	 * Gets a named console.
	 * 
	 * @param brandNew
	 *            whether a new console should be allocated
	 * @param name
	 *            to give to the console, and/or used to search for it.
	 * @return a (new) console
	 */
	public NamedMessageConsole getConsole(boolean brandNew, String name) {
		// Returns null when the workbench is not running, so callers must check for it.
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}

		NamedMessageConsole console = null;
		IConsole[] existing = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		// For example, the name "build" gives "Output - build", and a null name gives "Output".
		String consoleName = "Output"; // The Console Name
		if (name != null) {
			consoleName = consoleName + " - " + name;
		}
		if (!brandNew) {
			for (IConsole exist : existing) {
				// This is a substring match, so "<terminated> Output - a" also matches "Output -
				// a". The last match wins.
				if (exist instanceof NamedMessageConsole && exist.getName().indexOf(consoleName) != -1) {
					console = (NamedMessageConsole) exist;
				}
			}

		}
		if (brandNew || console == null) {
			// Create a new MessageConsole
			for (int i = 0; i < existing.length; i++) {
				// Every console whose name contains consoleName is removed, whatever its type.
				if (existing[i].getName().indexOf(consoleName) != -1) {
					ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { existing[i] });
				}
			}
			console = new NamedMessageConsole(consoleName, null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		}
		try {
			// Opens the console view before showing the console. A failure to open it is ignored.
			WorkbenchUtils.getView(IConsoleConstants.ID_CONSOLE_VIEW);
		} catch (PartInitException e) {
		}
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		return console;
	}
	
	public static MessageConsole findConsoleByType(String consoleType) {
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		for (IConsole c : consoles) {
			// The first console of that type is returned, and it must be a MessageConsole.
			if (consoleType.equals(c.getType())) {
				return (MessageConsole) c;
			}
		}
		return null;
	}

	public static MessageConsole createConsole(final String consoleTitle, final String consoleType,
			final ImageDescriptor imgDesc, boolean autoLifecycle) {
		
		// The console is registered but not shown.
		MessageConsole console = new MessageConsole(consoleTitle, consoleType, imgDesc, autoLifecycle);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		return console;
	}
}
