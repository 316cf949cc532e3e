/*
 * Completes a RunControlGetChildrenTask when the run-control getChildren reply arrives: any error
 * fails the task, otherwise the task's result is the child context id array.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/** TCF callback handler that completes a RunControlGetChildren task
  */
class RunControlGetChildrenCallback  implements  IRunControl.DoneGetChildren {

  final RunControlGetChildrenTask task;

  RunControlGetChildrenCallback(RunControlGetChildrenTask task) {
    this.task = task;
  }

  public void doneGetChildren(IToken token, Exception error, String[] context_ids) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(context_ids);
    }
  }
}
