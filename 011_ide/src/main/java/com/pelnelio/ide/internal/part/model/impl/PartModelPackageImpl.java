package com.pelnelio.ide.internal.part.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.part.model.MCollection;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelFactory;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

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
public class PartModelPackageImpl extends EPackageImpl implements PartModelPackage {
	/** @generated */
	private EClass mCollectionEClass = null;

	/** @generated */
	private EClass mPartGroupEClass = null;

	/** @generated */
	private EClass mPartEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * @see #init()
	 * @generated
	 */
	private PartModelPackageImpl() {
		super(eNS_URI, PartModelFactory.eINSTANCE);
	}

	/** @generated */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others
	 * upon which it depends.
	 * @generated
	 */
	public static PartModelPackage init() {
		if (isInited) return (PartModelPackage)EPackage.Registry.INSTANCE.getEPackage(PartModelPackage.eNS_URI);

		// Obtain or create and register package
		PartModelPackageImpl thePartModelPackage = (PartModelPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof PartModelPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new PartModelPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		IDEModelPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		thePartModelPackage.createPackageContents();

		// Initialize created meta-data
		thePartModelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		thePartModelPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(PartModelPackage.eNS_URI, thePartModelPackage);
		return thePartModelPackage;
	}

	/** @generated */
	public EClass getMCollection() {
		return mCollectionEClass;
	}

	/** @generated */
	public EReference getMCollection_Groups() {
		return (EReference)mCollectionEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public EReference getMCollection_Parts() {
		return (EReference)mCollectionEClass.getEStructuralFeatures().get(1);
	}

	/** @generated */
	public EClass getMPartGroup() {
		return mPartGroupEClass;
	}

	/** @generated */
	public EAttribute getMPartGroup_Parent() {
		return (EAttribute)mPartGroupEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public EReference getMPartGroup_Groups() {
		return (EReference)mPartGroupEClass.getEStructuralFeatures().get(1);
	}

	/** @generated */
	public EReference getMPartGroup_Parts() {
		return (EReference)mPartGroupEClass.getEStructuralFeatures().get(2);
	}

	/** @generated */
	public EClass getMPart() {
		return mPartEClass;
	}

	/** @generated */
	public EAttribute getMPart_Parent() {
		return (EAttribute)mPartEClass.getEStructuralFeatures().get(0);
	}

	/** @generated */
	public PartModelFactory getPartModelFactory() {
		return (PartModelFactory)getEFactoryInstance();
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
		mCollectionEClass = createEClass(MCOLLECTION);
		createEReference(mCollectionEClass, MCOLLECTION__GROUPS);
		createEReference(mCollectionEClass, MCOLLECTION__PARTS);

		mPartGroupEClass = createEClass(MPART_GROUP);
		createEAttribute(mPartGroupEClass, MPART_GROUP__PARENT);
		createEReference(mPartGroupEClass, MPART_GROUP__GROUPS);
		createEReference(mPartGroupEClass, MPART_GROUP__PARTS);

		mPartEClass = createEClass(MPART);
		createEAttribute(mPartEClass, MPART__PARENT);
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
		mPartGroupEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());
		mPartEClass.getESuperTypes().add(theIDEModelPackage.getMDescriptor());

		// Initialize classes and features; add operations and parameters
		initEClass(mCollectionEClass, MCollection.class, "MCollection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getMCollection_Groups(), this.getMPartGroup(), null, "groups", null, 0, -1, MCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMCollection_Parts(), this.getMPart(), null, "parts", null, 0, -1, MCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mPartGroupEClass, MPartGroup.class, "MPartGroup", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMPartGroup_Parent(), ecorePackage.getEString(), "parent", null, 0, 1, MPartGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMPartGroup_Groups(), this.getMPartGroup(), null, "groups", null, 0, -1, MPartGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMPartGroup_Parts(), this.getMPart(), null, "parts", null, 0, -1, MPartGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mPartEClass, MPart.class, "MPart", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMPart_Parent(), ecorePackage.getEString(), "parent", null, 0, 1, MPart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);
	}

} //PartModelPackageImpl
