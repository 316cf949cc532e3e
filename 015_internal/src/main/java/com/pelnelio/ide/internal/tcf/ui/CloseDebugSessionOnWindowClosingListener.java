package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IConnectionClient;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.ide.internal.tcf.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Disposes debug sessions when the last development window is closed
 * 
 */
public class CloseDebugSessionOnWindowClosingListener extends PerspectiveAdapter
        implements IWindowListener {

    /**
     * Map from Platform windows to last active perspective id. This can be used to open
     * back perspective when window was closed
     */
    private Map<IWorkbenchWindow, String> mapWindowToPerspectiveId = new HashMap<IWorkbenchWindow, String>();

    @Override
    public void windowClosed(IWorkbenchWindow window) {

        try {
            // Undoes the registration made in windowOpened, so the closed window no longer reports
            // perspective changes.
            window.removePerspectiveListener(this);

            // Skip launcher
            if (isSimplicityLauncherWindow(window)) {
                return;
            }

            // Sessions stay open while any window other than this one shows a perspective other
            // than the launcher's.
            if (anyDevWindowsLeft(window)) {
                // Other development windows are still open, so we can
                // not close TCF sessions
                return;
            }

            // If there are no open TCF connections, exit method
            IConnectionClient[] connections = IDeviceAgentSessionManager.INSTANCE
                    .getConnectionClients();
            if (!anyOpenConnections(connections)) {
                return;
            }

            // Form GUI string
            final StringBuilder sb = new StringBuilder();
            // Every connection client is listed, not only the ones that made anyOpenConnections
            // return true.
            for (IConnectionClient connection : connections) {
                sb.append("   \u2022 ").append(connection.getLabel()).append('\n');
            }
            final String sessionInfo = sb.toString();

            // Read before the finally block removes the entry; the runnable captures it.
            final String perspectiveId = this.mapWindowToPerspectiveId.get(window);

            // Synch with GUI thread
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {

                    // With no cached perspective there is nothing to reopen, so sessions are
                    // closed without asking.
                    if (perspectiveId != null) {
                        // Perspective is known, we can try to reopen a new window
                        if (!askUserToCloseOpenSessions()) {
                            // Cancelling keeps the sessions and opens a fresh window on the last
                            // perspective, so they stay reachable.
                            reopenWindow(perspectiveId);
                            return;
                        }
                    }

                    // User wants to close all TCF sessions => close them
                    CloseDebugSessionOnWindowClosingListener.this
                            .closeOpenSessions(IDeviceAgentSessionManager.INSTANCE
                                    .getActiveSessions());
                }

                /**
                 * Ask user if (s)he wants to terminate all open sessions
                 * 
                 * @return true if user wants to terminate all sessions
                 */
                private boolean askUserToCloseOpenSessions() {

                    String titleCloseConnections = Messages
                            .getString("CloseDebugSessionOnWindowClosingListener.titleCloseConnections");//$NON-NLS-1$

                    String textOpenDevice = Messages
                            .getString("CloseDebugSessionOnWindowClosingListener.textOpenDevice");//$NON-NLS-1$
                    // The bulleted connection list is passed as the only format argument.
                    String textToDisplay = MessageFormat.format(textOpenDevice,
                            sessionInfo);

                    return MessageDialog.openConfirm(null,
                            titleCloseConnections, textToDisplay);
                }

                /**
                 * Reopen a new window from specified perspective
                 * 
                 * @param perspectiveId perspective id to open
                 */
                private void reopenWindow(String perspectiveId) {

                    try {
                        PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveId, null);
                    }
                    catch (WorkbenchException e) {
                        Activator.reporter.logError("Could not open a new window", e); //$NON-NLS-1$
                    }
                }
            });

        } finally {
            // Runs on every exit path, including the launcher and early returns, so closed windows
            // never stay in the map.
            this.mapWindowToPerspectiveId.remove(window);
        }
    }

    /**
     * Determines whether the specified window is Simplicity Launcher window
     * 
     * @param window workbench window
     * @return true if the specified window is Simplicity Launcher window
     */
    private boolean isSimplicityLauncherWindow(IWorkbenchWindow window) {

        // If several pages have a perspective, the last page's perspective decides.
        String activePerspectiveId = null;
        for (IWorkbenchPage page : window.getPages()) {
            IPerspectiveDescriptor perspective = page.getPerspective();
            if (perspective != null) {
                activePerspectiveId = perspective.getId();
            }
        }

        if ("com.pelnelio.studio.launcher.ui.application.perspective".equals(activePerspectiveId)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if there are any development windows open other than the specified
     * one. We can detect them by skipping the specified window and iterating over
     * existing ones
     * 
     * @return true if there are development windows, other than the specified one
     */
    private boolean anyDevWindowsLeft(IWorkbenchWindow windowToSkip) {

        // Iterate over all windows and check if there are any with a perspective
        // other than the launcher one
        for (final IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {

            if (windowToSkip == window) {
                continue; // Assume this is the one that is closing
            }
            final String perspectiveId = WorkbenchUtils.getPerspectiveId(window);
            if (perspectiveId == null) {
                continue; // No perspective on this window, can not be a dev window
            }

            if (!"com.pelnelio.studio.launcher.ui.application.perspective".equals(perspectiveId)) {
                return true;
            }
        }

        // Could not find any dev windows
        return false;
    }

    /**
     * Checks if there is any open connection in the specified array of connection clients
     * 
     * @param connectionClients connection clients to check
     * @return true if there is any connected connection that can not auto-disconnect
     */
    protected boolean anyOpenConnections(IConnectionClient[] connectionClients) {

        for (IConnectionClient connection : connectionClients) {
            // Connections that can disconnect on their own do not need the user's confirmation, so
            // they are not counted.
            if (connection.isConnected() && !connection.canAutoDisconnect()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Closes all open sessions from the specified array of sessions
     * 
     * @param openSessions sessions to dispose
     */
    protected void closeOpenSessions(IDeviceAgentSession[] openSessions) {

        for (IDeviceAgentSession session : openSessions) {
            try {
                // A failed disconnect is ignored so that every session is still disposed and the
                // loop goes on.
                session.disconnectAll();
            }
            catch (CoreException e) {
                // Ignore errors in disconnection
            }
            IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
        }
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {

    // Ignore it
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {

    // Ignore it
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {

        IWorkbenchPage activePage = window.getActivePage();
        if (activePage != null) {
            cachePerspectiveId(window, activePage.getPerspective());
        }
        // Keeps the cache current when the user switches perspectives, not just at window open.
        window.addPerspectiveListener(this);
    }

    @Override
    public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {

        cachePerspectiveId(page.getWorkbenchWindow(), perspective);
    }

    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {

        cachePerspectiveId(page.getWorkbenchWindow(), perspective);
    }

    /**
     * Caches active perspective id of the specified window
     * 
     * @param window workbench window
     * @param perspective perspective descriptor associated with the window
     */
    private void cachePerspectiveId(IWorkbenchWindow window,
            IPerspectiveDescriptor perspective) {

        if (perspective != null) {
            // A null perspective leaves the previous entry in place rather than clearing it.
            this.mapWindowToPerspectiveId.put(window, perspective.getId());
        }
    }
}
