/*
 * Implements the configuration-option and stream commands shared by the context service proxies
 * that extend it. Each method sends a Command carrying the context ID and arguments, returns the
 * token at once, and later calls the callback exactly once from done(). The first reply value is
 * always the error status, turned into an exception by toError; any other reply values are
 * results. When the channel itself reports an error, the reply is not read and the results passed
 * on stay null.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IConfigurableContextService;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.IStreamableContextService;

import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

/**
 * The ConfigurableAndStreamableService is an abstract class for services
 * with IConfigurable and IStreamable.
 */
public abstract class ConfigurableAndStreamableContextServiceProxy extends BaseSLSProxy implements IConfigurableContextService, IStreamableContextService {
	public ConfigurableAndStreamableContextServiceProxy(IChannel channel) {
		super(channel);
	}

	@Override
	public IToken getSupportedConfigOptions(String contextID, IBaseSLSService.DoneGetSupportedOptions done) {
		return new Command(channel, this, "getSupportedConfigOptions", new Object[] { contextID }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Stays null on error; on success the reply list is copied into an array by
				// toStringArray.
				String[] options = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					options = toStringArray(args[1]);
				}
				done.doneGetOptions(token, error, options);
			}
		}.token;
	}


	@Override
	public IToken getConfigOptionType(
			String contextID,
			String option_id, 
			IBaseSLSService.DoneGetOptionType done) {
		return new Command(channel, this, "getConfigOptionType", new Object[] { contextID, option_id }) {
			@Override
			public void done(Exception error, Object[] args) {
				// The type description is passed on as the raw decoded value, without conversion.
				Object optionType = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					optionType = args[1];
				}
				done.doneGetOptionType(token, error, optionType);
			}
		}.token;
	}



	@Override
	public IToken getConfigOptions(String contextID, IBaseSLSService.DoneGetOptions done) {
		return new Command(channel, this, "getConfigOptions", new Object[] { contextID }) {
			@Override
			public void done(Exception error, Object[] args) {
				// toMap casts the reply map without copying it, so the callback gets the decoded
				// map itself.
				Map<String, Object> optionValues = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					optionValues = toMap(args[1]);
				}
				done.doneGetOptions(token, error, optionValues);
			}
		}.token;
	}

	@Override
	public IToken setConfigOptions(String contextID, Map<String, Object> optionValues, IBaseSLSService.DoneSetOptions done) {
		// The option map is sent as given; the reply carries only the error status.
		return new Command(channel, this, "setConfigOptions", new Object[] { contextID, optionValues}) {
			@Override
			public void done(Exception error, Object[] args) {
				if (error == null) {
					assert (args.length == 1);
					error = toError(args[0]);
				}
				done.doneSetOptions(token, error);
			}
		}.token;
	}

	@Override
	public IToken getSupportedStreamTypes(String contextID, IStreamableContextService.DoneGetStreamTypes done) {
		return new Command(channel, this, "getSupportedStreamTypes", new Object[] { contextID }) {
			@Override
			public void done(Exception error, Object[] args) {
				// Works like getSupportedConfigOptions: null on error, otherwise the reply list
				// copied into an array.
				String[] streamTypes = null;
				if (error == null) {
					assert (args.length == 2);
					error = toError(args[0]);
					streamTypes = toStringArray(args[1]);
				}
				done.doneGetStreamTypes(token, error, streamTypes);
			}
		}.token;
	}

	@Override
	public IToken connectStream(String contextID, String streamType, Map<String, Object> options,
			IStreamableContextService.DoneConnectStream done) {
		return new Command(channel, this, "connectStream", new Object[] { contextID, streamType, options }) {
			@Override
			public void done(Exception error, Object[] args) {
				// The reply holds three values: status, input stream ID and output stream ID; a
				// non-String ID throws ClassCastException.
				String inputStreamId = null;
				String outputStreamId = null;
				if (error == null) {
					assert (args.length == 3);
					error = toError(args[0]);
					inputStreamId = (String) args[1];
					outputStreamId = (String) args[2];
				}
				done.doneConnectStream(token, error, inputStreamId, outputStreamId);
			}
		}.token;
	}

	@Override
	public IToken disconnectStream(String contextID, String streamType, ISLSService.DoneCommand done) {
		// Only the context and stream type are sent; the reply carries just the status.
		return new Command(channel, this, "disconnectStream", new Object[] { contextID, streamType }) {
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

}
