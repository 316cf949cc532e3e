/*
 * Translates a socket configuration into a list of per-mapping property maps and sends it,
 * together with a context ID, as the "mapChannelsToPorts" or "unmapChannels" command over the TCF
 * channel. Mapping sends channel, port, protocol ID and absolute flag for each entry, while
 * unmapping sends only channel and absolute flag. Each method returns the pending command's token
 * at once. When the reply arrives, the result is reduced to a single error, null on success, and
 * passed with that token to the caller's DoneCommand.
 */
package com.pelnelio.ide.internal.api.tcf.services;

import com.pelnelio.ide.tcf.services.EmuComSocketConfiguration;
import com.pelnelio.ide.tcf.services.EmuComSocketMapping;
import com.pelnelio.ide.tcf.services.IBaseSLSService;
import com.pelnelio.ide.tcf.services.IEmuCom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

/**
 * 
 * Responsible for taking IDs from EmuCom and EmuComMapping and turn them into a
 * format that makes it simpler to use in code. <br/>
 * There is also some error handling for when things go wrong.
 * 
 */
public class EmuComProxy extends BaseProxy implements IEmuCom {

	// //////////////////////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////////////////////

	// fields
	private static final String MAP_CHANNEL = "Channel";
	/**
	 * These strings are the keys of each mapping's map as it goes over the channel, so they must
	 * match the names the agent reads.
	 */
	private static final String MAP_PORT = "Port";
	private static final String MAP_PROTOCOL = "Protocol";
	private static final String MAP_ISABSOLUTE = "IsChannelAbsolute";

	// commands
	private static final String CMD_MAP = "mapChannelsToPorts";
	/**
	 * Command names sent on this service; each maps to one API method below.
	 */
	private static final String CMD_UNMAP = "unmapChannels";
	
	// //////////////////////////////////////////////////////////////////////////////
	// Constructor & overrides
	// //////////////////////////////////////////////////////////////////////////////
	
	public EmuComProxy(IChannel channel) {
		super(channel);
	}	
	    
	@Override
	public String getName() {
		return "EmuCom";
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// API
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public IToken mapChannelsToPorts(String contextID, EmuComSocketConfiguration config, IBaseSLSService.DoneCommand done) {
		// One map per mapping, in the order config.mappings() yields them; an empty configuration
		// sends an empty list.
		List<Map<String, Object>> mappingSettings = new ArrayList<Map<String,Object>>();
		for(EmuComSocketMapping m : config.mappings()) {			
			Map<String, Object> setting = new HashMap<String, Object>(2);
			setting.put(MAP_CHANNEL, m.emuComChannel());
			setting.put(MAP_PORT, m.port());
			// The protocol travels as its id value rather than as the object itself.
			setting.put(MAP_PROTOCOL, m.protocol().id());
			setting.put(MAP_ISABSOLUTE, m.isAbsolute());
			mappingSettings.add(setting);
		}
		
		// Creating the Command sends it immediately with the context ID and the list as its two
		// arguments, and only the token is kept for the caller.
		return new Command(channel, this, CMD_MAP, new Object[] {contextID, mappingSettings}) {
			@Override
			public void done(Exception error, Object[] args) {				
				if(error == null) {
					// A successful reply carries one element, the agent's error report, which
					// toError turns into an exception or null.
					assert args.length == 1;
					error = toError(args[0]);
				}
				// The callback runs once per command, with either the transport error or the
				// agent's error.
				done.doneCommand(token, error);
			}
		}.token;
	}

	@Override
	public IToken unmapChannels(String contextID, EmuComSocketConfiguration config, IBaseSLSService.DoneCommand done) {
		// Unmapping identifies each entry by channel and absolute flag only, so port and protocol
		// are not sent.
		List<Map<String, Object>> mappingSettings = new ArrayList<Map<String,Object>>();
		for(EmuComSocketMapping m : config.mappings()) {			
			Map<String, Object> setting = new HashMap<String, Object>(2);  // 2 is the number of fields we expect
			setting.put(MAP_CHANNEL, m.emuComChannel());
			setting.put(MAP_ISABSOLUTE, m.isAbsolute());
			mappingSettings.add(setting);
		} 
		
		return new Command(channel, this, CMD_UNMAP, new Object[] {contextID, mappingSettings}) {
			@Override
			public void done(Exception error, Object[] args) {
				if(error == null) {
					assert args.length == 1;
					error = toError(args[0]);
				}
				done.doneCommand(token, error);
			}
		}.token;
	}
}
