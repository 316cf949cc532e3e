/*
 * Checks the type and property registries after CoreTestSetup.ensure has loaded plugin.xml. It
 * covers lookup by name, id and Java class, the rule of one definition per type id, property
 * scopes, enum checks, batched events, entity hashing and reloading a database-backed registry.
 * TypeRegistry.INSTANCE is a singleton shared by every test and test class, so each test registers
 * its own distinct "test." ids and removes any listener it adds.
 */
package com.pelnelio.ide.internal.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Version;

/**
 * The type and property registries as filled from the bundle's plugin.xml.
 */
public class RegistriesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CoreTestSetup.ensure();
	}

	@Test
	public void typesAreFoundByNameIdAndClass() {
		// assertSame requires the short name and the full id to resolve to the very same instance,
		// and the list type's element type to be that same string type.
		IType byName = TypeRegistry.INSTANCE.realizeType("stringList");
		assertSame(byName, TypeRegistry.INSTANCE.realizeType("com.pelnelio.ide.core.stringList"));
		assertSame(TypeRegistry.INSTANCE.realizeType("string"), ((IListType) byName).getElementType());
		assertSame(TypeRegistry.INSTANCE.realizeType("string"), TypeRegistry.INSTANCE.findTypeForClass(String.class));
		assertSame(TypeRegistry.INSTANCE.realizeType("version"), TypeRegistry.INSTANCE.findTypeForClass(Version.class));
	}

	@Test
	public void aTypeIdHoldsOneDefinition() {
		TypeRegistry.INSTANCE.registerType("test.twice", "string");
		try {
			// Registering the id again with a different base type must throw; afterwards the id
			// still resolves to the string-based type from the first registration, as its default
			// value shows.
			TypeRegistry.INSTANCE.registerType("test.twice", "int");
			fail("a second, different type was registered under the same id");
		} catch (IllegalArgumentException expected) {
			// the rule holds
		}
		assertEquals("", TypeRegistry.INSTANCE.realizeType("test.twice").getDefaultValue());
	}

	@Test
	public void propertyScopesIncludeCore() {
		// A mapper for the "type" scope resolves "enumValues" to "type.enumValues" and also
		// reaches core properties, so "hidden" resolves to "core.hidden".
		DescriptorPropertyMapper typeScope = new DescriptorPropertyMapper("type", "Type");
		IProperty enumValues = typeScope.findProperty("enumValues");
		assertEquals("type.enumValues", enumValues.getId());
		IProperty hidden = typeScope.findProperty("hidden");
		assertNotNull("the type scope includes core", hidden);
		assertEquals("core.hidden", hidden.getId());
		assertSame(TypeRegistry.INSTANCE.realizeType("boolean"), hidden.getType());
		assertSame(TypeRegistry.INSTANCE.realizeType("stringList"),
				PropertyRegistry.INSTANCE.findProperty("core.partCompatibility").getType());
	}

	@Test
	public void enumTypesRejectValuesOutsideTheirList() {
		IType color = TypeRegistry.INSTANCE.registerType("test.color", "string");
		((IWriteableDescriptor) color).setProperty("enumValues", Arrays.asList("red", "green"));
		assertTrue(color.isEnum());
		assertEquals("red", TypeConversionUtils.stringizeValue(color, "red"));
		try {
			TypeConversionUtils.stringizeValue(color, "blue");
			fail("blue accepted as a color");
		} catch (IllegalArgumentException expected) {
			// the rule holds
		}
	}

	@Test
	public void batchOperationsDeliverEventsAtTheEnd() throws Exception {
		final List<String> events = new ArrayList<String>();
		// The listener records only ids from added events, in arrival order.
		IRegistryListener<IType> listener = new IRegistryListener<IType>() {
			@Override
			public void eventFired(RegistryEvent<IType> event) {
				if (event.isAdded()) {
					events.add(event.getObject().getId());
				}
			}
		};
		TypeRegistry.INSTANCE.addRegistryListener(listener);
		try {
			// Inside the batch both types are registered but no event has arrived; both are
			// delivered once call returns, in registration order.
			TypeRegistry.INSTANCE.invokeBatchOperation(new Callable<Void>() {
				@Override
				public Void call() {
					TypeRegistry.INSTANCE.registerType("test.batch1", "string");
					TypeRegistry.INSTANCE.registerType("test.batch2", "int");
					assertTrue("no events during the batch", events.isEmpty());
					return null;
				}
			});
			assertEquals(Arrays.asList("test.batch1", "test.batch2"), events);
		} finally {
			// Removing the listener in finally keeps it off the shared singleton even when an
			// assertion fails.
			TypeRegistry.INSTANCE.removeRegistryListener(listener);
		}
	}

	@Test
	public void entityIdentityFollowsANewId() {
		BaseType backing = new BaseType();
		backing.setId("test.entity.old");
		// The anonymous subclass supplies only the property scope; the entity wraps backing with a
		// null second argument.
		BaseDescriptorEntity<IType> entity = new BaseDescriptorEntity<IType>(backing, null) {
			@Override
			protected String getDefaultPropertyScope() {
				return "type";
			}
		};
		entity.setId("test.entity.new");
		// The hash tracks the id set after construction, so it equals the new id's string hash and
		// not that of "test.entity.old".
		assertEquals("test.entity.new".hashCode(), entity.hashCode());
	}

	@Test
	public void unchangedDatabaseDescriptorsStayNonTransientAfterReload() {
		// Test mode with no preferences, and doLoadDatabase is overridden to return one fixed type
		// without reading the URI.
		BaseDatabaseBackedRegistry<IType> registry = new BaseDatabaseBackedRegistry<IType>(
				RegistryConfigFactory.<IType> forDescriptor(IType.class, BaseType.class).forBundle("com.pelnelio.ide.core")
						.isTestMode(true).withNoPreferences().createDatabaseBackedRegistryConfig()) {
			@Override
			protected List<IType> doLoadDatabase(URI uri) {
				BaseType type = new BaseType();
				type.setId("test.db.type");
				return Collections.<IType> singletonList(type);
			}
		};
		registry.registerDatabase(URI.create("file:/test.db"), "com.pelnelio.ide.core");
		assertEquals(0, registry.getTransientDescriptors().length);
		// resetSync reloads the database; the unchanged descriptor must still not be counted as
		// transient.
		registry.resetSync();
		assertEquals(0, registry.getTransientDescriptors().length);
	}
}
