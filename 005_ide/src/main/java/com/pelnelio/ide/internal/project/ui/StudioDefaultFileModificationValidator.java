package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.TypeConversionUtils;
import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.project.core.SLSProject;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectSourceCopyUtils;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.PartAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * This set of functionality is tasked with prompting the user if they are going to edit a file in the SDK and will likely cause errors. 
 * If they do choose to edit in-place, all messages of that type will be suppressed.
 *	 
 * This class is a singleton for internal use only.
 *
 */
public class StudioDefaultFileModificationValidator extends PartAdapter implements IResourceChangeListener {
	/** singleton object for the validator */
	private static StudioDefaultFileModificationValidator validator = null;

	/** A map from strings representing an IFile path (return from {@link #formatIFileToString(IFile)}) to the listener 
	 * that is added to the StyledText of the editor opened on that file. */
	private static Map<String, StudioSDKVerifyListener> verificators = new HashMap<String, StudioSDKVerifyListener>();
	
	/**
	 * Preference keys: the global set of "don't ask again" files, and the per-project stored
	 * copy-or-edit choice.
	 */
	private static final String PREF_DONT_BOTHER_FILES = "fileModificationValidator.dontBotherFiles";
	private static final String PREF_PROJECT_STORED_CHOICE = "fileModificationValidator.projectStoredChoice";
	
	private static IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
	
	/**
	 * The dontBotherFiles set is saved to and loaded from a single preference string in this list
	 * format.
	 */
	private static final IType STRING_LIST_TYPE = TypeRegistry.INSTANCE.realizeType("stringList");
	private static Set<String> dontBotherFiles = new HashSet<String>();
	
	private class StudioSDKVerifyListener implements VerifyListener {
		/**
		 * Workspace file whose editor this listener is attached to.
		 */
		IFile file;
		public StudioSDKVerifyListener(IFile file) {			
			this.file = file;
		}
		
		public void verifyText(VerifyEvent e) {
			StudioDefaultFileModificationValidator.handleVerifyText(this, e);	
		}
	}

	/**
	 * Creates the singleton only once; the rest of setup runs in a background job started one
	 * second later.
	 */
	static void setupStudioModificationValidator() {
		if (validator == null) {
			validator = new StudioDefaultFileModificationValidator();
		}
		
		// setup is run in the background
		Job job = new Job("Startup Modification Validator") {			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The bundle may start before the workbench has made its display: wait for it.
				if (!PlatformUI.isWorkbenchRunning()) {
					schedule(1000);
					return Status.OK_STATUS;
				}
				doSetupStudioModificationValidator();				
				return Status.OK_STATUS;
			}
		};
		// A system job with no scheduling rule, so it shows no progress and does not wait on
		// workspace locks.
		job.setUser(false);
		job.setRule(null);
		
		// schedule it to come at some later time.
		job.schedule(1000);
	}
	
	private static void doSetupStudioModificationValidator() {	
		//	setup the dontBotherFiles string set
		@SuppressWarnings("unchecked")
		List<String> valueStr = (List<String>)TypeConversionUtils.createValue(STRING_LIST_TYPE, prefs.getString(PREF_DONT_BOTHER_FILES));
		// Loaded entries are added to, not substituted for, any entries already in the set.
		dontBotherFiles.addAll(valueStr);
		
		// need to add workbench change listener to find resource changes 
		ResourcesPlugin.getWorkspace().addResourceChangeListener(validator);
		
		// Workbench windows and part services are only touched on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// listen for part changes in each window and hook the editors that are already open
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
				{
					window.getPartService().addPartListener(validator);
					for (IWorkbenchPage page : window.getPages()) {
						for (IEditorReference editor : page.getEditorReferences()) {
							// Editors opened before the part listener existed are hooked here.
							// Parts not yet restored return a null part and are skipped.
							validator.partOpened(editor);
						}
					}
				}
			}
		});
		ProjectSourceCopyUtils.addCopiedFileChangedListener(new ProjectSourceCopyUtils.IFileChangedRunnable() {
				@Override
				public void filesChanged(final Map<IProject, File[]> changedFiles) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The overall severity is OK; each outdated copied file adds a warning
							// child as "project : file".
							MultiStatus status = new MultiStatus("com.pelnelio.ide.project.ui", IStatus.OK, "There are files in the project that were copied from SDK files that have been updated. The copied files that are out of date are listed below. " , null);
							for (Map.Entry<IProject, File[]> entry : changedFiles.entrySet()) {
								for (File file : entry.getValue())  {
									status.add(Activator.reporter.newWarningStatus(entry.getKey().getName() + " : " +  file.toString()));
								}
							}
							Activator.reporter.logAndShow(status);
						}
					});
					
					
				}			
		});
	}
	
	static void shutdownStudioModificationValidator() {
		// Nothing to persist or unhook if setup never created the validator.
		if (validator == null) return;

		//	persist dontBotherFiles
		String valueStr = TypeConversionUtils.stringizeValue(STRING_LIST_TYPE, dontBotherFiles);
		// The don't-bother set is saved only here, at shutdown.
		prefs.setValue(PREF_DONT_BOTHER_FILES, valueStr);
		
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(validator);
		
		Display.getDefault().asyncExec(new Runnable() {			
			public void run() {
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
				{
					window.getPartService().removePartListener(validator);;			
				}
			}
		});
	}
	
	/**
	 * When a resource is about to be deleted, removes the dontBotherFiles entries that start with its name.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
			// if any of the names collide with the resource that's about to be deleted, remove them from the dontbother list
			Iterator<String> iter = dontBotherFiles.iterator();
			while (iter.hasNext()) {
				String dontBotherFile = iter.next();
				// Entries have the form "<project>-<location>" (see getDontBotherPath), so
				// deleting a project drops its entries.
				if (dontBotherFile.startsWith(event.getResource().getName() + "-")) {
					iter.remove();
				}
			}
		}
	}
	
	// check for styled text and file/path
	public void partOpened(IWorkbenchPartReference partRef) {
		StyledText styledText = getStyledText(partRef);
		if (styledText == null) return;
		
		StudioSDKVerifyListener verificator = getNewVerificator(partRef);
		if (verificator == null) return;
		
		styledText.addVerifyListener(verificator);		
	}
	
	public void partClosed(IWorkbenchPartReference partRef) {
		StyledText styledText = getStyledText(partRef);
		if (styledText == null) return;
		
		StudioSDKVerifyListener verificator = clearVerificator(partRef);
		if (verificator == null) return;
		
		styledText.removeVerifyListener(verificator);		
	}

	// get styled text 
	protected static StyledText getStyledText(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part == null) return null;
		return getStyledText(part);
	}

	protected static StyledText getStyledText(IWorkbenchPart part) {
		// Only editors that adapt to a StyledText are watched; any other control gives null.
		Control control = part.getAdapter(Control.class);
		if (!(control instanceof StyledText)) {
			return null;
		}
		return (StyledText) control;
	}

	// Returns the listener for the part's file, creating one if needed; null if the file should not be watched.
	protected StudioSDKVerifyListener getNewVerificator(IWorkbenchPartReference partRef) {
		Pair<IFile, StudioSDKVerifyListener> retPair = getFileAndVerificator(partRef);
		// Only linked files are watched; files stored inside the project never trigger the prompt.
		if (!shouldAddFileListener(retPair.first)) {
			return null;
		} 
		
		if (retPair.second == null) {
			// At most one listener per file path; a second editor on the same file reuses it.
			retPair.second = createVerificator(retPair.first);
		}
		
		return retPair.second;
	}
	
	private boolean shouldAddFileListener(IFile file) {
		if (file == null) {
			return false;
		}
			
		if (!file.isLinked(IResource.CHECK_ANCESTORS)) {
			// not linked, should not care about this one...	
			return false;
		}
		
		return true;
	}

	protected StudioSDKVerifyListener createVerificator(IFile file) {
		StudioSDKVerifyListener verificator = new StudioSDKVerifyListener(file);

		// Keyed by workspace full path, for example "/MyProj/src/main.c".
		verificators.put(formatIFileToString(file), verificator);

		return verificator;
	}
	
	// clear (needs a partRef)
	protected StudioSDKVerifyListener clearVerificator(IWorkbenchPartReference partRef) {
		IFile file = ResourceUtils.getIFileFromReference(partRef);
		if (file == null) return null;
		
		// Null when the part has no file or no listener was registered for it.
		return verificators.remove(formatIFileToString(file));
	}
	
	// helper methods.
	
	// get the pair of IFile, StudioSDKVerifyListener, either might be null!
	private Pair<IFile, StudioSDKVerifyListener> getFileAndVerificator(IWorkbenchPartReference partRef) {
		IFile file = ResourceUtils.getIFileFromReference(partRef);
		
		StudioSDKVerifyListener verificator = null;
		if (file != null) {
			verificator = verificators.get(formatIFileToString(file));
		}
		
		return new Pair<IFile, StudioSDKVerifyListener>(file, verificator);
	}

	private String formatIFileToString(IFile file) {
		return file.getFullPath().toString();
	}

	// called when the listener notices a change.
	private static void handleVerifyText(StudioSDKVerifyListener listener, VerifyEvent e) {
		// The cheap don't-bother lookup runs first, so the SDK scan is skipped for files the user
		// has already accepted.
		if (dontBotherFiles.contains(getDontBotherPath(listener.file))) {
			return;
		}

		// check to see if file and the getLocation of file is inside the installation path of any SDK
		// this is kind of expensive so do it after the user's don't bother choice has been scanned.
		IPath fullPath = listener.file.getLocation();
		// Files with no local location are never prompted for.
		if (fullPath == null) return;

		if (!isFileInsideSDK(fullPath) ) {
			return;
		}
		
		// ask the user whether to copy the file or edit it in the SDK
		e.doit = pesterUserForEditable(listener, e);
	}
	
	private static boolean isFileInsideSDK(IPath fullPath) {
		boolean isInSDK = false;
		for (ISDKDescriptor sdk : SDK.manager().getAllDescriptors()) {
			IPath sdkPath;
			try {
				sdkPath = sdk.getInstallationPath();
			} catch (IOException e1) {
				continue;
			}
			
			// Any SDK whose installation path contains the file counts. SDKs whose path cannot be
			// read, or is null or empty, are ignored.
			if (sdkPath != null && !sdkPath.isEmpty() && sdkPath.isPrefixOf(fullPath)) {
				isInSDK = true;
			}
		}
		return isInSDK;
	}
	
	private static String getDontBotherPath(IFile file) {
		// Key example: project "Blinky" with file at /sdk/x/main.c gives "Blinky-/sdk/x/main.c".
		return file.getProject().getName() + "-" + String.valueOf(file.getLocation());
	}
	
	private static boolean pesterUserForEditable(final StudioSDKVerifyListener listener, VerifyEvent event) {		
		String projPref = SLSProject.getProjectPreference(listener.file.getProject(), "com.pelnelio.ide.project.ui", PREF_PROJECT_STORED_CHOICE);
		// An unset preference gives null and shows the dialog; any stored value other than "true"
		// means edit in place.
		Boolean storedShouldCopy = (projPref == null) ? null : Boolean.valueOf(projPref);
		boolean shouldCopy;
		
		if (storedShouldCopy == null) {
			MessageDialogWithToggle dialog = new MessageDialogWithToggle(Display.getDefault().getActiveShell(),
					"Warning", null, "You are editing a shared file in the SDK. This may cause other projects using this file to fail to build.\n" +
				"Would you like Studio to make a copy in the workspace?\n" +
				"(You can always copy later with right-click > Copy Source File)", MessageDialogWithToggle.WARNING, 
				new String [] { "Cancel" , "Make a Copy", "Edit in SDK" }, 1, "Make choice permanent for project", false);
			int result = dialog.open();
			
			// The code reads INTERNAL_ID as "Make a Copy" and INTERNAL_ID + 1 as "Edit in SDK". Any other result,
			// Cancel or closing the dialog, rejects the keystroke. Reordering the button labels
			// changes these mappings.
			if (result == IDialogConstants.INTERNAL_ID) {
				shouldCopy = true;	// make copy
			} else if (result == IDialogConstants.INTERNAL_ID + 1) {
				shouldCopy = false; // edit in SDK
			} else {
				// cancelled
				return false;
			}
			
			if (dialog.getToggleState()) {
				// A permanent choice skips the dialog for every SDK file in this project from then
				// on.
				SLSProject.setProjectPreference(listener.file.getProject(), "com.pelnelio.ide.project.ui", PREF_PROJECT_STORED_CHOICE, Boolean.toString(shouldCopy));
			}


		} else {
			shouldCopy = storedShouldCopy;
		}
				

		// finish up. 
		boolean allowEditing;
		if (shouldCopy) {
			doCopySourceFile(listener, event);
			// The keystroke is refused in the SDK file; it is replayed on the copy after copying
			// finishes.
			allowEditing = false;
		} else {
			// Editing in place marks the file so later keystrokes pass without any prompt.
			dontBotherFiles.add(getDontBotherPath(listener.file));
			allowEditing = true;
		}
		
		return allowEditing;
	
	}
	
	private static void doCopySourceFile(final StudioSDKVerifyListener listener, final VerifyEvent event) {	
		try {
			ProjectSourceCopyUtils.runCopySourceFiles(new Runnable() {
				@Override
				public void run() {
					runPostCopyEvents(listener.file, event);
				}
			}, new IResource[] { listener.file });
		} catch (CoreException e) {
			Activator.reporter.logAndShowError("Failed to copy source file!", e);

		}
				
	
	}

	// Used to mimic changes that the user wanted to make, but on the copied file.
	protected static void runPostCopyEvents(IFile file, VerifyEvent event) {
		// now that the file has been copied, modify its contents to add what the user intended for the ORIGINAL file. 
		// use asyncExec as this is called from the listener - can't reenter!
		// a file in a linked folder stays where it is; its copy is elsewhere
		final IFile file_ = file.isLinked() || !file.isLinked(IResource.CHECK_ANCESTORS) ? file
				: file.getProject().getFile(ProjectSourceCopyUtils.getRenamedProjectPath(file.getProjectRelativePath()));
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IEditorPart editor = null;
				try {
					// Runs later on the UI thread, after the verify event has returned, and opens
					// an editor on the file to apply the pending edit.
					editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file_);
				} catch (PartInitException e) {
					Activator.reporter.logError("failed to open editor on " + file_, e);
					return;
				}

				doApplyEventChanges(file_, event, editor);
			}
		});
	}
	
	protected static void doApplyEventChanges(IFile file, VerifyEvent event, IEditorPart editor) {
		// if null, then we simply don't save.
		if (event.text == null) return;
		
		try {		
			/** StyledText can be referenced by the StyledTextEditor */
			StyledText styledText = getStyledText(editor);
			String contents = styledText.getText();
			// replace the event's range with the event's text.
			String newContents = contents.substring(0, event.start) + event.text + contents.substring(event.end);
			styledText.setText(newContents);
		} catch (Exception e) {
			Activator.reporter.logException(e);
		}
	}

}
