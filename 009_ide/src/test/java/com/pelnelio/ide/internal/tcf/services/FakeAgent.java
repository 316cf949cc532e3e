/*
 * Serves a single TCF connection on a system-chosen port from a daemon thread. It first sends a
 * Locator Hello event naming the services, then answers each "C" command message with an "R"
 * message carrying the registered arguments, or with "N" when none are registered. Each field of a
 * message is followed by a 0 byte, the message ends with bytes 3 and 1, and a data byte 3 is sent
 * as 3 followed by 0.
 */
package com.pelnelio.ide.internal.tcf.services;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A TCF agent for tests: it announces the given services and answers each command
 * "service command" with the reply arguments (JSON texts) registered for it, or "N" when none is.
 */
class FakeAgent implements AutoCloseable {

	private final ServerSocket server = new ServerSocket(0);
	private final Map<String, String[]> replies = new HashMap<>();

	FakeAgent(String... services) throws IOException {
		StringBuilder hello = new StringBuilder("[");
		for (String s : services)
			hello.append(hello.length() > 1 ? "," : "").append('"').append(s).append('"');
		hello.append(']');
		Thread t = new Thread(() -> serve(hello.toString()), "FakeAgent");
		t.setDaemon(true);
		t.start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	/**
	 * The key "service command" is looked up when that command arrives, so the reply must be
	 * registered before the client sends it.
	 */
	void reply(String service, String command, String... args) {
		replies.put(service + " " + command, args);
	}

	private void serve(String hello) {
		try (Socket s = server.accept()) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			send(out, "E", "Locator", "Hello", hello);
			String[] m;
			while ((m = read(in)) != null) {
				// Messages from the client other than commands, such as its own Hello event, are
				// skipped.
				if (!m[0].equals("C"))
					continue;
				String[] args = replies.get(m[2] + " " + m[3]);
				if (args == null) {
					send(out, "N", m[1]);
				} else {
					String[] r = new String[args.length + 2];
					r[0] = "R";
					r[1] = m[1];
					System.arraycopy(args, 0, r, 2, args.length);
					send(out, r);
				}
			}
		} catch (IOException e) {
			// the test is over
		}
	}

	private static void send(OutputStream out, String... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String f : fields) {
			b.writeBytes(f.getBytes(StandardCharsets.UTF_8));
			b.write(0);
		}
		for (byte x : b.toByteArray()) {
			out.write(x);
			if (x == 3)
				out.write(0);
		}
		out.write(3);
		out.write(1);
		out.flush();
	}

	private static String[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (true) {
			int c = in.read();
			if (c < 0)
				return null;
			if (c == 3) {
				int d = in.read();
				if (d == 1)
					break;
				if (d != 0)
					return null;
			}
			b.write(c);
		}
		// split drops the empty string after the final 0 separator, so the array holds exactly the
		// fields.
		return new String(b.toByteArray(), StandardCharsets.UTF_8).split("\0");
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
