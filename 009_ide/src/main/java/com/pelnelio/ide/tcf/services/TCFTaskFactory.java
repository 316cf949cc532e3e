/*
 * Builds TCFTask objects, each wrapping one asynchronous TCF request. Run issues the call on the
 * dispatch thread, and the reply callback completes the task through done with the result or
 * through error with the exception, so another thread can wait on it as a Future. Most kinds are
 * anonymous subclasses; the LabeledTCFTask ones also supply a readable label. The named task
 * classes of this package (children, context, run control, streams) are each built through
 * onDispatchThread. Tasks limited to ISLSService reject other services with
 * UnsupportedOperationException. The factory keeps no state of its own.
 */
package com.pelnelio.ide.tcf.services;

import com.pelnelio.ide.core.Pair;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IPath;
import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.IRunControl;
import org.eclipse.tcf.services.IStreams;
import org.eclipse.tcf.util.TCFTask;

/** Factory for creating TCF tasks.
  */
public class TCFTaskFactory {

  /**
   * Shared instance for callers; the class has no instance fields, so every instance behaves the
   * same.
   */
  public static TCFTaskFactory INSTANCE = new TCFTaskFactory();

  /**
   * Creates a task whose subclass sets its fields in its constructor. A task starts on the dispatch
   * thread as soon as TCFTask's constructor has queued it, so it is created there: it then runs only
   * after its constructor has finished.
   */
  private static <T> T onDispatchThread(Supplier<T> create) {
    // Already on the dispatch thread: the run queued by the constructor cannot start until the
    // current event returns, so creating the task directly keeps that order without waiting on the
    // dispatch thread from inside itself.
    if (Protocol.isDispatchThread()) {
      return create.get();
    }
    // A one-element array carries the task out of the lambda, which cannot assign a local
    // variable. invokeAndWait returns only after the constructor has finished on the dispatch
    // thread, so the slot is filled by then.
    Object[] task = new Object[1];
    Protocol.invokeAndWait(() -> task[0] = create.get());
    // The cast is unchecked but holds, since the slot only ever contains what create returned.
    @SuppressWarnings("unchecked")
    T created = (T) task[0];
    return created;
  }


  // ========================================================================

  public TCFTask<String[]> createGetSupportedConfigOptionsTask(
                              final IConfigurableContextService service, final String contextID) {
    // Fetches the ids of the options a context supports for configuration. The array from the
    // reply becomes the result, and the label names the step for display.
    return new LabeledTCFTask<String[]>() {
      public void run() {
        service.getSupportedConfigOptions(contextID, new IBaseSLSService.DoneGetSupportedOptions() {
          @Override
          public void doneGetOptions (IToken token, Exception error, String[] options) {
            if (error != null) {
              error(error);
            } else {
              done(options);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get configuration options";
      }
    };
  }


  // ========================================================================

  public TCFTask<Object> createGetConfigOptionTypeTask(final IConfigurableContextService service,
                                                       final String contextID,
                                                       final String optionId) {
    // Fetches the type description of one configuration option. The reply's Object is passed on
    // untouched, so the caller must know what shape the service uses for it.
    return new LabeledTCFTask<Object>() {
      public void run() {
        service.getConfigOptionType(contextID, optionId, new IBaseSLSService.DoneGetOptionType() {
          @Override
          public void doneGetOptionType(IToken token, Exception error, Object type) {
            if (error != null) {
              error(error);
            } else {
              done(type);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get configuration option type";
      }
    };
  }


  // ========================================================================

  public TCFTask<Map<String, String>> createGetConfigOptionEnumsTask(final IConfigurableContextService service,
                                                                     final String contextID,
                                                                     final String optionId) {
    // Sends the same getConfigOptionType request as the type task but accepts only enum-like
    // answers. A Map completes the task, null completes it with a null result, and any other value
    // fails it.
    return new LabeledTCFTask<Map<String, String>>() {
      public void run() {
        service.getConfigOptionType(contextID, optionId, new IBaseSLSService.DoneGetOptionType() {
          @Override
          public void doneGetOptionType(IToken token, Exception error, Object values) {
            if (error != null) {
              error(error);
            } else if (values != null && !(values instanceof Map<?, ?>)) {
              // Example: if option speed's type comes back as the String int, the task fails with
              // "option speed is not an enum, but int".
              error(new Exception("option " + optionId + " is not an enum, but " + values));
            } else {
              // Unchecked cast: only the map itself was tested, so non-String keys or values would
              // surface as ClassCastException when the caller reads them.
              done((Map<String, String>) values);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get connect option values";
      }
    };
  }

  // ========================================================================

  public TCFTask<Map<String, Object>> createGetConfigOptionsTask(final IConfigurableContextService service,
                                                           final String contextID) {
    // Fetches the current values of all configuration options of a context as the map from the
    // reply.
    return new LabeledTCFTask<Map<String, Object>>() {
      public void run() {
        service.getConfigOptions(contextID, new IBaseSLSService.DoneGetOptions() {
          @Override
          public void doneGetOptions(IToken token, Exception error, Map<String, Object> values) {
            if (error != null) {
              error(error);
            } else {
              done(values);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get config option values";
      }
    };
  }


  // ========================================================================

  public TCFTask<Map<String, Object>> createSetConfigOptionsTask(final IConfigurableContextService service,
                                                   final String contextID, final Map<String, Object> optionsMap) {
    // Sends the given option map to the context. Although the declared result type is a map,
    // success always completes with null, so get returns null.
    return new LabeledTCFTask<Map<String, Object>>() {
      public void run() {
        service.setConfigOptions(contextID, optionsMap,  new IBaseSLSService.DoneSetOptions() {
          @Override
          public void doneSetOptions(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Set config option values";
      }
    };
  }




  // ========================================================================

  public TCFTask<Void> createDebugAdapterConnectTask(final IDebugAdapter debugAdapter,
                                                      final ISLSService.Context context,
                                                      final Map<String, Object> properties) {
    // Connects through the debug adapter service to the given context, addressed by
    // context.getID(), so context must not be null. The properties are passed through unchanged.
    return new LabeledTCFTask<Void>() {
      public void run() {
        debugAdapter.connect(context.getID(), properties, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        // Label example: a context named J1 that is not itself an IDebugAdapter gives "Connect to
        // device (J1)", while an IDebugAdapter context gives "Connect to debug adapter (J1)".
        return MessageFormat.format("Connect to {0} ({1})",
            context instanceof IDebugAdapter ? "debug adapter" : "device",
            context.getName());
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createDebugAdapterConnectTask(final IDebugAdapter debugAdapter,
                                                      final String contextId,
                                                      final Map<String, Object> properties) {
    // Sends the same connect request addressed by a raw context id. This is a plain TCFTask, so it
    // carries no label.
    return new TCFTask<Void>() {
      public void run() {
        debugAdapter.connect(contextId, properties, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createDebugAdapterDisconnectTask(final IDebugAdapter debugAdapter,
                                                        final String contextId) {
    // Disconnects the debug adapter from the context with the given id; success completes with
    // null.
    return new TCFTask<Void>() {
      public void run() {
        debugAdapter.disconnect(contextId, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<IDebugAdapter> createDebugAdapterGetDeviceTask(final IDebugAdapter debugAdapter, final String contextID) {
    // Reads one context through the debug adapter and returns it as an IDebugAdapter. The context
    // in the reply must be one for the cast to succeed; null passes the cast and becomes the
    // result.
    return new LabeledTCFTask<IDebugAdapter>() {
      public void run() {
        debugAdapter.getContext(contextID, new ISLSService.DoneGetContext() {
          @Override
          public void doneGetContext(IToken token, Exception error, ISLSService.Context context) {
            if (error == null) {
              done((IDebugAdapter) context);
            } else {
              error(error);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get DebugAdapter context";
      }
    };
  }

  // ========================================================================

  public TCFTask<String[]> createGetSupportedStreamTypesTask(final IStreamableContextService streamable, final String contextID) {
    // Lists the stream types a context offers, as the array from the reply.
    return new TCFTask<String[]>() {
      public void run() {
        streamable.getSupportedStreamTypes(contextID, new IStreamableContextService.DoneGetStreamTypes() {
          @Override
          public void doneGetStreamTypes(IToken token, Exception error, String[] streamTypes) {
            if (error == null) {
              done(streamTypes);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Pair<String, String>> createConnectStreamTask(final IStreamableContextService streamable, final String contextID, final String streamType, final Map<String, Object> options) {
    // Opens a stream of the given type on a context with the given options. The result pair holds
    // the input stream id first and the output stream id second, in the order of the reply.
    return new TCFTask<Pair<String, String>>() {
      public void run() {
        streamable.connectStream(contextID, streamType, options, new IStreamableContextService.DoneConnectStream() {
          @Override
          public void doneConnectStream(IToken token, Exception error, String inputStreamId, String outputStreamId) {
            if (error == null) {
              done(new Pair<String, String>(inputStreamId, outputStreamId));
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createDisconnectStreamTask(final IStreamableContextService streamable, final String contextID, final String streamType) {
    // Closes the stream of the given type on a context; success completes with null.
    return new TCFTask<Void>() {
      public void run() {
        streamable.disconnectStream(contextID, streamType, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createStartListeningChildrenTask(final IService service, final String contextId,
                                                        final int pollTimeSecs, final boolean recurse) {

    // Asks an ISLSService to watch a context's children, forwarding the poll interval in seconds
    // and the recurse flag unchanged. Any other service type is rejected in run before any request
    // is sent.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        if (service instanceof ISLSService) {
          ((ISLSService) service).startListeningChildren(contextId, pollTimeSecs, recurse,
                                                         new ISLSService.DoneCommand() {
            @Override
            public void doneCommand(IToken token, Exception error) {
              if (error != null) {
                error(error);
              } else {
                done(null);
              }
            }
          });
        } else {
          // Thrown from run on the dispatch thread; the message carries the service name for
          // diagnosis.
          throw new UnsupportedOperationException("cannot listen to children on " +
                                                  service.getName());
        }
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createStopListeningChildrenTask(final IService service, final String contextId) {
    // Asks an ISLSService to stop watching a context's children. Other service types are rejected
    // the same way as in the start task.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        if (service instanceof ISLSService) {
          ((ISLSService) service).stopListeningChildren(contextId, new ISLSService.DoneCommand() {
            @Override
            public void doneCommand(IToken token, Exception error) {
              if (error != null) {
                error(error);
              } else {
                done(null);
              }
            }
          });
        } else {
          throw new UnsupportedOperationException("cannot listen to children on " +
                                                  service.getName());
        }
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createRefreshChildrenTask(final IService service, final String contextId) {
    // Asks an ISLSService to refresh the children of one context; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        if (service instanceof ISLSService) {
          ((ISLSService) service).refreshChildren(contextId, new ISLSService.DoneCommand() {
            @Override
            public void doneCommand(IToken token, Exception error) {
              if (error != null) {
                error(error);
              } else {
                done(null);
              }
            }
          });
        } else {
          throw new UnsupportedOperationException("cannot refresh children on " +
                                                  service.getName());
        }
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createRefreshTask(final IService service, final String contextId, final boolean force) {
    // Asks an ISLSService to refresh one context and passes the force flag through. Other service
    // types are rejected.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        if (service instanceof ISLSService) {
          ((ISLSService) service).refresh(contextId, force, new ISLSService.DoneCommand() {
            @Override
            public void doneCommand(IToken token, Exception error) {
              if (error != null) {
                error(error);
              } else {
                done(null);
              }
            }
          });
        } else {
          throw new UnsupportedOperationException("cannot refresh on " +
                                                  service.getName());
        }
      }
    };
  }

  // ========================================================================

  public TCFTask<String[]> createGetChildrenTask(final IService service, final String contextId) {
    // Built through onDispatchThread so GetChildrenTask's fields are set before its run sends the
    // request. The task picks its callback by service type.
    return onDispatchThread(() -> new GetChildrenTask(this, service, contextId));
  }

  // ========================================================================

  public <ContextType> TCFTask<ContextType> createGetContextTask(final IService service, final String contextId) {
    // The caller chooses ContextType, but the object delivered depends on the service. For an
    // IMemory service it is an IMemory.MemoryContext, so ContextType must be that or a supertype,
    // or using the result fails with ClassCastException.
    return onDispatchThread(() -> new GetContextTask(this, service, contextId));
  }

  /**
   * ISLSService variant built as an anonymous task rather than through onDispatchThread; its
   * result type is fixed to ISLSService.Context.
   */
  public TCFTask<ISLSService.Context> createGetContextTask(final ISLSService service, final String contextId) {
    return new TCFTask<ISLSService.Context>() {
      public void run() {
        service.getContext(contextId, new ISLSService.DoneGetContext() {
          @Override
          public void doneGetContext(IToken token, Exception error, ISLSService.Context ctx) {
            if (error != null) {
              error(error);
            } else {
              done(ctx);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<String[]> createFlashSupportGetSupportedFlashOptionsTask(final IFlashSupport flashSupport, final String contextID) {
    // Fetches the ids of the options accepted for flashing a context, passed on as the reply's
    // array.
    return new LabeledTCFTask<String[]>() {
      public void run() {
        flashSupport.getSupportedFlashOptions(contextID, new IBaseSLSService.DoneGetSupportedOptions() {
          @Override
          public void doneGetOptions(IToken token, Exception error, String[] options) {
            if (error != null) {
              error(error);
            } else {
              done(options);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get flashing options";
      }
    };
  }

  // ========================================================================

  public TCFTask<Object> createFlashSupportGetFlashOptionTypeTask(final IFlashSupport flashSupport,
                                                       final String contextID,
                                                       final String optionId) {
    // Fetches the type description of one flash option; the Object from the reply is passed on
    // unchanged.
    return new LabeledTCFTask<Object>() {
      public void run() {
        flashSupport.getFlashOptionType(contextID, optionId, new IBaseSLSService.DoneGetOptionType() {
          @Override
          public void doneGetOptionType(IToken token, Exception error, Object optionTypes) {
            if (error != null) {
              error(error);
            } else {
              done(optionTypes);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get flashing option types";
      }
    };
  }


  // ========================================================================

  public TCFTask<Map<String, String>> createFlashSupportGetFlashOptionValuesTask(final IFlashSupport flashSupport,
                                                   final String contextID, final String optionId) {
    // Sends the same request as the flash option type task, narrowed to enum-like answers. A Map
    // or null completes the task, and anything else fails it with a message naming the option.
    return new LabeledTCFTask<Map<String, String>>() {
      public void run() {
        flashSupport.getFlashOptionType(contextID, optionId, new IBaseSLSService.DoneGetOptionType() {
          @Override
          public void doneGetOptionType(IToken token, Exception error, Object values) {
            if (error != null) {
              error(error);
            } else if (values != null && !(values instanceof Map<?, ?>)) {
              error(new Exception("option " + optionId + " is not an enum, but " + values));
            } else {
              // Only the map itself was checked; its entries are cast unchecked to String.
              done((Map<String, String>) values);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get flashing option values";
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createFlashSupportFlashTask(final IFlashSupport flashSupport, final String contextId,
                                   final IPath flashImage, final Map<String, Object> options) {
    // Flashes the image at flashImage onto a context. toOSString turns the path into the
    // platform's file name form before it is sent, and the options pass through unchanged.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.flash(contextId, flashImage.toOSString(), options, new IFlashSupport.DoneFlashCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createFlashCancelTask(final IFlashSupport flashSupport, final String contextId) {
    // Cancels a flash operation on a context; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.cancelFlash(contextId, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createFlashEraseTask(IFlashSupport flashSupport, final String contextId) {
    // Erases the flash of a context; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.erase(contextId, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<String[]> createFlashGetSupportedLockTypesTask(final IFlashSupport flashSupport, final String contextId) {
    // Lists the lock types a context supports, as the array from the reply.
    return new TCFTask<String[]>() {
      @Override
      public void run() {
        flashSupport.getSupportedLockTypes(contextId, new IFlashSupport.DoneGetSupportedLockTypesCommand() {
          @Override
          public void doneCommand(IToken token, Exception error, String[] lockTypes) {
            if (error == null) {
              done(lockTypes);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createFlashLockTask(final IFlashSupport flashSupport, final String contextId, final String lockType) {
    // Applies the named lock type to a context; lockType is sent as given, with no local check.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.lock(contextId, lockType, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createFlashUnlockTask(final IFlashSupport flashSupport, final String contextId, final String lockType) {
    // Removes the named lock type from a context; lockType is sent as given, with no local check.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.unlock(contextId, lockType, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Pair<Boolean, Integer>> createFlashIsProtectRangeSupportedTask(final IFlashSupport flashSupport, final String contextId) {
    // Asks whether range protection is supported. The result pair holds the supported flag first
    // and the page size second, both boxed from the primitives in the reply.
    return new TCFTask<Pair<Boolean, Integer>>() {
      @Override
      public void run() {
        flashSupport.isProtectRangeSupported(contextId, new IFlashSupport.DoneIsProtectRangeSupportedCommand() {
          @Override
          public void doneCommand(IToken token, Exception error, boolean supported, int pageSize) {
            if (error == null) {
              done(new Pair<Boolean, Integer>(supported, pageSize));
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createFlashProtectRangeTask(final IFlashSupport flashSupport, final String contextId, final long addr, final long length) {
    // Protects the range given by addr and length on a context; both values are sent as longs with
    // no local check.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.protectRange(contextId, addr, length, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createFlashUnprotectRangeTask(final IFlashSupport flashSupport, final String contextId, final long addr, final long length) {
    // Removes protection from the range given by addr and length; both values are forwarded
    // unchecked.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        flashSupport.unprotectRange(contextId, addr, length, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }


  // ========================================================================
  // ========================================================================

  public TCFTask<Map<String, String>> createDeviceGetSupportedResetTypesTask(final IDeviceSupport deviceSupport,
                                                   final String contextID) {
    // Fetches the reset types a device offers. Like the enum option tasks, it accepts a Map or
    // null and fails on any other reply.
    return new LabeledTCFTask<Map<String, String>>() {
      public void run() {
        deviceSupport.getSupportedResetType(contextID, new IBaseSLSService.DoneGetOptionType() {
          @Override
          public void doneGetOptionType(IToken token, Exception error, Object values) {
            if (error != null) {
              error(error);
            } else if (values != null && !(values instanceof Map<?, ?>)) {
              // This message names no option id; it shows only the unexpected value.
              error(new Exception("reset options is not an enum, but " + values));
            } else {
              done((Map<String, String>) values);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Get reset types";
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createDeviceResetTask(final IDeviceSupport deviceSupport,
                                             final String contextID,
                                             final String resetType) {
    // Resets a device context with the given reset type string. Success completes with null, and
    // the label names the step for display.
    return new LabeledTCFTask<Void>() {
      public void run() {
        deviceSupport.reset(contextID, resetType, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }

      @Override
      public String getLabel() {
        return "Reset device";
      }
    };
  }

  // ========================================================================
  // ========================================================================

  public TCFTask<String[]> createRunControlGetChildren(final IRunControl runControl, final String id) {
    // Run-control children lookup, built through onDispatchThread so the task's fields are set
    // before run starts.
    return onDispatchThread(() -> new RunControlGetChildrenTask(this, runControl, id));
  }

  // ========================================================================

  public TCFTask<IRunControl.RunControlContext> createRunControlGetContext(final IRunControl runControl, final String id) {
    // Run-control context lookup, built through onDispatchThread so the id and service are set
    // before run sends the request.
    return onDispatchThread(() -> new RunControlGetContextTask(this, runControl, id));
  }

  // ========================================================================

  public TCFTask<Void> createRunControlResumeTask(final IRunControl.RunControlContext context, final int mode, final int count) {
    // Resume task built on the dispatch thread; mode and count go unchanged into
    // RunControlContext.resume.
    return onDispatchThread(() -> new RunControlResumeTask(this, context, mode, count));
  }

  // ========================================================================

  public TCFTask<Void> createRunControlTerminateTask(final IRunControl.RunControlContext context) {
    // Terminate task built on the dispatch thread; it completes with null once the terminate
    // command is answered.
    return onDispatchThread(() -> new RunControlTerminateTask(this, context));
  }

  // ========================================================================
  // ========================================================================

  public TCFTask<String[]> createGetRemoteServicesTask(final IChannel channel) {
    // Answers locally without a round trip: run reads the channel's remote service names and
    // completes at once.
    return new TCFTask<String[]>() {

      @Override
      public void run() {
        Collection<String> servs = channel.getRemoteServices();
        // Copies the collection into a String array of the same size, in its iteration order.
        done(servs.toArray(new String[servs.size()]));
      }
    };
  }

  // ========================================================================

  public TCFTask<IService> createGetRemoteServiceTask(final IChannel channel, final String name) {
    // Looks up a remote service by name on the dispatch thread and completes at once with whatever
    // the channel returns.
    return new TCFTask<IService>() {
      @Override
      public void run() {
        done(channel.getRemoteService(name));
      }
    };
  }

  // ========================================================================

  public TCFTask<Command> createSendCommandTask(final IChannel channel,
                                                final IService service,
                                                final String commandName,
                                                final Object[] arguments,
                                                final TCFTask<Object[]> done) {
    // Sends a raw command and splits completion across two tasks. This task completes with the
    // Command as soon as it is built, and the reply later completes the caller-supplied done task
    // with the reply arguments or with the error.
    return new TCFTask<Command>() {

      @Override
      public void run() {
        Command command = new Command(channel, service, commandName, arguments) {
          @Override
          public void done(Exception error, Object[] args) {
            // Inside the Command, done names the caller's task parameter, so these calls complete
            // that task and not the outer one.
            if (error != null) {
              done.error(error);
            } else {
              done.done(args);
            }
          }
        };
        // This done call belongs to the outer task and hands back the Command before any reply
        // arrives.
        done(command);
      }
    };
  }

  // ========================================================================
  // ========================================================================

  public TCFTask<Void> createStreamsSubscribeTask(final IStreams streams, final IStreams.StreamsListener listener, final String streamType) {
    // The factory method takes the listener before the stream type, while the task constructor
    // takes them the other way round. Creation goes through onDispatchThread.
    return onDispatchThread(() -> new StreamsSubscribeTask(this, streams, streamType, listener));
  }

  // ========================================================================

  public TCFTask<Void> createStreamsUnsubscribeTask(final IStreams streams, final IStreams.StreamsListener listener, final String streamType) {
    // Unsubscribes the listener from one stream type. The arguments are reordered for the task
    // constructor, as in subscribe, and the task is built on the dispatch thread.
    return onDispatchThread(() -> new StreamsUnsubscribeTask(this, streams, streamType, listener));
  }

  // ========================================================================

  public TCFTask<Void> createStreamsConnectTask(final IStreams streams, String streamId) {
    // Connect task for one stream id, built on the dispatch thread; it completes with null on
    // success.
    return onDispatchThread(() -> new StreamsConnectTask(this, streams, streamId));
  }

  // ========================================================================

  public TCFTask<Void> createStreamsDisconnectTask(final IStreams streams, String streamId) {
    // Disconnect task for one stream id, built on the dispatch thread; it completes with null on
    // success.
    return onDispatchThread(() -> new StreamsDisconnectTask(this, streams, streamId));
  }


  // ========================================================================
  // ========================================================================

  public TCFTask<String> createAddContextTask(final ISLSService service,
                                                 final String parentID,
                                                 final String id,
                                                 final Map<String, Object> properties) {
    // Adds a context under parentID with the requested id and properties. The result is the
    // context id from the reply, not the id argument.
    return new TCFTask<String>() {
      @Override
      public void run() {
        service.addContext(parentID, id, properties, new ISLSService.DoneAddContext() {

          @Override
          public void doneAddContext(IToken token, Exception error, String contextId) {
            if (error != null) {
              error(error);
            } else {
              done(contextId);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createRemoveContextTask(final ISLSService service, final String id) {
    // Removes the context with the given id; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.removeContext(id, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createChangeContextTask(final ISLSService service, Map<String, Object> properties) {
    // Changes a context through its property map alone; the call carries no separate id argument.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.changeContext(properties, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createAddOrChangeContextTask(final ISLSService service, final Map<String, Object> properties) {
    // Adds or changes a context described only by the property map; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.addOrChangeContext(properties, new ISLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }


  // ========================================================================
  // ========================================================================

  public TCFTask<ISLSService.Context[]> createReadDeviceTreeTask(final IDetection service) {
    // Reads the whole device tree as the array of contexts from the reply.
    return new TCFTask<ISLSService.Context[]>() {
      @Override
      public void run() {
        service.readDeviceTree(new IDetection.DoneReadDeviceTree() {
          @Override
          public void doneReadDeviceTree(IToken token, Exception error, ISLSService.Context[] contexts) {
            if (error != null) {
              error(error);
            } else {
              done(contexts);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createWriteDeviceTreeTask(final IDetection service,
                                                 final boolean sendEvents,
                                                 final boolean reset,
                                                 final ISLSService.Context[] contexts) {
    // Writes the given contexts as the device tree; sendEvents and reset are forwarded unchanged.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.writeDeviceTree(sendEvents, reset, contexts, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }



  // ========================================================================

  public TCFTask<Void> createRefreshDeviceTreeTask(final IDetection service,
                                                 final String contextID,
                                                 final IDetection.Depth depth,
                                                 final boolean force,
                                                 final boolean forceSendEvents) {
    // Refreshes the device tree from one context at the given depth and forwards both force flags
    // as given.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.refreshDeviceTree(contextID, depth, force, forceSendEvents, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }


  // ========================================================================
  // ========================================================================

  public TCFTask<Void> createEmuComMapChannelsToPortsTask(final IEmuCom service,
                                                          final String contextID,
                                                          final EmuComSocketConfiguration config) {
    // Maps channels to ports for a context through IEmuCom using config; success completes with
    // null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.mapChannelsToPorts(contextID, config, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }


  // ========================================================================

  public TCFTask<Void> createEmuComUnmapChannelsTask(final IEmuCom service,
                                                     final String contextID,
                                                     final EmuComSocketConfiguration config) {
    // Removes the channel mappings described by config through IEmuCom; success completes with
    // null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.unmapChannels(contextID, config, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error != null) {
              error(error);
            } else {
              done(null);
            }
          }
        });
      }
    };
  }

  // ========================================================================
  // ========================================================================

  public TCFTask<Void> createFactoryStartStreamingTask(final ICPTStreamService service,
                                                       final int scanRate) {
    // Starts streaming at scanRate through ICPTStreamService; the rate is sent with no local
    // check.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.startStreaming(scanRate, new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<Void> createFactoryStopStreamingTask(final ICPTStreamService service) {
    // Stops streaming through ICPTStreamService; success completes with null.
    return new TCFTask<Void>() {
      @Override
      public void run() {
        service.stopStreaming(new IBaseSLSService.DoneCommand() {
          @Override
          public void doneCommand(IToken token, Exception error) {
            if (error == null) {
              done(null);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }

  // ========================================================================

  public TCFTask<String> createFactoryReadStreamTask(final ICPTStreamService service,
                                                     final int numBytesToRead) {
    // Requests numBytesToRead from the stream and completes with the String data from the reply.
    return new TCFTask<String>() {
      @Override
      public void run() {
        service.readStream(numBytesToRead, new ICPTStreamService.DoneReadStream() {
          @Override
          public void doneCommand(IToken token, Exception error, String data) {
            if (error == null) {
              done(data);
            } else {
              error(error);
            }
          }
        });
      }
    };
  }
}
