/*
 * Completes a RunControlGetContextTask when the run-control getContext reply arrives: any error
 * fails the task, otherwise the task's result is the delivered RunControlContext.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/** TCF callback handler that completes a RunControlGetContext task
  */
class RunControlGetContextCallback implements IRunControl.DoneGetContext {

  final RunControlGetContextTask task;

  RunControlGetContextCallback(RunControlGetContextTask task) {
    this.task = task;
  }

  public void doneGetContext(IToken token, Exception error, IRunControl.RunControlContext context) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(context);
    }
  }
}
