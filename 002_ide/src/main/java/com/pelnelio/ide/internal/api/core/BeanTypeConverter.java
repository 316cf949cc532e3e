/*
 * Converts between instances of one Java bean class and JSON text or maps. On first use it scans
 * the class's public methods for getter/setter pairs and caches them by property name. It also
 * registers any non-primitive property types it finds with TypeRegistry. createFromString parses
 * the JSON and passes the resulting object map to createFromMap, which builds the bean through its
 * no-arg constructor and sets each matched property after coercing the value to the setter's type.
 * convertToString and convertToMap go the other way, reading every cached getter.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.core.Activator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class BeanTypeConverter implements ITypeConverter {

	private Class<?> klass;
	/**
	 * Maps each property key to its getter/setter pair. It stays null until ensureBeanAccessors
	 * first succeeds and is never replaced afterwards.
	 */
	private Map<String, Pair<Method, Method>> beanAccessors;

	public BeanTypeConverter(Class<?> klass) {
		this.klass = klass;
	}

	/**
	 * A parse error or JSON that is not an object, such as "[1,2]", becomes an
	 * IllegalArgumentException. The raw text is passed on so that error messages at any nesting
	 * depth can quote it.
	 */
	public Object createFromString(IType type, String value, com.pelnelio.ide.core.IDescriptor context) throws IllegalArgumentException {
		ensureBeanAccessors(type);

		Object json;
		try {
			InternalJSON j = new InternalJSON(context);
			json = j.parseOne(value);
		} catch (IOException e) {
			throw new IllegalArgumentException("failed to decode JSON:\n" + value, e);
		}
		if (!(json instanceof Map)) {
			throw new IllegalArgumentException("input is not a JSON object:\n" + value);
		}
		return createFromMap(value, type, context, (Map<?,?>) json);
	}

	/**
	 * The value argument is only used in error messages. Nested calls receive the same whole input
	 * text, not just the nested fragment.
	 */
	public Object createFromMap(String value, IType type, com.pelnelio.ide.core.IDescriptor context, Map<?, ?> json) {
		ensureBeanAccessors(type);

		Object obj;

		try {
			obj = klass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}

		// gotAny means at least one key matched an accessor, and invalidFields means at least one
		// key did not. An empty map sets neither flag, so it yields a fresh instance with default
		// values.
		boolean gotAny = false, invalidFields = false;
		// see which fields are bean accessors and which we don't understand/can't get
		for (Iterator<?> iterator = json.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<?,?> ent = (Map.Entry<?,?>) iterator.next();
			Pair<Method, Method> accessor = beanAccessors.get(String.valueOf(ent.getKey()));
			if (accessor != null) {
				gotAny = true;
				try {
					Object fieldValue = ent.getValue();

					// The getter's return type is the coercion target; getSetterFor guarantees the
					// setter's parameter type is identical.
					Class<?> ret = accessor.first.getReturnType();

					// correct fieldValue if necessary
					if (fieldValue instanceof Double) {
						if (ret == float.class) {
							fieldValue = ((Double) fieldValue).floatValue();
						}
						else if (ret == BigDecimal.class) {
							fieldValue = BigDecimal.valueOf((Double) fieldValue);
						}
						else if (ret == BigInteger.class) {
							fieldValue = BigInteger.valueOf(((Number) fieldValue).longValue());
						}
					}
					else if (fieldValue instanceof Number) {
						if (ret == int.class) {
							fieldValue = ((Number) fieldValue).intValue();
						}
						else if (ret == short.class) {
							fieldValue = ((Number) fieldValue).shortValue();
						}
						else if (ret == byte.class) {
							fieldValue = ((Number) fieldValue).byteValue();
						}
						else if (ret == char.class) {
							fieldValue = (char) ((Number) fieldValue).intValue();
						}
						else if (ret == long.class) {
							fieldValue = ((Number) fieldValue).longValue();
						}
						else if (ret == BigInteger.class) {
							if (!(fieldValue instanceof BigInteger))
								fieldValue = BigInteger.valueOf(((Number) fieldValue).longValue());
						}
						else if (ret == BigDecimal.class) {
							// A BigInteger converts to BigDecimal exactly, but any other
							// non-BigDecimal number is converted through its double value.
							if (fieldValue instanceof BigInteger)
								fieldValue = new BigDecimal((BigInteger) fieldValue);
							else if (!(fieldValue instanceof BigDecimal))
								fieldValue = BigDecimal.valueOf(((Number) fieldValue).doubleValue());
						}
					}
					else if (fieldValue instanceof String) {
						// Only the first character is used. An empty string throws inside the try
						// block and is reported as an IllegalArgumentException below.
						if (ret == char.class) {
							fieldValue = String.valueOf(fieldValue).charAt(0);
						}
						else if (EObject.class.isAssignableFrom(ret)) {
							Resource rsrc = new XMLResourceImpl();
							Map<Object, Object> options = new HashMap<Object, Object>();
							options.put("ENCODING", "UTF-8");
							// serialized objects never need a DOCTYPE; refusing it blocks external entities
							options.put(XMLResource.OPTION_PARSER_FEATURES, Collections.singletonMap("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE));
							rsrc.load(new ByteArrayInputStream(fieldValue.toString().getBytes(StandardCharsets.UTF_8)), options);
							fieldValue = rsrc.getContents().get(0);
						}
					}
					else if (fieldValue instanceof Map && !Map.class.isAssignableFrom(ret)) {
						IType stype = TypeRegistry.INSTANCE.findTypeForClass(ret);
						ITypeConverter converter = TypeRegistry.INSTANCE.findTypeConverter(stype.getId(), context);
						if (converter instanceof BeanTypeConverter) {
							fieldValue = ((BeanTypeConverter) converter).createFromMap(value, stype, context, (Map<?, ?>) fieldValue);
						}
					}

					// A failure in coercion or in the setter, such as an argument type mismatch,
					// becomes an IllegalArgumentException naming the key, its raw value and the
					// whole input.
					accessor.second.invoke(obj, fieldValue);
				} catch (Exception e) {
					throw new IllegalArgumentException(type + ": failed to decode " + ent.getKey() + " from " + ent.getValue() + " in " + value, e);
				}
			} else {
				invalidFields = true;	
			}
		}

		// Unknown keys are fatal only when no key matched. For example, {"a":1,"zzz":2} with an
		// accessor only for a logs an error and still returns the object with a set.
		if (invalidFields) {
			if (!gotAny) {
				throw new IllegalArgumentException(type +": failed to decode fields in: " + value);
			} else {
				Activator.reporter.logError(type +": failed to decode some fields in: " + value);	
			}
		}

		return obj;
	}

	public String convertToString(IType type, Object value, com.pelnelio.ide.core.IDescriptor context) throws IllegalArgumentException {
		Map<String, Object> json = convertToMap(type, value);
		try {
			return new InternalJSON(context).toJSON(json);
		} catch (IOException e) {
			throw new IllegalArgumentException("failed to decode JSON:\n" + value, e);
		}
	}

	public Map<String, Object> convertToMap(IType type, Object value) {
		ensureBeanAccessors(type);

		// The result keeps beanAccessors' iteration order, which comes from a HashMap and is
		// therefore unspecified.
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Pair<Method, Method>> ent : beanAccessors.entrySet()) {
			try {
				Object fieldvalue = ent.getValue().first.invoke(value);
				// A Character is emitted as a one-character string so that createFromMap's
				// String-to-char path can read it back.
				if (fieldvalue instanceof Character) {
					fieldvalue = fieldvalue.toString();
				}
				json.put(ent.getKey(), fieldvalue);
			} catch (Exception e) {
				throw new IllegalArgumentException(type + ": failed to read " + ent.getKey() + " from " + value);
			}
		}
		return json;
	}
	
	/**
	 * The method is synchronized so concurrent first callers build the cache once. The type
	 * argument only supplies the owner id for registering property types, so the cache built for
	 * the first caller is reused by every later call. The map is assigned only after a successful
	 * scan, so a failure leaves the field null and the next call retries.
	 */
	protected synchronized void ensureBeanAccessors(IType type) {
		if (beanAccessors != null)
			return;
		Map<String, Pair<Method, Method>> accessors = new HashMap<String, Pair<Method, Method>>();
		Method[] methods = klass.getMethods();
		for(Method method : methods) {
			if (isGetter(method)) {
				Method setter = getSetterFor(method, methods);
				if (setter != null) {
					String field = TextUtils.untitleCase(setter.getName().substring(3));
					// Property types are registered before the cache is published, so
					// createFromMap can later find converters for nested bean types.
					ensureType(method.getReturnType(), method.getGenericReturnType(), type.getId());
					// This lets public methods declared on non-public classes be invoked
					// reflectively.
					method.setAccessible(true);
					setter.setAccessible(true);
					accessors.put(field, new Pair<Method, Method>(method, setter));
				}
			}
		}
		if (accessors.isEmpty()) throw new IllegalArgumentException("cannot encode " + klass + " since it has no accessors"); 
		this.beanAccessors = accessors;
	}
	
	/**
	 * The method walks a property type recursively. Primitives and types the registry already
	 * resolves are left alone. Collections are checked by their first type argument, taking a
	 * wildcard's upper bound, and arrays by their component type. Anything else is registered as a
	 * bean type for the owner id. For example, List<? extends Foo> leads to Foo being registered.
	 */
	private void ensureType(Class<?> ret, Type genRet, String forOwnerClassId) {
		if (ret == null || ret.isPrimitive()) return;
		IType retType = TypeRegistry.INSTANCE.realizeType(ret.getName());
		if (retType == null) retType = TypeRegistry.INSTANCE.findTypeForClass(ret);
		if (retType == null) {
			try {
				if (Collection.class.isAssignableFrom(ret)) {
					// A raw collection's class is re-checked with no generic type. Unless the
					// registry knows that class, the recursive call reaches the unknown list type
					// branch.
					if (genRet instanceof Class<?>)
						ensureType((Class<?>) genRet, null, forOwnerClassId);
					else if (genRet instanceof ParameterizedType) {
						Type arg = ((ParameterizedType) genRet).getActualTypeArguments()[0];
						if (arg instanceof WildcardType)
							arg = ((WildcardType) arg).getUpperBounds()[0];
						if (arg instanceof ParameterizedType)
							ensureType((Class<?>) ((ParameterizedType) arg).getRawType(), arg, forOwnerClassId);
						else if (arg instanceof Class<?>)
							ensureType((Class<?>) arg, null, forOwnerClassId);
					}
					else
						throw new IllegalArgumentException("cannot encode " + klass + " due to unknown list type");
				} else if (ret.isArray()) {
					ensureType(ret.getComponentType(), null, forOwnerClassId);
				} else {
					TypeRegistry.INSTANCE.registerBeanType(null, ret, forOwnerClassId);
				}
			} catch (CoreException e) {
				throw new IllegalArgumentException("cannot encode " + klass, e);
			}
		}
	}
	
	/**
	 * The setter name is the getter name with "get" or "is" replaced, so getFoo becomes setFoo and
	 * isDone becomes setDone. The parameter type must equal the getter's return type exactly, so
	 * an int getter paired with an Integer setter is not matched.
	 */
	private Method getSetterFor(Method getter, Method[] all) {
		String setterName = "set" + getter.getName().substring(getter.getName().startsWith("get") ? 3 : 2);
		for(Method m : all) {
			if (m.getName().equals(setterName)) {
				if (Modifier.isPublic(m.getModifiers()) &&
					!Modifier.isAbstract(m.getModifiers()))
				{
					Class<?>[] paramTypes = m.getParameterTypes();
					if (paramTypes.length == 1 && paramTypes[0].equals(getter.getReturnType())) {
						return m;
					}
				}
			}
		}
		return null;
	}

	/**
	 * An "is" getter counts only if it returns primitive boolean, so Boolean isX() is ignored.
	 * getClass passes this test but is dropped unless the class declares a matching setClass.
	 */
	private boolean isGetter(Method method) {
		if (Modifier.isPublic(method.getModifiers()) &&
			!Modifier.isAbstract(method.getModifiers()) &&
			method.getParameterTypes().length == 0 &&
			(
			   (method.getName().startsWith("get") && method.getName().length() > 3 && method.getReturnType() != void.class) ||
			   (method.getName().startsWith("is") && method.getName().length() > 2 && method.getReturnType() == boolean.class)
			))
		{
			return true;
		}
		return false;
	}

}
