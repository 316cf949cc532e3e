/*
 * Proxy that starts, stops and reads a data stream on the target. Each method builds a Command,
 * returns its token at once, and reports the outcome later through the caller's callback.
 * readStream turns the returned bytes into a lowercase hex string with two characters per byte.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.ICPTStreamService;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

public class CPTStreamService extends BaseProxy implements ICPTStreamService {

	public CPTStreamService(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "CPTStreamService";
	}
	
	@Override
	public IToken startStreaming(int scanRate, IBaseSLSService.DoneCommand done) {
		return new Command(channel, this, "startStreaming", new Object[] { new Integer(scanRate) }) {
			@Override
			public void done(Exception error, Object[] args) {
				// On a channel error the reply is not read; otherwise the single reply value is
				// turned into the error passed on.
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken stopStreaming(IBaseSLSService.DoneCommand done) {
		return new Command(channel, this, "stopStreaming", new Object[] { }) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken readStream(int numBytesToRead, ICPTStreamService.DoneReadStream done) {
		return new Command(channel, this, "readStream", new Object[] { new Integer(numBytesToRead) }) {
			@Override
			public void done(Exception error, Object[] args) {
				// A single Map reply is read as an error report; any other reply is treated as
				// data.
				if (error == null && args.length==1 && args[0]!=null && args[0] instanceof Map<?,?>) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				
				StringBuilder strBldr = new StringBuilder();
				// Only a byte[] reply yields text; an error, a missing value or another type gives
				// the callback an empty string.
				if (args!=null && args.length>=1 && args[0]!=null && args[0] instanceof byte[]) {
					byte[] byteArr = (byte[]) args[0];
					if (byteArr!=null && byteArr.length>0) {
						for (byte b : byteArr) {
							int val = b;
							
							//Map negative byte values to 128..255
							if (val < 0) val = val + 256;
							
							// Pad value with '0' char if only one digit.
							char[] charArray = new char[2];
							// Example: byte -1 becomes 255, giving 'f' and 'f'; byte 10 gives '0'
							// and 'a', so every byte takes exactly two characters.
							charArray[0] = Character.forDigit(val / 0x10, 0x10);
							charArray[1] = Character.forDigit(val % 0x10, 0x10);
							strBldr.append(charArray);
						}
					}
				}
				done.doneCommand(token, error, strBldr.toString());
			}
		}.token;
	}
}
