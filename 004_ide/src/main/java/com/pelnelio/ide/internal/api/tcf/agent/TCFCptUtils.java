package com.pelnelio.ide.internal.api.tcf.agent;

import java.util.concurrent.ExecutionException;

import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IMemory;
import org.eclipse.tcf.services.IMemory.MemoryContext;
import org.eclipse.tcf.services.IRunControl.RunControlContext;
import org.eclipse.tcf.util.TCFTask;

/**
 * Class responsible for some convenience functions (that are normally blocking) 
 * to retrieve the memory images
 *
 */
public class TCFCptUtils {

	/**
	 * Memory context SFR
	 */
	public static final String SFR_CONTEXT = "SFR"; //$NON-NLS-1$
	
	/**
	 * Memory context RAM
	 */
	public static final String RAM_CONTEXT = "RAM"; //$NON-NLS-1$

	/**
	 * Memory context XRAM
	 */
	public static final String XRAM_CONTEXT = "XRAM"; //$NON-NLS-1$

	/**
	 * Memory context CODE
	 */
	public static final String CODE_CONTEXT = "CODE"; //$NON-NLS-1$
	
	/**
	 * XRAM address of the two version bytes read by getFirmwareVersion.
	 */
	private static final long FW_VERSION_ADDRESS = 0xFE;
	
    /**
     * Get the memory context from the run control
     */
    public static IMemory.MemoryContext getMemoryContext (String contextname, RunControlContext runControlCtx,
			IMemory memory) throws InterruptedException, ExecutionException {
		// retrieve the MemoryContext		
		//For each of the memory nodes, also the available children/context ids must be retrieved.
		//Note that the children ids must first be retrieved before the context can have the proper context object. 
		
		String runControlID = runControlCtx.getID();

		// Children must be listed before their contexts can be fetched. Each context is then
		// requested one at a time, so each lookup costs one blocking round trip per memory node
		// until a match is found.
		String []mem_ids = syncMemoryGetChildren(runControlID, memory);
		MemoryContext ctx;
		for (String mem_id : mem_ids) {
			ctx = syncMemoryGetContext(mem_id, memory);
			String name = ctx.getName();
			// Names are compared without regard to case and the first match wins. Null is returned
			// when no name matches.
			if (contextname.equalsIgnoreCase(name)) {
				return ctx;
			}
		}
		return null;
	}

	public static IMemory.MemoryContext syncMemoryGetContext (final String id, final IMemory memory)
			throws InterruptedException, ExecutionException {
		return new TCFTask<IMemory.MemoryContext>() {
			public void run() {
				memory.getContext(id, new IMemory.DoneGetContext() {
					public void doneGetContext(IToken token, Exception error, IMemory.MemoryContext context) {
						if (error != null) {
							error(error);
						} else {
							done(context);
						}
					}
				});
			}
		}.get();
	}

	public static String []syncMemoryGetChildren (final String parentId, final IMemory memory)
			throws InterruptedException, ExecutionException {
		return new TCFTask<String []>() {
			public void run() {
				memory.getChildren(parentId, new IMemory.DoneGetChildren() {
					public void doneGetChildren(IToken token, Exception error, String []context_ids) {
						if (error != null) {
							error(error);
						} else {
							done(context_ids);
						}
					}
				});
			}
		}.get();
	}

	/**
	 * Get the contents of memory for a block of addresses
	 */
	public static String getBlockMemory(String memName, RunControlContext runControlCtx, IMemory memory, long address, long length) throws InterruptedException, ExecutionException, NumberFormatException{
		IMemory.MemoryContext memCtx = getMemoryContext(memName, runControlCtx, memory);
		MemoryByte[] memBytes = syncMemoryGet(memCtx, address, length);
		
		return convertMemoryBytesToHexString(memBytes);
	}
	
	/**
	 * Set the RAM value at the address
	 */
	public static void setRAMValue (long ramAddress, String val, RunControlContext runControlCtx, IMemory memory) throws InterruptedException, ExecutionException, NumberFormatException{
		MemoryContext ramMem = TCFCptUtils.getMemoryContext(TCFCptUtils.RAM_CONTEXT, runControlCtx, memory);
		// val is parsed as one byte: up to two hex digits, left-padded with zeros, with an
		// optional 0x prefix.
		MemoryByte[] memBytes = TCFCptUtils.convertHexStringToMemoryBytes(val, 1, 2);
		syncMemorySet(ramMem, ramAddress, 1, memBytes);
	}
	
	/**
	 * Get the RAM value at a specific address
	 */
	public static String getRAMValue (long ramAddress, RunControlContext runControlCtx, IMemory memory) throws InterruptedException, ExecutionException{
		MemoryContext ramMem = TCFCptUtils.getMemoryContext(TCFCptUtils.RAM_CONTEXT, runControlCtx, memory);
		MemoryByte[] ramMemoryByte = TCFCptUtils.syncMemoryGet(ramMem, ramAddress, 1);
		
		return TCFCptUtils.convertMemoryBytesToHexString(ramMemoryByte);
	}
	
	/**
	 * Set an SFR value at the address
	 */
	public static void setSFRValue (long sfrAddress, String val, RunControlContext runControlCtx, IMemory memory) throws InterruptedException, ExecutionException, NumberFormatException{
		MemoryContext sfrMem = TCFCptUtils.getMemoryContext(TCFCptUtils.SFR_CONTEXT, runControlCtx, memory);
		MemoryByte[] memBytes = convertHexStringToMemoryBytes(val, 1, 2);
		syncMemorySet(sfrMem, sfrAddress, 1, memBytes);
	}
	
	
	/**
	 * Get an SFR value at a specific address
	 */
	public String getSFRValue (long sfrAddress, RunControlContext runControlCtx, IMemory memory) throws InterruptedException, ExecutionException{
		MemoryContext sfrMem = TCFCptUtils.getMemoryContext(TCFCptUtils.SFR_CONTEXT, runControlCtx, memory);
		MemoryByte[] sfrMemoryByte = TCFCptUtils.syncMemoryGet(sfrMem, sfrAddress, 1);
		
		return TCFCptUtils.convertMemoryBytesToHexString(sfrMemoryByte);
	}

	/**
	 * Reads two XRAM bytes at FW_VERSION_ADDRESS and formats their four hex digits as
	 * major.minor.reserved, one, two and one digit wide. Bytes 0x12 0x34 give "1234", which
	 * becomes "1.23.4".
	 */
	public static String getFirmwareVersion (RunControlContext runControlCtx, IMemory memory) throws InterruptedException, ExecutionException {
		MemoryContext xdata = TCFCptUtils.getMemoryContext(TCFCptUtils.XRAM_CONTEXT, runControlCtx, memory);
		MemoryByte[] xdataMemoryByte = TCFCptUtils.syncMemoryGet(xdata, FW_VERSION_ADDRESS, 2);
		
		String xstring = TCFCptUtils.convertMemoryBytesToHexString(xdataMemoryByte);
		// These substring bounds assume exactly two bytes were read, which gives four hex
		// characters.
		String major = xstring.substring(0, 1);
		String minor = xstring.substring(1, 3);
		String reserved = xstring.substring(3, 4);
		return new StringBuilder(major).append(".").append(minor).append(".").append(reserved).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static MemoryByte[] syncMemoryGet(final IMemory.MemoryContext ctx,
			final long start, final long llength, final int cellSize,
			final int mode) throws InterruptedException, ExecutionException {
		// The buffer is an int-sized Java array, so longer requests are rejected before anything
		// is sent to the agent.
		if (llength > Integer.MAX_VALUE)
			throw new IllegalArgumentException();
		final int length = (int) llength;
		// get() blocks the caller until the reply callback calls done or error. An error reply
		// comes back as an ExecutionException.
		return new TCFTask<MemoryByte[]>() {

			public void run() {
				final byte[] buf = new byte[length];
				ctx.get(start, cellSize, buf, 0, length, mode,
						new DoneMemoryImplementation(length, buf) {
							public void doneMemory(IToken token,
									IMemory.MemoryError error) {
								super.doneMemory(token, error);

								// The field is checked here, since the parameter named error
								// shadows it.
								if (this.error != null) {
									error(this.error);
								} else {
									done(result);
								}
							}
						});
			}
		}.get();
	}

	public static MemoryByte[] syncMemoryGet(final IMemory.MemoryContext ctx,
			final long start, final long length)
			throws InterruptedException, ExecutionException {
		// Uses a cell size of 1 and mode 0.
		return syncMemoryGet(ctx, start, length, 1, 0);
	}
	
	public static MemoryByte[] syncMemorySet(final IMemory.MemoryContext ctx,
			final long start, final long llength, final int cellSize,
			final int mode, final MemoryByte[] bytes) 
					throws InterruptedException, ExecutionException {
		if (llength > Integer.MAX_VALUE)
			throw new IllegalArgumentException();
		final int length = (int) llength;
		return new TCFTask<MemoryByte[]>() {

			public void run() {
				final byte[] buf = new byte[length];
				// bytes must hold at least length entries; any extra entries are not sent.
				for (int offs = 0; offs < length; offs++) {
					buf[offs] = bytes[offs].getValue();
				}
				ctx.set(start, cellSize, buf, 0, length, mode,
						new DoneMemoryImplementation(length, buf) {
					public void doneMemory(IToken token,
							IMemory.MemoryError error) {
						super.doneMemory(token, error);

						if (this.error != null) {
							error(this.error);
						} else {
							// The returned array is built from the buffer that was written, not
							// from a read back of the target.
							done(result);
						}
					}
				});
			}
		}.get();
	}

	public static MemoryByte[] syncMemorySet(final IMemory.MemoryContext ctx,
			final long start, final long length, final MemoryByte[] bytes)
					throws InterruptedException, ExecutionException {
		return syncMemorySet(ctx, start, length, 1, 0, bytes);
	}
	
	public static MemoryByte[] syncMemorySet(final IMemory.MemoryContext ctx,
			final long start, final long length, final byte[] bytes)
					throws InterruptedException, ExecutionException {
		// Only the first length bytes are written, so bytes must hold at least that many.
		MemoryByte[] memBytes = new MemoryByte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			memBytes[i] = new MemoryByte(bytes[i]);

		return syncMemorySet(ctx, start, length, 1, 0, memBytes);
	}
	
	/**
	 * Base callback that turns an agent reply into either result or error. Subclasses call
	 * doneMemory first and then check error before result.
	 */
	abstract static class DoneMemoryImplementation implements IMemory.DoneMemory {

		private final int length;
		private final byte[] buf;
		
		// These fields are not filled in by the constructor, but might
		// be filled in the methods.
		protected IMemory.MemoryError error;
		protected MemoryByte[] result;

		public DoneMemoryImplementation(int length, byte[] buf) {
			super();
			this.length = length;
			this.buf = buf;
		}

		public void doneMemory(IToken token, IMemory.MemoryError error) {
			if (error == null) {
				MemoryByte[] bytes = new MemoryByte[length];
				for (int offs = 0; offs < length; offs++) {
					bytes[offs] = new MemoryByte(buf[offs]);
				}
				result = bytes;
				return;
			}

			// An ErrorOffset reply may still carry usable data, which is judged byte by byte from
			// its status bits.
			if (error instanceof IMemory.ErrorOffset) {
				IMemory.ErrorOffset errOffs = (IMemory.ErrorOffset) error;
				boolean allUnknown = true;

				if (error instanceof IErrorReport) {
					int err_code = ((IErrorReport)error).getErrorCode();
					// Any nonzero error code fails the whole request without building bytes.
					if (err_code != 0) {
						this.error = error;
						return;
					}
				}

				MemoryByte[] bytes = new MemoryByte[length];

				// derive per-byte flags from the status bits reported for each offset
				for (int offs = 0; offs < length; offs++) {
					byte flags = (byte) (MemoryByte.READABLE | MemoryByte.WRITABLE);
					int st = errOffs.getStatus(offs);
					if ((st & 1) != 0) {
						flags = 0;
					} else {
						allUnknown = false;
						if ((st & 2) != 0) {
							flags &= ~(MemoryByte.READABLE | MemoryByte.WRITABLE);
						} else {
							if ((st & 4) != 0)
								flags &= ~MemoryByte.READABLE;
							if ((st & 8) != 0)
								flags &= ~MemoryByte.WRITABLE;
						}
					}
					bytes[offs] = new MemoryByte(buf[offs], flags);
				}
				// If every byte reports status bit 1, the request fails. A zero-length request
				// instead yields an empty result.
				if (allUnknown && bytes.length > 0) {
					this.error = error;
					return;
				}
				result = bytes;
				return;
			}

			this.error = error;
		}
	}
	
    /**
     * Each byte becomes two lowercase hex digits in order, so n bytes give 2n characters.
     */
    public static String convertMemoryBytesToHexString (MemoryByte []bytes){
    	StringBuffer strBuffer = new StringBuffer();
    	
    	for (MemoryByte b : bytes){
    		char[] charArray = TCFCptUtils.convertByteToCharArray(b.getValue());
    		strBuffer.append(charArray);
    	}
    	
		return strBuffer.toString();
    }
    
	public static char[] convertByteToCharArray (byte aByte){
		char[] charArray = new char[2];
		
		int val = aByte;
		
		//Correct the signed value to its unsigned equivalent
		if(val < 0){
			val += 256;
		}
		
		charArray[0] = Character.forDigit((val / 16), 16);
		charArray[1] = Character.forDigit((val % 16), 16);
		return charArray;
	}

	
	/**
	 * Converts a hex string to MemoryByte array
	 * @param str hex string. If not enough bytes, then padding will be applied to the left of the hex string
	 * @param numBytes Number of bytes in output array
	 * @param numCharsPerByte Number of hex characters per byte
	 * @returns MemoryByte array
	 * 
	 * @throws NumberFormatException
	 */
	
	public static MemoryByte [] convertHexStringToMemoryBytes(String str, int numBytes, int numCharsPerByte) throws NumberFormatException{
		// An empty string yields null, not an array of zero bytes.
		if (str.length() == 0) {
			return null;
		}

		if (str.length() == 0) {
	    	return null;
		}

		// remove leading "0x" if present
		if (str.toLowerCase().startsWith("0x")) { //$NON-NLS-1$
			str = str.substring(2);
		}

		// pad the string with leading zeros
		StringBuffer buf = new StringBuffer(str);
		// Padding only ever lengthens the string. A longer input is not trimmed, so only its
		// leading characters are read: with one byte, "5" becomes "05", while "123" reads just
		// "12".
		int requiredPadding = (numBytes * numCharsPerByte) - str.length();
		while (requiredPadding > 0) {
			buf.insert(0, "0"); //$NON-NLS-1$
			requiredPadding--;
		}

		// split the string into several MemoryBytes
		MemoryByte [] bytes = new MemoryByte[numBytes];
		str = buf.toString();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte always takes two characters whatever numCharsPerByte says. numCharsPerByte
			// only affects the padding.
			String oneByte = str.substring(i * 2, i * 2 + 2);

			// Now, to convert a negative hex string (say FF) to byte, we will do:
			// FF --> 255 --> 255 - 256 = -1 --> -1 as a byte --> 255 (correct!)

			Integer number = Integer.valueOf(oneByte, 16);
			// IF number > 127 ==> negative. Convert to byte (subtract 256)
			if (number.compareTo(Integer.valueOf(Byte.toString(Byte.MAX_VALUE))) > 0) {
				int temp = number; // make sure to keep the decimal spaces, now we are subtracting 256 bytes to convert the decimal to byte
				temp -= 256;
				String tempStr = Integer.toString(temp);
				Byte myByte = Byte.valueOf(tempStr);
			bytes[i] = new MemoryByte(myByte);
			} else {
				// positive, just add the hex string straight, no need for manipulation
				Byte myByte = Byte.valueOf(oneByte, 16);
				bytes[i] = new MemoryByte(myByte);
			}
		}

		return bytes;
	}
	
	/**
	 * Converts a hex string to byte array
	 * @param str hex string. If not enough bytes, then padding will be applied to the left of the hex string
	 * @param numBytes Number of bytes in output array
	 * @param numCharsPerByte Number of hex characters per byte
	 * @returns byte array
	 * 
	 * @throws NumberFormatException
	 */
	public static byte []convertHexStringToByteArray(String str, long numBytes, int numCharsPerByte) throws NumberFormatException{
		if (str.length() == 0) {
			return null;
		}

		// remove leading "0x" if present
		if (str.toLowerCase().startsWith("0x")) { //$NON-NLS-1$
			str = str.substring(2);
		}

		// pad the string with leading zeros
		StringBuffer buf = new StringBuffer(str);
		long requiredPadding = (numBytes * numCharsPerByte) - str.length();
		while (requiredPadding > 0) {
			buf.insert(0, "0"); //$NON-NLS-1$
			requiredPadding--;
		}

		// split the string into several bytes
		byte [] bytes = new byte[(int)numBytes];
		str = buf.toString();
		for (int i = 0; i < bytes.length; i++) {
			String oneByte = str.substring(i * 2, i * 2 + 2);

			// Now, to convert a negative hex string (say FF) to byte, we will do:
			// FF --> 255 --> 255 - 256 = -1 --> -1 as a byte --> 255 (correct!)

			Integer number = Integer.valueOf(oneByte, 16);
			// IF number > 127 ==> negative. Convert to byte (subtract 256)
			if (number.compareTo(Integer.valueOf(Byte.toString(Byte.MAX_VALUE))) > 0) {
				int temp = number; // make sure to keep the decimal spaces, now we are subtracting 256 bytes to convert the decimal to byte
				temp -= 256;
				String tempStr = Integer.toString(temp);
				Byte myByte = Byte.valueOf(tempStr);
				bytes[i] = myByte.byteValue();
			} else {
				// positive, just add the hex string straight, no need for manipulation
				Byte myByte = Byte.valueOf(oneByte, 16);
				bytes[i] = myByte.byteValue();
			}
		}

		return bytes;
	}
}
