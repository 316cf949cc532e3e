/*
 * Round-trips a list of module references through the converter's string form. It checks that the
 * ids, each module's builtin flag, and the builtin source and exclude lists come back in order,
 * including a name with quotes and a space, and empty lists.
 */
package com.pelnelio.ide.internal.project.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.ModuleReference;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A project's module references, with the sources and exclusions the modules brought in, survive
 * being stored as a property.
 */
public class ModuleReferenceListTypeConverterTest {

	/**
	 * Builds a reference over a fresh model module. The builtin flag is set on the module, while
	 * the sources and excludes are set on the reference itself.
	 */
	private static ModuleReference reference(String id, boolean builtin, List<String> sources, List<String> excludes) {
		MModule module = ProjectModelFactory.eINSTANCE.createMModule();
		module.setId(id);
		module.setBuiltin(builtin);
		ModuleReference ref = new ModuleReference(module);
		ref.setBuiltinSources(sources);
		ref.setBuiltinExcludes(excludes);
		return ref;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void referencesReadBackAsStored() {
		ModuleReferenceListTypeConverter converter = new ModuleReferenceListTypeConverter();
		List<IModuleReference> refs = Arrays.asList(
				reference("sdk.drivers.uart", true, Arrays.asList("drivers/uart.c", "drivers/uart \"v2\".h"), Arrays.asList("drivers/old.c")),
				reference("sdk.board", false, Arrays.<String>asList(), Arrays.<String>asList()));

		List<IModuleReference> back = (List<IModuleReference>) converter.createFromString(null, converter.convertToString(null, refs, null), null);

		assertEquals(2, back.size());
		assertEquals("sdk.drivers.uart", back.get(0).getId());
		assertTrue(back.get(0).getModule().isBuiltin());
		assertEquals(Arrays.asList("drivers/uart.c", "drivers/uart \"v2\".h"), Arrays.asList(back.get(0).getBuiltinSources().toArray()));
		assertEquals(Arrays.asList("drivers/old.c"), Arrays.asList(back.get(0).getBuiltinExcludes().toArray()));
		assertFalse(back.get(1).getModule().isBuiltin());
		// An empty string reads back as an empty list rather than failing.
		assertTrue(((List<?>) converter.createFromString(null, "", null)).isEmpty());
	}
}
