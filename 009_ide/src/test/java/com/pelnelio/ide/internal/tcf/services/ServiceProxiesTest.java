/*
 * Starts the bundle once against a BundleContext whose every method returns null. Each test then
 * starts a FakeAgent offering the named services with canned replies, opens a TCP channel to it
 * and fetches remote service proxies by name. Requests go through TCFTaskFactory tasks, and the
 * tests check either the decoded replies or how an error report in a reply surfaces. connect()
 * reads agent and stopAgent closes it after each test, so every test must assign agent first.
 */
package com.pelnelio.ide.internal.tcf.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IConnectivity;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.TCFTaskFactory;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.tcf.internal.core.RemotePeer;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.util.TCFTask;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The bundle installs its proxies on every channel to an agent that offers the services, and they
 * talk to the agent.
 */
public class ServiceProxiesTest {

	/**
	 * Set at the start of each test; if a test left it null, stopAgent would throw
	 * NullPointerException.
	 */
	private FakeAgent agent;

	@BeforeClass
	public static void startBundle() throws Exception {
		// The dynamic proxy answers every BundleContext call with null, so Activator.start runs
		// without a real framework behind it.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(ServiceProxiesTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
		new Activator().start(context);
	}

	@After
	public void stopAgent() throws Exception {
		agent.close();
	}

	/**
	 * Builds peer attributes for the agent's local port, opens the channel and blocks for the
	 * result; a close before the open completes the future exceptionally, so get throws
	 * ExecutionException instead of waiting.
	 */
	private IChannel connect() throws Exception {
		final Map<String, String> attrs = new HashMap<>();
		attrs.put(IPeer.ATTR_ID, "TCP:127.0.0.1:" + agent.getPort());
		attrs.put(IPeer.ATTR_NAME, "test agent");
		attrs.put(IPeer.ATTR_IP_HOST, "127.0.0.1");
		attrs.put(IPeer.ATTR_IP_PORT, Integer.toString(agent.getPort()));
		final CompletableFuture<IChannel> opened = new CompletableFuture<>();
		// Opening the channel and adding the listener go through Protocol.invokeLater so that they
		// run on the TCF dispatch thread.
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				final IChannel channel = new RemotePeer(attrs).openChannel();
				channel.addChannelListener(new IChannel.IChannelListener() {
					@Override
					public void onChannelOpened() {
						opened.complete(channel);
					}

					@Override
					public void onChannelClosed(Throwable error) {
						opened.completeExceptionally(new Exception("channel closed", error));
					}

					@Override
					public void congestionLevel(int level) {
					}
				});
			}
		});
		// Throws TimeoutException if neither callback fires within 10 seconds.
		return opened.get(10, TimeUnit.SECONDS);
	}

	/**
	 * The lookup runs inside a TCFTask, which executes run on the dispatch thread while get blocks
	 * the test thread; the unchecked cast means a wrong T only fails where the caller uses the
	 * result.
	 */
	private static <T> T service(final IChannel channel, final String name) throws Exception {
		return new TCFTask<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				done((T) channel.getRemoteService(name));
			}
		}.get();
	}

	@Test
	public void deviceTreeContextsAreMadeByTheServiceNamedInThem() throws Exception {
		agent = new FakeAgent("Locator", "Connectivity", "Detection");
		// The third argument of reply is the error part ("null" for none) and the last is the
		// result: a usb transport under root and a connection usb/1 under it with VID 4292.
		agent.reply("Detection", "readDeviceTree", "null",
				"[{\"ID\":\"usb\",\"ParentID\":\"root\",\"Service\":\"Connectivity\",\"Type\":\"usb\"},"
						+ "{\"ID\":\"usb/1\",\"ParentID\":\"usb\",\"Service\":\"Connectivity\",\"VID\":4292,\"Local\":true}]");
		agent.reply("Connectivity", "getChildren", "null", "[\"usb/1\"]");
		IChannel channel = connect();

		IDetection detection = service(channel, "Detection");
		ISLSService.Context[] tree = TCFTaskFactory.INSTANCE.createReadDeviceTreeTask(detection).get(10, TimeUnit.SECONDS);
		assertEquals(2, tree.length);
		assertTrue(((ITransportContext) tree[0]).isUSB());
		// 0x10c4 is 4292, the VID in the canned reply.
		assertEquals(0x10c4, ((IConnectionContext) tree[1]).getVID());
		assertTrue(((IConnectionContext) tree[1]).isLocal());

		IConnectivity connectivity = service(channel, "Connectivity");
		assertArrayEquals(new String[] { "usb/1" },
				TCFTaskFactory.INSTANCE.createGetChildrenTask(connectivity, "usb").get(10, TimeUnit.SECONDS));
	}

	@Test
	public void anErrorReportOfTheAgentFailsTheTask() throws Exception {
		agent = new FakeAgent("Locator", "Connectivity");
		// The error slot holds a report and the result is null, so the task has to fail rather
		// than yield null.
		agent.reply("Connectivity", "getChildren", "{\"Code\":131073,\"Format\":\"No such context\"}", "null");
		IChannel channel = connect();

		IConnectivity connectivity = service(channel, "Connectivity");
		try {
			TCFTaskFactory.INSTANCE.createGetChildrenTask(connectivity, "nothing").get(10, TimeUnit.SECONDS);
			fail("the agent's error was not reported");
		} catch (ExecutionException e) {
			// The ExecutionException's cause is the agent's report itself: its message comes from
			// Format and its code from Code.
			assertEquals("No such context", e.getCause().getMessage());
			assertEquals(131073, ((IErrorReport) e.getCause()).getErrorCode());
		}
	}
}
