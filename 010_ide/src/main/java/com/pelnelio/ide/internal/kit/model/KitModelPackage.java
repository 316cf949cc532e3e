package com.pelnelio.ide.internal.kit.model;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the kit database model (*.kits). Kits are descriptors of the IDE model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.ide.internal.kit.model.KitModelFactory
 * @model kind="package"
 * @generated
 */
public interface KitModelPackage extends EPackage {
	/**
	 * The package name.
	 * @generated
	 */
	String eNAME = "model";

	/**
	 * The package namespace URI.
	 * @generated
	 */
	String eNS_URI = "http://www.pelnelio.com/sls/Kit.ecore";

	/**
	 * The package namespace name.
	 * @generated
	 */
	String eNS_PREFIX = "kit";

	/**
	 * The singleton instance of the package.
	 * @generated
	 */
	KitModelPackage eINSTANCE = com.pelnelio.ide.internal.kit.model.impl.KitModelPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.kit.model.impl.MKitsImpl <em>MKits</em>}' class.
	 * @generated
	 */
	int MKITS = 0;

	/** @generated */
	int MKITS__CATEGORY = 0;

	/** @generated */
	int MKITS__KITS = 1;

	/** @generated */
	int MKITS_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.kit.model.impl.MKitImpl <em>MKit</em>}' class.
	 * @generated
	 */
	int MKIT = 1;

	/** @generated */
	int MKIT__ID = IDEModelPackage.MDESCRIPTOR__ID;

	/** @generated */
	int MKIT__NAME = IDEModelPackage.MDESCRIPTOR__NAME;

	/** @generated */
	int MKIT__LABEL = IDEModelPackage.MDESCRIPTOR__LABEL;

	/** @generated */
	int MKIT__DESCRIPTION = IDEModelPackage.MDESCRIPTOR__DESCRIPTION;

	/** @generated */
	int MKIT__PROPERTIES = IDEModelPackage.MDESCRIPTOR__PROPERTIES;

	/** @generated */
	int MKIT__PROPERTY_SCOPE = IDEModelPackage.MDESCRIPTOR__PROPERTY_SCOPE;

	/** @generated */
	int MKIT__BASE = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 0;

	/** @generated */
	int MKIT__CATEGORY = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 1;

	/** @generated */
	int MKIT__CONTAINED_PARTS = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 2;

	/** @generated */
	int MKIT_FEATURE_COUNT = IDEModelPackage.MDESCRIPTOR_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '{@link com.pelnelio.ide.internal.kit.model.impl.MContainedPartImpl <em>MContained Part</em>}' class.
	 * @generated
	 */
	int MCONTAINED_PART = 2;

	/** @generated */
	int MCONTAINED_PART__ID = 0;

	/** @generated */
	int MCONTAINED_PART__PART_COMPATIBILITY = 1;

	/** @generated */
	int MCONTAINED_PART_FEATURE_COUNT = 2;

	/** @generated */
	EClass getMKits();

	/** @generated */
	EAttribute getMKits_Category();

	/** @generated */
	EReference getMKits_Kits();

	/** @generated */
	EClass getMKit();

	/** @generated */
	EAttribute getMKit_Base();

	/** @generated */
	EAttribute getMKit_Category();

	/** @generated */
	EReference getMKit_ContainedParts();

	/** @generated */
	EClass getMContainedPart();

	/** @generated */
	EAttribute getMContainedPart_Id();

	/** @generated */
	EAttribute getMContainedPart_PartCompatibility();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @generated
	 */
	KitModelFactory getKitModelFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent each class and each feature of each
	 * class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/** @generated */
		EClass MKITS = eINSTANCE.getMKits();

		/** @generated */
		EAttribute MKITS__CATEGORY = eINSTANCE.getMKits_Category();

		/** @generated */
		EReference MKITS__KITS = eINSTANCE.getMKits_Kits();

		/** @generated */
		EClass MKIT = eINSTANCE.getMKit();

		/** @generated */
		EAttribute MKIT__BASE = eINSTANCE.getMKit_Base();

		/** @generated */
		EAttribute MKIT__CATEGORY = eINSTANCE.getMKit_Category();

		/** @generated */
		EReference MKIT__CONTAINED_PARTS = eINSTANCE.getMKit_ContainedParts();

		/** @generated */
		EClass MCONTAINED_PART = eINSTANCE.getMContainedPart();

		/** @generated */
		EAttribute MCONTAINED_PART__ID = eINSTANCE.getMContainedPart_Id();

		/** @generated */
		EAttribute MCONTAINED_PART__PART_COMPATIBILITY = eINSTANCE.getMContainedPart_PartCompatibility();

	}

} //KitModelPackage
