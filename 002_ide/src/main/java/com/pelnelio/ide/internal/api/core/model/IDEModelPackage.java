package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * The classifier IDs and feature IDs below are those IDEModelPackageImpl creates the meta objects
 * with; a feature ID counts the features inherited from the supertypes first.
 * @see IDEModelFactory
 * @model kind="package"
 * @generated
 */
public interface IDEModelPackage extends EPackage {
	/** The package name. @generated */
	String eNAME = "model";

	/** The package namespace URI. @generated */
	String eNS_URI = "http://www.pelnelio.com/sls/IDE.ecore";

	/** The package namespace name. @generated */
	String eNS_PREFIX = "model";

	/** The singleton instance of the package. @generated */
	IDEModelPackage eINSTANCE = com.pelnelio.ide.internal.api.core.model.impl.IDEModelPackageImpl.init();

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MDescribableImpl <em>MDescribable</em>}' class. @generated */
	int MDESCRIBABLE = 0;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MDESCRIBABLE__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MDESCRIBABLE__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MDESCRIBABLE__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MDESCRIBABLE__DESCRIPTION = 3;

	/** The number of structural features of the '<em>MDescribable</em>' class. @generated @ordered */
	int MDESCRIBABLE_FEATURE_COUNT = 4;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MDescriptorImpl <em>MDescriptor</em>}' class. @generated */
	int MDESCRIPTOR = 1;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MDESCRIPTOR__PROPERTY_SCOPE = 5;

	/** The number of structural features of the '<em>MDescriptor</em>' class. @generated @ordered */
	int MDESCRIPTOR_FEATURE_COUNT = 6;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MVersionableImpl <em>MVersionable</em>}' class. @generated */
	int MVERSIONABLE = 2;

	/** The feature id for the '<em><b>Version</b></em>' feature. @generated @ordered */
	int MVERSIONABLE__VERSION = 0;

	/** The number of structural features of the '<em>MVersionable</em>' class. @generated @ordered */
	int MVERSIONABLE_FEATURE_COUNT = 1;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MTypeImpl <em>MType</em>}' class. @generated */
	int MTYPE = 3;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MTYPE__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MTYPE__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MTYPE__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MTYPE__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MTYPE__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MTYPE__PROPERTY_SCOPE = 5;

	/** The feature id for the '<em><b>Type Id</b></em>' feature. @generated @ordered */
	int MTYPE__TYPE_ID = 6;

	/** The feature id for the '<em><b>Bundle Id</b></em>' feature. @generated @ordered */
	int MTYPE__BUNDLE_ID = 7;

	/** The feature id for the '<em><b>Default Value Literal</b></em>' feature. @generated @ordered */
	int MTYPE__DEFAULT_VALUE_LITERAL = 8;

	/** The feature id for the '<em><b>Type</b></em>' feature. @generated @ordered */
	int MTYPE__TYPE = 9;

	/** The feature id for the '<em><b>Bean</b></em>' feature. @generated @ordered */
	int MTYPE__BEAN = 10;

	/** The number of structural features of the '<em>MType</em>' class. @generated @ordered */
	int MTYPE_FEATURE_COUNT = 11;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MElementTypeImpl <em>MElementType</em>}' class. @generated */
	int MELEMENT_TYPE = 4;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__PROPERTY_SCOPE = 5;

	/** The feature id for the '<em><b>Type Id</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__TYPE_ID = 6;

	/** The feature id for the '<em><b>Bundle Id</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__BUNDLE_ID = 7;

	/** The feature id for the '<em><b>Default Value Literal</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__DEFAULT_VALUE_LITERAL = 8;

	/** The feature id for the '<em><b>Type</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__TYPE = 9;

	/** The feature id for the '<em><b>Bean</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__BEAN = 10;

	/** The feature id for the '<em><b>Element Type</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__ELEMENT_TYPE = 11;

	/** The feature id for the '<em><b>Element Type Id</b></em>' feature. @generated @ordered */
	int MELEMENT_TYPE__ELEMENT_TYPE_ID = 12;

	/** The number of structural features of the '<em>MElementType</em>' class. @generated @ordered */
	int MELEMENT_TYPE_FEATURE_COUNT = 13;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MListTypeImpl <em>MListType</em>}' class. @generated */
	int MLIST_TYPE = 5;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__PROPERTY_SCOPE = 5;

	/** The feature id for the '<em><b>Type Id</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__TYPE_ID = 6;

	/** The feature id for the '<em><b>Bundle Id</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__BUNDLE_ID = 7;

	/** The feature id for the '<em><b>Default Value Literal</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__DEFAULT_VALUE_LITERAL = 8;

	/** The feature id for the '<em><b>Type</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__TYPE = 9;

	/** The feature id for the '<em><b>Bean</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__BEAN = 10;

	/** The feature id for the '<em><b>Element Type</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__ELEMENT_TYPE = 11;

	/** The feature id for the '<em><b>Element Type Id</b></em>' feature. @generated @ordered */
	int MLIST_TYPE__ELEMENT_TYPE_ID = 12;

	/** The number of structural features of the '<em>MListType</em>' class. @generated @ordered */
	int MLIST_TYPE_FEATURE_COUNT = 13;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MPropertyImpl <em>MProperty</em>}' class. @generated */
	int MPROPERTY = 6;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MPROPERTY__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MPROPERTY__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MPROPERTY__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MPROPERTY__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MPROPERTY__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MPROPERTY__PROPERTY_SCOPE = 5;

	/** The feature id for the '<em><b>Type Id</b></em>' feature. @generated @ordered */
	int MPROPERTY__TYPE_ID = 6;

	/** The feature id for the '<em><b>Default Value Literal</b></em>' feature. @generated @ordered */
	int MPROPERTY__DEFAULT_VALUE_LITERAL = 7;

	/** The feature id for the '<em><b>Aliased</b></em>' feature. @generated @ordered */
	int MPROPERTY__ALIASED = 8;

	/** The feature id for the '<em><b>Bundle Id</b></em>' feature. @generated @ordered */
	int MPROPERTY__BUNDLE_ID = 9;

	/** The number of structural features of the '<em>MProperty</em>' class. @generated @ordered */
	int MPROPERTY_FEATURE_COUNT = 10;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MPropertyGroupImpl <em>MPropertyGroup</em>}' class. @generated */
	int MPROPERTY_GROUP = 7;

	/** The feature id for the '<em><b>Id</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__ID = 0;

	/** The feature id for the '<em><b>Name</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__NAME = 1;

	/** The feature id for the '<em><b>Label</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__LABEL = 2;

	/** The feature id for the '<em><b>Description</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__DESCRIPTION = 3;

	/** The feature id for the '<em><b>Properties</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__PROPERTIES = 4;

	/** The feature id for the '<em><b>Property Scope</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__PROPERTY_SCOPE = 5;

	/** The feature id for the '<em><b>Groups</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__GROUPS = 6;

	/** The feature id for the '<em><b>Includes</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__INCLUDES = 7;

	/** The feature id for the '<em><b>Children</b></em>' feature. @generated @ordered */
	int MPROPERTY_GROUP__CHILDREN = 8;

	/** The number of structural features of the '<em>MPropertyGroup</em>' class. @generated @ordered */
	int MPROPERTY_GROUP_FEATURE_COUNT = 9;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl <em>StringToStringMap</em>}' class. @generated */
	int STRING_TO_STRING_MAP = 8;

	/** The feature id for the '<em><b>Key</b></em>' feature. @generated @ordered */
	int STRING_TO_STRING_MAP__KEY = 0;

	/** The feature id for the '<em><b>Value</b></em>' feature. @generated @ordered */
	int STRING_TO_STRING_MAP__VALUE = 1;

	/** The number of structural features of the '<em>StringToStringMap</em>' class. @generated @ordered */
	int STRING_TO_STRING_MAP_FEATURE_COUNT = 2;

	/** The meta object id for the '{@link com.pelnelio.ide.internal.api.core.model.impl.MDescriptorsImpl <em>MDescriptors</em>}' class. @generated */
	int MDESCRIPTORS = 9;

	/** The feature id for the '<em><b>Descriptors</b></em>' feature. @generated @ordered */
	int MDESCRIPTORS__DESCRIPTORS = 0;

	/** The number of structural features of the '<em>MDescriptors</em>' class. @generated @ordered */
	int MDESCRIPTORS_FEATURE_COUNT = 1;

	/** The meta object id for the '<em>DataType</em>' data type. @generated */
	int DATA_TYPE = 10;

	/** The meta object id for the '<em>EGenericType</em>' data type. @generated */
	int EGENERIC_TYPE = 11;

	/** The meta object id for the '<em>Version</em>' data type. @generated */
	int VERSION = 12;

	/** The meta object id for the '<em>URI</em>' data type. @generated */
	int URI = 13;

	/** Returns the meta object for class '<em>MDescribable</em>'. @generated */
	EClass getMDescribable();

	/** Returns the meta object for the '<em>Id</em>' feature of '<em>MDescribable</em>'. @generated */
	EAttribute getMDescribable_Id();

	/** Returns the meta object for the '<em>Name</em>' feature of '<em>MDescribable</em>'. @generated */
	EAttribute getMDescribable_Name();

	/** Returns the meta object for the '<em>Label</em>' feature of '<em>MDescribable</em>'. @generated */
	EAttribute getMDescribable_Label();

	/** Returns the meta object for the '<em>Description</em>' feature of '<em>MDescribable</em>'. @generated */
	EAttribute getMDescribable_Description();

	/** Returns the meta object for class '<em>MDescriptor</em>'. @generated */
	EClass getMDescriptor();

	/** Returns the meta object for the '<em>Properties</em>' feature of '<em>MDescriptor</em>'. @generated */
	EReference getMDescriptor_Properties();

	/** Returns the meta object for the '<em>PropertyScope</em>' feature of '<em>MDescriptor</em>'. @generated */
	EAttribute getMDescriptor_PropertyScope();

	/** Returns the meta object for class '<em>MVersionable</em>'. @generated */
	EClass getMVersionable();

	/** Returns the meta object for the '<em>Version</em>' feature of '<em>MVersionable</em>'. @generated */
	EAttribute getMVersionable_Version();

	/** Returns the meta object for class '<em>MType</em>'. @generated */
	EClass getMType();

	/** Returns the meta object for the '<em>TypeId</em>' feature of '<em>MType</em>'. @generated */
	EAttribute getMType_TypeId();

	/** Returns the meta object for the '<em>BundleId</em>' feature of '<em>MType</em>'. @generated */
	EAttribute getMType_BundleId();

	/** Returns the meta object for the '<em>DefaultValueLiteral</em>' feature of '<em>MType</em>'. @generated */
	EAttribute getMType_DefaultValueLiteral();

	/** Returns the meta object for the '<em>Type</em>' feature of '<em>MType</em>'. @generated */
	EAttribute getMType_Type();

	/** Returns the meta object for the '<em>Bean</em>' feature of '<em>MType</em>'. @generated */
	EAttribute getMType_Bean();

	/** Returns the meta object for class '<em>MElementType</em>'. @generated */
	EClass getMElementType();

	/** Returns the meta object for the '<em>ElementType</em>' feature of '<em>MElementType</em>'. @generated */
	EReference getMElementType_ElementType();

	/** Returns the meta object for the '<em>ElementTypeId</em>' feature of '<em>MElementType</em>'. @generated */
	EAttribute getMElementType_ElementTypeId();

	/** Returns the meta object for class '<em>MListType</em>'. @generated */
	EClass getMListType();

	/** Returns the meta object for class '<em>MProperty</em>'. @generated */
	EClass getMProperty();

	/** Returns the meta object for the '<em>TypeId</em>' feature of '<em>MProperty</em>'. @generated */
	EAttribute getMProperty_TypeId();

	/** Returns the meta object for the '<em>DefaultValueLiteral</em>' feature of '<em>MProperty</em>'. @generated */
	EAttribute getMProperty_DefaultValueLiteral();

	/** Returns the meta object for the '<em>Aliased</em>' feature of '<em>MProperty</em>'. @generated */
	EReference getMProperty_Aliased();

	/** Returns the meta object for the '<em>BundleId</em>' feature of '<em>MProperty</em>'. @generated */
	EAttribute getMProperty_BundleId();

	/** Returns the meta object for class '<em>MPropertyGroup</em>'. @generated */
	EClass getMPropertyGroup();

	/** Returns the meta object for the '<em>Groups</em>' feature of '<em>MPropertyGroup</em>'. @generated */
	EReference getMPropertyGroup_Groups();

	/** Returns the meta object for the '<em>Includes</em>' feature of '<em>MPropertyGroup</em>'. @generated */
	EAttribute getMPropertyGroup_Includes();

	/** Returns the meta object for the '<em>Children</em>' feature of '<em>MPropertyGroup</em>'. @generated */
	EReference getMPropertyGroup_Children();

	/** Returns the meta object for class '<em>StringToStringMap</em>'. @generated */
	EClass getStringToStringMap();

	/** Returns the meta object for the '<em>Key</em>' feature of '<em>StringToStringMap</em>'. @generated */
	EAttribute getStringToStringMap_Key();

	/** Returns the meta object for the '<em>Value</em>' feature of '<em>StringToStringMap</em>'. @generated */
	EAttribute getStringToStringMap_Value();

	/** Returns the meta object for class '<em>MDescriptors</em>'. @generated */
	EClass getMDescriptors();

	/** Returns the meta object for the '<em>Descriptors</em>' feature of '<em>MDescriptors</em>'. @generated */
	EReference getMDescriptors_Descriptors();

	/** Returns the meta object for data type '{@link org.eclipse.emf.ecore.EDataType <em>DataType</em>}'. @generated */
	EDataType getDataType();

	/** Returns the meta object for data type '{@link org.eclipse.emf.ecore.EGenericType <em>EGenericType</em>}'. @generated */
	EDataType getEGenericType();

	/** Returns the meta object for data type '{@link org.osgi.framework.Version <em>Version</em>}'. @generated */
	EDataType getVersion();

	/** Returns the meta object for data type '{@link java.net.URI <em>URI</em>}'. @generated */
	EDataType getURI();

	/** Returns the factory that creates the instances of the model. @generated */
	IDEModelFactory getIDEModelFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * @generated
	 */
	interface Literals {
		/** The meta object literal for the '<em>MDescribable</em>' class. @generated */
		EClass MDESCRIBABLE = eINSTANCE.getMDescribable();

		/** The meta object literal for the '<em><b>Id</b></em>' feature. @generated */
		EAttribute MDESCRIBABLE__ID = eINSTANCE.getMDescribable_Id();

		/** The meta object literal for the '<em><b>Name</b></em>' feature. @generated */
		EAttribute MDESCRIBABLE__NAME = eINSTANCE.getMDescribable_Name();

		/** The meta object literal for the '<em><b>Label</b></em>' feature. @generated */
		EAttribute MDESCRIBABLE__LABEL = eINSTANCE.getMDescribable_Label();

		/** The meta object literal for the '<em><b>Description</b></em>' feature. @generated */
		EAttribute MDESCRIBABLE__DESCRIPTION = eINSTANCE.getMDescribable_Description();

		/** The meta object literal for the '<em>MDescriptor</em>' class. @generated */
		EClass MDESCRIPTOR = eINSTANCE.getMDescriptor();

		/** The meta object literal for the '<em><b>Properties</b></em>' feature. @generated */
		EReference MDESCRIPTOR__PROPERTIES = eINSTANCE.getMDescriptor_Properties();

		/** The meta object literal for the '<em><b>PropertyScope</b></em>' feature. @generated */
		EAttribute MDESCRIPTOR__PROPERTY_SCOPE = eINSTANCE.getMDescriptor_PropertyScope();

		/** The meta object literal for the '<em>MVersionable</em>' class. @generated */
		EClass MVERSIONABLE = eINSTANCE.getMVersionable();

		/** The meta object literal for the '<em><b>Version</b></em>' feature. @generated */
		EAttribute MVERSIONABLE__VERSION = eINSTANCE.getMVersionable_Version();

		/** The meta object literal for the '<em>MType</em>' class. @generated */
		EClass MTYPE = eINSTANCE.getMType();

		/** The meta object literal for the '<em><b>TypeId</b></em>' feature. @generated */
		EAttribute MTYPE__TYPE_ID = eINSTANCE.getMType_TypeId();

		/** The meta object literal for the '<em><b>BundleId</b></em>' feature. @generated */
		EAttribute MTYPE__BUNDLE_ID = eINSTANCE.getMType_BundleId();

		/** The meta object literal for the '<em><b>DefaultValueLiteral</b></em>' feature. @generated */
		EAttribute MTYPE__DEFAULT_VALUE_LITERAL = eINSTANCE.getMType_DefaultValueLiteral();

		/** The meta object literal for the '<em><b>Type</b></em>' feature. @generated */
		EAttribute MTYPE__TYPE = eINSTANCE.getMType_Type();

		/** The meta object literal for the '<em><b>Bean</b></em>' feature. @generated */
		EAttribute MTYPE__BEAN = eINSTANCE.getMType_Bean();

		/** The meta object literal for the '<em>MElementType</em>' class. @generated */
		EClass MELEMENT_TYPE = eINSTANCE.getMElementType();

		/** The meta object literal for the '<em><b>ElementType</b></em>' feature. @generated */
		EReference MELEMENT_TYPE__ELEMENT_TYPE = eINSTANCE.getMElementType_ElementType();

		/** The meta object literal for the '<em><b>ElementTypeId</b></em>' feature. @generated */
		EAttribute MELEMENT_TYPE__ELEMENT_TYPE_ID = eINSTANCE.getMElementType_ElementTypeId();

		/** The meta object literal for the '<em>MListType</em>' class. @generated */
		EClass MLIST_TYPE = eINSTANCE.getMListType();

		/** The meta object literal for the '<em>MProperty</em>' class. @generated */
		EClass MPROPERTY = eINSTANCE.getMProperty();

		/** The meta object literal for the '<em><b>TypeId</b></em>' feature. @generated */
		EAttribute MPROPERTY__TYPE_ID = eINSTANCE.getMProperty_TypeId();

		/** The meta object literal for the '<em><b>DefaultValueLiteral</b></em>' feature. @generated */
		EAttribute MPROPERTY__DEFAULT_VALUE_LITERAL = eINSTANCE.getMProperty_DefaultValueLiteral();

		/** The meta object literal for the '<em><b>Aliased</b></em>' feature. @generated */
		EReference MPROPERTY__ALIASED = eINSTANCE.getMProperty_Aliased();

		/** The meta object literal for the '<em><b>BundleId</b></em>' feature. @generated */
		EAttribute MPROPERTY__BUNDLE_ID = eINSTANCE.getMProperty_BundleId();

		/** The meta object literal for the '<em>MPropertyGroup</em>' class. @generated */
		EClass MPROPERTY_GROUP = eINSTANCE.getMPropertyGroup();

		/** The meta object literal for the '<em><b>Groups</b></em>' feature. @generated */
		EReference MPROPERTY_GROUP__GROUPS = eINSTANCE.getMPropertyGroup_Groups();

		/** The meta object literal for the '<em><b>Includes</b></em>' feature. @generated */
		EAttribute MPROPERTY_GROUP__INCLUDES = eINSTANCE.getMPropertyGroup_Includes();

		/** The meta object literal for the '<em><b>Children</b></em>' feature. @generated */
		EReference MPROPERTY_GROUP__CHILDREN = eINSTANCE.getMPropertyGroup_Children();

		/** The meta object literal for the '<em>StringToStringMap</em>' class. @generated */
		EClass STRING_TO_STRING_MAP = eINSTANCE.getStringToStringMap();

		/** The meta object literal for the '<em><b>Key</b></em>' feature. @generated */
		EAttribute STRING_TO_STRING_MAP__KEY = eINSTANCE.getStringToStringMap_Key();

		/** The meta object literal for the '<em><b>Value</b></em>' feature. @generated */
		EAttribute STRING_TO_STRING_MAP__VALUE = eINSTANCE.getStringToStringMap_Value();

		/** The meta object literal for the '<em>MDescriptors</em>' class. @generated */
		EClass MDESCRIPTORS = eINSTANCE.getMDescriptors();

		/** The meta object literal for the '<em><b>Descriptors</b></em>' feature. @generated */
		EReference MDESCRIPTORS__DESCRIPTORS = eINSTANCE.getMDescriptors_Descriptors();

		/** The meta object literal for the '<em>DataType</em>' data type. @generated */
		EDataType DATA_TYPE = eINSTANCE.getDataType();

		/** The meta object literal for the '<em>EGenericType</em>' data type. @generated */
		EDataType EGENERIC_TYPE = eINSTANCE.getEGenericType();

		/** The meta object literal for the '<em>Version</em>' data type. @generated */
		EDataType VERSION = eINSTANCE.getVersion();

		/** The meta object literal for the '<em>URI</em>' data type. @generated */
		EDataType URI = eINSTANCE.getURI();

	}

} //IDEModelPackage
