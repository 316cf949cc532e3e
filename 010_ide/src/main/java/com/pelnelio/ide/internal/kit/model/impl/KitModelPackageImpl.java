package com.pelnelio.ide.internal.kit.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.kit.model.KitModelFactory;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class KitModelPackageImpl extends EPackageImpl implements KitModelPackage {
	/** @generated */
	private EClass mKitsEClass = null;

	/** @generated */
	private EClass mKitEClass = null;

	/** @generated */
	private EClass mContainedPartEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * @see #init()
	 * @generated
	 */
	private KitModelPackageImpl() {
		super(eNS_URI, KitModelFactory.eINSTANCE);
	}

	/** @generated */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others
	 * upon which it depends.
	 * @generated
	 */
	public static KitModelPackage init() {
		if (isInited) return (KitModelPackage)EPackage.Registry.INSTANCE.getEPackage(KitModelPackage.eNS_URI);

		// Obtain or create and register package
		KitModelPackageImpl theKitModelPackage = (KitModelPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof KitModelPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new KitModelPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		IDEModelPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theKitModelPackage.createPackageContents();

		// Initialize created meta-data
		theKitModelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theKitModelPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(KitModelPackage.eNS_URI, theKitModelPackage);
		return theKitModelPackage;
	}

	/** @generated */
	public EClass getMKits() {
		return mKitsEClass;
	}

	/** @generated */
	public EAttribute getMKits_Category() {
		return (EAttribute)mKitsEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public EReference getMKits_Kits() {
		return (EReference)mKitsEClass.getEStructuralFeatures().get(1);
	}

	/** @generated */
	public EClass getMKit() {
		return mKitEClass;
	}

	/** @generated */
	public EAttribute getMKit_Base() {
		return (EAttribute)mKitEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public EAttribute getMKit_Category() {
		return (EAttribute)mKitEClass.getEStructuralFeatures().get(1);
	}

	/** @generated */
	public EReference getMKit_ContainedParts() {
		return (EReference)mKitEClass.getEStructuralFeatures().get(2);
	}

	/** @generated */
	public EClass getMContainedPart() {
		return mContainedPartEClass;
	}

	/** @generated */
	public EAttribute getMContainedPart_Id() {
		return (EAttribute)mContainedPartEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public EAttribute getMContainedPart_PartCompatibility() {
		return (EAttribute)mContainedPartEClass.getEStructuralFeatures().get(1);
	}

	/** @generated */
	public KitModelFactory getKitModelFactory() {
		return (KitModelFactory)getEFactoryInstance();
	}

	/** @generated */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to have no affect
	 * on any invocation but its first.
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		mKitsEClass = createEClass(MKITS);
		createEAttribute(mKitsEClass, MKITS__CATEGORY);
		createEReference(mKitsEClass, MKITS__KITS);

		mKitEClass = createEClass(MKIT);
		createEAttribute(mKitEClass, MKIT__BASE);
		createEAttribute(mKitEClass, MKIT__CATEGORY);
		createEReference(mKitEClass, MKIT__CONTAINED_PARTS);

		mContainedPartEClass = createEClass(MCONTAINED_PART);
		createEAttribute(mContainedPartEClass, MCONTAINED_PART__ID);
		createEAttribute(mContainedPartEClass, MCONTAINED_PART__PART_COMPATIBILITY);
	}

	/** @generated */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This method is guarded to
	 * have no affect on any invocation but its first.
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		IDEModelPackage theIDEModelPackage = (IDEModelPackage)EPackage.Registry.INSTANCE.getEPackage(IDEModelPackage.eNS_URI);

		// Add supertypes to classes
		mKitEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());

		// Initialize classes and features; add operations and parameters
		initEClass(mKitsEClass, MKits.class, "MKits", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMKits_Category(), ecorePackage.getEString(), "category", null, 0, 1, MKits.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMKits_Kits(), this.getMKit(), null, "kits", null, 0, -1, MKits.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mKitEClass, MKit.class, "MKit", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMKit_Base(), ecorePackage.getEString(), "base", null, 0, 1, MKit.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMKit_Category(), ecorePackage.getEString(), "category", null, 0, 1, MKit.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMKit_ContainedParts(), this.getMContainedPart(), null, "containedParts", null, 0, -1, MKit.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mContainedPartEClass, MContainedPart.class, "MContainedPart", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMContainedPart_Id(), ecorePackage.getEString(), "id", null, 0, 1, MContainedPart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMContainedPart_PartCompatibility(), ecorePackage.getEString(), "partCompatibility", null, 0, 1, MContainedPart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);
	}

} //KitModelPackageImpl
