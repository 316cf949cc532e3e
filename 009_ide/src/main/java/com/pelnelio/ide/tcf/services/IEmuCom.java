/*
 * Maps a device's channels to ports or unmaps them, with both commands taking one
 * EmuComSocketConfiguration and completing through DoneCommand.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

public interface IEmuCom extends IBaseSLSService {

	  static public final String NAME = "EmuCom";

	  public IToken mapChannelsToPorts(String deviceId, EmuComSocketConfiguration socketsConfig, DoneCommand done);
	  public IToken unmapChannels(String deviceId, EmuComSocketConfiguration socketsConfig, DoneCommand done);


}
