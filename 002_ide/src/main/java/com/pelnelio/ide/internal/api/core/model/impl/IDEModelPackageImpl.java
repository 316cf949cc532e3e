/*
 * Builds the model's metadata at run time: ten classes with their attributes and references, two
 * operations, four data types and XML annotations, cached in EClass and EDataType fields. init
 * obtains or creates the package and calls createPackageContents, which makes each class and its
 * features by numeric ID. It then calls initializePackageContents, which names the elements, links
 * supertypes and sets types and bounds, and finally freezes the package and registers it under its
 * namespace URI. The feature getters read by position from each class's own feature list, so they
 * depend on the order of the creation calls. Both build steps run only once per instance, each
 * guarded by its own flag.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescribable;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;
import com.pelnelio.ide.internal.api.core.model.MElementType;
import com.pelnelio.ide.internal.api.core.model.MListType;
import com.pelnelio.ide.internal.api.core.model.MProperty;
import com.pelnelio.ide.internal.api.core.model.MPropertyGroup;
import com.pelnelio.ide.internal.api.core.model.MType;
import com.pelnelio.ide.internal.api.core.model.MVersionable;

import java.net.URI;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.osgi.framework.Version;

/**
 * An implementation of the model <b>Package</b>.
 */
public class IDEModelPackageImpl extends EPackageImpl implements IDEModelPackage {
	/**
	 * The cached class objects stay null until createPackageContents runs, so the getters below
	 * return null before then.
	 */
	private EClass mDescribableEClass = null;

	private EClass mDescriptorEClass = null;

	private EClass mVersionableEClass = null;

	private EClass mTypeEClass = null;

	private EClass mElementTypeEClass = null;

	private EClass mListTypeEClass = null;

	private EClass mPropertyEClass = null;

	private EClass mPropertyGroupEClass = null;

	private EClass stringToStringMapEClass = null;

	private EClass mDescriptorsEClass = null;

	private EDataType dataTypeEDataType = null;

	private EDataType eGenericTypeEDataType = null;

	private EDataType versionEDataType = null;

	private EDataType uriEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the package is obtained via the static factory method
	 * {@link #init init()}, which also performs initialization of the package,
	 * or returns the registered package, if one already exists.
	 * @see #init()
	 */
	private IDEModelPackageImpl() {
		// Ties this package to the factory instance that builds its objects; the constructor is
		// private so that instances come only through init.
		super("http://www.pelnelio.com/sls/IDE.ecore", IDEModelFactory.eINSTANCE);
	}

	/**
	 * A static guard: once it is set, init answers from the registry instead of building again,
	 * for the life of this class.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static IDEModelPackage init() {
		// On later calls, returns whatever the registry holds for the namespace URI, which is this
		// package once the first call has finished.
		if (isInited) return (IDEModelPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.pelnelio.com/sls/IDE.ecore");

		// Obtain or create and register package
		IDEModelPackageImpl theIDEModelPackage = (IDEModelPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/IDE.ecore") instanceof IDEModelPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.pelnelio.com/sls/IDE.ecore") : new IDEModelPackageImpl());

		// Set before the contents are built, so a nested call to init during building returns at
		// the guard above instead of creating a second package.
		isInited = true;

		// Create package meta-data objects
		theIDEModelPackage.createPackageContents();

		// Initialize created meta-data
		theIDEModelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theIDEModelPackage.freeze();

	
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("http://www.pelnelio.com/sls/IDE.ecore", theIDEModelPackage);
		// Only the first call reaches this point, and the package is frozen and registered before
		// it is returned.
		return theIDEModelPackage;
	}

	public EClass getMDescribable() {
		return mDescribableEClass;
	}

	public EAttribute getMDescribable_Id() {
		// The index counts positions among this class's own features in the order
		// createPackageContents added them; it is not the feature ID passed there. For example,
		// MType's bundleId sits at index 1 here although its ID is 7.
		return (EAttribute)mDescribableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMDescribable_Name() {
		return (EAttribute)mDescribableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMDescribable_Label() {
		return (EAttribute)mDescribableEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMDescribable_Description() {
		return (EAttribute)mDescribableEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMDescriptor() {
		return mDescriptorEClass;
	}

	public EReference getMDescriptor_Properties() {
		// Index 0 is a reference and index 1 an attribute because createPackageContents adds the
		// reference first. Swapping those calls would make these casts fail.
		return (EReference)mDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMDescriptor_PropertyScope() {
		return (EAttribute)mDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMVersionable() {
		return mVersionableEClass;
	}

	public EAttribute getMVersionable_Version() {
		return (EAttribute)mVersionableEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMType() {
		return mTypeEClass;
	}

	public EAttribute getMType_TypeId() {
		return (EAttribute)mTypeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMType_BundleId() {
		return (EAttribute)mTypeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMType_DefaultValueLiteral() {
		return (EAttribute)mTypeEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMType_Type() {
		return (EAttribute)mTypeEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMType_Bean() {
		return (EAttribute)mTypeEClass.getEStructuralFeatures().get(4);
	}

	public EClass getMElementType() {
		return mElementTypeEClass;
	}

	public EReference getMElementType_ElementType() {
		return (EReference)mElementTypeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMElementType_ElementTypeId() {
		return (EAttribute)mElementTypeEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMListType() {
		return mListTypeEClass;
	}

	public EClass getMProperty() {
		return mPropertyEClass;
	}

	public EAttribute getMProperty_TypeId() {
		return (EAttribute)mPropertyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMProperty_DefaultValueLiteral() {
		return (EAttribute)mPropertyEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMProperty_Aliased() {
		// aliased is the third feature of MProperty, between defaultValueLiteral and bundleId,
		// matching the creation order.
		return (EReference)mPropertyEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMProperty_BundleId() {
		return (EAttribute)mPropertyEClass.getEStructuralFeatures().get(3);
	}

	public EClass getMPropertyGroup() {
		return mPropertyGroupEClass;
	}

	public EReference getMPropertyGroup_Groups() {
		return (EReference)mPropertyGroupEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMPropertyGroup_Includes() {
		return (EAttribute)mPropertyGroupEClass.getEStructuralFeatures().get(1);
	}

	public EReference getMPropertyGroup_Children() {
		return (EReference)mPropertyGroupEClass.getEStructuralFeatures().get(2);
	}

	public EClass getStringToStringMap() {
		return stringToStringMapEClass;
	}

	public EAttribute getStringToStringMap_Key() {
		// Key and value sit at indexes 0 and 1, the layout EMF expects of a map-entry class.
		return (EAttribute)stringToStringMapEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStringToStringMap_Value() {
		return (EAttribute)stringToStringMapEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMDescriptors() {
		return mDescriptorsEClass;
	}

	public EReference getMDescriptors_Descriptors() {
		return (EReference)mDescriptorsEClass.getEStructuralFeatures().get(0);
	}

	public EDataType getDataType() {
		return dataTypeEDataType;
	}

	public EDataType getEGenericType() {
		return eGenericTypeEDataType;
	}

	public EDataType getVersion() {
		return versionEDataType;
	}

	public EDataType getURI() {
		return uriEDataType;
	}

	public IDEModelFactory getIDEModelFactory() {
		// Returns the factory this package was constructed with, cast to the model's factory type.
		return (IDEModelFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard for createPackageContents.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// Returning early on a second call keeps the cached fields from being replaced by new
		// objects.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		mDescribableEClass = createEClass(0);
		// The second argument is a feature ID, which counts inherited features as well;
		// MDescribable takes IDs 0 to 3.
		createEAttribute(mDescribableEClass, 0);
		createEAttribute(mDescribableEClass, 1);
		createEAttribute(mDescribableEClass, 2);
		createEAttribute(mDescribableEClass, 3);

		mDescriptorEClass = createEClass(1);
		// MDescriptor inherits MDescribable's four features, so its own features start at ID 4.
		createEReference(mDescriptorEClass, 4);
		createEAttribute(mDescriptorEClass, 5);

		mVersionableEClass = createEClass(2);
		// MVersionable has no supertype, so its single feature starts again at 0.
		createEAttribute(mVersionableEClass, 0);

		mTypeEClass = createEClass(3);
		// MType inherits 4 plus 2 features, so its own five features run from ID 6 to 10.
		createEAttribute(mTypeEClass, 6);
		createEAttribute(mTypeEClass, 7);
		createEAttribute(mTypeEClass, 8);
		createEAttribute(mTypeEClass, 9);
		createEAttribute(mTypeEClass, 10);

		mElementTypeEClass = createEClass(4);
		// MElementType follows MType's 11 inherited features with IDs 11 and 12, and MListType
		// adds no features of its own.
		createEReference(mElementTypeEClass, 11);
		createEAttribute(mElementTypeEClass, 12);

		mListTypeEClass = createEClass(5);

		mPropertyEClass = createEClass(6);
		// MProperty and MPropertyGroup also extend MDescriptor, so their own features likewise
		// begin at ID 6.
		createEAttribute(mPropertyEClass, 6);
		createEAttribute(mPropertyEClass, 7);
		createEReference(mPropertyEClass, 8);
		createEAttribute(mPropertyEClass, 9);

		mPropertyGroupEClass = createEClass(7);
		createEReference(mPropertyGroupEClass, 6);
		createEAttribute(mPropertyGroupEClass, 7);
		createEReference(mPropertyGroupEClass, 8);

		stringToStringMapEClass = createEClass(8);
		// StringToStringMap and MDescriptors have no supertype, so their feature IDs start at 0.
		createEAttribute(stringToStringMapEClass, 0);
		createEAttribute(stringToStringMapEClass, 1);

		mDescriptorsEClass = createEClass(9);
		createEReference(mDescriptorsEClass, 0);

		// Create data types
		dataTypeEDataType = createEDataType(10);
		// The data types continue the classifier numbering after the ten classes (0 to 9), taking
		// 10 to 13. These are the IDs the factory's createFromString and convertToString switch
		// on.
		eGenericTypeEDataType = createEDataType(11);
		versionEDataType = createEDataType(12);
		uriEDataType = createEDataType(13);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// Depends on createPackageContents having run first, since every field and feature getter
		// used below would otherwise be null.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("model");
		setNsPrefix("model");
		// This is the same namespace URI that init registers the package under and the factory
		// looks up.
		setNsURI("http://www.pelnelio.com/sls/IDE.ecore");

		// Add supertypes to classes
		mDescriptorEClass.getESuperTypes().add(this.getMDescribable());
		// These links build the chain MDescribable, MDescriptor, MType, MElementType, MListType,
		// with MProperty and MPropertyGroup also under MDescriptor. They are what make the
		// inherited feature IDs used in createPackageContents line up.
		mTypeEClass.getESuperTypes().add(this.getMDescriptor());
		mElementTypeEClass.getESuperTypes().add(this.getMType());
		mListTypeEClass.getESuperTypes().add(this.getMElementType());
		mPropertyEClass.getESuperTypes().add(this.getMDescriptor());
		mPropertyGroupEClass.getESuperTypes().add(this.getMDescriptor());

		// Initialize classes, features, and operations; add parameters
		initEClass(mDescribableEClass, MDescribable.class, "MDescribable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// id is marked transient and derived, so it is not written out with a resource. The other
		// three strings are ordinary stored attributes with at most one value.
		initEAttribute(getMDescribable_Id(), ecorePackage.getEString(), "id", null, 0, 1, MDescribable.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getMDescribable_Name(), ecorePackage.getEString(), "name", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMDescribable_Label(), ecorePackage.getEString(), "label", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMDescribable_Description(), ecorePackage.getEString(), "description", null, 0, 1, MDescribable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mDescriptorEClass, MDescriptor.class, "MDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An upper bound of -1 means many. Because this is a containment of StringToStringMap
		// entries, a class built on Map.Entry with key and value features, EMF treats properties
		// as a string-to-string map owned by the descriptor.
		initEReference(getMDescriptor_Properties(), this.getStringToStringMap(), null, "properties", null, 0, -1, MDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Unlike the other attributes here, propertyScope is given a non-null default value
		// literal.
		initEAttribute(getMDescriptor_PropertyScope(), ecorePackage.getEString(), "propertyScope", "", 0, 1, MDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mVersionableEClass, MVersionable.class, "MVersionable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMVersionable_Version(), this.getVersion(), "version", null, 0, 1, MVersionable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Declares compareVersionTo in the metadata, returning an int and taking another
		// MVersionable as its parameter; its behaviour lives in the instance class.
		EOperation op = addEOperation(mVersionableEClass, ecorePackage.getEInt(), "compareVersionTo", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, this.getMVersionable(), "other", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(mTypeEClass, MType.class, "MType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMType_TypeId(), ecorePackage.getEString(), "typeId", null, 0, 1, MType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMType_BundleId(), ecorePackage.getEString(), "bundleId", null, 0, 1, MType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMType_DefaultValueLiteral(), ecorePackage.getEString(), "defaultValueLiteral", null, 0, 1, MType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// type is derived and typed by the EGenericType data type declared below.
		initEAttribute(getMType_Type(), this.getEGenericType(), "type", null, 0, 1, MType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getMType_Bean(), ecorePackage.getEBoolean(), "bean", null, 0, 1, MType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The only abstract class in the package, which is why the factory has no case for
		// classifier ID 4.
		initEClass(mElementTypeEClass, MElementType.class, "MElementType", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// elementType is a derived, non-containing reference that resolves proxies, so it points
		// at an MType owned elsewhere.
		initEReference(getMElementType_ElementType(), this.getMType(), null, "elementType", null, 0, 1, MElementType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getMElementType_ElementTypeId(), ecorePackage.getEString(), "elementTypeId", null, 0, 1, MElementType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mListTypeEClass, MListType.class, "MListType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(mPropertyEClass, MProperty.class, "MProperty", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMProperty_TypeId(), ecorePackage.getEString(), "typeId", null, 0, 1, MProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMProperty_DefaultValueLiteral(), ecorePackage.getEString(), "defaultValueLiteral", null, 0, 1, MProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// aliased points to another MProperty without containing it and resolves proxies when
		// accessed.
		initEReference(getMProperty_Aliased(), this.getMProperty(), null, "aliased", null, 0, 1, MProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMProperty_BundleId(), ecorePackage.getEString(), "bundleId", null, 0, 1, MProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Declares getType as an operation with no parameters that returns an MType.
		addEOperation(mPropertyEClass, this.getMType(), "getType", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(mPropertyGroupEClass, MPropertyGroup.class, "MPropertyGroup", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// groups and children are containments, so nested groups and describables are owned by
		// their group and leave the model with it. includes is a many-valued list of strings.
		initEReference(getMPropertyGroup_Groups(), this.getMPropertyGroup(), null, "groups", null, 0, -1, MPropertyGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMPropertyGroup_Includes(), ecorePackage.getEString(), "includes", null, 0, -1, MPropertyGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMPropertyGroup_Children(), this.getMDescribable(), null, "children", null, 0, -1, MPropertyGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Using Map.Entry as the instance class, without a generated interface, marks this as a
		// map-entry class; the factory makes its instances with StringToStringMapImpl.
		initEClass(stringToStringMapEClass, Map.Entry.class, "StringToStringMap", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringToStringMap_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringToStringMap_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mDescriptorsEClass, MDescriptors.class, "MDescriptors", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// descriptors owns any number of MDescriptor objects, including subclasses such as MType
		// or MProperty.
		initEReference(getMDescriptors_Descriptors(), this.getMDescriptor(), null, "descriptors", null, 0, -1, MDescriptors.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize data types
		initEDataType(dataTypeEDataType, EDataType.class, "DataType", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Each data type maps to an existing Java class and is serializable, so its values are
		// written and read through the factory's convertToString and createFromString.
		initEDataType(eGenericTypeEDataType, EGenericType.class, "EGenericType", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(versionEDataType, Version.class, "Version", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(uriEDataType, java.net.URI.class, "URI", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("http://www.pelnelio.com/sls/IDE.ecore");

		// Create annotations
		// http:///org/eclipse/emf/ecore/util/ExtendedMetaData
		createExtendedMetaDataAnnotations();
	}

	/**
	 * Initializes the annotations for <b>http:///org/eclipse/emf/ecore/util/ExtendedMetaData</b>.
	 */
	protected void createExtendedMetaDataAnnotations() {
		// EMF's ExtendedMetaData reads annotations under this source when it maps the model to
		// XML.
		String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";		
		// description is serialized as an element in the package's target namespace, not as an XML
		// attribute.
		addAnnotation
		  (getMDescribable_Description(), 
		   source, 
		   new String[] {
			 "namespace", "##targetNamespace",
			 "kind", "element"
		   });		
		// Each entry in properties is serialized as an element named property with element-only
		// content, in the target namespace.
		addAnnotation
		  (getMDescriptor_Properties(), 
		   source, 
		   new String[] {
			 "name", "property",
			 "kind", "elementOnly",
			 "namespace", "##targetNamespace"
		   });
	}

} //IDEModelPackageImpl
