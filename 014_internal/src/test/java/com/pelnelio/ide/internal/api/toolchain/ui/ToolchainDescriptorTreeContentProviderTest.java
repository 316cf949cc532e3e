/*
 * Checks that ToolchainDescriptorTreeContentProvider, given a toolchain manager as input, lists
 * the manager's descriptors minus any whose alwaysEnabled property is true. The rest keep the
 * manager's order, both as root elements and as the manager's children. The manager and the
 * descriptors are dynamic proxies built by fake.
 */
package com.pelnelio.ide.internal.api.toolchain.ui;

import static org.junit.Assert.assertArrayEquals;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The Toolchains page lists the manager's toolchains except those always enabled.
 */
public class ToolchainDescriptorTreeContentProviderTest {

	/**
	 * Identity equals and hashCode keep proxies that answer alike distinct, so assertArrayEquals
	 * can tell gcc from armGcc. Every other call goes to answer with the method name and its
	 * arguments.
	 */
	private static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return answer.apply(method.getName(), args);
					}
				}));
	}

	private static IToolchainDescriptor toolchain(boolean alwaysEnabled) {
		// getProperty("alwaysEnabled") returns the flag as a Boolean; any other call returns null.
		return fake(IToolchainDescriptor.class,
				(name, args) -> name.equals("getProperty") && "alwaysEnabled".equals(args[0]) ? alwaysEnabled : null);
	}

	@Test
	public void alwaysEnabledToolchainsAreNotListed() {
		IToolchainDescriptor gcc = toolchain(false);
		IToolchainDescriptor builtin = toolchain(true);
		IToolchainDescriptor armGcc = toolchain(false);
		IToolchainManager manager = fake(IToolchainManager.class, (name, args) -> name.equals("getAllDescriptors")
				? new IToolchainDescriptor[] { gcc, builtin, armGcc } : null);

		ToolchainDescriptorTreeContentProvider provider = new ToolchainDescriptorTreeContentProvider();
		provider.inputChanged(null, null, manager);

		assertArrayEquals(new Object[] { gcc, armGcc }, provider.getElements(manager));
		assertArrayEquals(new Object[] { gcc, armGcc }, provider.getChildren(manager));
	}
}
