/*
 * Exercises three arbitration policies through canUpdateConnection, passing dynamic proxies of
 * IDeviceConnectionClient for the new and old client plus a confirmation handler with a fixed
 * answer. Client backs each proxy: owner, context and property calls are answered from its fields,
 * and disconnect calls are counted. Answer counts the questions asked. Each test asserts the
 * returned flag, how many questions were asked, how often the old client was disconnected, or what
 * the policy wrote into the new client's properties.
 */
package com.pelnelio.ide.internal.api.tcf.agent.arbitration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.internal.api.platform.core.IConfirmationHandler;
import com.pelnelio.ide.internal.api.tcf.agent.connection.IDeviceConnectionClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * Who gives way when a second client wants a device another client is connected to.
 */
public class ArbitrationPolicyTest {

	/** A client with an owner, a context, properties, and a record of disconnect calls. */
	static class Client implements InvocationHandler {
		final String owner;
		final String contextId;
		/**
		 * getProperty and setProperty read and write this map, so a value a policy sets through
		 * the proxy can be checked here afterwards.
		 */
		final Map<String, String> properties = new HashMap<String, String>();
		int disconnects;

		Client(String owner, String contextId, String programPath) {
			this.owner = owner;
			this.contextId = contextId;
			// programPath may be null for clients without a program; HashMap keeps the null value,
			// so getProperty returns null for it.
			properties.put("programPath", programPath);
		}

		/**
		 * A new proxy is made on each call, but every proxy made from one Client shares its fields
		 * and counters.
		 */
		IDeviceConnectionClient proxy() {
			return (IDeviceConnectionClient) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IDeviceConnectionClient.class }, this);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Calls are told apart by method name alone; any method not listed returns null.
			switch (method.getName()) {
			case "getOwner": return owner;
			case "getContextId": return contextId;
			case "getProperty": return properties.get(args[0]);
			case "setProperty": properties.put((String) args[0], (String) args[1]); return null;
			case "disconnect": disconnects++; return null;
			case "getLabel": return owner + " client";
			case "getDeviceLabel": return "Kit on " + contextId;
			default: return null;
			}
		}
	}

	/** Answers every question the same way and counts them. */
	static class Answer implements IConfirmationHandler {
		final boolean yes;
		int asked;

		Answer(boolean yes) {
			this.yes = yes;
		}

		@Override
		public boolean askYesNo(String pluginId, int code, String message) {
			asked++;
			// Each question must carry code 101; any other code fails the test from inside the
			// policy call.
			assertEquals(101, code);
			return yes;
		}
	}

	@Test
	public void sameOwnerOtherProgramDisconnectsTheOldClientOnYes() throws CoreException {
		Client oldClient = new Client("launch", "mcu1", "/a.axf");
		Answer yes = new Answer(true);
		// Same owner and context but program /b.axf against /a.axf: one question is asked, and a
		// yes gives true and one disconnect of the old client.
		assertTrue(ArbitrateSameOwnerDifferentProgramSameDevice.INSTANCE.canUpdateConnection(yes,
				new Client("launch", "mcu1", "/b.axf").proxy(), oldClient.proxy()));
		assertEquals(1, yes.asked);
		assertEquals(1, oldClient.disconnects);
	}

	@Test
	public void refusalCancelsAndKeepsTheOldClient() {
		Client oldClient = new Client("launch", "mcu1", "/a.axf");
		// A refused question must surface as a CoreException with CANCEL severity; returning
		// normally reaches fail.
		try {
			ArbitrateSameOwnerDifferentProgramSameDevice.INSTANCE.canUpdateConnection(new Answer(false),
					new Client("launch", "mcu1", "/b.axf").proxy(), oldClient.proxy());
			fail("no cancellation");
		} catch (CoreException e) {
			assertEquals(IStatus.CANCEL, e.getStatus().getSeverity());
		}
		assertEquals(0, oldClient.disconnects);
	}

	@Test
	public void sameProgramOrOtherContextIsNoConflictOfThisPolicy() throws CoreException {
		Answer yes = new Answer(true);
		// Equal programs on the same context, and different programs on contexts mcu1 and mcu2,
		// both give false without any question.
		assertFalse(ArbitrateSameOwnerDifferentProgramSameDevice.INSTANCE.canUpdateConnection(yes,
				new Client("launch", "mcu1", "/a.axf").proxy(), new Client("launch", "mcu1", "/a.axf").proxy()));
		assertFalse(ArbitrateSameOwnerDifferentProgramSameDevice.INSTANCE.canUpdateConnection(yes,
				new Client("launch", "mcu1", "/b.axf").proxy(), new Client("launch", "mcu2", "/a.axf").proxy()));
		assertEquals(0, yes.asked);
	}

	@Test
	public void adaptersViewIsNeverAskedToLetGo() throws CoreException {
		Client oldClient = new Client("adaptersView", "mcu1", null);
		Answer yes = new Answer(true);
		// The old client's owner is adaptersView: false is returned with no question and no
		// disconnect.
		assertFalse(ArbitrateDisconnectOtherClients.INSTANCE.canUpdateConnection(yes,
				new Client("launch", "mcu1", "/b.axf").proxy(), oldClient.proxy()));
		assertEquals(0, yes.asked);
		assertEquals(0, oldClient.disconnects);
	}

	@Test
	public void consoleSharesTheDeviceWithoutConnectingAgain() throws CoreException {
		Client newClient = new Client("console", "mcu1", null);
		Client oldClient = new Client("launch", "mcu1", "/a.axf");
		// The handler would answer no, so the true result does not come from a confirmation; the
		// policy marks the new client with skipConnect "true" and leaves the old client connected.
		assertTrue(ArbitrateConsoleActive.INSTANCE.canUpdateConnection(new Answer(false), newClient.proxy(), oldClient.proxy()));
		assertEquals("true", newClient.properties.get("skipConnect"));
		assertEquals(0, oldClient.disconnects);
	}
}
