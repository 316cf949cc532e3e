package com.pelnelio.ide.internal.part.model;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A part group (MCU family) with its nested groups and parts.
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.part.model.PartModelPackage#getMPartGroup()
 * @model
 * @generated
 */
public interface MPartGroup extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Parent</b></em>' attribute: the id of the parent group of
	 * a top-level group, or <code>null</code>.
	 * @model
	 * @generated
	 */
	String getParent();

	/**
	 * Sets the value of the '{@link com.pelnelio.ide.internal.part.model.MPartGroup#getParent <em>Parent</em>}' attribute.
	 * @generated
	 */
	void setParent(String value);

	/**
	 * Returns the value of the '<em><b>Groups</b></em>' containment reference list.
	 * @model containment="true"
	 * @generated
	 */
	EList<MPartGroup> getGroups();

	/**
	 * Returns the value of the '<em><b>Parts</b></em>' containment reference list.
	 * @model containment="true"
	 * @generated
	 */
	EList<MPart> getParts();

} // MPartGroup
