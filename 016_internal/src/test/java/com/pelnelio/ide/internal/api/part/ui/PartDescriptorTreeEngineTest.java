/*
 * Builds part groups and parts as dynamic proxies and checks the children and parent maps that
 * PartDescriptorTreeEngine.updateTree fills. Groups with the same label merge into the first one
 * shown, and groups left without parts are dropped. The part com.pelnelio.mcu.none gets no place
 * in the tree. With user categories shown, a part's category node sits under that part's own
 * group. The children map is keyed by parent, with null for the top level, and the parent map goes
 * the other way. Expected children are listed in ascending id order, not in input order.
 */
package com.pelnelio.ide.internal.api.part.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnelio.ide.core.IPropertyAccess;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The Manage Parts tree: groups of the same label become one, groups left without parts are
 * pruned, and the "none" part is never shown.
 */
public class PartDescriptorTreeEngineTest {

	/**
	 * Each method is answered from the map by its name, with identity equals and hashCode.
	 * getPropertyAccess returns a new proxy over a copy of the same map, so a read such as
	 * getLocalValue gives the same answer through either object.
	 */
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "getPropertyAccess":
						return fake(IPropertyAccess.class, new HashMap<String, Object>(answers));
					default:
						return answers.get(method.getName());
					}
				}));
	}

	private static IPartDescriptor part(String id) {
		return fake(IPartDescriptor.class, Map.of("getId", id, "getLabel", id));
	}

	/**
	 * The id joins the label and the part count, e.g. group.EFM32GG2 for a group with two parts,
	 * so groups that share a label still get different ids. groups must not be null, because
	 * Map.of rejects null values.
	 */
	private static IPartGroupDescriptor group(String label, IPartGroupDescriptor[] groups, IPartDescriptor... parts) {
		return fake(IPartGroupDescriptor.class,
				Map.of("getId", "group." + label + parts.length, "getLabel", label, "getGroups", groups, "getParts", parts));
	}

	@Test
	public void sameLabelGroupsMergeEmptyGroupsGoAndTheNonePartIsHidden() {
		IPartDescriptor gg990 = part("mcu.efm32gg990f1024");
		IPartDescriptor none = part("com.pelnelio.mcu.none");
		IPartDescriptor gg980 = part("mcu.efm32gg980f512");
		IPartGroupDescriptor first = group("EFM32GG", new IPartGroupDescriptor[0], gg990, none);
		IPartGroupDescriptor second = group("EFM32GG", new IPartGroupDescriptor[0], gg980);
		IPartGroupDescriptor emptySub = group("Sub", new IPartGroupDescriptor[0]);
		IPartGroupDescriptor empty = group("Empty", new IPartGroupDescriptor[] { emptySub });

		PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
		// The second array also lists emptySub, the subgroup of empty.
		engine.updateTree(new IPartGroupDescriptor[] { first, second, empty },
				new IPartGroupDescriptor[] { first, second, empty, emptySub });

		Map<Object, java.util.List<Object>> children = engine.getElementToChildren();
		// Only first stays at the top level. second merges into it, and empty holds nothing but an
		// empty subgroup, so both are pruned.
		assertEquals(Arrays.asList(first), children.get(null));
		// first gathers gg980 from second alongside its own gg990, while none is left out.
		assertEquals(Arrays.asList(gg980, gg990), children.get(first));
		assertEquals(first, engine.getElementToParent().get(gg980));
		assertFalse(children.containsKey(second));
		assertFalse(children.containsKey(empty));
		assertFalse(engine.getElementToParent().containsKey(none));
	}

	@Test
	public void aThirdGroupOfTheSameLabelMergesIntoTheShownGroup() {
		IPartDescriptor gg990 = part("mcu.efm32gg990f1024");
		IPartDescriptor gg980 = part("mcu.efm32gg980f512");
		IPartDescriptor gg940 = part("mcu.efm32gg940f256");
		IPartGroupDescriptor first = group("EFM32GG", new IPartGroupDescriptor[0], gg990);
		IPartGroupDescriptor second = group("EFM32GG", new IPartGroupDescriptor[0], gg980);
		IPartGroupDescriptor third = group("EFM32GG", new IPartGroupDescriptor[0], gg940);

		PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
		engine.updateTree(new IPartGroupDescriptor[] { first, second, third },
				new IPartGroupDescriptor[] { first, second, third });

		Map<Object, java.util.List<Object>> children = engine.getElementToChildren();
		assertEquals(Arrays.asList(first), children.get(null));
		// third merges into first as well, not into second, so first ends up with all three parts.
		assertEquals(Arrays.asList(gg940, gg980, gg990), children.get(first));
		assertEquals(first, engine.getElementToParent().get(gg940));
	}

	@Test
	public void aUserCategoryStaysUnderTheGroupOfEachOfItsParts() {
		IPartDescriptor gg990 = fake(IPartDescriptor.class, Map.of("getId", "mcu.efm32gg990f1024", "getLocalValue", "Mine"));
		IPartDescriptor tg840 = fake(IPartDescriptor.class, Map.of("getId", "mcu.efm32tg840f32", "getLocalValue", "Mine"));
		IPartGroupDescriptor gg = group("EFM32GG", new IPartGroupDescriptor[0], gg990);
		IPartGroupDescriptor tg = group("EFM32TG", new IPartGroupDescriptor[0], tg840);

		PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
		// Set before updateTree, so the tree is built with category nodes.
		engine.setShowUserCategories(true);
		engine.updateTree(new IPartGroupDescriptor[] { gg, tg }, new IPartGroupDescriptor[] { gg, tg });

		Map<Object, java.util.List<Object>> children = engine.getElementToChildren();
		assertEquals(Arrays.asList(gg, tg), children.get(null));
		// The node under tg holds only tg840, so gg990, which has the same value Mine, is not
		// pooled into the same node.
		assertEquals(Arrays.asList(tg840), children.get(children.get(tg).get(0)));
	}
}
