/*
 * Runs one getChildren request for one context id on whichever supported service it was given. It
 * completes as a TCFTask with the child id array, through a per-service callback class that calls
 * back into done or error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.services.IMemory;
import org.eclipse.tcf.services.IRegisters;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

class GetChildrenTask extends TCFTask<String[]> {

  final TCFTaskFactory factory;
  private final IService service;
  private final String contextId;

  GetChildrenTask(TCFTaskFactory factory, IService service, String contextId) {
    super();
    this.factory = factory;
    this.service = service;
    this.contextId = contextId;
  }

  @Override
  public void run() {
    // The checks run in this order, so a service object that implements more than one of these
    // interfaces is asked through ISLSService first, then run control, registers and memory.
    if (service instanceof ISLSService) {
      ((ISLSService) service).getChildren(contextId, new GetChildrenSlsCallback(this));
    } else if (service instanceof IRunControl) {
      ((IRunControl) service).getChildren(contextId, new GetChildrenRunControlCallback(this));
    } else if (service instanceof IRegisters) {
      ((IRegisters) service).getChildren(contextId, new GetChildrenRegistersCallback(this));
    } else if (service instanceof IMemory) {
      ((IMemory) service).getChildren(contextId, new GetChildrenMemoryCallback(this));
    } else {
      throw new UnsupportedOperationException("cannot fetch children on " + service.getName());
    }
  }
}
