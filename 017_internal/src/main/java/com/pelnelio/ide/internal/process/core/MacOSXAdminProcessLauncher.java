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
        // Mutates the shared command line into "open -W <original args>"; calling this again would
        // insert the prefix again.
        this.params.getCommandLine().add(0, "open");
        // -W makes open wait for the opened application to exit, so waitForProcess and getExitCode
        // follow that application.
        this.params.getCommandLine().add(1, "-W");
        IAdminProcess proc = new AdminProcess(factory.createProcessLauncher(this.params).createProcess(monitor).getProcess());
        return proc;
    }
}
