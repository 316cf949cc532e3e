/*
 * Terminates one run-control context. Run sends the command, and RunControlTerminateCallback
 * completes this task with null or with the error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

class RunControlTerminateTask extends TCFTask<Void> {

  final TCFTaskFactory factory;
  private final IRunControl.RunControlContext context;

  RunControlTerminateTask(TCFTaskFactory factory, IRunControl.RunControlContext context) {
    super();
    this.factory = factory;
    this.context = context;
  }

  public void run() {
    context.terminate(new RunControlTerminateCallback(this));
  }
}
