/*
 * Client side of the FlashSupport service over a TCF channel: each request method sends one named
 * command with its arguments and returns that command's token. The reply is decoded in the
 * command's done callback, and then the caller's done object gets the token, an error and any
 * result. Replies put the agent's error status first; when the channel itself reports an error,
 * results keep their null, false or zero defaults. The flash command also receives progress
 * messages, which go to the progress listeners held by the proxy.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IFlashSupport;

import java.io.IOException;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;

@SuppressWarnings("unchecked")
public class FlashSupportProxy extends BaseProxy implements IFlashSupport {

	/**
	 * Shared by every flash command sent through this proxy, so each listener hears progress of
	 * all of them; the token string passed along tells which command a message belongs to.
	 */
	private ListenerList<FlashProgressListener> progressListeners = new ListenerList<>();

	public FlashSupportProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public String getName() {
		return "FlashSupport";
	}

	@Override
	public void addProgressListener(FlashProgressListener listener) {
		progressListeners.add(listener);
	}

	@Override
	public void removeProgressListener(FlashProgressListener listener) {
		progressListeners.remove(listener);
	}



	@Override
	public IToken getSupportedFlashOptions(String contextID, final IBaseSLSService.DoneGetSupportedOptions done) {
		// The reply holds two values: the error status, then the option names as an array; options
		// stays null when the channel reported a failure.
		return new Command(channel, this, "getSupportedFlashOptions", new Object[] { contextID }) {
			@Override
			public void done(Exception error, Object[] args) {
				String[] options = null;
				if (error == null) {
					assert args.length == 2;
					// An error status from the agent replaces the null channel error, so the
					// callback gets either kind of failure in the same parameter.
					error = toError(args[0]);
					options = toStringArray(args[1]);
				}
				// Reached on both the success and failure paths, so the caller is answered once
				// per reply.
				done.doneGetOptions(token, error, options);
			}
		}.token;
	}

	@Override
	public IToken getFlashOptionType(String contextID, String option_id, final IBaseSLSService.DoneGetOptionType done) {
		// Sends the context and option id; the second reply value is decoded into a
		// string-to-string map.
		return new Command(channel, this, "getFlashOptionType", new Object[] { contextID, option_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				Map<String, String> optionValues = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					optionValues = toStringStringMap(args[1]);
				}
				done.doneGetOptionType(token, error, optionValues);
			}
		}.token;
	}



	@Override
	public IToken erase(String id, final IBaseSLSService.DoneCommand done) {
		// Commands of this shape reply with a single error status and pass no other result to the
		// callback.
		return new Command(channel, this, "erase", new Object[] { id }) {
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
	public IToken getSupportedLockTypes(String id, final DoneGetSupportedLockTypesCommand done) {
		return new Command(channel, this, "getSupportedLockTypes", new Object[] { id }) {
			@Override
			public void done(Exception error, Object[] args) {
				String[] lockTypes = null;
				if (error == null) {
					assert args.length == 2;
					error = toError(args[0]);
					lockTypes = toStringArray(args[1]);
				}
				done.doneCommand(token, error, lockTypes);
			}
		}.token;
	}

	@Override
	public IToken lock(String id, String lockType, final IBaseSLSService.DoneCommand done) {
		return new Command(channel, this, "lock", new Object[] { id, lockType }) {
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
	public IToken unlock(String id, String lockType, final IBaseSLSService.DoneCommand done) {
		return new Command(channel, this, "unlock", new Object[] { id, lockType }) {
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
	public IToken isProtectRangeSupported(String id, final DoneIsProtectRangeSupportedCommand done) {
		return new Command(channel, this, "isProtectRangeSupported", new Object[] { id }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Defaults kept when the channel fails: not supported and a page size of zero.
				boolean supported = false;
				int pageSize = 0;
				if (error == null) {
					assert args.length == 3;
					error = toError(args[0]);
					// Only a literal Boolean true counts as supported; null or any other value
					// gives false.
					supported = Boolean.TRUE.equals(args[1]);
					// A missing page size becomes zero; a present one is cast to Integer before
					// unboxing.
					pageSize = args[2] != null ? ((Integer)args[2]).intValue() : 0;
				}
				done.doneCommand(token, error, supported, pageSize);
			}
		}.token;
	}

	@Override
	public IToken protectRange(String id, long addr, long length, final IBaseSLSService.DoneCommand done) {
		// Address and length are sent as longs in the order id, addr, length.
		return new Command(channel, this, "protectRange", new Object[] { id, addr, length }) {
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
	public IToken unprotectRange(String id, long addr, long length, final IBaseSLSService.DoneCommand done) {
		return new Command(channel, this, "unprotectRange", new Object[] { id, addr, length }) {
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
	public IToken flash(String contextId, String flashFile, final Map<String, Object> options, final DoneFlashCommand done) {
		// The file path first goes through TCFPathHelper, so a path with any non-ASCII character
		// is sent as the path of a temporary copy, and any other path is sent in absolute form;
		// options are passed through as given.
		return new Command(channel, this, "flash", new Object[] { contextId,
					(new TCFPathHelper(flashFile)).getPath(), options}) {
			@Override
			public void progress(final IToken token, byte[] data) {
				try {
					Object[] args = JSON.parseSequence(data);
					assert args.length == 2;
					// Cast to Number rather than Integer, so any numeric JSON value is accepted
					// and truncated to an int.
					final int percent = ((Number) args[0]).intValue();
					final String subTaskName = (String) args[1];
					progressListeners.fire(new ListenerList.IFire<FlashProgressListener>() {
						@Override
						public void fire(FlashProgressListener listener) {
							listener.flashProgress(token.toString(), percent, subTaskName);
						}
					});
				} catch (IOException e) {
					// A payload that fails to parse is printed and dropped; no listener is told,
					// and the command still ends through done.
					e.printStackTrace();
				}
			}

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
	public IToken cancelFlash(String id, final IBaseSLSService.DoneCommand done) {
		// Sent as its own command with its own token; the reply carries only the error status.
		return new Command(channel, this, "cancelFlash", new Object[] { id }) {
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

}
