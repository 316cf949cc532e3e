package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>MProperty Group</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MPropertyGroup#getGroups <em>Groups</em>}</li>
 *   <li>{@link MPropertyGroup#getIncludes <em>Includes</em>}</li>
 *   <li>{@link MPropertyGroup#getChildren <em>Children</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMPropertyGroup()
 * @model
 * @generated
 */
public interface MPropertyGroup extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Groups</b></em>' containment reference list.
	 * @model containment="true"
	 * @generated
	 */
	EList<MPropertyGroup> getGroups();

	/**
	 * Returns the value of the '<em><b>Includes</b></em>' attribute list: ids of included groups.
	 * @model
	 * @generated
	 */
	EList<String> getIncludes();

	/**
	 * Returns the value of the '<em><b>Children</b></em>' containment reference list.
	 * @model containment="true"
	 * @generated
	 */
	EList<MDescribable> getChildren();

} // MPropertyGroup
