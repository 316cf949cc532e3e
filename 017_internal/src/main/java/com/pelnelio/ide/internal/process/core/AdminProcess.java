/*
 * Gives one interface over a launched process backed either by a Java Process, wrapped in a
 * ProcessMonitor, or by a Windows SHELLEXECUTEINFO whose process handle is driven through
 * Kernel32. Each constructor sets one backing, and every operation checks which one to use. For
 * the Windows backing, dispose closes the handle once, and finalize logs a warning and disposes if
 * the caller never did.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.jna.ShellExtensionLibrary;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.ptr.IntByReference;

import org.eclipse.core.runtime.IProgressMonitor;

public class AdminProcess implements IAdminProcess
{
    private IProcessMonitor baseProcess;
    private ShellExtensionLibrary.SHELLEXECUTEINFO winProcess;
    private boolean processClosed = false;

    public AdminProcess(Process proc)
    {
        this.baseProcess = new ProcessMonitor(proc);
        this.winProcess = null;
    }

    public AdminProcess(ShellExtensionLibrary.SHELLEXECUTEINFO proc)
    {
        this.baseProcess = null;
        this.winProcess = proc;
    }

    @Override
    public void waitForProcess(IProgressMonitor monitor)
    {
        if (this.baseProcess != null)
        {
            this.baseProcess.waitForCompletion(monitor);
        }
        else if (this.winProcess != null)
        {
            // A WaitForSingleObject result other than WAIT_TIMEOUT ends the loop, whether the
            // process was signalled or the call failed, and cancellation is checked between calls.
            while (!monitor.isCanceled())
            {
                // keep polling every second until the process ends or the user cancels
                if (WinError.WAIT_TIMEOUT != Kernel32.INSTANCE.WaitForSingleObject(this.winProcess.hProcess, 1000))
                {
                    break;
                }
            }
        }
    }

    @Override
    public int getExitCode()
    {
        // Stays -1 when neither backing is set.
        int code = -1;
        if (this.baseProcess != null)
        {
            code = this.baseProcess.getExitValue();
        }
        else if (this.winProcess != null)
        {
            IntByReference exitCode = new IntByReference();
            // This reads the code through the process handle, so it must run before dispose closes
            // that handle.
            Kernel32.INSTANCE.GetExitCodeProcess(this.winProcess.hProcess, exitCode);
            code = exitCode.getValue();
        }
        return code;
    }

    @Override
    public void terminateProcess()
    {
        if (this.winProcess != null)
        {
            // A process ended here reports 240 from getExitCode.
            Kernel32.INSTANCE.TerminateProcess(this.winProcess.hProcess, 240);
        }
        else if (this.baseProcess != null)
        {
            this.baseProcess.terminate();
        }
    }

	@Override
	public void dispose() {
		// The flag makes repeated calls harmless; only the Windows backing holds a handle to
		// release.
		if (!this.processClosed) {
			this.processClosed = true;
			if (this.winProcess != null) {
				Kernel32.INSTANCE.CloseHandle(this.winProcess.hProcess);
			}
		}
	}

    @Override
    public Object getProcessObject()
    {
        if (this.baseProcess != null)
        {
            return this.baseProcess;
        }
        else if (this.winProcess != null)
        {
            return this.winProcess;
        }
        else
        {
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
		// Only a Windows-backed instance that was never disposed is logged and cleaned up.
		if (!this.processClosed && this.winProcess != null) {
			Activator.reporter.logError("Admin Process was not disposed of. User applications must call #dispose()");
			this.dispose();
		}
    }
}
