package com.pelnelio.ide.internal.part.model;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the part database model (*.parts). Groups and parts are descriptors of
 * the IDE model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.ide.internal.part.model.PartModelFactory
 * @model kind="package"
 * @generated
 */
public interface PartModelPackage extends EPackage {
	/**
	 * The package name.
	 * @generated
	 */
	String eNAME = "model";

	/**
	 * The package namespace URI.
	 * @generated
	 */
	String eNS_URI = "http://www.pelnelio.com/sls/Part.ecore";

	/**
	 * The package namespace name.
	 * @generated
	 */
	String eNS_PREFIX = "part";

	/**
	 * The singleton instance of the package.
	 * @generated
	 */
	PartModelPackage eINSTANCE = com.pelnelio.ide.internal.part.model.impl.PartModelPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.part.model.impl.MCollectionImpl <em>MCollection</em>}' class.
	 * @generated
	 */
	int MCOLLECTION = 0;

	/** @generated */
	int MCOLLECTION__GROUPS = 0;

	/** @generated */
	int MCOLLECTION__PARTS = 1;

	/** @generated */
	int MCOLLECTION_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.part.model.impl.MPartGroupImpl <em>MPart Group</em>}' class.
	 * @generated
	 */
	int MPART_GROUP = 1;

	/** @generated */
	int MPART_GROUP__ID = IDEModelPackage.MDESCRIPTOR__ID;

	/** @generated */
	int MPART_GROUP__NAME = IDEModelPackage.MDESCRIPTOR__NAME;

	/** @generated */
	int MPART_GROUP__LABEL = IDEModelPackage.MDESCRIPTOR__LABEL;

	/** @generated */
	int MPART_GROUP__DESCRIPTION = IDEModelPackage.MDESCRIPTOR__DESCRIPTION;

	/** @generated */
	int MPART_GROUP__PROPERTIES = IDEModelPackage.MDESCRIPTOR__PROPERTIES;

	/** @generated */
	int MPART_GROUP__PROPERTY_SCOPE = IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE;

	/** @generated */
	int MPART_GROUP__PARENT = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 0;

	/** @generated */
	int MPART_GROUP__GROUPS = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 1;

	/** @generated */
	int MPART_GROUP__PARTS = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 2;

	/** @generated */
	int MPART_GROUP_FEATURE_COUNT = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.part.model.impl.MPartImpl <em>MPart</em>}' class.
	 * @generated
	 */
	int MPART = 2;

	/** @generated */
	int MPART__ID = IDEModelPackage.MDESCRIPTOR__ID;

	/** @generated */
	int MPART__NAME = IDEModelPackage.MDESCRIPTOR__NAME;

	/** @generated */
	int MPART__LABEL = IDEModelPackage.MDESCRIPTOR__LABEL;

	/** @generated */
	int MPART__DESCRIPTION = IDEModelPackage.MDESCRIPTOR__DESCRIPTION;

	/** @generated */
	int MPART__PROPERTIES = IDEModelPackage.MDESCRIPTOR__PROPERTIES;

	/** @generated */
	int MPART__PROPERTY_SCOPE = IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE;

	/** @generated */
	int MPART__PARENT = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 0;

	/** @generated */
	int MPART_FEATURE_COUNT = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 1;

	/** @generated */
	EClass getMCollection();

	/** @generated */
	EReference getMCollection_Groups();

	/** @generated */
	EReference getMCollection_Parts();

	/** @generated */
	EClass getMPartGroup();

	/** @generated */
	EAttribute getMPartGroup_Parent();

	/** @generated */
	EReference getMPartGroup_Groups();

	/** @generated */
	EReference getMPartGroup_Parts();

	/** @generated */
	EClass getMPart();

	/** @generated */
	EAttribute getMPart_Parent();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @generated
	 */
	PartModelFactory getPartModelFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent each class and each feature of each
	 * class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/** @generated */
		EClass MCOLLECTION = eINSTANCE.getMCollection();

		/** @generated */
		EReference MCOLLECTION__GROUPS = eINSTANCE.getMCollection_Groups();

		/** @generated */
		EReference MCOLLECTION__PARTS = eINSTANCE.getMCollection_Parts();

		/** @generated */
		EClass MPART_GROUP = eINSTANCE.getMPartGroup();

		/** @generated */
		EAttribute MPART_GROUP__PARENT = eINSTANCE.getMPartGroup_Parent();

		/** @generated */
		EReference MPART_GROUP__GROUPS = eINSTANCE.getMPartGroup_Groups();

		/** @generated */
		EReference MPART_GROUP__PARTS = eINSTANCE.getMPartGroup_Parts();

		/** @generated */
		EClass MPART = eINSTANCE.getMPart();

		/** @generated */
		EAttribute MPART__PARENT = eINSTANCE.getMPart_Parent();

	}

} //PartModelPackage
