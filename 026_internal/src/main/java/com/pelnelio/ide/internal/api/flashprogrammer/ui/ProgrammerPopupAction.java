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

public class ProgrammerPopupAction implements IObjectActionDelegate
{
   private IFile selectedFile;

   @Override
   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
   }

   @Override
   public void run(IAction action)
   {
      ICommandService cmdService = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
      Command command = cmdService.getCommand(ProgrammerCommandHandler.ID);
      // The selected file is sent as the event trigger, which ProgrammerCommandHandler reads as an
      // IResource. A null file opens the dialog without a path.
      ExecutionEvent event = new ExecutionEvent(command, Collections.emptyMap(), selectedFile, null);
      try
      {
         // executeWithChecks throws if the command is undefined, disabled or unhandled, so those
         // cases are logged and shown here as well.
         command.executeWithChecks(event);
      }
      catch (Exception exception)
      {
         Activator.reporter.logAndShowError("Could not open flash programmer", exception);
      }
   }

   @Override
   public void selectionChanged(IAction action, ISelection selection)
   {
      // This is reset first, so a non-structured selection, or a first element that doesn't adapt
      // to IFile, clears the previous file. Only the first element is used.
      selectedFile = null;
      if (selection instanceof IStructuredSelection)
      {
         Object object = ((IStructuredSelection)selection).getFirstElement();
         selectedFile = (IFile) AdapterUtils.getAdapter(object, IFile.class);
      }
   }
}
