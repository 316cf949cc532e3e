package com.pelnelio.ide.internal.kit.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A kit (board) with the parts it carries.
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.kit.model.KitModelPackage#getMKit()
 * @model
 * @generated
 */
public interface MKit extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Base</b></em>' attribute: the id of the base kit.
	 * @model
	 * @generated
	 */
	String getBase();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.kit.model.MKit#getBase <em>Base</em>}' attribute.
	 * @generated
	 */
	void setBase(String value);

	/**
	 * Returns the value of the '<em><b>Category</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getCategory();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.kit.model.MKit#getCategory <em>Category</em>}' attribute.
	 * @generated
	 */
	void setCategory(String value);

	/**
	 * Returns the value of the '<em><b>Contained Parts</b></em>' containment reference list.
	 * The list contents are of type {@link com.pelnelio.ide.internal.kit.model.MContainedPart}.
	 * @model containment="true"
	 * @generated
	 */
	EList<MContainedPart> getContainedParts();

} // MKit
