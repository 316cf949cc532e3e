/*
 * Fakes a kit manager and four kits with dynamic proxies and checks the tree the content provider
 * builds: category nodes from getElements, kits beneath them from getChildren, and each kit's node
 * from getParent.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;

/**
 * The Manage Kits page shows kits under their category ("Other" when they have none), without the
 * "none" kit.
 */
public class KitDescriptorTreeContentProviderTest {

	/**
	 * equals and hashCode use identity; every other call passes the method name and its arguments
	 * to answer.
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

	private static IKitDescriptor kit(String id, String category) {
		Map<String, Object> answers = Map.of("getId", id);
		// getProperty answers only the category key, getId comes from the map, and any other
		// method gets null.
		return fake(IKitDescriptor.class, (name, args) -> name.equals("getProperty")
				? ("category".equals(args[0]) ? category : null) : answers.get(name));
	}

	@Test
	public void kitsAreGroupedByCategoryAndTheNoneKitIsLeftOut() {
		IKitDescriptor stk = kit("com.example.kit.stk3700", "Starter Kits");
		// The none kit has an empty category just like custom, yet must appear nowhere in the
		// tree.
		IKitDescriptor none = kit("com.pelnelio.ide.kit.none", "");
		IKitDescriptor custom = kit("com.example.kit.custom", "");
		IKitDescriptor slstk = kit("com.example.kit.slstk3401a", "Starter Kits");
		IKitManager manager = fake(IKitManager.class, (name, args) -> name.equals("getAllDescriptors")
				? new IKitDescriptor[] { stk, none, custom, slstk } : null);

		KitDescriptorTreeContentProvider provider = new KitDescriptorTreeContentProvider(true);
		provider.inputChanged(null, null, manager);

		Object[] categories = provider.getElements(manager);
		// Starter Kits and Other, with Other second even though custom precedes slstk in the
		// manager's array.
		assertEquals(2, categories.length);
		CategoryDescriptor<?> starter = (CategoryDescriptor<?>) categories[0];
		CategoryDescriptor<?> other = (CategoryDescriptor<?>) categories[1];
		assertEquals("Starter Kits", starter.getLabel());
		assertEquals("Other", other.getLabel());
		// Kits keep the manager's order within their category.
		assertArrayEquals(new Object[] { stk, slstk }, provider.getChildren(starter));
		assertArrayEquals(new Object[] { custom }, provider.getChildren(other));
		// getParent returns the same node object that getElements produced, not merely an equal
		// one.
		assertSame(other, provider.getParent(custom));
	}
}
