/*
 * Fakes the SDK manager and its descriptors with dynamic proxies and checks that the content
 * provider drops the descriptor with NONE_SDK_ID while keeping the rest in the manager's order.
 */
package com.pelnelio.ide.internal.api.sdk.ui;

import static org.junit.Assert.assertArrayEquals;

import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The Manage SDKs page lists every SDK of the manager but the "none" SDK.
 */
public class SDKDescriptorContentProviderTest {

	/**
	 * equals and hashCode go by identity, so array comparison matches the very same fake
	 * instances; every other method is answered from its name alone, returning null where the test
	 * supplies nothing.
	 */
	private static <T> T fake(Class<T> type, java.util.function.Function<String, Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return answer.apply(method.getName());
					}
				}));
	}

	private static ISDKDescriptor sdk(String id) {
		return fake(ISDKDescriptor.class, name -> name.equals("getId") ? id : null);
	}

	@Test
	public void theNoneSdkIsLeftOut() {
		ISDKDescriptor first = sdk("com.example.sdk.a:1.0.0");
		ISDKDescriptor none = sdk(ISDKManager.NONE_SDK_ID);
		ISDKDescriptor second = sdk("com.example.sdk.b:2.0.0");
		ISDKManager manager = fake(ISDKManager.class,
				name -> name.equals("getAllDescriptors") ? new ISDKDescriptor[] { first, none, second } : null);

		SDKDescriptorContentProvider provider = new SDKDescriptorContentProvider(true);
		// Hands the manager over as the viewer input before the elements are asked for.
		provider.inputChanged(null, null, manager);

		assertArrayEquals(new Object[] { first, second }, provider.getElements(manager));
	}
}
