/*
 * createFromString parses the text through InternalJSON and rebuilds each reference around a newly
 * created MModule. convertToString turns each reference into an ordered map and serialises the
 * list. Both directions use the same four key constants, so a stored value reads back with the
 * same fields.
 */
package com.pelnelio.ide.internal.project.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.ITypeConverter;
import com.pelnelio.ide.internal.api.core.InternalJSON;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.ModuleReference;
import com.pelnelio.ide.internal.api.project.core.model.MModule;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the "referencedModules" property, a list of {@link IModuleReference}s, as a JSON array of
 * objects holding the module id, its builtin flag and the builtin sources and excludes. An empty
 * or missing value is an empty list.
 */
public class ModuleReferenceListTypeConverter implements ITypeConverter {

	/**
	 * These keys name the stored JSON fields. Changing one leaves values written earlier without
	 * that field when read back.
	 */
	private static final String ID = "id";
	private static final String BUILTIN = "builtin";
	private static final String SOURCES = "builtinSources";
	private static final String EXCLUDES = "builtinExcludes";

	@Override
	public Object createFromString(IType type, String source, IDescriptor provider) throws IllegalArgumentException {
		List<IModuleReference> refs = new ArrayList<IModuleReference>();
		// A null or empty string gives an empty, modifiable list, not null.
		if (TextUtils.isEmpty(source)) {
			return refs;
		}
		Object parsed;
		try {
			parsed = new InternalJSON(provider).parseOne(source);
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid module references: " + source, e);
		}
		// The top level must be a JSON array, and each element an object. Anything else fails with
		// IllegalArgumentException.
		if (!(parsed instanceof List)) {
			throw new IllegalArgumentException("module references are not a list: " + source);
		}
		for (Object item : (List<?>) parsed) {
			if (!(item instanceof Map)) {
				throw new IllegalArgumentException("invalid module reference: " + item);
			}
			Map<?, ?> map = (Map<?, ?>) item;
			MModule module = ProjectModelFactory.eINSTANCE.createMModule();
			// A missing id gives a null id. Builtin is true only for a stored Boolean true, so a
			// missing value or the string "true" reads as false.
			module.setId((String) map.get(ID));
			module.setBuiltin(Boolean.TRUE.equals(map.get(BUILTIN)));
			// The reference wraps a fresh model module holding just the id and the builtin flag;
			// no existing module is looked up here.
			ModuleReference ref = new ModuleReference(module);
			ref.setBuiltinSources(toStrings(map.get(SOURCES)));
			ref.setBuiltinExcludes(toStrings(map.get(EXCLUDES)));
			refs.add(ref);
		}
		return refs;
	}

	/**
	 * A non-collection, including null, gives an empty list. Each element is turned to text with
	 * String.valueOf, so the number 1 becomes "1".
	 */
	private static List<String> toStrings(Object list) {
		List<String> strings = new ArrayList<String>();
		if (list instanceof Collection) {
			for (Object o : (Collection<?>) list) {
				strings.add(String.valueOf(o));
			}
		}
		return strings;
	}

	@Override
	public String convertToString(IType type, Object value, IDescriptor provider) throws IllegalArgumentException {
		// A null value gives null, not an empty array.
		if (value == null) {
			return null;
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Every element must be an IModuleReference; any other type fails with ClassCastException.
		for (Object o : (Collection<?>) value) {
			IModuleReference ref = (IModuleReference) o;
			// LinkedHashMap keeps the output keys in the order id, builtin, sources, excludes.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put(ID, ref.getId());
			// A reference without a module is written with builtin false, and it reads back as not
			// builtin.
			map.put(BUILTIN, ref.getModule() != null && ref.getModule().isBuiltin());
			map.put(SOURCES, new ArrayList<String>(ref.getBuiltinSources()));
			map.put(EXCLUDES, new ArrayList<String>(ref.getBuiltinExcludes()));
			items.add(map);
		}
		try {
			return new InternalJSON(provider).toJSON(items);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot store module references", e);
		}
	}
}
