/*
 * Reads a hex flash image, reads the same address ranges back from a device over the TCF Memory
 * service, and checks them both byte by byte and by comparing two checksums. run opens an agent
 * session. doVerifyOperation then connects to the MCU context and parses the image with a visitor
 * that merges contiguous data records into one buffer. Each finished block goes to verify, which
 * reads memory synchronously through syncMemoryGet and feeds the bytes into a second
 * ChecksumGenerator. The static generateChecksum uses the same generator and visitor to checksum
 * an image file on its own. Read failures and content mismatches travel through the parser as
 * HexFileException and leave as CoreException.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.util.HexFile;
import com.pelnelio.ide.internal.api.tcf.core.util.HexFileException;
import com.pelnelio.ide.internal.api.tcf.core.util.IChecksumAlgorithm;
import com.pelnelio.ide.internal.api.tcf.core.util.IChecksumState;
import com.pelnelio.ide.internal.api.tcf.core.util.IHexFileVisitor;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IMemory;
import org.eclipse.tcf.services.IMemory.DoneGetContext;
import org.eclipse.tcf.services.IMemory.DoneMemory;
import org.eclipse.tcf.services.IMemory.ErrorOffset;
import org.eclipse.tcf.services.IMemory.MemoryContext;
import org.eclipse.tcf.services.IMemory.MemoryError;
import org.eclipse.tcf.util.TCFTask;

/**
 * This class performs a checksum on both the contents of a flash image and
 * the contents of device memory. The result is compared, and if they do not
 * match, then an error is generated.
 *
 */
public class FlashChecksumAndVerifyJob extends JobRunnable
{
	/**
	 * Accumulates data into one checksum state of the given algorithm and counts how many bytes
	 * went in; the state is created once in the constructor and never reset.
	 */
	static class ChecksumGenerator
	{
		private IChecksumState state;
		private IChecksumAlgorithm algorithm;
		private long totalBytes;

		public ChecksumGenerator(IChecksumAlgorithm algorithm)
		{
			this.algorithm = algorithm;
			state = algorithm.createState();
		}

		public String formatString()
		{
			// Only the low 32 bits of the checksum are formatted; the hex text is then left-padded
			// with zeros or cut to twice the algorithm's size in bytes, e.g. size 2 turns "1a"
			// into "0x001a" and "12345" into "0x2345".
			String lowBytes = Integer.toHexString(state.getChecksum().intValue());
			int minSize = algorithm.getChecksumSize() * 2;
			if (lowBytes.length() <= minSize)
			{
				while (lowBytes.length() < minSize)
					lowBytes = '0' + lowBytes;
			}
			else
			{
				lowBytes = lowBytes.substring(lowBytes.length() - minSize, lowBytes.length());
			}

			return "0x" + lowBytes; //$NON-NLS-1$
		}

		public long totalBytes()
		{
			return totalBytes;
		}

		/**
		 * The address is not used; bytes are appended in call order, so two generators give equal
		 * checksums only if they are fed the same bytes in the same order.
		 */
		public void incorporateData(int address, byte[] data)
		{
			totalBytes += data.length;
			state.append(data);
		}
	}

	/**
	 * Feeds only data records into the generator; address, unknown and end-of-file records are
	 * ignored, so gaps between records do not affect the checksum.
	 */
	static class HexFileVisitor implements IHexFileVisitor
	{
		protected ChecksumGenerator gen;

		public HexFileVisitor(ChecksumGenerator gen)
		{
			this.gen = gen;
		}

		@Override
		public void handleUnknownRecord(int recTyp, int loadOffset, byte[] data)
				throws HexFileException
		{
			// don't know what to do with this
		}

		@Override
		public void handleAddressRecord(int recTyp, int address)
				throws HexFileException
		{
		}

		@Override
		public void handleDataRecord(int address, byte[] data)
				throws HexFileException
		{
			gen.incorporateData(address, data);
		}

		@Override
		public void handleEndOfFileRecord()
				throws HexFileException
		{
			// don't care
		}
	}

	/**
	 * Generate a checksum of a flash image file, and return it both as a
	 * formatted string (hexadecimal, with leading 0x appended) and total number of
	 * bytes in the image.
	 * @param flashImage
	 *            the flash image to be read
	 * @param algorithm checksum algorithm to use
	 * @return the checksum
	 * @throws CoreException
	 *             if an error occurs
	 */
	public static String[] generateChecksum(IPath flashImage, IChecksumAlgorithm algorithm) throws CoreException
	{
		// The returned array holds the formatted checksum at index 0 and the decimal count of data
		// bytes at index 1.
		ChecksumGenerator gen = new ChecksumGenerator(algorithm);
		HexFileVisitor visitor = new HexFileVisitor(gen);
		HexFile hexFile = null;

		try
		{
			hexFile = new HexFile(new FileInputStream(flashImage.toFile()));
			hexFile.parse(visitor);
		}
		catch (IOException e)
		{
			throw Activator.reporter.newCoreException("Failed to read " + flashImage.toOSString(), e); //$NON-NLS-1$
		}
		catch (HexFileException e)
		{
			throw Activator.reporter.newCoreException(e.getMessage(), e.getCause());
		}
		finally
		{
			// The hex file is closed whether parsing succeeded or not.
			if (hexFile != null) hexFile.close();
		}

		return new String[] { gen.formatString(), Long.toString(gen.totalBytes()) };
	}

	private IPath flashImage;
	private IDeviceAgentSession session;
	private IChecksumAlgorithm algorithm;
	private IDevice device;

	/**
	 * Constructor
	 * @param device
	 *            - the device
	 * @param flashImage
	 *            the flash image to be read
	 * @param algorithm
	 *            the checksum algorithm to use
	 */
	public FlashChecksumAndVerifyJob(IDevice device, IPath flashImage,
			IChecksumAlgorithm algorithm) {
		super("Verifying Flash"); //$NON-NLS-1$

		this.device = device;
		this.flashImage = flashImage;
		this.algorithm = algorithm;
	}

	@Override
	public IStatus run(IProgressMonitor monitor)
	{
		try
		{
			// The session is disposed in finally, so a failed connect, read or checksum mismatch
			// still releases it; failures come back as the CoreException's status instead of being
			// thrown.
			session = IDeviceAgentSessionManager.INSTANCE.createSession("Verifying Flash for " + device.getLabel(), device); //$NON-NLS-1$

			doVerifyOperation(monitor);

			return Status.OK_STATUS;
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
		finally
		{
			IDeviceAgentSessionManager.INSTANCE.disposeSession(session);
		}
	}

	/**
	 * Turns a TCF memory reply into either a result buffer or an error; subclasses read the
	 * protected fields after calling super.doneMemory.
	 */
	abstract static class DoneMemoryImplementation implements DoneMemory
	{
		private final int length;
		private final byte buf[];
		protected MemoryError error;
		protected byte[] result;

		public DoneMemoryImplementation(int length, byte[] buf) {
			this.length = length;
			this.buf = buf;
		}

		@Override
		public void doneMemory(IToken token, MemoryError error) {
			if (error == null) {
				result = buf;
			} else {
				// An error without per-byte status is always fatal.
				if (!(error instanceof ErrorOffset)) {
					this.error = error;
					return;
				}
				ErrorOffset errOffs = (ErrorOffset) error;
				boolean allUnknown = true;
				// An error report with a nonzero code is treated as a failure regardless of byte
				// status.
				if(error instanceof IErrorReport && ((IErrorReport) error).getErrorCode() != 0) {
					this.error = error;
					return;
				}
				// Bit 0 of each byte's status marks it unknown; the read counts as usable when at
				// least one byte is known, so a partially read buffer is returned as it is.
				for (int offs = 0; offs < length; offs++) {
					int st = errOffs.getStatus(offs);
					// bit 0 set: status of this byte is unknown
					if ((st & 1) == 0) {
						allUnknown = false;
					}
				}
				// A nonempty read in which every byte is unknown is an error; with length 0 the
				// loop never runs and the empty buffer is returned.
				if (allUnknown && buf.length > 0) {
					this.error = error;
					return;
				}
				result = buf;
			}
		}
	}

	/**
	 * The anonymous TCFTask's run executes on the TCF dispatch thread, and get() blocks the caller
	 * until the reply calls done or error.
	 */
	protected byte[] syncMemoryGet(final MemoryContext ctx, final long start,
			final long totalLength, final int cellSize, final int mode)
			throws CoreException {
		// The buffer is an int-sized byte array, so longer ranges are rejected before any request
		// is sent.
		if (totalLength > Integer.MAX_VALUE) {
			throw new IllegalArgumentException();
		}

		final int length = (int)totalLength;
		try {
			return new TCFTask<byte[]>() {
				@Override
				public void run() {
					final byte[] buf = new byte[length];

					// The buffer is allocated inside run, so each call reads into its own array,
					// which becomes the task result on success.
					ctx.get(start, cellSize, buf, 0, length, mode,
							new DoneMemoryImplementation(length, buf) {
						@Override
						public void doneMemory(IToken token, MemoryError error) {
							super.doneMemory(token, error);
							// This checks the field set by super.doneMemory, not the callback
							// parameter, so a partial read with some known bytes still completes
							// normally.
							if (this.error != null) {
								error(this.error);
							} else {
								done(result);
							}
						}
					});
				};
			}.get();
		} catch (InterruptedException e) {
			// Interruption while waiting is reported as cancellation; execution failures are
			// rewrapped with the original cause.
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException(null, e.getCause());
		}
	}

	/**
	 * Reads with a cell size of 1 and mode 0.
	 */
	protected byte[] syncMemoryGet(final MemoryContext ctx, final long start,
			final long length) throws CoreException {
		return syncMemoryGet(ctx, start, length, 1, 0);
	}

	/**
	 * Looks up the memory context for an ID in the same blocking way.
	 */
	protected MemoryContext syncMemoryGetContext(final IMemory memory,
			final String id) throws CoreException {
		try {
			return new TCFTask<MemoryContext>() {
				@Override
				public void run() {
					memory.getContext(id, new DoneGetContext() {
						@Override
						public void doneGetContext(IToken token, Exception error,
								MemoryContext context) {
							if (error != null) {
								error(error);
							} else {
								done(context);
							}
						}
					});
				}
			}.get();
		} catch (InterruptedException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		} catch (ExecutionException e) {
			throw Activator.reporter.newCoreException(null, e.getCause());
		}
	}

	/**
	 * Subclassing HexFileException lets a content mismatch escape from a visitor callback, whose
	 * signature only allows HexFileException.
	 */
	static class ChecksumErrorException extends HexFileException
	{
		private static final long serialVersionUID = 7702681671137715618L;

		public ChecksumErrorException(String message)
		{
			super(message);
		}
	}

	/**
	 * Connects a "flash" client with debugging disabled and returns its MCU context, whose ID is
	 * later used to find the memory context.
	 */
	protected IDeviceContext connect(IDeviceAgentSession session, IDevice device) throws CoreException
	{
		Map<String, Object> connectionOptions = new HashMap<String, Object>();
		connectionOptions.put("noDebugging", true); //$NON-NLS-1$
		IDeviceConnectionClient client = session.connect("flash", session.getLabel(), device, connectionOptions); //$NON-NLS-1$
		return client.getMCUContext();
	}

	protected void doVerifyOperation(IProgressMonitor pm) throws CoreException
	{
		IDeviceContext context = connect(session, device);
		String contextId = context.getID();
		IMemory memory = (IMemory)session.getTCFService(IMemory.NAME);
		pm.beginTask("Reading " + flashImage + " from " + contextId, IProgressMonitor.UNKNOWN);

		// Two separate generators: expGen is fed from the image bytes and memGen from the bytes
		// read back.
		final IMemory.MemoryContext memCtx = syncMemoryGetContext(memory, contextId);

		final ChecksumGenerator expGen = new ChecksumGenerator(algorithm);
		final ChecksumGenerator memGen = new ChecksumGenerator(algorithm);

		// Single-element arrays let the anonymous visitor update these values; baseOffset is the
		// start of the block held in bos, expNextOffset the address right after its last byte, and
		// -1 means no block has started.
		final int[] baseOffset = { -1 };
		final int[] expNextOffset = { -1 };
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Set when writing to bos fails; the block then goes to verify with no expected bytes.
		final boolean[] ignoringByteArray = new boolean[1];

		HexFileVisitor visitor = new HexFileVisitor(expGen)
		{
			@Override
			public void handleDataRecord(int address, byte[] data)
					throws HexFileException
			{
				// A record that does not continue the current block flushes it first. Example:
				// records at 0x100 (16 bytes) and 0x110 (16 bytes) join into one 32-byte block; a
				// record at 0x200 then triggers verify for 0x100 with length 0x20 and starts a new
				// block at 0x200.
				if ((address != expNextOffset[0]) && (bos.size() > 0))
				{
					verify(memCtx, baseOffset[0], expNextOffset[0] - baseOffset[0],
							(ignoringByteArray[0]) ? null : bos, memGen);
					baseOffset[0] = address;
					bos.reset();
				}
				else if (baseOffset[0] < 0)
				{
					baseOffset[0] = address & ~0;
				}
				try
				{
					bos.write(data);
				}
				catch (IOException e)
				{
					bos.reset();
					ignoringByteArray[0] = true;
				}
				// expGen is fed per record through super, while memGen is fed per merged block in
				// verify; when memory matches, both see the same bytes in the same order.
				expNextOffset[0] = address + data.length;
				pm.worked(1);
				super.handleDataRecord(address, data);
			}
		};

		HexFile hexFile = null;

		try
		{
			hexFile = new HexFile(new FileInputStream(flashImage.toFile()));
			hexFile.parse(visitor);

			// The last block never meets a discontinuous record, so it is flushed here after
			// parsing.
			if (bos.size() > 0)
			{
				verify(memCtx, baseOffset[0], expNextOffset[0] - baseOffset[0],
						(ignoringByteArray[0]) ? null : bos, memGen);
			}
		}
		catch (IOException e)
		{
			throw Activator.reporter.newCoreException("Failed to read " + flashImage.toOSString(), e); //$NON-NLS-1$
		}
		catch (ChecksumErrorException e)
		{
			// ChecksumErrorException must be caught before its superclass; it is wrapped whole,
			// while other HexFileExceptions are unwrapped into their message and cause.
			throw Activator.reporter.newCoreException("", e); //$NON-NLS-1$
		}
		catch (HexFileException e)
		{
			throw Activator.reporter.newCoreException(e.getMessage(), e.getCause());
		}
		finally
		{
			if (hexFile != null) hexFile.close();
		}

		String expChecksum = expGen.formatString();
		String memChecksum = memGen.formatString();

		// Reached only when every block matched byte by byte; this compares the two generators'
		// formatted values.
		if (!expChecksum.equals(memChecksum))
		{
			throw Activator.reporter.newCoreException(
					"Checksum verification failed: expected " +
							expChecksum + "; got " + //$NON-NLS-1$ //$NON-NLS-2$
							memChecksum);
		}

		pm.done();
	}

	/**
	 * Reads bos.size() bytes at offset, compares them with the expected bytes, and then adds what
	 * was read to memGen.
	 */
	protected void verify(MemoryContext memCtx, int offset, int length,
			ByteArrayOutputStream bos, ChecksumGenerator memGen)
			throws HexFileException
	{
		try
		{
			byte[] result = syncMemoryGet(memCtx, offset, bos.size());

			if (bos != null)
			{
				byte[] exp = bos.toByteArray();

				// The first differing byte aborts the whole verification and reports its absolute
				// address offset + i.
				for (int i = 0; i < result.length; i++)
				{
					if (exp[i] != result[i])
					{
						throw new ChecksumErrorException(
								"Verification failed: contents differ at 0x" + //$NON-NLS-1$
							Integer.toHexString(offset + i));
					}
				}
			}

			memGen.incorporateData(offset, result);
		}
		catch (CoreException e)
		{
			// A failed read becomes a HexFileException so it can leave the visitor callback; it
			// keeps the read error's cause and the block's address.
			throw new HexFileException(
					"Failed to read memory at 0x" + Integer.toHexString(offset), //$NON-NLS-1$
					e.getCause());
		}
	}
}
