package com.pelnelio.ide.internal.kit.model.impl;

import com.pelnelio.ide.internal.kit.model.KitModelFactory;
import com.pelnelio.ide.internal.kit.model.KitModelPackage;
import com.pelnelio.ide.internal.kit.model.MContainedPart;
import com.pelnelio.ide.internal.kit.model.MKit;
import com.pelnelio.ide.internal.kit.model.MKits;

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
public class KitModelFactoryImpl extends EFactoryImpl implements KitModelFactory {
	/**
	 * Creates the default factory implementation.
	 * @generated
	 */
	public static KitModelFactory init() {
		try {
			KitModelFactory theKitModelFactory = (KitModelFactory)EPackage.Registry.INSTANCE.getEFactory(KitModelPackage.eNS_URI);
			if (theKitModelFactory != null) {
				return theKitModelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new KitModelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * @generated
	 */
	public KitModelFactoryImpl() {
		super();
	}

	/** @generated */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case KitModelPackage.MKITS: return createMKits();
			case KitModelPackage.MKIT: return createMKit();
			case KitModelPackage.MCONTAINED_PART: return createMContainedPart();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/** @generated */
	public MKits createMKits() {
		MKitsImpl mKits = new MKitsImpl();
		return mKits;
	}

	/** @generated */
	public MKit createMKit() {
		MKitImpl mKit = new MKitImpl();
		return mKit;
	}

	/** @generated */
	public MContainedPart createMContainedPart() {
		MContainedPartImpl mContainedPart = new MContainedPartImpl();
		return mContainedPart;
	}

	/** @generated */
	public KitModelPackage getKitModelPackage() {
		return (KitModelPackage)getEPackage();
	}

	/**
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static KitModelPackage getPackage() {
		return KitModelPackage.eINSTANCE;
	}

} //KitModelFactoryImpl
