package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.tcf.agent.DeviceMatchingUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceSelectorManager;
import com.pelnelio.ide.internal.api.tcf.agent.FlashJobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceSelectorListener;
import com.pelnelio.ide.internal.api.tcf.agent.IJobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.JobRunnable;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceSelectionDetailsComposite;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceSelectorUtils;
import com.pelnelio.ide.internal.flashprogrammer.ui.Activator;
import com.pelnelio.ide.internal.flashprogrammer.ui.internationalization.Messages;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IFlashSupport;
import com.pelnelio.ide.tcf.services.ISLSService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.tcf.util.TCFTask;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for the flash programmer composites.
 */
public abstract class BaseProgrammerComposite extends ScrolledComposite implements IDeviceSelectorListener, ISLSService.EventListener {

	/**
	 * "*.*" comes last so any file can still be picked after the typed filters.
	 */
	protected static final String[] HEX_FILES = { "*.hex", "*.*" };
	protected static final String[] BIN_FILES = { "*.bin", "*.*" };
	protected static final String[] HEX_OMF_FILES = { "*.hex", "*.omf", "*.*" };

	protected static final String FETCHING_DEVICE_INFORMATION = Messages
			.getString("BaseProgrammerComposite.textFetchingDeviceInformation");

	protected static final String SUPPORTED_PARTS = "com.pelnelio.mcu.si8051 "
			+ "com.pelnelio.mcu.si32";

	protected static final String SAVED_CONNECT_TYPE = "SAVED_CONNECT_TYPE";
	protected static final String SAVED_FILES = "SAVED_FILES";
	protected static final String SAVED_ERASE_TYPE = "SAVED_ERASE_TYPE";
	protected static final String SAVED_SMART_DOWNLOAD = "SAVED_SMART_DOWNLOAD";

	protected static final String FILE_DELIMITER = ";";
	protected static final int MAX_FILE_HISTORY = 10;

	protected static final int DEFAULT_TIMEOUT = 5000;

	protected Label fileLabel;
	protected Combo fileCombo;

	protected String[] supportedFiles = HEX_FILES;

	protected Map<String, Object> flashSettings = new HashMap<String, Object>();

	/**
	 * Read from the executor thread and job threads while the UI thread writes it, so it is
	 * volatile.
	 */
	protected volatile boolean actionInProgress;

	protected Font boldFont = JFaceResources.getFontRegistry().getBold(
			JFaceResources.DIALOG_FONT);

	protected DeviceSelectionDetailsComposite details;
	protected IDevice currentDevice;
	protected Job fetchDeviceInfoJob;
	protected JobRunnable unlockJobRunnable;
	protected JobRunnable lockJobRunnable;

	/**
	 * Held while startSession resets the device and starts a fetch, and while updateUI redraws the
	 * details, so the two do not interleave.
	 */
	protected final Object sessionLock = new Object();
	protected IProgrammerContainer container;
	private ExecutorService executor;
	protected DeviceSelectionParams params;

	protected static interface IProgrammerContainer {

		/**
		 * @return The path to the file to use when programming the device or
		 *         null if none has been selected yet.
		 */
		IPath getFilePath();

		void setErrorMessage(String errorMessage);
	}

	protected static interface IExecutionCompleteCallback {

		/**
		 * Callback method signaling the operation has completed.
		 * 
		 * @param result
		 *            The result status of the operation
		 */
		void executionComplete(IStatus result);

	}

	/**
	 * Constructor for abstract base composite.
	 * 
	 * @param parent
	 *            The parent composite of this composite
	 * @param container
	 *            The container providing the file path
	 */
	public BaseProgrammerComposite(Composite parent,
			IProgrammerContainer container) {
		super(parent, SWT.V_SCROLL);

		this.container = container;
		// Busy devices cannot be picked, and selection targets an MCU.
		params = DeviceSelectionParams.createSelectionParams()
				.allowSelectingBusyDevice(false).selectMCU(true);

		// A single worker thread runs startSession and closeSession bodies one at a time, in the
		// order they were submitted, off the UI thread.
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Creates the scrolled content and restores the saved values.
	 * 
	 * @param parent
	 */
	protected void createProgrammerComposite(Composite parent) {
		Composite composite = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		// Content width follows the client area and height stays fixed, so only vertical scrolling
		// is ever needed.
		parent.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				composite.setSize(
						BaseProgrammerComposite.this.getClientArea().width,
						composite.getSize().y);
			}
		});
		this.setContent(composite);

		createContents(composite);
		// The size is computed after createContents, once all child widgets exist.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Add the file defined by set resource to the history
		IPath path = container.getFilePath();
		if (path != null) {
			// The container's file is added before initValues, so it sits at index 0 and the
			// stored history is appended after it.
			addToHistory(path.toOSString());
		}

		initValues(Activator.getDefault().getPreferenceStore());

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent, "com.pelnelio.ide.flashprogrammer.ui.view_flash_pgm");

	}

	protected void createContents(Composite parent) {
		Composite adapterComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(adapterComposite);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(adapterComposite);
		createAdapterSection(adapterComposite);

		Composite contents = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(contents);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(contents);
		createOptionsSection(contents);
	}

	/**
	 * Create the UI sections under the "Flash programming options" label.
	 * 
	 * @param contents
	 */
	protected void createOptionsSection(Composite contents) {

		createFlashSection(contents);

	}

	/**
	 * Creates the "Flash Programming" section; only factored out to allow
	 * overriding.
	 * 
	 * @param contents
	 */
	protected void createFlashSection(Composite contents) {

		createFileSection(contents);

		createAdvancedSection(contents);

		createActionsSection(contents);
	}

	/**
	 * Creates the adapter status section
	 * 
	 * @param parent
	 */
	protected void createAdapterSection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		details = new DeviceSelectionDetailsComposite(composite, SWT.NONE);
		details.setShowAdapterInfo(true);

		GridDataFactory.fillDefaults().grab(true, false).hint(500, SWT.DEFAULT)
				.applyTo(details);
		details.setDetailsToWarning(FETCHING_DEVICE_INFORMATION);
	}

	/**
	 * Creates the file section
	 * 
	 * @param parent
	 */
	protected void createFileSection(Composite parent) {
		final String fileTooltip = Messages
				.getString("BaseProgrammerComposite.tooltipSelectFile");

		Composite labelsComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(labelsComposite);
		GridDataFactory.swtDefaults().grab(true, false)
				.align(SWT.FILL, SWT.FILL).applyTo(labelsComposite);

		fileLabel = new Label(labelsComposite, SWT.NULL);
		GridDataFactory.swtDefaults().applyTo(fileLabel);
		fileLabel.setFont(boldFont);
		fileLabel.setText(Messages
				.getString("BaseProgrammerComposite.labelFile"));
		fileLabel.setToolTipText(fileTooltip);

		final Label errorLabel = new Label(labelsComposite, SWT.NULL);
		GridDataFactory.swtDefaults().applyTo(errorLabel);
		errorLabel.setForeground(Display.getDefault().getSystemColor(
				SWT.COLOR_RED));

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
		GridDataFactory.swtDefaults().grab(true, false)
				.align(SWT.FILL, SWT.FILL).applyTo(composite);

		fileCombo = new Combo(composite, SWT.BORDER);
		GridDataFactory.swtDefaults().grab(true, false).hint(500, SWT.DEFAULT)
				.align(SWT.FILL, SWT.CENTER).applyTo(fileCombo);
		fileCombo.setToolTipText(fileTooltip);

		fileCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				enableDisableActions();

				// Give feedback to the user on the validity of the entry
				boolean validFile = fileIsValid(fileCombo.getText());
				// pack(true) resizes the label to fit the new text; otherwise the message could be
				// clipped.
				errorLabel.setText(validFile ? "" //$NON-NLS-1$
						: "Please enter a valid path");
				errorLabel.pack(true);

			}
		});
		fileCombo.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Add to file history if complete; user may be typing
				String currentPath = fileCombo.getText().trim();
				// The entry is added only on focus loss, so partial paths typed key by key never
				// reach the history.
				if (!currentPath.isEmpty() && fileIsValid(currentPath)) {
					addToHistory(currentPath);
				}

			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Button browseButton = new Button(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.LEFT, SWT.CENTER).applyTo(browseButton);
		browseButton.setText(Messages
				.getString("BaseProgrammerComposite.buttonBrowse"));
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText(Messages
						.getString("BaseProgrammerComposite.buttonSelectFile"));

				// Set the filter path
				String currentPath = fileCombo.getText().trim();
				// A typed path that exists opens the dialog in its parent folder. A missing path
				// gets no filter path. An empty field opens the workspace location, but only when
				// the workspace has projects.
				if (!currentPath.isEmpty()) {
					IPath path = new Path(currentPath);
					if (path.toFile().exists()) {
						dialog.setFilterPath(path.removeLastSegments(1)
								.toOSString());
					}
				} else if (ResourcesPlugin.getWorkspace().getRoot()
						.getProjects().length > 0) {
					IPath wsLoc = ResourcesPlugin.getWorkspace().getRoot()
							.getLocation();
					if (wsLoc != null) {
						dialog.setFilterPath(wsLoc.toOSString());
					}
				}

				dialog.setFilterExtensions(getSupportedFileExtensions());
				String selected = dialog.open();
				// open() returns null when the dialog is cancelled.
				if (selected != null) {
					addToHistory(selected);
				}
			}
		});
	}

	protected boolean fileIsValid(String path) {

		// Empty text is invalid. A directory is rejected. A relative path is resolved against the
		// process working directory.
		if (path.isEmpty()) {
			return false;
		}
		File file = new Path(path).toFile();
		if (file.exists() && !file.isDirectory()) {
			return true;
		}

		return false;
	}

	/**
	 * @return The array of file extensions for file types that this composite
	 *         can deal with; default value is HEX_FILES.
	 */
	protected String[] getSupportedFileExtensions() {
		return supportedFiles;
	}

	protected void createAdvancedSection(Composite parent) {

		Link settingsLink = new Link(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(settingsLink);
		settingsLink.setText("<a>"
				+ Messages
						.getString("BaseProgrammerComposite.linkAdvanceSetting")
				+ "</a>");
		settingsLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				openSettingsDialog();
			}
		});
	}

	protected void openSettingsDialog() {
		ProgrammerSettingsDialog settingsDialog = new ProgrammerSettingsDialog(
				this);
		settingsDialog.open();
	}

	protected abstract void createActionsSection(Composite parent);

	/**
	 * Gets the flash settings
	 * 
	 * @return The map of flash settings
	 */
	public Map<String, Object> getFlashSettings() {
		return flashSettings;
	}

	/**
	 * Actually perform the flash programming.
	 */
	protected void programFlash(final IExecutionCompleteCallback callback) {

		String fileString = fileCombo.getText().trim();
		// The path goes into the history before the session exists, so it stays there even if
		// connecting fails or is cancelled.
		addToHistory(fileString);
		try {
			final IDeviceAgentSession session = IDeviceAgentSessionManager.INSTANCE
					.createSession(
							"Flashing " + fileString, currentDevice); //$NON-NLS-1$
			IDeviceContext deviceContext;
			FlashJobRunnable flashRunnable;
			try {
				deviceContext = connect(session);

				IPath path = new Path(fileString);

				flashRunnable = createFlashJobRunnable(session,
						deviceContext, path);
			} catch (CoreException | RuntimeException e) {
				disconnect(session);
				IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
				throw e;
			}

			execute(flashRunnable, new IExecutionCompleteCallback() {

				@Override
				public void executionComplete(IStatus result) {
					// Disconnect comes before disposal, so every connection client of the session
					// is closed while the session is still alive.
					disconnect(session);
					IDeviceAgentSessionManager.INSTANCE.disposeSession(session);

					if (!isDisposed()) {
						refreshDeviceInfo();
					}

					if (callback != null) {
						callback.executionComplete(result);
					}
				}

			});
		} catch (CoreException e2) {

			// A cancelled session creation is a user choice and is dropped without logging or a
			// dialog.
			if (e2.getStatus().getSeverity() == IStatus.CANCEL) { // The user
																	// cancelled
																	// the
																	// creation
																	// of the
																	// session
				return;
			}

			Activator.reporter.logAndShowError(e2.getMessage(), e2.getStatus()
					.getException());
		}
	}

	protected FlashJobRunnable createFlashJobRunnable(
			IDeviceAgentSession session, IDeviceContext deviceContext,
			IPath path) throws CoreException {

		return new FlashJobRunnable(session, deviceContext, currentDevice,
				path, flashSettings, true, true);
	}

	protected IJobRunnable getLockJobRunnable() {
		if (lockJobRunnable == null) {

			lockJobRunnable = new JobRunnable(
					Messages.getString("BaseProgrammerComposite.jobTextLockingDebugAccess")) { //$NON-NLS-1$

				@Override
				public IStatus run(IProgressMonitor monitor) {
					IStatus status;
					IDeviceAgentSession session = null;
					try {
						monitor.beginTask(
								Messages.getString("BaseProgrammerComposite.taskTextLockingDebugAccess"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

						// The runnable is cached and reused, so currentDevice is read each time
						// the job runs, not when the runnable was built.
						session = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Locking Debug Access"), currentDevice); //$NON-NLS-1$

						IDeviceContext deviceContext = connect(session);

						IFlashSupport flashSupport = (IFlashSupport) session
								.getTCFService("FlashSupport");
						TCFTask<Void> lockDebugAccessTask = session
								.getTaskFactory().createFlashLockTask(
										flashSupport, deviceContext.getID(),
										"debugAccess");

						// Timeout in milliseconds: 20 * 1000 = 20 seconds.
						session.get(lockDebugAccessTask, 20 * 1000);

						status = Status.OK_STATUS;
					} catch (CoreException e) {
						status = e.getStatus();
					} finally {
						// This cleanup also runs when createSession or connect threw. Then session
						// may still be null, which disconnect tolerates.
						disconnect(session);
						IDeviceAgentSessionManager.INSTANCE
								.disposeSession(session);
						monitor.done();
					}

					return status;
				}

			};
		}

		return lockJobRunnable;
	}

	/**
	 * Lock debug access
	 */
	protected void lockDebugAccess(final IExecutionCompleteCallback callback) {

		try {
			execute(getLockJobRunnable(), new IExecutionCompleteCallback() {

				@Override
				public void executionComplete(IStatus result) {
					if (!isDisposed()) {
						refreshDeviceInfo();
					}

					if (callback != null) {
						callback.executionComplete(result);
					}
				}
			});
		} catch (CoreException e) {

			if (e.getStatus().getSeverity() == IStatus.CANCEL) { // The user
																	// cancelled
																	// the
																	// creation
																	// of the
																	// session
				return;
			}

			Activator.reporter.logAndShowError(e.getMessage(), e.getStatus()
					.getException());
		}
	}

	protected IJobRunnable getUnlockJobRunnable() {
		if (unlockJobRunnable == null) {

			unlockJobRunnable = new JobRunnable(
					Messages
							.getString("BaseProgrammerComposite.jobTextUnlockingDebugAccess")) { //$NON-NLS-1$

				@Override
				public IStatus run(IProgressMonitor monitor) {
					IStatus status;
					IDeviceAgentSession session = null;
					try {
						monitor.beginTask(
								Messages.getString("BaseProgrammerComposite.taskTextUnlockingDebugAccess"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

						session = IDeviceAgentSessionManager.INSTANCE.createSession(Messages.getString("Unlocking Debug Access"), currentDevice); //$NON-NLS-1$

						IDeviceContext deviceContext = connect(session);

						IFlashSupport flashSupport = (IFlashSupport) session
								.getTCFService("FlashSupport");
						TCFTask<Void> unlockDebugAccessTask = session
								.getTaskFactory().createFlashUnlockTask(
										flashSupport, deviceContext.getID(),
										"debugAccess");

						// Timeout in milliseconds: 25 * 1000 = 25 seconds, longer than the lock
						// timeout.
						session.get(unlockDebugAccessTask, 25 * 1000);

						status = Status.OK_STATUS;
					} catch (CoreException e) {
						status = e.getStatus();
					} finally {
						disconnect(session);
						IDeviceAgentSessionManager.INSTANCE
								.disposeSession(session);
						monitor.done();
					}

					return status;
				}

			};
		}

		return unlockJobRunnable;
	}

	/**
	 * Unlock debug access, optionally asking the user for confirmation first.
	 */
	protected void unlockDebugAccess(boolean showConfirmation,
			final IExecutionCompleteCallback callback) {

		if (showConfirmation) {
			MessageDialog confirm = new MessageDialog(
					getShell(),
					Messages.getString("BaseProgrammerComposite.dialogTitle"), null, //$NON-NLS-1$
					Messages.getString("BaseProgrammerComposite.dialogMessage"), //$NON-NLS-1$
					MessageDialog.WARNING, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 1);

			// The default button is index 1 (No). Anything other than Yes, including closing the
			// dialog, aborts the unlock.
			boolean unlock = confirm.open() == 0 ? true : false;

			if (!unlock) {
				return;
			}
		}

		try {
			execute(getUnlockJobRunnable(), new IExecutionCompleteCallback() {

				@Override
				public void executionComplete(IStatus result) {
					if (!isDisposed()) {
						refreshDeviceInfo();
					}

					if (callback != null) {
						callback.executionComplete(result);
					}
				}
			});
		} catch (CoreException e) {

			if (e.getStatus().getSeverity() == IStatus.CANCEL) { // The user
																	// cancelled
																	// the
																	// creation
																	// of the
																	// session
				return;
			}

			Activator.reporter.logAndShowError(e.getMessage(), e.getStatus()
					.getException());
		}

	}

	/**
	 * Establishes the target connection
	 * 
	 * @return the IDeviceContext of the connected device
	 * 
	 * @throws CoreException
	 */
	protected IDeviceContext connect(IDeviceAgentSession session)
			throws CoreException {
		// The device is refreshed from the selector first; connectWithoutDetection uses
		// currentDevice as it stands, which may be null.
		ensureCurrentDevice();
		return connectWithoutDetection(session);
	}

	protected IDeviceContext connectWithoutDetection(IDeviceAgentSession session)
			throws CoreException {

		DeviceConnectionClient client = new DeviceConnectionClient("flash", //$NON-NLS-1$
				session.getLabel(), currentDevice);
		// The client is registered before connecting and removed again on failure, so a failed
		// attempt leaves no client in the session. On success it stays until disconnectAll.
		session.addConnectionClient(client);

		Map<String, Object> connectionOptions = new HashMap<String, Object>();
		connectionOptions
				.put("noDebugging", true);

		try {
			return client.connect(connectionOptions);
		} catch (CoreException e) {
			session.removeConnectionClient(client);
			throw e;
		}

	}

	/**
	 * Disconnects from all devices that had been connected during flash
	 * programming.
	 */
	protected void disconnect(IDeviceAgentSession session) {

		if (session == null) {
			return;
		}

		try {
			session.disconnectAll();
		} catch (CoreException e) {
			Activator.reporter.logAndShowError(null, e);
		}
	}

	protected IDevice ensureCurrentDevice() throws CoreException {

		IDeviceMemento selInfo = DeviceSelectorManager.INSTANCE
				.getSelectedDevice();
		// Returns null when nothing is selected. Matching a selection to a device may throw.
		if (selInfo != null) {
			currentDevice = DeviceMatchingUtils.ensureCurrentDevice(selInfo);
		} else {
			currentDevice = null;
		}

		return currentDevice;
	}

	/**
	 * Prepare the runnable to execute the action.
	 */
	protected void execute(final IJobRunnable runnable,
			final IExecutionCompleteCallback callback) throws CoreException {

		// Set before the job is built, so actions are disabled and device refreshes are held off
		// for the whole run.
		actionInProgress = true;
		enableDisableActions();

		Job job = new Job(runnable.getJobName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return runnable.run(monitor);
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done() fires on a job worker thread, so the flag reset and the callback are
				// moved onto the display thread. The callback is still invoked after the composite
				// is disposed.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The flag is cleared before the callback runs so that a callback
						// calling refreshDeviceInfo is not turned away by the actionInProgress
						// guard there.
						actionInProgress = false;
						if (!isDisposed()) {
							enableDisableActions();
						}

						if (callback != null) {
							callback.executionComplete(event.getResult());
						}
					}
				});
			}
		});

		// This is a user job
		job.setUser(true);
		// The job starts no sooner than 200 ms after scheduling.
		job.schedule(200);
	}

	/**
	 * Adds the specified file to the head of the file name combo, limiting the
	 * list to the maximum number of files allowed. If the file is already
	 * contained in the history, it will be move to the head of the list.
	 * 
	 * @param file
	 */
	private void addToHistory(String file) {

		// A file already at the head needs no reordering. Returning here also keeps the selection
		// as it is.
		if (fileCombo.getItemCount() > 0
				&& fileCombo.getItem(0).equals(file)) {
			// No need to do anything - the file name is already in the history
			// first position
			return;
		}

		// A duplicate is removed before re-insertion, so each path appears at most once and moves
		// to the front.
		for (int i = 0; i < fileCombo.getItemCount(); i++) {
			if (fileCombo.getItem(i).equals(file)) {
				// Will add it to the front
				fileCombo.remove(i);
				break;
			}
		}
		fileCombo.add(file, 0);
		fileCombo.select(1);

		// Caps the list at MAX_FILE_HISTORY by dropping the oldest entry. Example: 10 entries plus
		// a new one gives 11, and index 10 is removed.
		if (fileCombo.getItemCount() > MAX_FILE_HISTORY) {
			fileCombo.remove(MAX_FILE_HISTORY);
		}

		// Select the newly-added item to be the file
		fileCombo.select(0);
	}

	/**
	 * @param prefs
	 *            Set the default preference values
	 */
	protected void setDefaults(IPreferenceStore prefs) {

		prefs.setDefault(SAVED_CONNECT_TYPE, "normal");
		setDefaultEraseType(prefs);
		prefs.setDefault(SAVED_SMART_DOWNLOAD, false);
	}

	/**
	 * Sets the default for the {@link #SAVED_ERASE_TYPE} in the preference
	 * store.
	 * 
	 * @param prefs
	 *            The preference store to save to
	 */
	protected void setDefaultEraseType(IPreferenceStore prefs) {
		// Kept separate so a subclass can change only the erase default.
		prefs.setDefault(SAVED_ERASE_TYPE, "page");
	}

	/**
	 * Read stored values to restore settings.
	 * 
	 * @param prefs
	 */
	protected void initValues(IPreferenceStore prefs) {

		// Defaults must be registered before the reads below, so unset keys return them instead of
		// "" or false.
		setDefaults(prefs);

		// Add the stored files
		String fileHistory = prefs.getString(SAVED_FILES);
		// Empty segments are skipped, so an unset history ("") adds nothing.
		for (String file : fileHistory.split(FILE_DELIMITER)) {
			if (!file.isEmpty()) {
				fileCombo.add(file);
			}
		}
		// Set to the first item
		if (fileCombo.getItemCount() > 0) {
			fileCombo.select(0);
		}

		flashSettings.put("eraseMode",
				prefs.getString(SAVED_ERASE_TYPE));
		flashSettings.put("smartDownload",
				prefs.getBoolean(SAVED_SMART_DOWNLOAD));

		enableDisableActions();
	}

	/**
	 * Enable/disable the flash and reset buttons.
	 */
	protected void enableDisableActions() {

	}

	public void saveState(IPreferenceStore prefs) {
		StringBuilder filesString = new StringBuilder();
		for (String file : fileCombo.getItems()) {
			filesString.append(file).append(FILE_DELIMITER);
		}
		// Drops the trailing delimiter: "a.hex;b.hex;" becomes "a.hex;b.hex". An empty combo
		// leaves the stored SAVED_FILES value untouched.
		if (filesString.length() > 0) {
			prefs.setValue(SAVED_FILES, filesString.substring(0,
					filesString.length() - 1));
		}

		// The casts rely on initValues having stored a String under "eraseMode" and a Boolean
		// under "smartDownload".
		prefs.setValue(SAVED_ERASE_TYPE,
				(String) flashSettings.get("eraseMode"));
		prefs.setValue(SAVED_SMART_DOWNLOAD, (Boolean) flashSettings
				.get("smartDownload"));
	}

	@Override
	public void dispose() {

		// dispose() may be called more than once; only the first call saves state and shuts down
		// the executor.
		if (isDisposed())
			return;

		// A fetch whose result is still null has not finished and is cancelled; a finished one is
		// left alone.
		if (fetchDeviceInfoJob != null && fetchDeviceInfoJob.getResult() == null) {
			fetchDeviceInfoJob.cancel();
		}

		DeviceSelectorManager.INSTANCE.removeDeviceSelectorListener(this);

		// The history is read from fileCombo, so state must be saved before super.dispose()
		// destroys the widgets.
		saveState(Activator.getDefault().getPreferenceStore());

		// Tasks already queued by startSession or closeSession may still run; shutdown() does not
		// wait for them.
		executor.shutdown();

		super.dispose();
	}

	@Override
	public void deviceSelected(IDevice selectedDevice) {

		// Refresh the device contexts when the device is newly selected.
		try {
			// Assigned before newDevice so that updateUI renders the newly selected device.
			currentDevice = selectedDevice;
			newDevice(null);
		} catch (Exception e) {
			Activator.reporter.logException(e);
		}
	}

	/*
	 * Perform an asynchronous verification that there are labs connected, and
	 * if so determine if there are valid devices
	 */
	protected void refreshDeviceInfo() {

		// There is a case where the device list is updated while some other
		// operations is in progress, so do not
		// change the existing list.
		if (actionInProgress) {
			return;
		}

		// getResult() stays null until a job finishes, so this keeps a second fetch from starting
		// while one is still queued or running.
		if (fetchDeviceInfoJob != null && fetchDeviceInfoJob.getResult() == null) {
			return;
		}

		fetchDeviceInfoJob = new Job(
				Messages.getString("BaseProgrammerComposite.textFetchingDeviceInfo")) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Cleared first so that a failed lookup leaves no stale device shown.
				currentDevice = null;
				CoreException exception = null;

				try {
					currentDevice = ensureCurrentDevice();

				} catch (CoreException e) {
					// The current device could be in an unmatched state so
					// store the
					// CoreException here in order to display the error in the
					// UI
					exception = e;
				}

				newDevice(exception);

				return Status.OK_STATUS;
			}
		};

		fetchDeviceInfoJob.schedule();
	}

	protected void newDevice(final CoreException exception) {
		// syncExec blocks the calling job thread until the details are redrawn.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {

				// The user may have closed the view
				if (details.isDisposed()) {
					return;
				}

				synchronized (sessionLock) {
					updateUI(exception);
				}

				enableDisableActions();
			}

		});
	}

	/**
	 * Display the device information in the UI. UI thread only
	 */
	protected void updateUI(CoreException exception) {

		details.clear();
		// See if any other client is connected
		if (currentDevice != null
				&& DeviceConnectionClientUtils
						.anyClientsConnectedTo(currentDevice)) {
			details.setDetailsToError("Device is busy.");
		} else if (exception != null) {
			details.setDetailsToError(exception.getMessage());

			// For this error code, ask the user to reselect the device to use
			// for flash programming.
			if (exception.getStatus().getCode() == 102) {
				DeviceSelectorUtils.ensureSelectedDevice(getShell(), params);
			}
		} else if (currentDevice == null) {
			details.setDetailsToWarning(Messages
					.getString("BaseProgrammerComposite.warningNoDevice")); //$NON-NLS-1$

			DeviceSelectorUtils.ensureSelectedDevice(getShell(), params);
		} else {
			details.updateDetails(currentDevice);
		}
	}

	public void startSession() {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				synchronized (sessionLock) {
					DeviceSelectorManager.INSTANCE
							.addDeviceSelectorListener(BaseProgrammerComposite.this);

					// Cleared so the previous session's device is not shown while the fetch runs.
					currentDevice = null;

					// Clear details
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							if (details.isDisposed()) {
								return;
							}

							details.setDetailsToWarning(FETCHING_DEVICE_INFORMATION);
						}
					});

					refreshDeviceInfo();
				}
			}
		};

		executor.submit(runnable);
	}

	public void closeSession() {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The listener is removed first so no new selection triggers a refresh while the
				// session is closing.
				DeviceSelectorManager.INSTANCE
						.removeDeviceSelectorListener(BaseProgrammerComposite.this);

				// Wait for any running action to finish, then cancel a pending
				// device information fetch
				while (actionInProgress) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				if (fetchDeviceInfoJob != null
						&& fetchDeviceInfoJob.getResult() == null) {
					fetchDeviceInfoJob.cancel();
				}
			}
		};

		executor.submit(runnable);
	}

	@Override
	public void contextAdded(final ISLSService.Context[] contexts) {
		// Service events may arrive off the UI thread, so the button update is posted to the
		// display.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				enableDisableActions();
			}
		});
	}

	@Override
	public void contextChanged(final ISLSService.Context[] contexts) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				enableDisableActions();
			}
		});
	}

	@Override
	public void contextRemoved(String[] contextIds) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				enableDisableActions();
			}
		});
	}

}
