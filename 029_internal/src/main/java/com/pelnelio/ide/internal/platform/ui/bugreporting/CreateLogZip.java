/*
 * Command handler that guides the user through producing a bug-report zip: a confirm dialog
 * explains the steps, a save dialog picks the target path, a BugReportArchive collects the
 * anonymous file groups and writes them there, and a final dialog shows the path plus a link to
 * the support page. Cancelling either dialog ends the command with no archive written, and a write
 * failure is reported and also ends it early.
 */
package com.pelnelio.ide.internal.platform.ui.bugreporting;

import com.pelnelio.ide.internal.api.platform.core.BugReportArchive;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.platform.ui.Activator;
import com.pelnelio.ide.internal.platform.ui.internationalization.Messages;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateLogZip extends AbstractHandler {

  private static final String BEGIN_INSTRUCTIONS = 
    Messages.getString("CreateLogZip.instructionAssistBugReporting") + "\n\n" +
    Messages.getString("CreateLogZip.instructionNextDialogPrompt");

  /**
   * The message is later passed through MessageFormat with the output path as argument 0, so the
   * path appears only where a {0} placeholder occurs in these resource strings.
   */
  private static final String FINISH_INSTRUCTIONS = 
    Messages.getString("CreateLogZip.instructionZipCreated") + 
    Messages.getString("CreateLogZip.instructionSubmitBugs") + "\n\n" +
    Messages.getString("CreateLogZip.instructionMoreInfo");

  private static final String TECHSUPPORT_URL = "http://www.vendor.example/support/pages/contacttechnicalsupport.aspx"; //$NON-NLS-1$

  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    //display instructions to the user
    boolean okay = MessageDialog.openConfirm(shell, Messages.getString("CreateLogZip.titleBeginReportBug"), BEGIN_INSTRUCTIONS); //$NON-NLS-1$
    // Cancel on the confirm dialog yields false and ends the command before any file dialog is
    // shown.
    if (!okay) {
      return null;
    }

    FileDialog fd = new FileDialog(shell, SWT.SAVE);
    fd.setFilterExtensions(new String[] {"*.zip"}); //$NON-NLS-1$
    String outputPath = fd.open();
    // FileDialog.open returns null when the user cancels the save dialog.
    if (outputPath == null) {
      return null;
    }
    
    BugReportArchive bugArchive = new BugReportArchive();
    bugArchive.addAnonymousFileGroups();
    try {
        bugArchive.writeArchive(outputPath);
    } catch (IOException ioe) {
        Activator.reporter.logAndShowError("Error creating zip file for bug report", ioe); //$NON-NLS-1$
        return null;
    } catch (Throwable t) {
        Activator.reporter.logAndShowError("Unexpected error creating bug report archive!", t); //$NON-NLS-1$
        return null;
    }
    
    String[] buttonLabels = {IDialogConstants.OK_LABEL};
    MessageDialog md = new MessageDialog(shell, Messages.getString("CreateLogZip.titleFinishReportBug"), //$NON-NLS-1$
        null, MessageFormat.format(FINISH_INSTRUCTIONS, new Object[] {outputPath}),
        MessageDialog.INFORMATION, buttonLabels, 0) {

      @Override
      protected Control createCustomArea(Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        // The link wraps the support URL in an anchor; SWT puts that href into the selection
        // event's text, which the listener below opens in the external browser.
        link.setText("<a href=\"" + TECHSUPPORT_URL + "\">" + Messages.getString("CreateLogZip.linkTechSupport") + "</a>"); //$NON-NLS-1$
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(link); 

        link.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            PlatformUtils.showWebPageInExternalBrowser(e.text);
          }
        });

        return link;
      }
    };
    md.open();
    
    return null;
  }
}
