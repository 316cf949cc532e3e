package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IListType;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.model.MType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Holds only static helpers. The private constructor prevents subclassing and instantiation.
 */
public abstract class TypeConversionUtils {

	private TypeConversionUtils() {
		super();
	}

	/**
	 * Creates an instance of the given type using the default as the value.
	 * <p>
	 * In the case that the underlying model is <code>null</code> or null,
	 * this method will return <code>null</code> as the value.
	 * 
	 * @param type - the type to be created
	 * @return an object that matches the type
	 * @throws IllegalArgumentException if the default value string cannot be converted to the type.
	 * @throws UnsupportedOperationException if the type of the model is not directly supported by this utility 
	 * and type is not convertible via {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter} 
	 * 
	 * @see #createValue(IType, String)
	 */
	public static Object createValue(IType type) throws IllegalArgumentException, UnsupportedOperationException {
		return createValue(type, type.getDefaultValueLiteral());
	}

	/**
	 * Creates an instance of the given type using the passed value literal as the underlying value.
	 * <p>
	 * In the case that the underlying model is <code>null</code> or null,
	 * this method will return <code>null</code> as the value.
	 * <p>
	 * If there is a registered {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter}
	 * capability for the type in {@link com.pelnelio.ide.internal.api.core.TypeRegistry TypeRegistry}, 
	 * then it is used in place of the internal conversion.
	 * 
	 * @param type - the type to be created
	 * @param valueLiteral - the literal to use for the content of the object. If <code>null</code>, 
	 * the default for the type is used.
	 * @return an object that matches the type
	 * @throws IllegalArgumentException if the value literal cannot be converted to the type
	 * and type is not convertible via {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter} 
	 * @throws UnsupportedOperationException if the type of the model is not directly supported by this utility  
	 * in the case where {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter} 
	 * capability is not found for a non-primitive-like type 
	 */
	public static Object createValue(IType type, String valueLiteral) throws IllegalArgumentException, UnsupportedOperationException {
		return createValue(type, valueLiteral, null);
	}

	/**
	 * Creates an instance of the given type using the passed value literal as the underlying value.
	 * <p>
	 * In the case that the underlying model is <code>null</code> or null,
	 * this method will return <code>null</code> as the value.
	 * <p>
	 * If there is a registered {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter}
	 * capability for the type in {@link com.pelnelio.ide.internal.api.core.TypeRegistry TypeRegistry}, 
	 * then it is used in place of the internal conversion.
	 * 
	 * @param itype - the type to be created
	 * @param valueLiteral - the literal to use for the content of the object. 
	 * If <code>null</code>, the default for the type is used.
	 * @param owner - a reference to the owner of the type, or <code>null</code>.
	 * @return an object that matches the type
	 * @throws IllegalArgumentException if the value literal cannot be converted to the type
	 * and type is not convertible via {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter} 
	 * @throws UnsupportedOperationException if the type of the model is not directly supported by this utility  
	 * in the case where there is no {@link com.pelnelio.ide.internal.api.core.ITypeConverter ITypeConverter} 
	 * capability for a non-primitive-like type 
	 */
	public static Object createValue(IType itype, String valueLiteral, IDescriptor owner) throws IllegalArgumentException, UnsupportedOperationException {
		// if we have no valid type, then return null
		if (itype == null) {
			return null;
		}

		// if our underlying model is null, then return null
		MType mtype = (MType) ((IModelDescriptorInternal) itype).getModel();
		// The cast above requires itype to implement IModelDescriptorInternal with an MType model.
		// Otherwise it throws ClassCastException.
		if (mtype == null) {
			return null;
		}

		// if the type is null, return null
		EGenericType type = mtype.getType();
		if (type == null) {
			return null;
		}

		// get the default value string
		if (valueLiteral == null) {
			valueLiteral = itype.getDefaultValueLiteral();
		}

		// see if converter is done
		ITypeConverter converter = TypeRegistry.INSTANCE.findTypeConverter(itype.getId(), owner);
		// A registered converter takes precedence. If it returns null, the built-in conversion
		// below still runs.
		if (converter != null) {
			// cannot validate value for non-MType types, so we have to 
			// trust the registered converter to do it for us
			Object obj = converter.createFromString(itype, valueLiteral, owner);
			if (obj != null) {
				return obj;
			}
		}

		// get class of instance for the rawtype
		Class<?> klass = type.getERawType().getInstanceClass();

		// check list
		if (EList.class.equals(klass)) {
			// A list literal is parsed as JSON with the element type of itype, which must be an
			// IListType. An empty literal yields an empty list.
			EList<Object> list = new BasicEList<>();

			// valueLiteral is the literal for the list
			if (valueLiteral != null && valueLiteral.length() != 0) {
				IType elementType = ((IListType)itype).getElementType();
				InternalJSON json = new InternalJSON(owner);
				try {
					Collection<?> parsed = json.parseList(elementType, valueLiteral, owner);
					list.addAll(parsed);
				} catch (IOException ioe) {
					throw new IllegalArgumentException("failed to decode list from " + valueLiteral + " in " + klass, ioe); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return list;
		}

		// check enum
		if (klass.isEnum()) {
			// convert from enum literal to object
			if (valueLiteral != null && !valueLiteral.isEmpty()) {
				// The IDescribable name is compared before toString, and the first constant in
				// declaration order that matches wins. An empty or null literal yields null.
				for (Object item : klass.getEnumConstants()) {
					if (item instanceof IDescribable && ((IDescribable)item).getName().equals(valueLiteral)) {
						return item;
					}
					if (item.toString().equals(valueLiteral)) {
						return item;
					}
				}
				throw new IllegalArgumentException("no matching enum " + valueLiteral + " in " + klass); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return null;
		}

		// check primitive/EDataType
		EClassifier classifier = type.getERawType();
		if (classifier instanceof EDataType) {
			// No literal means default values. EString gets "", a null literal on other object
			// types gets null, and an empty literal tries a no-argument constructor. Primitives
			// get zero values.
			if (valueLiteral == null || valueLiteral.length() == 0) {
				if (!klass.isPrimitive()) {
					// use String for EString default
					if (classifier == EcorePackage.eINSTANCE.getEString()) {
						return ""; //$NON-NLS-1$
					}
					// if there is no default specified, return null
					if (valueLiteral == null) {
						return null;
					}

					// try class instantiation
					try {
						return klass.newInstance();
					} catch (Exception e) {
						// nothing
					}

					return null;
				}
				if (klass == boolean.class) {
					return false;
				}
				if (klass == char.class) {
					// Boxes to a Character holding the zero char.
					return (char)0;
				}
				if (klass == void.class) {
					return null;
				}
				if (klass == short.class) {
					return (short)0;
				}
				if (klass == byte.class) {
					return (byte)0;
				}
				if (klass == int.class) {
					return 0;
				}
				if (klass == long.class) {
					return 0L;
				}
				if (klass == float.class) {
					return 0.0f;
				}
				if (klass == double.class) {
					return 0.0;
				}
				throw new UnsupportedOperationException("default for " + klass); //$NON-NLS-1$
			} else {
				try {
					// Only NumberFormatException is rewrapped. Other failures from EcoreUtil reach
					// the caller unchanged.
					return EcoreUtil.createFromString((EDataType)classifier, valueLiteral);
				} catch (NumberFormatException nfe) {
					throw new IllegalArgumentException(nfe);
				}
			}
		}

		// check for an EMF instantiated object type
		if (classifier instanceof EClass) {
			// is it an EClass with an instantiable package?
			EClass eclass = (EClass)classifier;
			EPackage epackage = eclass.getEPackage();			

			// emf type
			if (epackage != null) {
				// if there is no default specified, return null
				if (valueLiteral == null) {
					return null;
				}
				// setup XML resource and load this type into it
				Resource rsrc = new XMLResourceImpl();
				try {
					// The literal must be a whole XML document in UTF-8, and the first root object
					// is returned. A document with no root object throws IndexOutOfBoundsException
					// from get(0).
					rsrc.load(new ByteArrayInputStream(valueLiteral.getBytes(StandardCharsets.UTF_8)), 
							Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8")); //$NON-NLS-1$

					// use contents as parsed object of the type
					return rsrc.getContents().get(0);

				} catch (IOException ioe) {
					throw new UnsupportedOperationException("cannot instantiate " + type + //$NON-NLS-1$
							"; ensure there is a typeSupport >> typeConverter extension", ioe); //$NON-NLS-1$
				}
			}
		}

		// if none of the above, complain that there is no idea how to deal with it
		throw new UnsupportedOperationException("cannot instantiate " + type); //$NON-NLS-1$
	}

	/**
	 * Converts the passed object to a printable string reflecting its value.  The object must be
	 * compatible with the type given.
	 * <p>
	 * If the passed object is null, this method returns <code>null</code>.
	 * 
	 * @param mtype - the type describing the object
	 * @param value - an object that the type represents
	 * @return a printable string
	 * @throws IllegalArgumentException if there is no way to convert the object to a printable string
	 */
	public static String stringizeValue(IType mtype, Object value) throws IllegalArgumentException {
		return stringizeValue(mtype, value, null);
	}

	/**
	 * Converts the passed object to a printable string reflecting its value.  The object must be
	 * compatible with the type given.
	 * <p>
	 * If the passed object is null, this method returns <code>null</code>.
	 * 
	 * @param itype - the type describing the object
	 * @param value - an object that the type represents
	 * @param owner - a reference to the owner of the type, or <code>null</code>.
	 * @return a printable string
	 * @throws IllegalArgumentException if there is no way to convert the object to a printable string
	 */
	public static String stringizeValue(IType itype, Object value, IDescriptor owner) throws IllegalArgumentException {
		// A null value returns null before the type is examined. A null itype falls back to
		// String.valueOf.
		if (value == null) {
			return null;
		}
		if (itype == null) {
			return String.valueOf(value);
		}

		String result;
		// Strings are taken as already serialized and skip conversion, but still go through the
		// enum check.
		if (value instanceof String) {
			result = (String) value;
		} else {
			MType mtype = (MType)((IModelDescriptorInternal)itype).getModel();
			// if we don't have a model, return toString
			if (mtype == null) {
				result = value.toString();
			} else {
				result = convertToString(itype, mtype, value, owner);
			}
		}
		// Applies to every result, so a converter's output must also be one of the listed
		// enumValues.
		validateEnum(itype, result);
		
		return result;
	}

	/**
	 * Checks the given <code>value</code> to make sure the value is valid for the enumeration
	 * specified by the descriptor <code>desc</code>.
	 * This method ensures that the the values for enum types which have an existing enumeration
	 * list have the right one.
	 * <p>
	 * If there is no valid enumeration for the given <code>desc</code> descriptor, then this method does nothing.
	 * @param desc - the descriptor with the enum list
	 * @param value - the value to be checked
	 * @throws IllegalArgumentException if the given property is an enum with a non-default enum value and the
	 * selected enum choice value falls outside of the range of valid options.
	 */
	public static void validateEnum(IDescriptor desc, String value) {
		// An empty value is always accepted, and so is any value when the descriptor lists no
		// enumValues. The match is exact and case-sensitive.
		if (value == null || value.isEmpty()) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<String> enumValues = (List<String>) desc.getProperty("enumValues"); //$NON-NLS-1$
		if (enumValues == null || enumValues.isEmpty()) {
			return;
		}
		if (!enumValues.contains(value)) {
			throw new IllegalArgumentException("invalid setting for " + desc + ": " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@SuppressWarnings("boxing")
	protected static String convertToString(IType itype, MType mtype, Object value, IDescriptor owner) {
		EGenericType type = mtype.getType();
		// if we don't have a type, then just return the stringized value
		if (type == null) {
			return value.toString();
		}

		// see if converter is done
		ITypeConverter converter = TypeRegistry.INSTANCE.findTypeConverter(itype.getId(), owner);
		if (converter != null) {
			return converter.convertToString(itype, value, owner);
		}

		String result;

		// get class of instance being obtained
		Class<?> klass = type.getERawType().getInstanceClass();

		if (EList.class.equals(klass)) {
			// dealing with an EList

			if (!(itype instanceof IListType)) {
				// error
				throw new IllegalArgumentException("EList type in non-IListType: " + itype); //$NON-NLS-1$
			}
			IType elType = ((IListType)itype).getElementType();

			// A String is taken as list text already in the JSON form that createValue parses.
			if (value instanceof String) {
				// it's already the string value, just copy
				result = (String) value;

			} else {
				// get elements of list as a collection
				// if we have an array, convert it to a collection first
				if (!(value instanceof Collection<?>) && !(value instanceof Object[])) {
					throw new IllegalArgumentException("cannot construct a list from non-list/array " + value); //$NON-NLS-1$
				}
				Collection<?> s = (value instanceof Collection<?>) ? (Collection<?>)value : Arrays.asList((Object[])value);

				// get a JSON builder
				InternalJSON json = new InternalJSON(owner);
				try {
					// The output is JSON so that createValue can read it back with parseList.
					result = json.toJSON(s);
					
				} catch (IOException ioe) {
					throw new IllegalArgumentException("failed to create list of " + elType, ioe); //$NON-NLS-1$
				}
			}

		} else if (klass.isEnum()) {
			// The IDescribable name is the first form createValue compares, so this round-trips.
			if (value instanceof IDescribable) {
				result = ((IDescribable)value).getName();
			} else {
				result = value.toString();
			}

		} else {
			EClassifier classifier = type.getERawType();
			if (classifier instanceof EDataType && classifier.getEPackage() != null) {
				// primitive or things like character
				try {
					// If the value does not match the data type, this falls back to its plain
					// string form.
					result = EcoreUtil.convertToString((EDataType)classifier, value);
				} catch (ClassCastException cce) {
					result = String.valueOf(value);
				}

			} else if (classifier instanceof EClass && classifier.getEPackage() != null && value instanceof EObject) {
				// emf type that can be instantiated
				EClass eclass = (EClass)classifier;

				// setup XML resource and save this type into it
				XMLResource rsrc = new XMLResourceImpl();

				// copy the object
				rsrc.getContents().add(EcoreTypeUtils.copy((EObject) value));

				// save to string
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// do the save
				try {
					// The resource holds a copy because adding an EObject to a resource's contents
					// detaches it from its current container. Saving the copy leaves value where
					// it was.
					rsrc.save(bos, Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8")); //$NON-NLS-1$

					// copy the output to our result
					result = new String(bos.toByteArray(), StandardCharsets.UTF_8);
					
					// resource will include an XML header any time an object is serialized,
					// so we need to expunge that here, if present
					int idx = result.indexOf("?>"); //$NON-NLS-1$
					// Cuts through the first "?>". For example, an XML declaration line followed
					// by <x/> reduces to <x/>. The text is left unchanged when no "?>" appears
					// after position 0.
					if (idx > 0) {
						result = result.substring(idx+2).trim();
					}

				} catch (IOException ioe) {
					// assume no way to save this particular EObject
					throw new UnsupportedOperationException("cannot automatically serialize EMF type " + eclass + " for " + type + //$NON-NLS-1$ //$NON-NLS-2$
							"; ensure there is a typeSupport >> typeConverter extension", ioe); //$NON-NLS-1$
				}
				
			} else {
				// not emf type either
				throw new UnsupportedOperationException("cannot serialize " + type + //$NON-NLS-1$
						"; ensure there is a typeSupport >> typeConverter extension"); //$NON-NLS-1$
			}
		}

		return result;
	}
}
