package com.pelnelio.ide.internal.part.model.impl;

import com.pelnelio.ide.internal.part.model.MCollection;
import com.pelnelio.ide.internal.part.model.MPart;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelFactory;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class PartModelFactoryImpl extends EFactoryImpl implements PartModelFactory {
	/**
	 * Creates the default factory implementation.
	 * @generated
	 */
	public static PartModelFactory init() {
		try {
			PartModelFactory thePartModelFactory = (PartModelFactory)EPackage.Registry.INSTANCE.getEFactory(PartModelPackage.eNS_URI);
			if (thePartModelFactory != null) {
				return thePartModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new PartModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * @generated
	 */
	public PartModelFactoryImpl() {
		super();
	}

	/** @generated */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case PartModelPackage.MCOLLECTION: return createMCollection();
			case PartModelPackage.MPART_GROUP: return createMPartGroup();
			case PartModelPackage.MPART: return createMPart();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/** @generated */
	public MCollection createMCollection() {
		MCollectionImpl mCollection = new MCollectionImpl();
		return mCollection;
	}

	/** @generated */
	public MPartGroup createMPartGroup() {
		MPartGroupImpl mPartGroup = new MPartGroupImpl();
		return mPartGroup;
	}

	/** @generated */
	public MPart createMPart() {
		MPartImpl mPart = new MPartImpl();
		return mPart;
	}

	/** @generated */
	public PartModelPackage getPartModelPackage() {
		return (PartModelPackage)getEPackage();
	}

	/**
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static PartModelPackage getPackage() {
		return PartModelPackage.eINSTANCE;
	}

} //PartModelFactoryImpl
