/*
 * Turns the reply of an ISLSService getContext request into the outcome of a GetContextTask: an
 * error fails it, otherwise the Context becomes its result.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

/** TCF callback handler that completes a GetContext task
  */
class GetContextSlsCallback implements ISLSService.DoneGetContext {

  final GetContextTask task;

  GetContextSlsCallback(GetContextTask task) {
    this.task = task;
  }

  @Override
  public void doneGetContext(IToken token, Exception error, ISLSService.Context ctx) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(ctx);
    }
  }
}
