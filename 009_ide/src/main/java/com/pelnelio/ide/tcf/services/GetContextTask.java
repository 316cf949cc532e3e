/*
 * Runs one getContext request for one context id on whichever supported service it was given, and
 * completes through the matching per-service callback. Other service types are rejected with
 * UnsupportedOperationException.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.services.IMemory;
import org.eclipse.tcf.services.IRegisters;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.util.TCFTask;

class GetContextTask extends TCFTask {

  final TCFTaskFactory factory;
  private final IService service;
  private final String contextId;

  GetContextTask(TCFTaskFactory factory, IService service, String contextId) {
    super();
    this.factory = factory;
    this.service = service;
    this.contextId = contextId;
  }

  @Override
  public void run() {
    // The result type depends on the branch taken: ISLSService.Context, RunControlContext,
    // RegistersContext or MemoryContext. The raw task's result must therefore be read as the type
    // matching the service.
    if (service instanceof ISLSService) {
      ((ISLSService) service).getContext(contextId, new GetContextSlsCallback(this));
    } else if (service instanceof IRunControl) {
      ((IRunControl) service).getContext(contextId, new GetContextRunControlCallback(this));
    } else if (service instanceof IRegisters) {
      ((IRegisters) service).getContext(contextId, new GetContextRegistersCallback(this));
    } else if (service instanceof IMemory) {
      ((IMemory) service).getContext(contextId, new GetContextMemoryCallback(this));
    } else {
      throw new UnsupportedOperationException("cannot fetch context on " + service.getName());
    }
  }
}
