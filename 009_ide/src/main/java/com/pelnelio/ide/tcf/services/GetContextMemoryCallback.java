/*
 * Turns the reply of an IMemory getContext request into the outcome of a GetContextTask: an error
 * fails the task, otherwise the task completes with the MemoryContext.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IMemory;

/** TCF callback handler that completes a GetContext task
  */
class GetContextMemoryCallback implements IMemory.DoneGetContext {
  
  final GetContextTask task;

  GetContextMemoryCallback(GetContextTask task) {
    this.task = task;
  }
  
  @Override
  public void doneGetContext(IToken token, Exception error, IMemory.MemoryContext ctx) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(ctx);
    }
  }
}
