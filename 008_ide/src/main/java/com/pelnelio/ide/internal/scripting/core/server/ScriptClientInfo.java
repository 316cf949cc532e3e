package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;

import java.nio.ByteBuffer;

/**
 * Container for script client information, i.e. the thing to whom a reply goes
 *
 */
public class ScriptClientInfo {
	/**
	 * Both buffers have a fixed capacity of 1 MiB (1024 × 1024 = 1048576 bytes); a ByteBuffer
	 * never grows.
	 */
	public ByteBuffer commandBuffer;
	public ByteBuffer replyBuffer;
	public String id;
	/**
	 * Starts at 0 before any command has been received.
	 */
	public long lastCommandReceived;
	public ScriptCommand lastCommand;
	
	public ScriptClientInfo() {
		// 1 MiB buffers for commands and replies
		this.commandBuffer = ByteBuffer.allocate(1048576);
		this.replyBuffer = ByteBuffer.allocate(1048576);
		this.lastCommandReceived = 0;
	}
}
