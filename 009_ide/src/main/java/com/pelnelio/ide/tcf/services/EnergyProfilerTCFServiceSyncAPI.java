/*
 * Turns the callback-based IEnergyProfiler TCF service into blocking calls. Each sync method
 * builds a TCFTask with the stored timeout; its run() issues one service command, and the reply
 * callback finishes the task with done(result) or error(e). The caller then blocks in task.get(),
 * so these methods must be called from a thread other than the TCF dispatch thread. Any failure,
 * including cancellation on timeout, goes through newTCFCommandException and surfaces as a plain
 * Exception. The only shared state is the service and timeout, both fixed in the constructor.
 */
package com.pelnelio.ide.tcf.services;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.util.TCFTask;

public class EnergyProfilerTCFServiceSyncAPI {

	private IEnergyProfiler tcfService;
	/**
	 * Milliseconds given to every TCFTask; the constructor turns a negative value into
	 * Integer.MAX_VALUE.
	 */
	private long timeout; 
		
	/**
	 * Result of syncGetAvailableSampleRange, copied from the two doubles of the reply.
	 */
	public static class AEMBufferTimeRange {
		public double startTime;
		public double endTime;
	};
	
	/**
	 * Result of syncGetSupportedTimePerDiv; timePerDivs is the array exactly as the reply
	 * delivered it.
	 */
	public static class AEMGetTimePerDivResult {
		public int samplesPerDiv;
		public double[] timePerDivs;
	};

	/**
	 * Result of syncCalculateNewSampleCount, pairing the two ints of the reply.
	 */
	public static class AEMCalculateNewSampleCountResult {
		public int actualFrameRate;
		public int newSampleCount;
	};


	/**
	 * A CancellationException, either thrown directly or as the cause, becomes "<command>: time
	 * out.". Any other wrapped failure becomes a new Exception that carries only the cause's
	 * message, losing its type and stack. For example, an ExecutionException wrapping an
	 * IOException("x") becomes Exception("x"). An exception with no cause is returned unchanged.
	 */
	private Exception newTCFCommandException(String commandName, Exception e) {
		if (e instanceof CancellationException || e.getCause() instanceof CancellationException)
			return newTimeoutException(commandName);
		return (e.getCause() != null) ? new Exception(e.getCause().getMessage()) : e;
	}

	private Exception newTimeoutException(String commandName) {
		return new Exception(commandName + ": time out."); 
	}

	
	/**
	 * Looks up methodName by reflection on the service's runtime class, as a public method whose
	 * only parameter is an IEnergyProfiler.DoneCommand. If no such method exists, the lookup's
	 * exception fails the task, and get() reports it through newTCFCommandException.
	 */
	public void syncExecuteSimpleCommand(final String methodName) throws Exception {
		TCFTask<Object> task = new TCFTask<Object>(timeout) {
			@Override
			public void run() {
				Method method;
				try {
					method = tcfService.getClass().getMethod(methodName, IEnergyProfiler.DoneCommand.class);
				}
				catch (Exception e) {
					error(e);
					return;
				}
				try {
					method.invoke(tcfService, new IEnergyProfiler.DoneCommand() {
						@Override
						public void doneCommand(IToken token, Exception error) {
							// Only this generic path prefixes the remote error with the method
							// name. The typed methods below pass the service error through
							// unchanged.
							if (error != null) {
								error(new Exception(methodName + ": " + error.getLocalizedMessage()));
							}
							else {
								done(null);
							}
						}
					});
				} catch (Exception e) {
					error(e);
				}
			}					
		};

		try {
			task.get();			
		} catch (Exception e) {
			throw newTCFCommandException(methodName, e);
		}
	}
	
	/**
	 * A null service is rejected at once. A negative timeout becomes Integer.MAX_VALUE
	 * milliseconds, so -1 yields a wait of about 24.8 days.
	 */
	public EnergyProfilerTCFServiceSyncAPI(IEnergyProfiler tcfService, long timeout) {
		if (tcfService == null)
			throw new IllegalArgumentException();
		this.tcfService = tcfService;
		if (timeout < 0)
			timeout = Integer.MAX_VALUE;
		this.timeout = timeout;
	}
	
	public void syncSetAEMBufferSize(final long bufferSize) throws Exception {
		TCFTask<Object> task = new TCFTask<Object>(timeout) {
			@Override
			public void run() {
				tcfService.setAEMBufferSize(bufferSize, new IEnergyProfiler.DoneCommand() {
					@Override
					public void doneCommand(IToken token, Exception error) {
						// The service error becomes the cause of get()'s exception, and
						// newTCFCommandException then keeps only its message.
						if (error != null) error(error);
						else done(null);
					}
				});
			}			
		};
		
		try {
			task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("setAEMBufferSize", e);
		}		
	}
	
	/**
	 * Blocks until the service reports its AEM capabilities, returning the reply object as
	 * delivered.
	 */
	public IEnergyProfiler.AEMCapabilities syncGetAEMCapabilities() throws Exception {
		TCFTask<IEnergyProfiler.AEMCapabilities> task = new TCFTask<IEnergyProfiler.AEMCapabilities>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMCapabilities(new IEnergyProfiler.DoneGetAEMCapabilities() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMCapabilities capabilities) {
						if (error != null) error(error);
						else done(capabilities);
					}
				});
			}			
		};
		
		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMCapabilities", e);
		}
	}
	
	/**
	 * The label passed on failure, "getAEMCounter", is what appears in a timeout message for this
	 * call.
	 */
	public IEnergyProfiler.AEMCounters syncGetAEMCounters() throws Exception {
		TCFTask<IEnergyProfiler.AEMCounters> task = new TCFTask<IEnergyProfiler.AEMCounters>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMCounters(new IEnergyProfiler.DoneGetAEMCounter() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMCounters counters) {
						if (error != null) error(error);
						else done(counters);
					}
				});
			}			
		};
		
		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMCounter", e);
		}
	}

	/**
	 * Same flow as syncGetAEMCounters, but limited to the startTime and endTime passed to the
	 * service.
	 */
	public IEnergyProfiler.AEMCounters syncGetAEMCountersFrame(final double startTime, final double endTime) throws Exception {
		TCFTask<IEnergyProfiler.AEMCounters> task = new TCFTask<IEnergyProfiler.AEMCounters>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMCountersFrame(startTime, endTime, new IEnergyProfiler.DoneGetAEMCounter() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMCounters counters) {
						if (error != null) error(error);
						else done(counters);
					}
				});
			}			
		};
		
		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMCountersFrame", e);
		}
	}
	
	/**
	 * The properties map is handed straight to the service; this method neither copies nor checks
	 * it.
	 */
	public void syncStartProfiler(final Map<String, Object> properties) throws Exception {
		TCFTask<Object> task = new TCFTask<Object>(timeout) {
			@Override
			public void run() {
				tcfService.startProfiler(properties, new IEnergyProfiler.DoneCommand() {
					@Override
					public void doneCommand(IToken token, Exception error) {
						if (error != null) error(error);
						else done(null);
					}
				});
			}			
		};
		try {
			task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("startProfiler", e);
		}
	}
	
	/**
	 * Returns the rate the reply reports as actually set, not the requested samplingRate; the
	 * Integer result is unboxed on return.
	 */
	public int syncSetAEMSamplingRate(final int samplingRate) throws Exception {
		TCFTask<Integer> task = new TCFTask<Integer>(timeout) {
			@Override
			public void run() {
				tcfService.setAEMSamplingRate(samplingRate, new IEnergyProfiler.DoneSetSamplingRate() {
					@Override
					public void doneCommand(IToken token, Exception error, int actualSamplingRate) {
						if (error == null) done(actualSamplingRate);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("setAEMSamplingRate", e);
		}
	}
	
	/**
	 * Packs the two ints of the reply into a new AEMCalculateNewSampleCountResult, because a task
	 * can complete with only one value.
	 */
	public AEMCalculateNewSampleCountResult syncCalculateNewSampleCount(final int frameRateDesired) throws Exception {
		TCFTask<AEMCalculateNewSampleCountResult> task = new TCFTask<AEMCalculateNewSampleCountResult>(timeout) {
			@Override
			public void run() {
				tcfService.calculateNewSampleCount(frameRateDesired, new IEnergyProfiler.DoneCalculateNewSampleCount() {
					@Override
					public void doneCommand(IToken token, Exception error, int actualFrameRate, int newSampleCount) {
						if (error == null) {
							AEMCalculateNewSampleCountResult ret = new AEMCalculateNewSampleCountResult();
							ret.actualFrameRate = actualFrameRate;
							ret.newSampleCount = newSampleCount;
							done(ret);
						}
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_calculateNewSampleCount", e);
		}
	}
	
	/**
	 * Wraps the reply's start and end times in an AEMBufferTimeRange.
	 */
	public AEMBufferTimeRange syncGetAvailableSampleRange() throws Exception {
		TCFTask<AEMBufferTimeRange> task = new TCFTask<AEMBufferTimeRange>(timeout) {
			@Override
			public void run() {
				tcfService.getAvailableSampleRange(new IEnergyProfiler.DoneGetAvailableSampleRange() {
					@Override
					public void doneCommand(IToken token, Exception error, double startTime, double endTime) {
						if (error == null) {
							AEMBufferTimeRange range = new AEMBufferTimeRange();
							range.startTime = startTime;
							range.endTime = endTime;
							done(range);
						}
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getAvailableSampleRange", e);
		}
	}
	
	public AEMGetTimePerDivResult syncGetSupportedTimePerDiv() throws Exception {
		TCFTask<AEMGetTimePerDivResult> task = new TCFTask<AEMGetTimePerDivResult>(timeout) {
			@Override
			public void run() {
				tcfService.getSupportedTimePerDiv(new IEnergyProfiler.DoneGetSupportedTimePerDiv() {
					@Override
					public void doneCommand(IToken token, Exception error, int samplesPerDiv, double[] timePerDivs) {
						if (error == null) {
							AEMGetTimePerDivResult r = new AEMGetTimePerDivResult();
							r.samplesPerDiv = samplesPerDiv;
							r.timePerDivs = timePerDivs;
							done(r);
						}
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getSupportedTimePerDiv", e);
		}
	}
	
	/**
	 * The reply's double is boxed by done and unboxed on return.
	 */
	public double syncGetTimePerDiv() throws Exception {
		TCFTask<Double> task = new TCFTask<Double>(timeout) {
			@Override
			public void run() {
				tcfService.getTimePerDiv(new IEnergyProfiler.DoneGetTimePerDiv() {
					@Override
					public void doneCommand(IToken token, Exception error, double timePerDiv) {
						if (error == null) done(timePerDiv);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getTimePerDiv", e);
		}
	}
	
	/**
	 * Sets the time per division to tpd and waits only for the reply's success or error.
	 */
	public void syncSetTimePerDiv(final double tpd) throws Exception {
		TCFTask<Object> task = new TCFTask<Object>(timeout) {
			@Override
			public void run() {
				tcfService.setTimePerDiv(tpd, new IEnergyProfiler.DoneCommand() {
					@Override
					public void doneCommand(IToken token, Exception error) {
						if (error == null) done(null);
						else error(error);
					}
				});
			}			
		};

		try {
			task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_setTimePerDiv", e);
		}
	}
	
	/**
	 * stateAndChannel is an out-parameter: on success its aemChannel and state are written on the
	 * dispatch thread before done. The caller can read them once get returns, while on error they
	 * are left unchanged.
	 */
	public IEnergyProfiler.AEMSample[] syncGetNewSamples(final int estimatedSampleCount, final int newSamplesCount, 
			final IEnergyProfiler.AEMStateAndChannel stateAndChannel) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getNewSamples(estimatedSampleCount, newSamplesCount, new IEnergyProfiler.DoneGetAEMNewSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] newSamples, 
						int state, int aemChannel) {
						if (error == null) {
							stateAndChannel.aemChannel = aemChannel;
							stateAndChannel.state = state;
							done(newSamples);
						}
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getNewSamples", e);
		}
	}

	
	/**
	 * Processed samples between from and to, capped by maxNumSamples. syncGetRawSamples below has
	 * the same shape but calls getRawSamples.
	 */
	public IEnergyProfiler.AEMSample[] syncGetSamples(final int maxNumSamples, final double from, final double to) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getSamples(maxNumSamples, from, to, new IEnergyProfiler.DoneGetAEMSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] samples) {
						if (error == null) done(samples);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getSamples", e);
		}
	}

	public IEnergyProfiler.AEMSample[] syncGetRawSamples(final int maxNumSamples, final double from, final double to) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getRawSamples(maxNumSamples, from, to, new IEnergyProfiler.DoneGetAEMSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] samples) {
						if (error == null) done(samples);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("AEM_getRawSamples", e);
		}
	}

	
	/**
	 * The three arguments go to getAEMCurrentData unchanged, and the reply's sample array is
	 * returned as delivered.
	 */
	public IEnergyProfiler.AEMSample[] syncGetCurrentData(final int estimatedSampleCount, 
			final int recordLengthWindowComponent, final long amountOfTimeBack) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMCurrentData(estimatedSampleCount, recordLengthWindowComponent, amountOfTimeBack, 
						new IEnergyProfiler.DoneGetAEMSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] samples) {
						if (error == null) done(samples);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMCurrentData", e);
		}
	}

	/**
	 * Like syncGetCurrentData, but asks for data from fromTime onward through getAEMNewData.
	 */
	public IEnergyProfiler.AEMSample[] syncGetNewData(final int estimatedSampleCount, 
			final int recordLengthWindowComponent,
			final long fromTime) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMNewData(estimatedSampleCount, recordLengthWindowComponent, fromTime,
						new IEnergyProfiler.DoneGetAEMSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] samples) {
						if (error == null) done(samples);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMNewData", e);
		}		
	}

	/**
	 * Asks for samples between startTimeStamp and endTimeStamp through getAEMHistoricalData. As in
	 * every method here, no order between the bounds is checked locally.
	 */
	public IEnergyProfiler.AEMSample[] syncGetHistoricalData(final int estimatedSampleCount, 
			final int recordLengthWindowComponent,
			final long startTimeStamp, final long endTimeStamp) throws Exception {
		TCFTask<IEnergyProfiler.AEMSample[]> task = new TCFTask<IEnergyProfiler.AEMSample[]>(timeout) {
			@Override
			public void run() {
				tcfService.getAEMHistoricalData(estimatedSampleCount, recordLengthWindowComponent, startTimeStamp, 
						endTimeStamp, new IEnergyProfiler.DoneGetAEMSamples() {
					@Override
					public void doneCommand(IToken token, Exception error, IEnergyProfiler.AEMSample[] samples) {
						if (error == null) done(samples);
						else error(error);
					}
				});
			}			
		};

		try {
			return task.get();			
		} catch (Exception e) {
			throw newTCFCommandException("getAEMHistoricalData", e);
		}
	}

}
