/*
 * Supplies the model's objects and data values. init returns the factory registered for the
 * package namespace URI, or a new one if none is registered. create maps an EClass to a new
 * implementation object by its classifier ID. createFromString and convertToString route the four
 * data types to typed helpers that defer to the EFactoryImpl defaults. The classifier IDs in these
 * switches must match the ones IDEModelPackageImpl passes to createEClass and createEDataType, so
 * changing one side means changing the other.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.api.core.model.MType;
import com.pelnelio.ide.internal.api.core.model.MVersionable;

import java.net.URI;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.osgi.framework.Version;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class IDEModelFactoryImpl extends EFactoryImpl implements IDEModelFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static IDEModelFactory init() {
		// The registry is checked first so that every caller shares the factory the package
		// registered under its namespace URI. A lookup or cast failure is logged, not rethrown,
		// and control falls through to a fresh instance.
		try {
			IDEModelFactory theIDEModelFactory = (IDEModelFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.pelnelio.com/sls/IDE.ecore"); 
			if (theIDEModelFactory != null) {
				return theIDEModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when nothing is registered or the lookup failed; this new instance is not put
		// into the registry here.
		return new IDEModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public IDEModelFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// There is no case for classifier ID 4 because the package declares MElementType abstract,
		// so asking for it lands in the default branch and throws, as does any data type ID from
		// 10 to 13. For example, an EClass with ID 6 yields a new MPropertyImpl.
		switch (eClass.getClassifierID()) {
			case 0: return createMDescribable();
			case 1: return createMDescriptor();
			case 2: return createMVersionable();
			case 3: return createMType();
			case 5: return createMListType();
			case 6: return createMProperty();
			case 7: return createMPropertyGroup();
			// The cast is needed because the typed creator returns Map.Entry, while create must
			// return an EObject.
			case 8: return (EObject)createStringToStringMap();
			case 9: return createMDescriptors();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only the data type IDs 10 to 13 can be parsed here; any other ID, including a class ID,
		// throws.
		switch (eDataType.getClassifierID()) {
			case 10:
				return createDataTypeFromString(eDataType, initialValue);
			case 11:
				return createEGenericTypeFromString(eDataType, initialValue);
			case 12:
				return createVersionFromString(eDataType, initialValue);
			case 13:
				return createURIFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		// Mirrors createFromString with the same IDs routed to paired helpers, so a value written
		// by one branch is read back by the matching branch.
		switch (eDataType.getClassifierID()) {
			case 10:
				return convertDataTypeToString(eDataType, instanceValue);
			case 11:
				return convertEGenericTypeToString(eDataType, instanceValue);
			case 12:
				return convertVersionToString(eDataType, instanceValue);
			case 13:
				return convertURIToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public MDescribable createMDescribable() {
		MDescribableImpl mDescribable = new MDescribableImpl();
		return mDescribable;
	}

	public MDescriptor createMDescriptor() {
		MDescriptorImpl mDescriptor = new MDescriptorImpl();
		return mDescriptor;
	}

	public MVersionable createMVersionable() {
		MVersionableImpl mVersionable = new MVersionableImpl();
		return mVersionable;
	}

	public MType createMType() {
		MTypeImpl mType = new MTypeImpl();
		return mType;
	}

	public MListType createMListType() {
		MListTypeImpl mListType = new MListTypeImpl();
		return mListType;
	}

	public MProperty createMProperty() {
		MPropertyImpl mProperty = new MPropertyImpl();
		return mProperty;
	}

	public MPropertyGroup createMPropertyGroup() {
		MPropertyGroupImpl mPropertyGroup = new MPropertyGroupImpl();
		return mPropertyGroup;
	}

	public Map.Entry<String, String> createStringToStringMap() {
		StringToStringMapImpl stringToStringMap = new StringToStringMapImpl();
		return stringToStringMap;
	}

	public MDescriptors createMDescriptors() {
		MDescriptorsImpl mDescriptors = new MDescriptorsImpl();
		return mDescriptors;
	}

	public EDataType createDataTypeFromString(EDataType eDataType, String initialValue) {
		// Hands parsing to the inherited EFactoryImpl default and casts the result to the expected
		// type. The EGenericType, Version and URI helpers below work the same way.
		return (EDataType)super.createFromString(eDataType, initialValue);
	}

	public String convertDataTypeToString(EDataType eDataType, Object instanceValue) {
		// Uses the inherited default conversion; the other convert helpers do the same and differ
		// only in which classifier ID routes to them.
		return super.convertToString(eDataType, instanceValue);
	}

	public EGenericType createEGenericTypeFromString(EDataType eDataType, String initialValue) {
		return (EGenericType)super.createFromString(eDataType, initialValue);
	}

	public String convertEGenericTypeToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public Version createVersionFromString(EDataType eDataType, String initialValue) {
		return (Version)super.createFromString(eDataType, initialValue);
	}

	public String convertVersionToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public URI createURIFromString(EDataType eDataType, String initialValue) {
		return (URI)super.createFromString(eDataType, initialValue);
	}

	public String convertURIToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public IDEModelPackage getIDEModelPackage() {
		// Returns the package this factory is attached to, cast to the model's package type.
		return (IDEModelPackage)getEPackage();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static IDEModelPackage getPackage() {
		// Reads the static package instance directly instead of going through this factory's
		// package link.
		return IDEModelPackage.eINSTANCE;
	}

} //IDEModelFactoryImpl
