/*
 * Resumes one run-control context with the given mode and count as a labelled task whose result is
 * null on success. The outcome arrives through RunControlResumeCallback after run has sent the
 * command.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IRunControl;

class RunControlResumeTask extends LabeledTCFTask<Void> {

  final TCFTaskFactory factory;
  private final IRunControl.RunControlContext context;
  private final int mode;
  private final int count;

  RunControlResumeTask(TCFTaskFactory factory, IRunControl.RunControlContext context, int mode, int count) {
    super();
    this.factory = factory;
    this.context = context;
    this.mode = mode;
    this.count = count;
  }

  @Override
  public void run() {
    context.resume(mode, count, new RunControlResumeCallback(this));
  }

  @Override
  public String getLabel() {
    return "Resume device";
  }
}
