package com.pelnelio.ide.internal.part.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

/**
 * <!-- begin-user-doc -->
 * A part (MCU).
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.part.model.PartModelPackage#getMPart()
 * @model
 * @generated
 */
public interface MPart extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Parent</b></em>' attribute: the id of the parent group of
	 * a part that is not nested in a group, or <code>null</code>.
	 * @model
	 * @generated
	 */
	String getParent();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.part.model.MPart#getParent <em>Parent</em>}' attribute.
	 * @generated
	 */
	void setParent(String value);

} // MPart
