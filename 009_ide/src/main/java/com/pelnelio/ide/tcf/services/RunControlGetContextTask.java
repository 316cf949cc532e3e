/*
 * Asks an IRunControl service for the context with one id. Run issues the request, and
 * RunControlGetContextCallback later completes this task with the RunControlContext or with the
 * error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

class RunControlGetContextTask extends TCFTask<IRunControl.RunControlContext> {

  final TCFTaskFactory factory;
  private final IRunControl runControl;
  private final String id;

  RunControlGetContextTask(TCFTaskFactory factory, IRunControl runControl, String id) {
    super();
    this.factory = factory;
    this.runControl = runControl;
    this.id = id;
  }

  public void run() {
    runControl.getContext(id, new RunControlGetContextCallback(this));
  }
}
