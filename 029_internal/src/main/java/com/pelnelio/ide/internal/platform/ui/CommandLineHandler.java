/*
 * Opens a system terminal in the folder of the first selected resource. The quoted folder path
 * gets a fixed prefix on Windows and macOS. On other hosts it fills the template of the first
 * terminal program found on the search path. The result runs through a detached process launcher,
 * and an error dialog appears instead when no terminal is found.
 */
package com.pelnelio.ide.internal.platform.ui;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.platform.ui.ResourceUtils;
import com.pelnelio.ide.internal.api.process.core.CommandLineArguments;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProgramPathUtils;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Launches an operating system command-line terminal with the working directory
 * set to the selected resource.
 *
 */
public class CommandLineHandler extends AbstractHandler {

    /**
     * On Windows, /k keeps the shell open after the cd and /d lets cd also switch drive, e.g. cmd
     * /k cd /d "D:\work\proj".
     */
    private static final String WINDOWS_COMMAND = "cmd /k cd /d "; //$NON-NLS-1$
    private static final String MACOSX_COMMAND = "-a Terminal "; //$NON-NLS-1$

    public CommandLineHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        IResource[] resources = ResourceUtils.getResourcesFromEvent(event);
        // Only the first selected resource is used; an empty selection leaves resource null and
        // the command does nothing.
        IResource resource = resources.length == 0 ? null : resources[0];

        if (resource != null) {
            IPath folderPath = null;
            if (resource instanceof IFolder || resource instanceof IProject) {
                folderPath = resource.getLocation();
            } else {
                // A file opens its parent folder, e.g. /ws/proj/src/main.c gives /ws/proj/src.
                folderPath = resource.getLocation().removeLastSegments(1);
            }
            String commandLine = "\"" + folderPath.toOSString() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            if (HostUtils.isWindows()) {
                commandLine = WINDOWS_COMMAND + commandLine;
            } else if(HostUtils.isOSX()) {
                commandLine = MACOSX_COMMAND + commandLine;
            } else {
                List<Pair<String,String>> terminalPrograms = getLinuxTerminalPrograms();
                // Null means none of the candidate programs was found on the search path.
                String linux_command = getLinuxCommand(terminalPrograms);
                if (linux_command == null) {
                    DialogUtils.showMessageDialog(DialogUtils.getShell(), "Error", "Could not open terminal");
                    return null;
                } else {
                    // The template's %s takes the quoted path, e.g. /usr/bin/konsole --workdir %s
                    // becomes /usr/bin/konsole --workdir "/ws/proj".
                    commandLine = String.format(linux_command, commandLine);
                }
            }

            try {
                // A CoreException from creating or starting the detached process is rethrown as an
                // ExecutionException.
                new HostProcessLauncherFactory().createDetachedProcessLauncher(ProcessLauncherParameters.create(CommandLineArguments.createFromHostCommandLine(commandLine), null))
                        .createDetachedProcess(new NullProgressMonitor());
            } catch (CoreException e) {
                throw new ExecutionException("Failed to open command line", e); //$NON-NLS-1$
            }

        }
        return null;
    }

    /**
     * Returns the first non-null entry as path, space and argument template, leaving %s for the
     * caller, so list order sets the preference.
     */
    private static String getLinuxCommand(List<Pair<String, String>> terminalPrograms) {
        for (Pair<String, String> cmd : terminalPrograms) {
            if (cmd != null) {
                return (cmd.first + " " + cmd.second);
            }
        }
        return null;
    }

    /**
     * Lists candidates in preference order, with null for each program not found. DESKTOP_SESSION
     * orders the first four: kde puts konsole first, gnome puts gnome-terminal first, and anything
     * else, including an unset variable read as unknown, puts mate-terminal first. The match is
     * case-sensitive. exo-open and xterm always come last.
     */
    private static List<Pair<String, String>> getLinuxTerminalPrograms() {
        String desktop;
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

        desktop = System.getenv("DESKTOP_SESSION");
        if (desktop == null) {
            desktop = "unknown";
        }

        if(desktop.contains("kde")) {
            list.add(findTerminalProgram("konsole", "--workdir %s"));
            list.add(findTerminalProgram("mate-terminal", "--working-directory=%s"));
            list.add(findTerminalProgram("lxterminal", "--working-directory=%s"));
            list.add(findTerminalProgram("gnome-terminal", "--working-directory=%s"));
        } else if(desktop.contains("gnome")) {
            list.add(findTerminalProgram("gnome-terminal", "--working-directory=%s"));
            list.add(findTerminalProgram("mate-terminal", "--working-directory=%s"));
            list.add(findTerminalProgram("lxterminal", "--working-directory=%s"));
            list.add(findTerminalProgram("konsole", "--workdir %s"));
        } else {
            list.add(findTerminalProgram("mate-terminal", "--working-directory=%s"));
            list.add(findTerminalProgram("lxterminal", "--working-directory=%s"));
            list.add(findTerminalProgram("gnome-terminal", "--working-directory=%s"));
            list.add(findTerminalProgram("konsole", "--workdir %s"));
        }

        list.add(findTerminalProgram("exo-open", "--launch TerminalEmulator --working-directory %s"));
        list.add(findTerminalProgram("xterm", "-e 'cd %s && /bin/bash'"));

        return list;
    }

    /**
     * A program found on the search path gives its portable path string with the given arguments;
     * a missing one gives null, which getLinuxCommand skips.
     */
    private static Pair<String, String> findTerminalProgram(String program, String args) {
        IPath path = IProgramPathUtils.INSTANCE.findProgramOnPath(program);
        if (path != null) {
            return new Pair<String, String>(path.toPortableString(), args);
        }
        return null;
    }
}
