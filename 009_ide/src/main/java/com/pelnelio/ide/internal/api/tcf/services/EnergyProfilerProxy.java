/*
 * Client proxy for an agent-side energy profiler service reached through a TCF channel. Each
 * public method sends one named command with its arguments and returns that command's token. The
 * reply callback checks the transport error first, then the agent's error report in args[0], and
 * only then decodes the result values. Binary results such as capabilities, counters, sample
 * records and double arrays arrive as byte arrays. Private helpers parse them little-endian and
 * signal short data, which is turned into an error for the caller. Five of the sample-reading
 * commands share handleSampleReadResponse. On any error, result values passed to the callback stay
 * null or zero.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.internal.tcf.services.Activator;
import com.pelnelio.ide.tcf.services.IEnergyProfiler;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class EnergyProfilerProxy extends BaseProxy implements IEnergyProfiler {

	/**
	 * Proxy to the Service.
	 */
	public EnergyProfilerProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "EnergyProfiler";
	}

	@Override
	public IToken startProfiler(Map<String, Object> properties, final DoneCommand done) {
		// The whole property map is sent as the command's single argument.
		return new Command(channel, this, "startProfiler", new Object[] { properties }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken shutdownProfiler(final DoneCommand done) {
		// A null argument array sends the command with no parameters.
		return new Command(channel, this, "shutdownProfiler", null) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getAEMCapabilities(final DoneGetAEMCapabilities done) {
		return new Command(channel, this, "getAEMCapabilities", null) {
			@Override
			public void done(Exception error, Object[] args) {
				// caps is non-null only when there is no transport error, no agent error and the
				// payload parses fully.
				AEMCapabilities caps = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					if (error == null) {
						// args[1] must be a byte array; a short payload makes the parser return
						// null, which becomes the error below.
						caps = getAEMCapabilitiesFromByteArray((byte[]) args[1]);
						if(caps == null) {
							error = new Exception(getCommandString() + ": data from agent is not enough.");
						}
					}
				}
				done.doneCommand(token, error, caps);
			}
		}.token;
	}

	/**
	 * Reads two shorts, three ints and four floats in order, 32 bytes in all, little-endian; bytes
	 * beyond those are ignored. With fewer than 32 bytes a read throws BufferUnderflowException
	 * and the method returns null instead of a partly filled object.
	 */
	private AEMCapabilities getAEMCapabilitiesFromByteArray(byte[] bytes) {
		AEMCapabilities caps = new AEMCapabilities();
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		try {
			caps.hardwareVersion = bb.getShort();
			caps.reserved0 = bb.getShort();
			caps.capabilities = bb.getInt();
			caps.sampleRateMin = bb.getInt();
			caps.sampleRateMax = bb.getInt();
			caps.currentRangeMin = bb.getFloat();
			caps.currentRangeMax = bb.getFloat();
			caps.voltageRangeMin = bb.getFloat();
			caps.voltageRangeMax = bb.getFloat();
		} catch(BufferUnderflowException e) {
			caps = null;
		}
		return caps;
	}

	@Override
	public IToken setAEMBufferSize(long aemBufferSize, final DoneCommand done) {
		// The long is boxed to a Long as the single command argument.
		return new Command(channel, this, "setAEMBufferSize", new Object[] { aemBufferSize }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getAEMSamplingRate(final DoneGetAEMSamplingRate done) {
		return new Command(channel, this, "getAEMSamplingRate", null) {
			@Override
			public void done(Exception error, Object[] args) {
				Integer rate = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					if (error == null) {
						// The cast requires the decoded reply value to be an Integer.
						rate = (Integer)args[1];
					}
				}
				done.doneCommand(token, error, rate);
			}
		}.token;
	}

	@Override
	public IToken setAEMSamplingRate(int rateHz, final DoneSetSamplingRate done) {
		return new Command(channel, this, "setAEMSamplingRate", new Object[] { rateHz }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Stays 0 when the command or the agent reports an error.
				int actualRate = 0;
				if (error == null) {
					assert args.length <= 2;
					error = toError(args[0]);
					if (error == null) {
						// The callback receives the rate value from the agent's reply, not the
						// requested rateHz.
						actualRate = (Integer)args[1];
					}
				}
				done.doneCommand(token, error, actualRate);
			}
		}.token;
	}

	@Override
	public IToken startSampling(final DoneCommand done) {
		return new Command(channel, this, "startSampling", null) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken stopSampling(final DoneCommand done) {
		return new Command(channel, this, "stopSampling", null) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken clearData(final DoneCommand done) {
		return new Command(channel, this, "clearData", null) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getAEMCounters(final DoneGetAEMCounter done) {
		return new Command(channel, this, "getAEMCounter", null) {
			@Override
			public void done(Exception error, Object[] args) {
				AEMCounters counter = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					if (error == null) {
						counter = getAEMCounterFromByteArray( (byte[]) args[1]);
						if(counter == null) {
							error = new Exception(getCommandString() + ": data from agent is not enough.");
						}
					}
				}
				done.doneCommand(token, error, counter);
				
			}
		}.token;
	}

	/**
	 * Reads three little-endian floats, 12 bytes, in the order total energy, average current and
	 * average power. A shorter buffer yields null. getAEMCounters and getAEMCountersFrame both use
	 * it.
	 */
	private AEMCounters getAEMCounterFromByteArray(byte[] bytes) {
		AEMCounters counter = new AEMCounters();
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		try {
			counter.totalEnergy = bb.getFloat();
			counter.averageCurrent = bb.getFloat();
			counter.averagePower = bb.getFloat();
		} catch(BufferUnderflowException e) {
			counter = null;
		}
		return counter;
	}

	@Override
	public IToken resetAEMCounter(final DoneCommand done) {
		return new Command(channel, this, "resetAEMCounter", null) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getAEMHistoricalData(int sampleCount, int sampleRate, long startTimeStamp, long endTimeStamp,
			final DoneGetAEMSamples done) {
		// The four parameters are sent positionally, and the reply is decoded by the shared sample
		// handler.
		return new Command(channel, this, "getAEMHistoricalData", new Object[] {sampleCount, sampleRate, startTimeStamp, endTimeStamp}) {
			@Override
			public void done(Exception error, Object[] args) {
				handleSampleReadResponse(this, error, args, done);
			}
		}.token;
	}

	@Override
	public IToken getAEMNewData(int sampleCount, int sampleRate, long fromTimeStamp, final DoneGetAEMSamples done) {
		return new Command(channel, this, "getAEMNewData", new Object[] {sampleCount, sampleRate, fromTimeStamp}) {
			@Override
			public void done(Exception error, Object[] args) {
				handleSampleReadResponse(this, error, args, done);
			}
		}.token;
	}

	@Override
	public IToken getAEMCurrentData(int sampleCount, int sampleRate, long timeLengthBack, final DoneGetAEMSamples done) {
		return new Command(channel, this, "getAEMCurrentData", new Object[] {sampleCount, sampleRate, timeLengthBack}) {
			@Override
			public void done(Exception error, Object[] args) {
				handleSampleReadResponse(this, error, args, done);
			}
		}.token;
	}

	/**
	 * Shared reply decoder for the sample-reading commands. Receiving the Command lets it use that
	 * command's toError, getCommandString and token, so error messages name the right command.
	 */
	private void handleSampleReadResponse(Command cmd, Exception error, Object[] args, DoneGetAEMSamples done) {
		AEMSample[] samples = null;
		if (error == null) {
			assert args.length <= 3;
			error = cmd.toError(args[0]);
			if (error == null) {
				// The count in args[1] decides how many records are decoded from args[2].
				int samplesGot = (int)args[1];
				// A zero count gives an empty array, not null, and args[2] is never read, so the
				// payload may be absent.
				if(samplesGot == 0) {
					samples = new AEMSample[0];
				}
				else {
					samples = getAEMSamplesFromByteArray(samplesGot, (byte[])args[2]); 
					if(samples == null) {
						error = new Exception(cmd.getCommandString() + ": data from agent is not enough.");
					}
				}
			}
		}
		done.doneCommand(cmd.token, error, samples);
	}

	/**
	 * Each record takes 8+4+4+1+4+1 = 22 bytes of fields plus 16 skipped, 38 bytes in all. For
	 * example, with 2 samples and a 60-byte buffer, the second record's fields end at position 60.
	 * Skipping to 76 then passes the limit, and position throws IllegalArgumentException. Both
	 * exceptions are caught, so the method returns null instead of a partial array.
	 */
	private AEMSample[] getAEMSamplesFromByteArray(int sampleCount, byte[] bytes) {
		AEMSample[] samples = new AEMSample[sampleCount];
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		try {
			for(int i=0; i<sampleCount; ++i) {
				AEMSample s = new AEMSample();
				s.timestamp = bb.getLong();
				s.current = bb.getFloat();
				s.voltage = bb.getFloat();
				// Any non-zero byte counts as sleeping.
				s.sleeping = bb.get() != 0;
				s.pc = bb.getInt();
				s.irq = bb.get();
				int skipBytes = 16; // skip the remaining bytes of each sample record
				bb.position(bb.position() + skipBytes);
				samples[i] = s;
			}
		} catch(BufferUnderflowException | IllegalArgumentException e) {
			samples = null;
		}
		return samples;
	}

	/**
	 * Reads count doubles of 8 bytes each; a count of 0 gives an empty array. Unlike the other
	 * parsers, it reports short data by throwing CoreException rather than returning null.
	 */
	private double[] getDoublesFromByteArray(int count, byte[] bytes) throws CoreException {
		double[] array = new double[count];
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		try {
			for (int i = 0; i < count; ++i) {
				array[i] = bb.getDouble();
			}
		} catch (BufferUnderflowException e) {
			throw new CoreException(
					Activator.reporter.newErrorStatus("Not enough data from TCF energy profiler service.", e));
		}
		return array;
	}

	@Override
	public IToken getAvailableSampleRange(final DoneGetAvailableSampleRange done) {
		return new Command(channel, this, "AEM_getAvailableSampleRange", null) {
			@Override
			public void done(Exception error, Object[] args) {
				// Both times stay 0 on any error.
				double startTime = 0;
				double endTime = 0;
				if (error == null) {
					assert args.length == 3;
					error = toError(args[0]);
					if (error == null) {
						// Going through Number accepts whichever numeric type the reply decoding
						// produced, whether Integer, Long or Double.
						startTime = ((Number) args[1]).doubleValue();
						endTime = ((Number) args[2]).doubleValue();
					}
				}
				done.doneCommand(token, error, startTime, endTime);
			}
		}.token;
	}

	@Override
	public IToken getSupportedTimePerDiv(final DoneGetSupportedTimePerDiv done) {
		return new Command(channel, this, "AEM_getSupportedTimePerDiv", null) {
			@Override
			public void done(Exception error, Object[] args) {
				int samplesPerDiv = 0;
				int availableLevels = 0;
				double[] timePerDivs = null;
				if (error == null) {
					assert args.length == 4;
					error = toError(args[0]);
					if (error == null) {
						// availableLevels also sets how many doubles are read from args[3].
						samplesPerDiv = (int) args[1];
						availableLevels = (int) args[2];
						try {
							timePerDivs = getDoublesFromByteArray(availableLevels, (byte[]) args[3]);
						} catch (CoreException e) {
							// CoreException is an Exception, so it is passed on as the callback's
							// error, and timePerDivs stays null.
							error = e;
						}
					}
				}
				done.doneCommand(token, error, samplesPerDiv, timePerDivs);
			}
		}.token;
	}

	@Override
	public IToken setTimePerDiv(double tpd, final DoneCommand done) {
		return new Command(channel, this, "AEM_setTimePerDiv", new Object[] { tpd }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken getTimePerDiv(final DoneGetTimePerDiv done) {
		return new Command(channel, this, "AEM_getTimePerDiv", null) {
			@Override
			public void done(Exception error, Object[] args) {
				double tpd = 0;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					if (error == null) {
						// Going through Number accepts any numeric reply type, as above.
						tpd = ((Number) args[1]).doubleValue();
					}
				}
				done.doneCommand(token, error, tpd);
			}
		}.token;
	}

	@Override
	public IToken getAEMCountersFrame(double startTime, double endTime, DoneGetAEMCounter done) {
		return new Command(channel, this, "getAEMCountersFrame", new Object[] { startTime, endTime }) {
			@Override
			public void done(Exception error, Object[] args) {
				AEMCounters counter = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					if (error == null) {	
						// Uses the same 12-byte counter layout as getAEMCounters.
						counter = getAEMCounterFromByteArray((byte[]) args[1]);
						if (counter == null) {
							error = new Exception(getCommandString() + ": data from agent is not enough.");
						}
					}
				}
				done.doneCommand(token, error, counter);
			}
		}.token;
	}

	@Override
	public IToken calculateNewSampleCount(final int frameRate, final DoneCalculateNewSampleCount done) {
		return new Command(channel, this, "AEM_calculateNewSampleCount", new Object[] { frameRate }) {
			@Override
			public void done(Exception error, Object[] args) {
				int actualFrameRate = 0;
				int newSampleCount = 0;
				if (error == null) {
					assert args.length == 3;
					error = toError(args[0]);
					if (error == null) {
						// Both values stay 0 on error; the cast requires Integer reply values.
						actualFrameRate = (Integer) args[1];
						newSampleCount = (Integer) args[2];
					}
				}
				done.doneCommand(token, error, actualFrameRate, newSampleCount);
			}
		}.token;
	}

	@Override
	public IToken getNewSamples(final int estimatedSampleCount, final int newSampleCount, final DoneGetAEMNewSamples done) {
		return new Command(channel, this, "AEM_getNewSamples", new Object[] { estimatedSampleCount, newSampleCount }) {
			@Override
			public void done(Exception error, Object[] args) {
				AEMSample[] samples = null;
				int state = 0;
				int aemChannel = 0;
				if (error == null) {
					// The reply holds the error report, sample count, state, AEM channel and the
					// byte payload, in that order.
					assert args.length <= 5;
					error = toError(args[0]);
					if (error == null) {
						int samplesGot = (int) args[1];
						state = (int) args[2];
						aemChannel = (int) args[3];
						// As in the shared handler, a zero count gives an empty array without
						// reading args[4].
						if (samplesGot == 0) {
							samples = new AEMSample[0];
						} else {
							samples = getAEMSamplesFromByteArray(samplesGot, (byte[]) args[4]);
							if (samples == null) {
								error = new Exception(getCommandString() + ": data from agent is not enough.");
							}
						}
					}
				}
				// state and aemChannel are passed even when sample decoding fails, since they are
				// read before the payload.
				done.doneCommand(token, error, samples, state, aemChannel);
			}
		}.token;
	}

	@Override
	public IToken getSamples(int estimatedSampleCount, double startTime, double endTime, DoneGetAEMSamples done) {
		// Replies are decoded by the shared sample handler, so the byte layout matches
		// getAEMSamplesFromByteArray.
		return new Command(channel, this, "AEM_getSamples", new Object[] { estimatedSampleCount, startTime, endTime }) {
			@Override
			public void done(Exception error, Object[] args) {
				handleSampleReadResponse(this, error, args, done);
			}
		}.token;
	}

	@Override
	public IToken getRawSamples(int estimatedSampleCount, double startTime, double endTime, DoneGetAEMSamples done) {
		// This command differs from getSamples only in the command name sent, and uses the same
		// reply decoding.
		return new Command(channel, this, "AEM_getRawSamples", new Object[] { estimatedSampleCount, startTime, endTime }) {
			@Override
			public void done(Exception error, Object[] args) {
				handleSampleReadResponse(this, error, args, done);
			}
		}.token;
	}

}
