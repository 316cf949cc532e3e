/*
 * Runs a ScriptServer and a ScriptClient over a real socket for commands that need no script
 * engine. It also calls ScriptServer.readCommand directly on a ScriptClientInfo buffer to check
 * how commands are cut from the byte stream. Error replies carry an "exception" map, which the
 * helper at the end extracts.
 */
package com.pelnelio.ide.internal.scripting.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptClient;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * The script server's line protocol and the replies that need no script engine.
 */
public class ScriptServerTest {

	@Test
	public void clientAndServerExchangeCommandsAndReplies() throws Exception {
		// The server is created with port 0, and the client connects to whatever port getPort
		// reports.
		ScriptServer server = new ScriptServer(0);
		ScriptClient client = new ScriptClient();
		try {
			client.connect(server.getPort());

			// An unknown command still gets a reply under its own token, with the error in the
			// exception map.
			client.sendCommand(new ScriptCommand("t1", "bogus", Collections.<String, Object>singletonMap("x", 1)));
			ScriptReply reply = client.readReply();
			assertEquals("t1", reply.getToken());
			assertEquals("unsupported command", exception(reply).get("message"));

			client.sendCommand(new ScriptCommand("t2", "runScript", Collections.<String, Object>singletonMap("scriptText", "x = 1")));
			reply = client.readReply();
			assertEquals("t2", reply.getToken());
			assertEquals("'scriptText' supplied but no 'language'", exception(reply).get("message"));

			// ScriptCommand turns null arguments into an empty map, so neither script key is
			// present.
			client.sendCommand(new ScriptCommand("t3", "runScript", null));
			assertEquals("neither 'scriptPath' nor 'scriptText' provided", exception(client.readReply()).get("message"));

			client.sendCommand(new ScriptCommand("t4", "registerClient", Collections.<String, Object>singletonMap("id", "me")));
			reply = client.readReply();
			assertEquals("t4", reply.getToken());
			assertEquals(Collections.emptyMap(), reply.getArgs());
			client.sendCommand(new ScriptCommand("t5", "findClient", Collections.<String, Object>singletonMap("id", "me")));
			// registerClient answers with empty arguments, and findClient then reports the same id
			// as registered.
			assertEquals(Boolean.TRUE, client.readReply().getArgs().get("registered"));
		} finally {
			client.dispose();
			server.dispose();
		}
	}

	@Test
	public void textBeyondAsciiComesBackUnchanged() throws Exception {
		String label = "Zo\u00eb \u00b5C";
		// Skips the test when the default charset cannot encode the label.
		assumeTrue(Charset.defaultCharset().newEncoder().canEncode(label));
		ScriptServer server = new ScriptServer(0);
		ScriptClient client = new ScriptClient();
		try {
			client.connect(server.getPort());

			client.sendCommand(new ScriptCommand("t1", "bogus", Collections.<String, Object>singletonMap("label", label)));
			// The error reply quotes the received command text, so the label has to survive the
			// trip in both directions.
			String command = (String) exception(client.readReply()).get("command");
			assertTrue(command, command.contains(label));
		} finally {
			client.dispose();
			server.dispose();
		}
	}

	@Test
	public void readCommandWaitsForTheTerminatorAndKeepsWhatFollows() throws IOException {
		ScriptClientInfo info = new ScriptClientInfo();
		// The buffer holds one command ended by "\n" and the start of another. The backspace in
		// "rux\bn" removes the character before it, as the expected command "run" and the full
		// text show.
		info.commandBuffer.put("t1 rux\bn {\"a\": \"b c\"}\nt2 fin".getBytes(StandardCharsets.US_ASCII));

		ScriptCommand command = ScriptServer.readCommand(info);
		assertEquals("t1", command.getToken());
		assertEquals("run", command.getCommand());
		assertEquals("b c", command.getArgs().get("a"));
		assertEquals("t1 run {\"a\": \"b c\"}", command.getFullText());

		// the second command is not complete yet
		assertNull(ScriptServer.readCommand(info));
		// Completes the second command. A NUL byte ends it just as the newline ended the first,
		// and with no JSON arguments the args are an empty map.
		info.commandBuffer.put("dClient\0".getBytes(StandardCharsets.US_ASCII));
		command = ScriptServer.readCommand(info);
		assertEquals("t2", command.getToken());
		assertEquals("findClient", command.getCommand());
		assertEquals(Collections.emptyMap(), command.getArgs());
		// Nothing is left in the buffer once both commands have been read.
		assertEquals(0, info.commandBuffer.position());
	}

	@Test
	public void readCommandRejectsArgumentsThatAreNoObject() {
		ScriptClientInfo info = new ScriptClientInfo();
		// A JSON array where an argument object belongs makes readCommand throw IOException.
		info.commandBuffer.put("t1 runScript [1, 2]\n".getBytes(StandardCharsets.US_ASCII));
		try {
			ScriptServer.readCommand(info);
			fail("a list is no argument object");
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void broadcastThreadOutlivesItsFirstSend() throws Exception {
		ScriptBroadcastThread thread = new ScriptBroadcastThread(ScriptServer.DEFAULT_PORT);
		thread.start();
		try {
			// The thread must still be running after six seconds, and the untimed join in finally
			// relies on the interrupt to end it.
			thread.join(6000);
			assertTrue(thread.isAlive());
		} finally {
			thread.interrupt();
			thread.join();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> exception(ScriptReply reply) {
		return (Map<String, Object>) reply.getArgs().get("exception");
	}
}
