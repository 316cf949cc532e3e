package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Static wrappers around workbench services and launching host processes.
 */
public class PlatformUtils {

	/**
	 * Utility for running with the appropriate progress dialog
	 * 
	 * @param runnable
	 * @param rule
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public static void runWithProgress(IRunnableWithProgress runnable, ISchedulingRule rule) throws InvocationTargetException, InterruptedException {
		// The work runs through runInUI, with the progress service itself serving as the runnable
		// context.
		IRunnableContext context = PlatformUI.getWorkbench().getProgressService();
		PlatformUI.getWorkbench().getProgressService().runInUI(context , runnable, rule);
	}
	
	/**
	 * Sets the help context to the given value on the target control
	 * 
	 * @param control
	 * @param helpContext
	 */
	public static void setPlatformHelp(final Control control, final String helpContext) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpContext);
	}

	/**
	 * Show a web page in external browser from a String representation
	 * @param address String representation of URL
	 */
	public static void showWebPageInExternalBrowser(final String address) {
		try {
			// A malformed address is logged rather than thrown to the caller.
			showWebPageInExternalBrowser(new URL(address));
		} catch (MalformedURLException e) {
			Activator.reporter.logError("Malformed URL: " + address, e);
		}
	}
	
	/**
	 * Show a web page in external browser
	 * @param url URL of web page
	 */
	public static void showWebPageInExternalBrowser(URL url) {
		IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
		try {
			browserSupport.getExternalBrowser().openURL(url);
		} catch (PartInitException e) {
			Activator.reporter.logError("Cannot launch browser to navigate to the URL.", e);
		}		
	}
	
	/**
	 * Show a web page in internal browser
	 * @param url URL of web page
	 */
	public static void showWebPageInInternalBrowser(final URL url) {
		IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
		try {
			browserSupport.createBrowser(null).openURL(url);
		} catch (PartInitException e) {
			Activator.reporter.logError("Cannot launch internal browser to navigate to the URL.", e);
		}
	}
	
	/**
	 * Executes the given path in a file browser provided by the operating system.
	 * 
	 * @param folderPath
	 * @throws ExecutionException
	 */
	public static void openInSystemFileBrowser(IPath folderPath)
			throws ExecutionException {
		// The path is quoted so that spaces survive command line splitting. Windows uses
		// explorer.exe, other non-macOS hosts use xdg-open, and macOS gets no prefix.
		String commandLine = "\"" + folderPath.toOSString() + "\"";
		if (HostUtils.isWindows())
			commandLine = "explorer.exe " + commandLine;
		else if (!HostUtils.isOSX())
			commandLine = "xdg-open " + commandLine;
		try {
			HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
			// The process is detached, so the file browser does not block this call. A
			// CoreException is rethrown as an ExecutionException for the menu handlers.
			factory.createDetachedProcessLauncher(ProcessLauncherParameters.create(
					CommandLineArguments.createFromHostCommandLine(commandLine), null))
					.createDetachedProcess(new NullProgressMonitor());
		} catch (CoreException e) {
			throw new ExecutionException("Failed to open command line", e);
		}
	}
	
	/**
	 * Enables the activity in the workbench activity support
	 * 
	 * @param activityID
	 */
	public static void enableActivity(String activityID) {
		IWorkbenchActivitySupport was = PlatformUI.getWorkbench()
				.getActivitySupport();
		/*
		 * Get our set of activities.
		 */
		IActivityManager am = was.getActivityManager();
		// The enabled IDs are copied into a new set because it is modified below.
		// setEnabledActivityIds is called only when add() actually changed the set.
		Set<String> eids = new HashSet(am.getEnabledActivityIds());
		/*
		 * Add our own identifier if will cause a change of state.
		 */
		if (eids.add(activityID))
			was.setEnabledActivityIds(eids);
	}
	
	/**
	 * Disables the activity in the workbench activity support
	 * 
	 * @param activityID
	 */
	public static void disableActivity(String activityID) {
		IWorkbenchActivitySupport was = PlatformUI.getWorkbench()
				.getActivitySupport();
		/*
		 * Get our set of activities.
		 */
		IActivityManager am = was.getActivityManager();
		// The enabled IDs are copied into a new set because it is modified below.
		// setEnabledActivityIds is called only when remove() actually changed the set.
		Set<String> eids = new HashSet(am.getEnabledActivityIds());
		/*
		 * Remove our own identifier if it will cause a change of state.
		 */
		if (eids.remove(activityID))
			was.setEnabledActivityIds(eids);
	}	
	
	public static void showPlatformProfileCommands(boolean show) {
		// Enabling this activity shows the platform profile commands, and disabling it hides them.
		String profileActivity = "org.eclipse.debug.ui.contextualMenuProfile";
		if (show)
			enableActivity(profileActivity);
		else
			disableActivity(profileActivity);

	}
	
}
