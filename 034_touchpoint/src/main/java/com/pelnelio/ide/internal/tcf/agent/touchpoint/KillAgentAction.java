package com.pelnelio.ide.internal.tcf.agent.touchpoint;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.tcf.agent.DeviceAgentManager;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;

/**
 * Provisioning action that shuts down the device locators and agents
 * and kills all running siagent processes.
 */
public class KillAgentAction extends ProvisioningAction {

    @Override
    public IStatus execute(Map<String, Object> parameters) {
        DeviceLocatorManager.instance().shutdownLocators();

        DeviceAgentManager dam = DeviceAgentManager.INSTANCE;
        // Suppress launch before shutdown so the manager does not start agents again while or
        // after they stop.
        dam.setSuppressLaunch(true);
        dam.shutdown();
        // The following kills all instances of siagent.
        if (HostUtils.isWindows()) {
            // The kill command is waited for, but its exit code is never checked.
            // A failure to start is only logged.
            try {
                Runtime.getRuntime().exec("taskkill /F /IM siagent.exe").waitFor();
            } catch (IOException e) {
                Activator.reporter.logException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            try {
                Runtime.getRuntime().exec("killall -9 siagent").waitFor();
            } catch (IOException e) {
                Activator.reporter.logException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Always OK, even when the kill command could not be started.
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(Map<String, Object> parameters) {
        return Activator.reporter.newErrorStatus("undo not supported", null);
    }

}
