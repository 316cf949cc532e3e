/*
 * Starts one IDE for the whole class, waits for its workbench, and reads its script server's port
 * from its log once, keeping both in static fields. Each test then opens its own ScriptSession on
 * that port and closes it afterwards, so only the session and its client are per test. Scripts go
 * either through ScriptSession.runScript, which also checks the reply's token, or through the raw
 * client when a test needs arguments runScript never sends. Replies are unpacked with
 * returnVariables, which fails on any script exception, or read directly when an error is
 * expected.
 */
package com.pelnelio.ide.it;

import static com.pelnelio.ide.it.ScriptSession.exception;
import static com.pelnelio.ide.it.ScriptSession.python;
import static com.pelnelio.ide.it.ScriptSession.returnVariables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptClient;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Python scripts run through the script server of the running IDE (see ScriptSession).
 */
public class ScriptingTest {
	private static RunningIde ide;
	private static int port;
	private ScriptSession session;
	private ScriptClient client;

	@BeforeClass
	public static void startIde() throws Exception {
		ide = new RunningIde();
		ide.awaitWorkbench(180);
		port = ScriptSession.serverPort(ide);
	}

	@AfterClass
	public static void stopIde() throws Exception {
		// ide stays null when the RunningIde constructor threw, and then there is nothing to
		// close.
		if (ide != null)
			ide.close();
	}

	@Before
	public void connect() throws IOException {
		session = new ScriptSession(port);
		// The raw client belongs to the session, so session.close() in disconnect() ends it too.
		client = session.client;
	}

	@After
	public void disconnect() throws IOException {
		session.close();
	}

	@Test
	public void scriptTextCallsTheCoreAndUriModules() throws IOException {
		Map<String, Object> vars = returnVariables(session.runScript("t1", python(
				"import Studio",
				"name = Studio.core.getProductName()",
				"testing = Studio.core.isUnitTesting()",
				"uri = api.getModule('uri')",
				"u = str(uri.fromFilePath('/tmp/a dir/f.txt'))",
				"back = uri.toFilePath(uri.fromFilePath('/tmp/a dir/f.txt'))"),
				"name", "testing", "u", "back"));
		// The product name is only required to be non-empty.
		assertFalse(((String) vars.get("name")).isEmpty());
		assertEquals(Boolean.FALSE, vars.get("testing"));
		// fromFilePath percent-encodes the blank ("a dir" becomes "a%20dir"), and toFilePath turns
		// that URI back into the same path.
		assertEquals("file:/tmp/a%20dir/f.txt", vars.get("u"));
		assertEquals("/tmp/a dir/f.txt", vars.get("back"));
	}

	@Test
	public void scriptPathRunsAFileWithArgumentsAndSetVariables() throws IOException {
		// The script's folder is made beside the IDE's workspace, and the folder is also passed as
		// cwd.
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "py");
		Path script = Files.writeString(dir.resolve("twice.py"), "import sys, os\nz = y * 2\nargs = list(sys.argv)\ncwd = os.getcwd()\n");
		Map<String, Object> args = new HashMap<>();
		args.put("scriptPath", script.toString());
		args.put("arguments", List.of("a1", "a 2"));
		args.put("cwd", dir.toString());
		args.put("setVariables", Map.of("y", 21));
		args.put("returnVariables", List.of("z", "args", "cwd"));
		// Sent by hand because runScript only sends scriptText, language and returnVariables; the
		// reply's token is not checked here.
		client.sendCommand(new ScriptCommand("t2", "runScript", args));
		Map<String, Object> vars = returnVariables(client.readReply());
		// y is set to 21 before the file runs, so z = y * 2 gives 42; it is read as a Number so
		// any integer type passes.
		assertEquals(42, ((Number) vars.get("z")).intValue());
		// sys.argv holds the script's path first, then the arguments, with "a 2" kept as one
		// argument despite its blank.
		assertEquals(List.of(script.toString(), "a1", "a 2"), vars.get("args"));
		assertEquals(dir.toString(), vars.get("cwd"));
	}

	@Test
	public void scriptTextGetsItsArgumentsAfterArgvZero() throws IOException {
		Map<String, Object> args = new HashMap<>();
		args.put("scriptText", "import sys\nargs = list(sys.argv)\n");
		args.put("language", "python");
		args.put("arguments", List.of("x1", "x2"));
		args.put("returnVariables", List.of("args"));
		client.sendCommand(new ScriptCommand("t6", "runScript", args));
		// With scriptText there is no file, so argv[0] is "<script>" and the arguments follow it.
		assertEquals(List.of("<script>", "x1", "x2"), returnVariables(client.readReply()).get("args"));
	}

	@Test
	public void platformModuleWritesABugReportZip() throws IOException {
		Path dir = Files.createTempDirectory(ide.workspace.getParent(), "report");
		// No variables are asked for; returnVariables only makes the test fail if the script
		// raised.
		returnVariables(session.runScript("t3", python(
				"api.getModule('platform').createReportBugLog('" + dir + "', 'report')")));
		assertTrue(Files.size(dir.resolve("report.zip")) > 0);
	}

	@Test
	public void aRaisingScriptGetsItsErrorBackAndTheServerGoesOn() throws IOException {
		// runScript is used without returnVariables, since that helper would fail the test on the
		// expected exception.
		ScriptReply reply = session.runScript("t4", python("x = 1", "raise ValueError('boom')"), "x");
		assertEquals("t4", reply.getToken());
		assertTrue(String.valueOf(exception(reply).get("message")).contains("ValueError: boom"));
		// x was set before the raise, and the reply still returns it next to the exception.
		assertEquals(1, ((Number) ((Map<?, ?>) reply.getArgs().get("returnVariables")).get("x")).intValue());

		// A second script on the same connection must succeed, so the server kept serving after
		// the error.
		assertEquals(7, ((Number) returnVariables(session.runScript("t5", python("y = 7"), "y")).get("y")).intValue());
	}
}
