/*
 * Turns the reply of an IRegisters getContext request into the outcome of a GetContextTask: an
 * error fails the task, otherwise the task completes with the RegistersContext.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRegisters;

/** TCF callback handler that completes a GetContext task
  */
class GetContextRegistersCallback implements IRegisters.DoneGetContext {
  
  final GetContextTask task;
  
  GetContextRegistersCallback(GetContextTask task) {
    this.task = task;
  }
  
  @Override
  public void doneGetContext(IToken token, Exception error, IRegisters.RegistersContext ctx) {
    if (error != null) {
      task.error(error);
    } else {
      task.done(ctx);
    }
  }
}
