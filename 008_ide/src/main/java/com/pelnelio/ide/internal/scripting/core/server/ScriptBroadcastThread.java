/*
 * Advertises a script server on the local network. The constructor binds a UDP socket on the
 * default broadcast port, registers it with the activator and builds a JSON payload holding the
 * server's port and install path. run then sends that payload to the limited broadcast address
 * every five seconds until the thread is interrupted or a send fails.
 */
package com.pelnelio.ide.internal.scripting.core.server;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.InternalJSON;
import com.pelnelio.ide.internal.scripting.core.Activator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to periodically send broadcasts of script host info suitable for discovery by script clients
 *
 */
public class ScriptBroadcastThread extends Thread
{
	private DatagramSocket socket;
	private String broadcast;

	public ScriptBroadcastThread(int port) throws IOException
	{
		this.socket = Activator.registerSocket(new DatagramSocket(ScriptServer.DEFAULT_BROADCAST_PORT));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("port",port);
		info.put("installPath", DevUtils.getInstallPath().toOSString());
		InternalJSON json = new InternalJSON(null);
		broadcast = json.toJSON(info) + '\0';
	}

	@Override
	public void run()
	{
		while (!interrupted()) {
			try {
				// Sleeping first means the first broadcast leaves five seconds after start, and an
				// interrupt during the sleep ends the loop.
				sleep(5000);
			}
			catch (InterruptedException e) {
				break;
			}
			byte bytes[] = broadcast.getBytes();
			final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, new InetSocketAddress("255.255.255.255", ScriptServer.DEFAULT_BROADCAST_PORT));
			try {
				socket.send(packet);
			}
			catch (IOException e) {
				Activator.reporter.logError("failed to send script server broadcast",e);
				// A failed send is logged and stops broadcasting for good instead of retrying.
				break;
			}
		}
	}
}
