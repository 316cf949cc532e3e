package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * @see IDEModelPackage
 * @generated
 */
public interface IDEModelFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * @generated
	 */
	IDEModelFactory eINSTANCE = com.pelnelio.ide.internal.api.core.model.impl.IDEModelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MDescribable</em>'.
	 * @generated
	 */
	MDescribable createMDescribable();

	/**
	 * Returns a new object of class '<em>MDescriptor</em>'.
	 * @generated
	 */
	MDescriptor createMDescriptor();

	/**
	 * Returns a new object of class '<em>MVersionable</em>'.
	 * @generated
	 */
	MVersionable createMVersionable();

	/**
	 * Returns a new object of class '<em>MType</em>'.
	 * @generated
	 */
	MType createMType();

	/**
	 * Returns a new object of class '<em>MList Type</em>'.
	 * @generated
	 */
	MListType createMListType();

	/**
	 * Returns a new object of class '<em>MProperty</em>'.
	 * @generated
	 */
	MProperty createMProperty();

	/**
	 * Returns a new object of class '<em>MProperty Group</em>'.
	 * @generated
	 */
	MPropertyGroup createMPropertyGroup();

	/**
	 * Returns a new object of class '<em>MDescriptors</em>'.
	 * @generated
	 */
	MDescriptors createMDescriptors();

	/**
	 * Returns the package supported by this factory.
	 * @generated
	 */
	IDEModelPackage getIDEModelPackage();

} //IDEModelFactory
