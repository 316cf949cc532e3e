/*
 * Turns the reply of an IRunControl getContext request into the outcome of a GetContextTask: an
 * error fails the task, otherwise the task completes with the RunControlContext.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/** TCF callback handler that completes a GetContext task
  */
class GetContextRunControlCallback implements IRunControl.DoneGetContext {
  
  final GetContextTask task;

  GetContextRunControlCallback(GetContextTask task) {
    this.task = task;
  }
  
  @Override
  public void doneGetContext(IToken token, Exception error, IRunControl.RunControlContext ctx) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(ctx);
    }
  }
}
