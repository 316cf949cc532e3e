package com.pelnelio.ide.internal.api.tcf.core;

public class SiAgentUtils {

	/**
	 * Key and value of the peer attribute that marks Pelnelio debug support, compared as plain
	 * strings.
	 */
	public static final String PEER_ATTR_DEBUG_SUPPORT = "DebugSupport";
	public static final String NAME_DEBUG_SUPPORT_PELNELIO = "Pelnelio Debugger";

}
