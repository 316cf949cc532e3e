package com.pelnelio.ide.internal.api.process.core;

import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.api.core.Policy;
import com.pelnelio.ide.internal.api.process.core.adapters.IProcessLauncherConsoleAdapter;
import com.pelnelio.ide.internal.process.core.Activator;
import com.pelnelio.ide.internal.process.core.AdminProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Common process launching related code, built on top of the process launcher classes.
 * 
 */
public final class ProcessLauncherUtils {

	/**
	 * Exit code plus the full text of both streams, filled in once the process has finished.
	 */
	public static class LaunchResults {
		/**
		 * The final process exit code that is returned
		 */
		public int exitCode;
		/**
		 * Complete standard output data returned from the process
		 */
		public String stdout;
		/**
		 * Complete standard error data returned from the process
		 */
		public String stderr;
		
		public LaunchResults(int exitCode, String stdout, String stderr) {
			this.exitCode = exitCode;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		/**
		 * @return the stdout lines
		 */
		public String[] getStdoutLines() {
			// "\r\n" is tried before "\r", so a CRLF counts as one break instead of leaving an
			// empty line. Trailing empty strings are dropped: "a\r\nb\n" gives ["a", "b"], and an
			// empty stream gives [""].
			return stdout.split(LINE_ENDING_PATTERN_STRING);
		}

		/**
		 * @return the stderr lines
		 */
		public String[] getStderrLines() {
			return stderr.split(LINE_ENDING_PATTERN_STRING);
		}

		/**
		 * Automatically report results with the content type determined via the length
		 * of each stream, a non-zero exit code by itself also causes reporting of content.
		 * @param title
		 * @return message text containing exit code and stream content based on length
		 */
		public String reportResults(String title) {
			// A stream is included only if it holds non-whitespace text. The exit-code line
			// depends only on a non-zero exit code.
			return reportResults(title, stdout.trim().length() > 0, stderr.trim().length() > 0);
		}

		/**
		 * @param title
		 * @param includeStdout if true, stdout content is reported
		 * @param includeStderr if true, stderr content is reported
		 * @return
		 */
		public String reportResults(String title, boolean includeStdout, boolean includeStderr) {
			String report = "";
			// The "" turns the code into a String so MessageFormat does not apply locale number
			// grouping, e.g. 1000 would otherwise show as "1,000". A zero exit code adds nothing.
			String exitCodeInfo = exitCode != 0 ? MessageFormat.format("Exit code: {0}\n\n", exitCode + "") : "";
			
			// With a null title the report starts directly with the exit-code line, or with the
			// stream text if the exit code is 0.
			if (title != null) 
				report = MessageFormat.format("{0}\n\n{1}", title, exitCodeInfo);
			else 
				report = exitCodeInfo;
			if (includeStdout)
				report += MessageFormat.format("Output:\n\n{0}", stdout);
			if (includeStderr)
				report += MessageFormat.format("Errors:\n\n{0}", stderr);
			return report;
		}
	}
	
	
	
	protected ProcessLauncherUtils() {}
	
	private static final String LINE_ENDING_PATTERN_STRING = "(\r\n|\r|\n)";

	/**
	 * Directs the process output to the console through an adapter when one is available.
	 * Otherwise a monitor is queued that prints standard output data to System.out and
	 * standard error data to System.err, each line prefixed with the executable name.
	 * @param processLauncher
	 */
	public static void directOutputToConsole(IProcessLauncher processLauncher) {
		// Falls back to plain printing both when no adapter exists and when attaching fails. A
		// failure is logged, not rethrown.
		IProcessLauncherConsoleAdapter consoleAdapter = 
				AdapterUtils.getAdapter(processLauncher, IProcessLauncherConsoleAdapter.class);
		if (consoleAdapter != null) {
			try {
				consoleAdapter.attachStreamMonitors(processLauncher);
			} catch (CoreException e) {
				Activator.reporter.logException(e);
				consoleAdapter = null;
			} 
		} 
		if (consoleAdapter == null) {
			// if no console adapter support, use simple System.out/err dumping to host
			String linePrefix = processLauncher.getLaunchParameters().getExecutable().lastSegment() + "> ";
			processLauncher.queueProcessStreamMonitor(
					new StdoutProcessStreamLineMonitor(linePrefix));
		}
	}

	/**
	 * Launches the process, waits for completion, and collects all stdout and stderr output
	 * @param processLauncher
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static LaunchResults launchAndReadStandardStreams(IProcessLauncher processLauncher, IProgressMonitor monitor) throws CoreException {
		return launchAndReadStandardStreamsWithInput(processLauncher, null, monitor);
	}

	/**
	 * Launches the process, feeds it the given input, waits for completion, and collects all stdout and stderr output
	 * @param processLauncher
	 * @param inputStream input for the process, can be null
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static LaunchResults launchAndReadStandardStreamsWithInput(IProcessLauncher processLauncher, InputStream inputStream, IProgressMonitor monitor) throws CoreException {
		// false keeps the streams in separate builders, so stdout and stderr are both non-null for
		// LaunchResults.
		StringBuilderStreamTextMonitor monitorAll = new StringBuilderStreamTextMonitor(false);
		
		int exitCode = launchAndMonitorStandardStreamsWithInput(processLauncher, inputStream, monitor, monitorAll);
		return new LaunchResults(exitCode, monitorAll.stdout.toString(), monitorAll.stderr.toString());
	}

	/**
	 * Convenience method that creates the process, subscribes the provided stream monitors,
	 * optionally feeds the given input line by line to the process, and
	 * blocks and returns only when the process finishes.  A progress monitor can optionally be passed,
	 * and used to show progress in whatever context makes sense to the user.  A 3 work unit monitor
	 * is needed.
	 * @param processLauncher launcher used to create the process
	 * @param input input for the process, can be null
	 * @param monitor progress monitor, can be null
	 * @param streamMonitors one or more task stream monitors to subscribe
	 * @return Process exit/status code
	 * @throws CoreException 
	 */
	public static int launchAndMonitorStandardStreamsWithInput(IProcessLauncher processLauncher, InputStream input, IProgressMonitor monitor,
			ITaskStreamMonitor... streamMonitors) throws CoreException {
		
		// Three units: one for creating the process, one after the monitors are subscribed, and
		// one for running until exit.
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		monitor.beginTask("", 3);
		final Object sendNotify = new Object();
		final IProcessMonitor processMonitor = processLauncher.createProcess(new SubProgressMonitor(monitor, 1));
		
		Thread threadInputThread = null;
		if (input != null) {
			// subscribe a monitor that does nothing in order to do 'paced' sending of input, rather than
			// everything all the time
			final OutputStream os = processMonitor.getProcess().getOutputStream();
			// Output on either stream wakes the input thread early, so input is fed about one line
			// per burst of output instead of all at once.
			ITaskStreamMonitor pacingLineFeeder = new BaseProcessStreamTextMonitor() {
				@Override
				public void handleText(String text, boolean errorStream) throws InterruptedException {
					synchronized (sendNotify) {
						sendNotify.notifyAll();
					}
				}
				@Override
				public void processExited(int exitValue) {
					// The process's stdin is closed once it exits, whether or not all input was
					// sent.
					Policy.close(os);
				}
			};
			processMonitor.addMonitor(pacingLineFeeder);
			threadInputThread = new Thread("Input thread for " + processLauncher.getLaunchParameters().getCommandLine().get(0)) {
				@Override
				public void run() {
					// The lock is held only around wait(), so writing never keeps handleText's
					// notifyAll out. Each pass writes bytes up to and including one '\n',
					// flushes, then waits.
					while ((!isInterrupted()) && (! processMonitor.isCompleted())) {
						try {
							int b;
							while ((b = input.read()) != -1) {
								os.write(b);
								if (b == '\n') {
									os.flush();
									break;
								}
							}
							if (b == -1) {
								Policy.close(os);
								return;
							}
						} catch (IOException ex) {
							return;
						}
						try {
							// Without output to wake it, the thread still sends the next line
							// after at most 50 ms.
							synchronized (sendNotify) {
								sendNotify.wait(50);
							}
						} catch (InterruptedException e) {
						}
					}
				}
			};
			threadInputThread.start();
		}
		// The caller's monitors are subscribed before runNonBlocking is called in
		// runAndWaitForCompletion.
		for (ITaskStreamMonitor processStreamMonitor : streamMonitors) 
			processMonitor.addMonitor(processStreamMonitor);

		monitor.worked(1);
		int exitValue = runAndWaitForCompletion(processMonitor.getProcess(), processMonitor, 
				new SubProgressMonitor(monitor, 1));
		// The input thread is stopped and joined so it does not outlive this call or keep reading
		// the caller's stream.
		if (threadInputThread != null) {
			threadInputThread.interrupt();
			try {
				threadInputThread.join();
			} catch (InterruptedException e) {
				// ignored; we tried
			}
		}
		return exitValue;
	}
	
	/**
	 * Convenience method that creates the process, subscribes the provided stream monitors, and
	 * blocks and returns only when the process finishes.  A progress monitor can optionally be passed,
	 * and used to show progress in whatever context makes sense to the user.  A 3 work unit monitor
	 * is needed.
	 * @param processLauncher launcher used to create the process
	 * @param monitor progress monitor, can be null
	 * @param streamMonitors one or more task stream monitors to subscribe
	 * @return Process exit/status code
	 * @throws CoreException
	 */
	public static int launchAndMonitorStandardStreams(IProcessLauncher processLauncher, IProgressMonitor monitor,
			ITaskStreamMonitor... streamMonitors) throws CoreException {
		return launchAndMonitorStandardStreamsWithInput(processLauncher, null, monitor, streamMonitors);
	}

	/**
	 * Launches the standard/simple way using the {@link HostProcessLauncherFactory}.
	 * @param isAdminProcess if this is true the process is launched through an admin process launcher
	 * @param params launch parameters
	 * @param visibleUI passed to the admin process launcher to control whether UI is shown
	 * @return An {@link IAdminProcess} process launcher wrapped object
	 * @throws CoreException if an error occurs during launch
	 */
	public static IAdminProcess launchAndReturnAdminProcess(boolean isAdminProcess, ProcessLauncherParameters params, boolean visibleUI) throws CoreException {
		// Both branches return an IAdminProcess. In the plain branch the Process is wrapped in
		// AdminProcess and visibleUI is not used. Both branches launch with a NullProgressMonitor.
		HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
		IAdminProcess adminProcess;
		if (isAdminProcess) {
			IAdminProcessLauncher procLauncher = factory.createAdminProcessLauncher(params);
			adminProcess = procLauncher.createAdminProcess(new NullProgressMonitor(), visibleUI);
		} else {
			IProcessLauncher procLauncher = factory.createProcessLauncher(params);
			IProcessMonitor procMonitor = procLauncher.createProcess(new NullProgressMonitor());
			adminProcess = new AdminProcess(procMonitor.getProcess());
		}
		return adminProcess;
	}
	
	/**
	 * A wrapper to help with forced blocking of runNonBlocking calls of process monitors
	 * @param process
	 * @param procMonitor
	 * @param monitor started with begin task with an unknown amount of work
	 * @return
	 */
	private static int runAndWaitForCompletion(Process process, IProcessMonitor procMonitor, IProgressMonitor monitor) {
		// Starts the process's stream handling without blocking, then blocks in waitForCompletion.
		// The exit value is read only after that returns.
		monitor.beginTask("", IProgressMonitor.UNKNOWN);
		procMonitor.runNonBlocking();
		procMonitor.waitForCompletion(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		int exitValue = procMonitor.getExitValue();
		monitor.done();
		return exitValue;
	}
	
}
