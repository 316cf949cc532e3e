/*
 * Hands the configured command to the macOS open command as a host process. The resulting Java
 * Process is wrapped in an AdminProcess, which handles waiting, the exit code and termination.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncherBase;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.IAdminProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MacOSXAdminProcessLauncher extends AbstractProcessLauncherBase implements IAdminProcessLauncher
{

    public MacOSXAdminProcessLauncher(ProcessLauncherParameters params)
    {
        super(params);
    }

    @Override
    protected String getLaunchInfoPrefix()
    {
        return "";
    }

    @Override
    protected void setupForLaunch() throws CoreException
    {

    }

    @Override
    public IAdminProcess createAdminProcess(IProgressMonitor monitor, boolean shouldShowUI) throws CoreException
    {
        HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
        // A copy of the command line becomes "open -W <original args>"; the caller's is never changed.
        ProcessLauncherParameters launchParams = this.params.copy();
        launchParams.getCommandLine().add(0, "open");
        // With -W, open waits until the opened application exits, so waiting on this process
        // follows the application instead of returning at once.
        launchParams.getCommandLine().add(1, "-W");
        return new AdminProcess(factory.createProcessLauncher(launchParams).createProcess(monitor).getProcess());
    }
}
