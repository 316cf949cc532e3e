package com.pelnelio.ide.internal.part.model;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.pelnelio.ide.internal.part.model.PartModelPackage
 * @generated
 */
public interface PartModelFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * @generated
	 */
	PartModelFactory eINSTANCE = com.pelnelio.ide.internal.part.model.impl.PartModelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MCollection</em>'.
	 * @generated
	 */
	MCollection createMCollection();

	/**
	 * Returns a new object of class '<em>MPart Group</em>'.
	 * @generated
	 */
	MPartGroup createMPartGroup();

	/**
	 * Returns a new object of class '<em>MPart</em>'.
	 * @generated
	 */
	MPart createMPart();

	/**
	 * Returns the package supported by this factory.
	 * @generated
	 */
	PartModelPackage getPartModelPackage();

} //PartModelFactory
