/*
 * Wraps the asynchronous serial-port and stream calls of the TCF services so that callers can make
 * them as blocking calls. Each helper builds a TCFTask whose run() issues one service command. The
 * command's completion callback finishes the task with done() on success or error() on failure.
 * The caller then blocks in get() until that callback fires. Opening a port yields an input and an
 * output stream ID. The read and write helpers pass those IDs to the streams service and return
 * the task without waiting, so the caller decides when to call get().
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerial;
import com.pelnelio.ide.tcf.services.ISerialPortContext;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IStreams;
import org.eclipse.tcf.util.TCFTask;

public class TCFSerialUtils {
	
	/**
	 * Open a serial port.
	 * @param serial Serial service interface.
	 * @param port Serial port context to open.
	 * @param options Port configuration options, see ISerial.OPTION_*.
	 * @return A pair of stream ID strings (input, output), ready to hook to IStream.
	 * @throws CoreException If an error occurred, or if was cancelled.
	 */
	public static Pair<String,String> openPort(final ISerial serial,
			final ISerialPortContext port, final Map<String, Object> options) throws CoreException {
		Pair<String,String> info = null;
		// run() issues the command, and the task completes only when the callback below calls
		// done() or error().
		final TCFTask<Pair<String,String>> openPortTask = new TCFTask<Pair<String,String>>() {
			public void run() {
				serial.openPort(port.getID(), options, new ISerial.DoneOpenCommand() {
					public void doneOpenCommand(IToken token, Exception error,
							String inputStreamId, String outputStreamId) {
						if (error != null) {
							// Failing the task makes get() throw an ExecutionException whose cause
							// is this service error.
							error(error);
						} else {
							done(new Pair<String,String>(inputStreamId, outputStreamId));
						}
					}
				});
			}
		};

		try {
			// Blocks the calling thread until the open callback fires.
			info = openPortTask.get();
		} catch (InterruptedException e) {
			// something cancelled: throw a cancel exception
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			// Unwraps getCause() so that the reported cause is the service's own error rather than
			// the task wrapper.
			throw Activator.reporter.newCoreException("Failed to connect to " + port.getName(), e.getCause());
		}
		return info;
	}
	
	
	/**
	 * Close a serial port.
	 * @param serial Serial service interface.
	 * @param port Serial port context to close.
	 * @throws ExecutionException If an error occurred.
	 */
	public static void closePort(final ISerial serial,
			final ISerialPortContext port) throws ExecutionException {

		final TCFTask<Pair<String,String>> closePortTask = new TCFTask<Pair<String,String>>() {
			public void run() {
				serial.closePort(port.getID(), new ISLSService.DoneCommand() {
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
		try {
			// An ExecutionException from a failed close reaches the caller unchanged, while an
			// interrupt is silently dropped.
			closePortTask.get();
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	
	public static void connectStream(final IStreams streams, final String streamId, String portName) throws CoreException {
		TCFTask<Void> task = new TCFTask<Void>() {
			public void run() {
				streams.connect(streamId, new IStreams.DoneConnect() {
					public void doneConnect(IToken token, Exception error) {
						if (error != null) {
							error(error);
						} else {
							done(null);
						}
					}
				});
			}
		};
		try {
			task.get();
		} catch (InterruptedException e) {
			// An interrupt is reported as cancellation, the same as in openPort.
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			// Here the ExecutionException itself is passed as the cause, so the service error sits
			// one level deeper than in openPort.
			throw Activator.reporter.newCoreException("Error connecting to stream on " + portName, e);
		}
	}
	
	public static void disconnectStream(final IStreams streams, final String streamId, String portName) {
		TCFTask<Void> task = new TCFTask<Void>() {
			public void run() {
				streams.disconnect(streamId, new IStreams.DoneDisconnect() {
					public void doneDisconnect(IToken token, Exception error) {
						if (error != null) {
							error(error);
						} else {
							done(null);
						}
					}
				});
			}
		};
		try {
			task.get();
		} catch (InterruptedException e) {
			// do nothing
		} catch (ExecutionException e) {
			// Disconnect failures are only logged, so callers never see them.
			Activator.reporter.logError("Error disconnecting from stream on " + portName, e);
		}
	}
	
	
	/**
	 * Holds one read reply as the callback delivered it: the lost byte count, the bytes read and
	 * the end-of-stream flag.
	 */
	public static class SerialReadInfo {
		public int lostSize;
		public byte[] data;
		public boolean eos;
		
		public SerialReadInfo(int lost_size, byte[] data, boolean eos) {
			super();
			this.lostSize = lost_size;
			this.data = data;
			this.eos = eos;
		}
	}
	
	/**
	 * Reads up to bufferSize bytes from the input stream, and get() on the returned task yields a
	 * SerialReadInfo.
	 */
	public static TCFTask<SerialReadInfo> createReadTask(final IStreams streams, final String inputStreamId, final int bufferSize) {
		return new TCFTask<SerialReadInfo>() {
			public void run() {
				streams.read(inputStreamId, bufferSize, new IStreams.DoneRead() {
					public void doneRead(IToken token, Exception error, int lost_size, byte[] data, boolean eos) {
						if (error != null) {
							error(error);
						} else {
							done(new SerialReadInfo(lost_size, data, eos));
						}
					}
				});
			}
		};
	}
	
	/**
	 * Writes size bytes of buf starting at offset, and get() on the returned task completes with
	 * null once the write is acknowledged.
	 */
	public static TCFTask<Void> createWriteTask(final IStreams streams, final String outputStreamId, final byte[] buf, final int offset, final int size) {
		return new TCFTask<Void>() {
			public void run() {
				streams.write(outputStreamId, buf, offset, size, new IStreams.DoneWrite() {
					public void doneWrite(IToken token, Exception error) {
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
	

}
