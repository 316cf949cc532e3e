package com.pelnelio.ide.internal.process.core;

import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.process.core.AbstractProcessLauncherBase;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IDetachedProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Object that can be used to launch detached processes.
 */
public class UnixDetachedProcessLauncher extends AbstractProcessLauncherBase implements IDetachedProcessLauncher
{
    /**
     * Constructor.
     *
     * @param params The parameters for launching the process. These parameters are used when the
     *                process is actually launched, and can be modified up to that point.
     */
    public UnixDetachedProcessLauncher(ProcessLauncherParameters params)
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
    public int createDetachedProcess(IProgressMonitor monitor) throws CoreException
    {
        // The prefix goes into a copy, so the caller's command line is never changed.
        ProcessLauncherParameters launchParams = this.params.copy();
        formatParamsBasedOnOS(launchParams);

        HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
        // The started Process is neither kept nor waited on; the child runs on its own.
        factory.createProcessLauncher(launchParams).createProcess(monitor);

        // Always 0. No process id or exit code is reported.
        return 0;
    }

    /**
     * In order to get expected behavior on the platform being used, the contents of the parameters
     * have to be formatted differently. This method will adjust the parameters based on the OS.
     */
    private void formatParamsBasedOnOS(ProcessLauncherParameters launchParams)
    {
        // Windows runs the command unchanged. On OS X "open" hands it to the system launcher, and
        // elsewhere "nohup" keeps it running after the starting session hangs up.
        if (HostUtils.isOSX())
        {
            launchParams.getCommandLine().add(0, "open");
        }
        else if (HostUtils.isWindows())
        {
            // Nothing to add on Windows
        }
        else
        {
            // Linux
            launchParams.getCommandLine().add(0, "nohup");
        }
    }
}
