package com.pelnelio.ide.internal.part.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The root of a part database (*.parts): the top-level groups and the parts that name their
 * parent group by id.
 * <!-- end-user-doc -->
 *
 * @see com.pelnelio.ide.internal.part.model.PartModelPackage#getMCollection()
 * @model
 * @generated
 */
public interface MCollection extends EObject {
	/**
	 * Returns the value of the '<em><b>Groups</b></em>' containment reference list.
	 * The list contents are of type {@link com.pelnelio.ide.internal.part.model.MPartGroup}.
	 * @model containment="true"
	 * @generated
	 */
	EList<MPartGroup> getGroups();

	/**
	 * Returns the value of the '<em><b>Parts</b></em>' containment reference list.
	 * The list contents are of type {@link com.pelnelio.ide.internal.part.model.MPart}.
	 * @model containment="true"
	 * @generated
	 */
	EList<MPart> getParts();

} // MCollection
