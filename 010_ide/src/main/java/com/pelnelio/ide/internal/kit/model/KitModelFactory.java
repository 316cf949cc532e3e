package com.pelnelio.ide.internal.kit.model;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.ide.internal.kit.model.KitModelPackage
 * @generated
 */
public interface KitModelFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * @generated
	 */
	KitModelFactory eINSTANCE = com.pelnelio.ide.internal.kit.model.impl.KitModelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MKits</em>'.
	 * @generated
	 */
	MKits createMKits();

	/**
	 * Returns a new object of class '<em>MKit</em>'.
	 * @generated
	 */
	MKit createMKit();

	/**
	 * Returns a new object of class '<em>MContained Part</em>'.
	 * @generated
	 */
	MContainedPart createMContainedPart();

	/**
	 * Returns the package supported by this factory.
	 * @generated
	 */
	KitModelPackage getKitModelPackage();

} //KitModelFactory
