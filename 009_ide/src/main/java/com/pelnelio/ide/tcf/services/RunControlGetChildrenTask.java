/*
 * Asks an IRunControl service for the children of one context id. Run issues the request, and
 * RunControlGetChildrenCallback later completes this task with the ids or with the error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

class RunControlGetChildrenTask extends TCFTask<String[]> {

  final TCFTaskFactory factory;
  private final IRunControl runControl;
  private final String id;

  RunControlGetChildrenTask(TCFTaskFactory factory, IRunControl runControl, String id) {
    super();
    this.factory = factory;
    this.runControl = runControl;
    this.id = id;
  }

  public void run() {
    runControl.getChildren(id, new RunControlGetChildrenCallback(this));
  }
}
