/*
 * Command handler that opens the tracker's prefilled create-issue page for an improvement in the
 * workbench's external browser; it differs from the bug handler only in the issue type sent in the
 * query.
 */
package com.pelnelio.ide.internal.platform.ui.bugreporting;

import com.pelnelio.ide.internal.platform.ui.Activator;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Opens the issue tracker's "create improvement" page in the external browser.
 */
public class CreateJIRAImprovement extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {

    try {
      IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench()
          .getBrowserSupport();

      IWebBrowser b = browserSupport.getExternalBrowser();

      // issue type 4 = improvement
      URL jiraURL = new URL("http://jira.vendor.example/secure/CreateIssueDetails!init.jspa?pid=10320&issuetype=4&components=17406&versions=13644&priority=3");;

      b.openURL(jiraURL);

    } catch (Exception e) {
        // Any exception from building the URL or opening the browser is logged and shown instead
        // of thrown, so the command ends quietly with null either way.
        Activator.reporter.logAndShowError("Failed to open external web browser", e);
    }

    return null;

  }
}
