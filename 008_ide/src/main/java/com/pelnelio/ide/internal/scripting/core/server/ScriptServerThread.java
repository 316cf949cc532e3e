package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;
import com.pelnelio.ide.internal.scripting.core.Activator;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A thread that executes the script server select() loop.  The key thing here is that this does each command sequentially
 * and in a single thread, so bad commands may prevent scripts from running.
 */
public class ScriptServerThread extends Thread {

	private int port;
	private Selector selector;
	private Map<SocketChannel, ScriptClientInfo> scriptClientInfoMap = new IdentityHashMap<SocketChannel, ScriptClientInfo>();
	private ServerSocketChannel serverSocketChannel;
	private ScriptServer server;

	public ScriptServerThread(ScriptServer server, ServerSocketChannel serverSocketChannel, int port) throws IOException {
		super("Script Server");

		this.server = server;
		this.serverSocketChannel = serverSocketChannel;
		this.port = port;
		this.selector = Selector.open();
		serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
	}
	
	@Override
	public void run() {
		System.out.println("*** Studio script server running on "+serverSocketChannel.socket().getInetAddress()+":"+port);
		try {
			while(!isInterrupted()) {
				try {
					selectLoop(selector);
				} catch (IOException e) {
					Activator.reporter.logError(null, e);
				}
			}
		} finally {
			for (SocketChannel channel : scriptClientInfoMap.keySet()) {
				try { channel.close(); } catch (IOException e) { }
			}
			try { selector.close(); } catch (IOException e) { }
			try { serverSocketChannel.close(); } catch (IOException e) { }

			System.out.println("*** Studio script server exited");
		}
	}

	/**
	 * The basic script server select loop, split out here and checks for interrupts
	 * @param selector
	 * @throws IOException
	 * @throws ClosedChannelException
	 */
	protected void selectLoop(Selector selector) throws IOException,
			ClosedChannelException {
		selector.select(50); // every 50 milliseconds

		// Get keys
		Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();

		while (iterator.hasNext()) {
			SelectionKey key = iterator.next();

			// Remove current entry
			iterator.remove();

			if (!key.isValid()) {
				continue;
			}

			if (key.isAcceptable()) {
				// Get channel
				try {
					SocketChannel client = serverSocketChannel.accept();
					Activator.registerSocket(client);

					client.configureBlocking(false);
					client.socket().setTcpNoDelay(true); // dont wait to collect small packets

					// Register channel with selector - we're only concerned with reading now
					client.register(selector, SelectionKey.OP_READ);

					scriptClientInfoMap.put(client, new ScriptClientInfo());
				} catch (ClosedChannelException e) {
					// The server may be shutting down - this is common and not usually a bug.
				} catch (IOException e) {
					Activator.reporter.logError(
							"client accept failed", e);
				}
			}

			if (key.isReadable()) {
				// Get channel
				SocketChannel client = (SocketChannel)key.channel();
				ScriptClientInfo info = scriptClientInfoMap.get(client);
				if (info == null) {
					// the client was removed somehow, so close socket
					client.close();
					continue;
				}

				// read from socket into a buffer
				int len;
				try {
					len = client.read(info.commandBuffer);
				} catch (IOException e) {
					// Disconnect a client immediately: we got an exception on read
					Activator.reporter.logError("client disconnected unexpectedly", e);
					scriptClientInfoMap.remove(client);
					continue;
				}
				if (len < 0) {
					// EOF received, so disconnect cleanly like other servers do
					scriptClientInfoMap.remove(client);
					continue;
				}

				// process the command buffer
				runClientLoop(info);
			}

			if (key.isWritable()) {
				// Get channel
				SocketChannel client = (SocketChannel)key.channel();
				ScriptClientInfo info = scriptClientInfoMap.get(client);

				// write a reply for the client, removing OP_WRITE if finished sending the reply
				try {
					info.replyBuffer.flip();
					client.write(info.replyBuffer);
					info.replyBuffer.compact();
					if (info.replyBuffer.position() == 0) {
						client.register(selector, SelectionKey.OP_READ);
					}
				} catch (IOException e) {
					// Disconnect a client immediately: we got an exception on write 
					Activator.reporter.logError("client disconnected unexpectedly", e);
					scriptClientInfoMap.remove(client);
					try { client.close(); } catch (IOException e2) { }
				}
			}
		}

		// run the "update" loop to monitor clients for unresponsiveness
		runUpdateLoop();
	}

	// run the "update" loop to monitor clients for unresponsiveness
	protected void runUpdateLoop() throws IOException {
		for (Iterator<SocketChannel> clients = scriptClientInfoMap.keySet().iterator(); clients.hasNext();) {
			SocketChannel client = clients.next();
			ScriptClientInfo info = scriptClientInfoMap.get(client);
			if (info == null) {
				// the client was removed somehow, so close socket
				client.close();
				continue;
			}
			if (info.replyBuffer == null) {
				// the client requested a disconnect, so close socket
				client.close();
				clients.remove();
				continue;
			}

			if (info.lastCommandReceived != 0 && info.commandBuffer.position() > 0 && info.replyBuffer.position() == 0 &&
					info.lastCommandReceived + ScriptServer.COMMAND_TIMEOUT < System.currentTimeMillis()) {
				// The command was not completed in time: discard it and reply with an error
				int pos = 0;
				int limit = info.commandBuffer.position();
				byte[] badbytes = new byte[limit - pos];
				info.commandBuffer.position(pos);
				info.commandBuffer.get(badbytes, pos, limit);
				info.commandBuffer.clear(); 

				ScriptCommand command = new ScriptCommand(new String(badbytes), null, null, null); // dumb command to force error reply
				ScriptServer.writeReply(info.replyBuffer, ScriptServer.createErrorReply(command, "invalid command syntax"));

				info.lastCommandReceived = 0;
			}

			// set OP_WRITE if buffer is filled with something
			if (info.replyBuffer.position() != 0) {
				client.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			}
		}
	}

	/**
	 * Processes the commands contained in the command buffer.
	 * At least one command should be expected.  Since we must be non-blocking,
	 * look for a newline character - if it is found, the rest of the packet can be viewed
	 * and a complete ScriptCommand can be formed.
	 * 
	 * Each command is executed as it is read, and a reply is written for each complete command.
	 */
	protected void runClientLoop(ScriptClientInfo info) throws IOException {
		while (info.commandBuffer.position() > 0) {
			ScriptCommand command;
			try {
				command = ScriptServer.readCommand(info);
				if (command == null)
					return;
			} catch (IOException e) {
				// invalid command: discard the buffer and reply with an error
				info.commandBuffer.clear(); 
				ScriptServer.writeReply(info.replyBuffer, ScriptServer.createErrorReply(null, e.getMessage()));
				continue;
			}

			// execute the command
			info.lastCommand = command;
			ScriptReply reply;
			try {
				reply = server.executeCommand(info, command);
			} catch (ScriptReplyException e) {
				reply = e.getReply();
			} catch (OperationCanceledException e) {
				info.replyBuffer = null;
				return;
			}

			// write the reply to the output buffer
			if (reply != null)
				ScriptServer.writeReply(info.replyBuffer, reply);
		}
	}

	// -----------------------------------------------------------------------

	public ScriptClientInfo findClient(String id) {
		for (ScriptClientInfo exist : scriptClientInfoMap.values()) {
			if (id.equals(exist.id))
				return exist;
		}
		return null;
	}

	public void registerClient(String id, ScriptClientInfo info) {
		info.id = id;
	}
	
	public Collection<String> getRegisteredClients() {
		List<String> clients = new ArrayList<String>();
		for (ScriptClientInfo exist : scriptClientInfoMap.values()) {
			if (exist.id != null)
				clients.add(exist.id);
		}
		return clients;
	}
}
