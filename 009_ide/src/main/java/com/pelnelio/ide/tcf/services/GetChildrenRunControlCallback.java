/*
 * Turns the reply of an IRunControl getChildren request into the outcome of a GetChildrenTask: an
 * error fails the task, otherwise the task completes with the child id array.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/** TCF callback handler that completes a GetChildren task
  */
class GetChildrenRunControlCallback implements  IRunControl.DoneGetChildren {

  final GetChildrenTask task;

  GetChildrenRunControlCallback(GetChildrenTask task) {
    this.task = task;
  }
  
  @Override
  public void doneGetChildren(IToken token, Exception error, String[] context_ids) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(context_ids);
    }
  }
}
