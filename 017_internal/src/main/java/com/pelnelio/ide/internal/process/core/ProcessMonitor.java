package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.BaseTaskMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.ITaskMonitor;
import com.pelnelio.ide.internal.api.process.core.ITaskStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.env.InputStreamMonitorMultiplexer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Monitors a process and forwards its output streams to the registered stream monitors.
 *
 */
public class ProcessMonitor extends BaseTaskMonitor implements IProcessMonitor
{
	/**
	 * Only used to give each monitor's thread group a distinct name.
	 */
	protected static int fCounter = 0;

	/**
	 * getProcess returns fOrigProcess. fProcess is the one read, polled and destroyed.
	 */
	protected final Process fOrigProcess;
	protected Process fProcess;
	protected ReaderThread fOutputReader, fErrorReader;

	private boolean runMethodCalled;

	public ProcessMonitor(Process process)
	{
		fOrigProcess = process;
		fProcess = process;
	}

	@Override
	public Process getProcess()
	{
		return fOrigProcess;
	}

	/**
	 * A monitor thread scheduled to read stream data
	 *
	 */
	protected class ReaderThread extends Thread
	{

		private ITaskMonitor fMonitor;

		private boolean fFinished = false;

		private InputStreamMonitorMultiplexer mux;
		
		/**
		 * A daemon thread, so a blocked read never keeps the JVM alive.
		 */
		public ReaderThread(ThreadGroup group, String name, InputStream is, ITaskMonitor monitor, boolean isStdError)
		{
			super(group, name);
			fMonitor = monitor;
			this.mux = new InputStreamMonitorMultiplexer(is, isStdError, fMonitor.getMonitors());
			this.setDaemon(true);
		}
		
		/**
		 * This is basically a single use thread, not meant to be restarted.
		 */
		@Override
		public void run()
		{
			try {
				// An interrupt while reading terminates the whole process. The finally block marks
				// the thread finished on any exit, so waitFor cannot hang.
				mux.run();				
			}
			catch (InterruptedException e) {
				ProcessMonitor.this.terminate();
			}
			finally {
				complete();
			}
		}

		public synchronized boolean finished()
		{
			return fFinished;
		}

		/**
		 * Allows waiting for this read to terminate.
		 */
		public synchronized void waitFor()
		{
			// Wakes on notify or every 100 ms. Interrupts are swallowed, so only complete() or
			// close() ends the wait.
			while (!fFinished)
			{
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		public synchronized void complete()
		{
			fFinished = true;
			notify();
		}

		public synchronized void close()
		{
			// Mark as finished and interrupt the reading thread
			fFinished = true;
			// Setting the flag before interrupting releases waitFor callers even while the thread
			// is blocked in a read.
			interrupt();
		}
	}

	@Override
	public void addMonitor(IProcessStreamMonitor streamMonitor)
	{
		super.addMonitor(streamMonitor);
	}

	@Override
	public synchronized void runNonBlocking()
	{
		runMethodCalled = true;
		// The flag is set before the null check, so finalize() will not close the pipes of a
		// monitor that was already run.
		if (fProcess == null)
			return; // nothing to do
		
		// must notify listeners before starting reader threads
		for (ITaskStreamMonitor streamMonitor : listeners)
		{
			// destined for process start notification
			if (streamMonitor instanceof IProcessStreamMonitor)
				((IProcessStreamMonitor) streamMonitor).processCreated(fProcess);
			else
				streamMonitor.taskStarted();
		}

		// get pipes from java.lang.Process
		ThreadGroup group = new ThreadGroup("Stream Monitor " + fCounter++);
		InputStream stdout = fProcess.getInputStream();
		InputStream stderr = fProcess.getErrorStream();

		fOutputReader = new ReaderThread(group, "stdout reader", stdout, this, false);
		fErrorReader = new ReaderThread(group, "stderr reader", stderr, this, true);

		// Readers start only after the listeners have been told, so no listener misses the first
		// output.
		fOutputReader.start();
		fErrorReader.start();
	}

	@Override
	public void runWithoutOutput()
	{
		this.runMethodCalled = true;
		try
		{
			// Closing the pipes instead of reading them means the child's output is dropped.
			fProcess.getInputStream().close();
			fProcess.getErrorStream().close();
		}
		catch (IOException e)
		{
			Activator.reporter.logException(e);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// A monitor that was never run still closes the child's pipes when it is collected.
		if (!this.runMethodCalled)
		{
			this.runWithoutOutput();
		}
		super.finalize();
	}

	protected synchronized void dispose()
	{
		// ensure that both threads are terminated correctly
		if (fOutputReader != null)
			fOutputReader.close();
		if (fErrorReader != null)
			fErrorReader.close();

		// do this last so the 'complete' methods of reader threads
		// will finish correctly
		fOutputReader = null;
		fErrorReader = null;
	}

	public synchronized boolean isAlive()
	{
		if (fProcess != null)
		{
			// This reports live reader threads, not the child process. It is always false before
			// runNonBlocking.
			if ((fOutputReader != null && fOutputReader.isAlive()) || (fErrorReader != null && fErrorReader.isAlive()))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	private int exitCode;

	@Override
	public synchronized void terminate()
	{
		// fCanceled is set first, so getExitValue returns the stored code and waitForCompletion
		// reports the cancel.
		fCanceled = true;
		fProcess.destroy();
		try
		{
			// Blocks until the destroyed process exits. An interrupt records -1 instead.
			exitCode = fProcess.waitFor();
		}
		catch (InterruptedException e)
		{
			exitCode = -1;
		}
		dispose();
	}
	private final static long DELAY = 100;

	/**
	 * Wait for termination or cancellation of the process.
	 */
	@Override
	public void waitForCompletion(IProgressMonitor monitor)
	{
		synchronized (this)
		{
			// A second call returns here without notifying the listeners again.
			if (isCompleted)
				return;
		}
		if (monitor == null)
			monitor = new NullProgressMonitor();

		/*
		 * Hook to allow processing SWT's event queue; tolerates a missing "org.eclipse.swt"
		 */
		Object _display = null;
		Method _readAndDispatch = null;
		try {
			// Reflection keeps SWT optional. _display stays null without SWT, or when this is not
			// the UI thread.
			Class<?> displayKlass = Class.forName("org.eclipse.swt.widgets.Display");
			Method _getCurrent = displayKlass.getMethod("getCurrent");
			_readAndDispatch = displayKlass.getMethod("readAndDispatch");
			_display = _getCurrent.invoke(null);
		}
		catch (Exception e) {
			// org.eclipse.swt not available
		}

		int theExitCode = -1;
		boolean finished = false;

		// Poll until the process exits
		while (!finished)
		{
			try {
				Thread.sleep(DELAY);
				monitor.worked(1);
			} catch (InterruptedException e) {
				// keep polling
			}
			
			// wasCanceled() stops terminate from being called again on every later pass.
			if(!wasCanceled() && monitor.isCanceled()) {
				terminate();
			}

			// Fast check if process is complete
			try {
				// exitValue throws while the child runs, so this is a non-blocking poll every
				// DELAY = 100 ms.
				theExitCode = fProcess.exitValue();
				finished = true;

				break;
			}
			catch (IllegalThreadStateException ex) {
				// The process is still running
			}

			/*
			 * Process pending SWT events while waiting
			 */
			if (_display != null) {
				try {
					boolean wasDispatching = false;
					do {
						// Pending events run between polls, so a caller on the UI thread does not
						// freeze the UI.
						wasDispatching = (boolean) _readAndDispatch.invoke(_display);
					} while (wasDispatching); // drain all pending events
				} catch (Exception ignore) {
				}
			}
		}
			
		// A cancel replaces the real exit code with -1.
		if (wasCanceled()) {
			monitor.setCanceled(true);
			theExitCode = -1;
		}

		synchronized (this)
		{
			isCompleted = finished;
			exitCode = theExitCode;
			// Waiting for the readers while holding this lock lets listeners see all output before
			// processExited.
			if (fOutputReader != null && !fOutputReader.finished())
				fOutputReader.waitFor();
			if (fErrorReader != null && !fErrorReader.finished())
				fErrorReader.waitFor();

			// Notify listeners of completion status
			for (ITaskStreamMonitor streamMonitor : listeners)
			{
				if (streamMonitor instanceof IProcessStreamMonitor)
				{
					((IProcessStreamMonitor) streamMonitor).processExited(theExitCode);
				}
				else
				{
					streamMonitor.taskStopped();
				}
			}
			isCompleted = true;
		}
	}

	/**
	 * Before completion or a cancel this asks the process directly, which throws
	 * IllegalThreadStateException while it runs.
	 */
	@Override
	public synchronized int getExitValue()
	{
		// Use the stored exit code once completed or canceled
		return isCompleted || fCanceled ? exitCode : fProcess.exitValue();
	}

	@Override
	public boolean isCompleted()
	{
		// Not marked completed but no reader is alive any more: finish the wait now
		boolean inconsistentCompleted = false;
		synchronized (this)
		{
			// Readers are done but completion is not recorded, so the wait runs here to store the
			// code and notify listeners. Before runNonBlocking no reader exists, so this blocks
			// until the process exits.
			inconsistentCompleted = !isCompleted && !isAlive();
		}
		if (inconsistentCompleted)
		{
			waitForCompletion(new NullProgressMonitor());
		}
		synchronized (this)
		{
			return isCompleted;
		}
	}
}
