/*
 * Completes a RunControlTerminateTask once the terminate command is answered: success gives a null
 * result, because the command returns no value, and an error fails the task.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/** TCF callback handler that completes a RunControlTerminate task
  */
class RunControlTerminateCallback implements IRunControl.DoneCommand {

  final RunControlTerminateTask task;

  RunControlTerminateCallback(RunControlTerminateTask task) {
    this.task = task;
  }

  public void doneCommand(IToken token, Exception error) {
    if (error == null) {
      task.done(null);
    } else {
      task.error(error);
    }
  }
}
