package com.pelnelio.ide.internal.kit.model;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A part on a kit: its id and, optionally, the compatibility expression used in its place.
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.kit.model.KitModelPackage#getMContainedPart()
 * @model
 * @generated
 */
public interface MContainedPart extends EObject {
	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getId();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.kit.model.MContainedPart#getId <em>Id</em>}' attribute.
	 * @generated
	 */
	void setId(String value);

	/**
	 * Returns the value of the '<em><b>Part Compatibility</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getPartCompatibility();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.kit.model.MContainedPart#getPartCompatibility <em>Part Compatibility</em>}' attribute.
	 * @generated
	 */
	void setPartCompatibility(String value);

} // MContainedPart
