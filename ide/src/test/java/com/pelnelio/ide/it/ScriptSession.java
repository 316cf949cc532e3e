package com.pelnelio.ide.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnelio.ide.internal.api.scripting.core.server.ScriptClient;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptCommand;
import com.pelnelio.ide.internal.api.scripting.core.server.ScriptReply;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to the script server of a running IDE, with the code's own ScriptClient. The port is the one the
 * IDE's server reports in its log, so a server of another IDE on this machine is not taken for ours.
 */
public class ScriptSession implements AutoCloseable {
	private static final Pattern SERVER_PORT = Pattern.compile("script server running on \\S*:(\\d+)");

	/** Script lines: display, ui(f) (f's value from the UI thread), later(f) (f run there, not waited for), walk(c, []) (c's widget tree). */
	public static final String UI = """
			import time
			from java.lang import Runnable
			from org.eclipse.ui import PlatformUI
			from org.eclipse.swt import SWT
			from org.eclipse.swt.widgets import Event, Composite
			display = PlatformUI.getWorkbench().getDisplay()

			def ui(f):
			    out = []
			    class R(Runnable):
			        def run(self):
			            out.append(f())
			    display.syncExec(R())
			    return out[0]

			def later(f):   # for what may open a modal dialog
			    class R(Runnable):
			        def run(self):
			            f()
			    display.asyncExec(R())

			def walk(c, acc):
			    acc.append(c)
			    if isinstance(c, Composite):
			        for k in c.getChildren():
			            walk(k, acc)
			    return acc
			""";

	public final ScriptClient client = new ScriptClient();

	public ScriptSession(int port) throws IOException {
		client.connect(port);
	}

	/** Waits (up to a minute) for the IDE's log to name its script server's port. */
	public static int serverPort(RunningIde ide) throws IOException, InterruptedException {
		for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(500)) {
			Matcher m = SERVER_PORT.matcher(ide.log());
			if (m.find())
				return Integer.parseInt(m.group(1));
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the script server did not start:\n" + ide.log());
		}
	}

	/** Runs a Python script text and returns the reply, which carries the token sent. */
	public ScriptReply runScript(String token, String text, String... returnVariables) throws IOException {
		Map<String, Object> args = new HashMap<>();
		args.put("scriptText", text);
		args.put("language", "python");
		args.put("returnVariables", List.of(returnVariables));
		client.sendCommand(new ScriptCommand(token, "runScript", args));
		ScriptReply reply = client.readReply();
		assertEquals(token, reply.getToken());
		return reply;
	}

	/** The reply's variables; fails with the script's error if it raised one. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> returnVariables(ScriptReply reply) {
		assertNull(String.valueOf(reply.getArgs().get("exception")), reply.getArgs().get("exception"));
		return (Map<String, Object>) reply.getArgs().get("returnVariables");
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> exception(ScriptReply reply) {
		return (Map<String, Object>) reply.getArgs().get("exception");
	}

	public static String python(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	@Override
	public void close() throws IOException {
		client.disconnect();
		client.dispose();
	}
}
