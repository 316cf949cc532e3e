/*
 * A context-menu action that remembers the file adapted from the first selected element. When run,
 * it builds an ExecutionEvent for the flash programmer command with that file as the trigger, then
 * calls a new ProgrammerCommandHandler directly. The handler turns the IResource trigger into a
 * path, so the dialog opens on the selected file. A null file opens the dialog with no file.
 * Errors from the handler are logged and shown.
 */
package com.pelnelio.ide.internal.api.flashprogrammer.ui;

import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.ide.internal.flashprogrammer.ui.Activator;

import java.util.Collections;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class ProgrammerPopupAction implements IObjectActionDelegate
{
   /**
    * Reset on every selection change, and null when the first element does not adapt to IFile.
    */
   private IFile selectedFile;

   /**
    * The target part is not needed, so nothing is kept.
    */
   @Override
   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
   }

   @Override
   public void run(IAction action)
   {
      ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
      // The command is looked up only to fill the event; none of its registered handlers is
      // invoked.
      Command command = cmdService.getCommand(ProgrammerCommandHandler.ID);
      IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
      ExecutionEvent event = new ExecutionEvent(command, Collections.emptyMap(), selectedFile, handlerService.getCurrentState());
      try
      {
         // The workbench hands a command's handler a new event without this trigger, so the
         // handler is run with this event itself. Failures are logged and shown here.
         new ProgrammerCommandHandler().execute(event);
      }
      catch (Exception exception)
      {
         Activator.reporter.logAndShowError("Could not open flash programmer", exception);
      }
   }

   @Override
   public void selectionChanged(IAction action, ISelection selection)
   {
      selectedFile = null;
      if (selection instanceof IStructuredSelection)
      {
         Object object = ((IStructuredSelection)selection).getFirstElement();
         // Only the first element of a multi-selection is used.
         selectedFile = AdapterUtils.getAdapter(object, IFile.class);
      }
   }
}
