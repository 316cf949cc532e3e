/*
 * Runs the configured command through xdg-open as an ordinary host process on Linux. The resulting
 * Java Process is wrapped in an AdminProcess.
 */
package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncherBase;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IAdminProcess;
import com.pelnelio.ide.internal.api.process.core.IAdminProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class LinuxAdminProcessLauncher extends AbstractProcessLauncherBase implements IAdminProcessLauncher
{

    public LinuxAdminProcessLauncher(ProcessLauncherParameters params)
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
        // The prefix goes into a copy, so the caller's command line is never changed.
        ProcessLauncherParameters launchParams = this.params.copy();
        // With xdg-open at index 0, the original program becomes its first argument, e.g.
        // [script.sh] becomes [xdg-open, script.sh].
        launchParams.getCommandLine().add(0, "xdg-open");
        // The AdminProcess gets the Java Process, so waiting, exit code and termination go through
        // ProcessMonitor.
        return new AdminProcess(factory.createProcessLauncher(launchParams).createProcess(monitor).getProcess());
    }
}
