/*
 * Sends a launched process's output to a console named after its executable and publishes the
 * process's task monitor on that console. Two stream monitors are queued on the launcher: a line
 * stream monitor built on the console, and one that stores the task monitor it is attached to
 * under the taskMonitor attribute and fires a change for it.
 */
package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.internal.api.platform.ui.console.ConsoleProcessLineStreamMonitor;
import com.pelnelio.ide.internal.api.platform.ui.console.CoreConsoleManager;
import com.pelnelio.ide.internal.api.process.core.BaseProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessStreamMonitor;
import com.pelnelio.ide.internal.api.process.core.ITaskMonitor;
import com.pelnelio.ide.internal.api.process.core.adapters.IProcessLauncherConsoleAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.console.MessageConsole;

public class UIProcessLauncherConsoleAdapter implements
        IProcessLauncherConsoleAdapter {

    @Override
    public void attachStreamMonitors(IProcessLauncher processLauncher)
            throws CoreException {
        // e.g. an executable /usr/bin/make gives a console named make.
        String filename = processLauncher.getLaunchParameters().getExecutable().lastSegment();

        final MessageConsole console = CoreConsoleManager.INSTANCE.getConsole(false, filename);
        if (console == null) {
            throw Activator.reporter.newCoreException("cannot allocate console");
        }

        IProcessStreamMonitor processStreamLineMonitor = new ConsoleProcessLineStreamMonitor(
                console);
        processLauncher.queueProcessStreamMonitor(processStreamLineMonitor);

        // Set up a monitor so the console can use the task monitor (shows a terminate toolbar button)
        processLauncher.queueProcessStreamMonitor(new BaseProcessStreamMonitor() {
            @Override
            public void monitorAttached(ITaskMonitor procMonitor) {
                // The attribute is set before the event fires, so a listener such as
                // NamedConsolePageParticipant, which reads the attribute on each change, finds the
                // new monitor.
                console.setAttribute("taskMonitor", procMonitor);
                console.firePropertyChange(console, "taskMonitor", null, procMonitor);
            }
        });
    }

}
