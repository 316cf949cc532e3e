/*
 * Turns the reply of an ISLSService getChildren request into the outcome of a GetChildrenTask: an
 * error fails it, otherwise the child id array becomes its result.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

/** TCF callback handler that completes a GetChildren task
  */
class GetChildrenSlsCallback implements ISLSService.DoneGetChildren {

  final GetChildrenTask task;

  GetChildrenSlsCallback(GetChildrenTask task) {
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
