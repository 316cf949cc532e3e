package com.pelnelio.ide.internal.kit.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The root of a kit database (*.kits): the kits and the category of those that name none.
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.kit.model.KitModelPackage#getMKits()
 * @model
 * @generated
 */
public interface MKits extends EObject {
	/**
	 * Returns the value of the '<em><b>Category</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getCategory();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.kit.model.MKits#getCategory <em>Category</em>}' attribute.
	 * @generated
	 */
	void setCategory(String value);

	/**
	 * Returns the value of the '<em><b>Kits</b></em>' containment reference list.
	 * The list contents are of type {@link com.pelnelio.ide.internal.kit.model.MKit}.
	 * @model containment="true"
	 * @generated
	 */
	EList<MKit> getKits();

} // MKits
