package com.pelnelio.ide.internal.api.core.model;

import static org.junit.Assert.assertEquals;

import com.pelnelio.ide.internal.api.core.EcoreTypeUtils;
import com.pelnelio.ide.internal.api.core.model.util.IDEModelUtils;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class IDEModelTest {

	private static final IDEModelFactory FACTORY = IDEModelFactory.eINSTANCE;

	/**
	 * The id is transient: a descriptor given only an id must come back from its stored XML with
	 * the same id, and equal by value.
	 */
	@Test
	public void descriptorKeepsIdAndValueThroughStoredXml() throws Exception {
		MDescriptor desc = FACTORY.createMDescriptor();
		desc.setId("com.example.kit");
		desc.setDescription("Größe – 8 µC");
		desc.setPropertyScope("kit");
		desc.getProperties().put("core.version", "1.2.0");
		MDescriptor expected = EcoreTypeUtils.copy(desc);

		String xml = IDEModelUtils.storeMDescriptorsToString(Collections.singletonList(desc), null);
		List<MDescriptor> loaded = IDEModelUtils.loadMDescriptorsFromString(xml, null);

		assertEquals(1, loaded.size());
		assertEquals("com.example.kit", loaded.get(0).getId());
		assertEquals(expected, loaded.get(0));
		assertEquals("1.2.0", loaded.get(0).getProperties().get("core.version"));
	}

	/**
	 * A property in a group is identified as group.name, and a declaration equal but for its
	 * bundle is the same property, also after copying the group.
	 */
	@Test
	public void groupPropertiesAreQualifiedAndCompareByValue() {
		MPropertyGroup core = FACTORY.createMPropertyGroup();
		core.setName("core");
		core.getChildren().add(property("version", "com.example.a"));

		assertEquals("core.version", ((MProperty) core.getChildren().get(0)).getId());
		assertEquals(core.getChildren().get(0), property("version", "com.example.b"));

		MPropertyGroup copy = EcoreTypeUtils.copy(core);
		assertEquals(core, copy);
		assertEquals("core.version", ((MProperty) copy.getChildren().get(0)).getId());
	}

	private static MProperty property(String name, String bundleId) {
		MProperty property = FACTORY.createMProperty();
		property.setName(name);
		property.setTypeId("string");
		property.setBundleId(bundleId);
		return property;
	}
}
