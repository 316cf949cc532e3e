package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>MDescriptors</b></em>': the root of a stored
 * list of descriptors.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MDescriptors#getDescriptors <em>Descriptors</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMDescriptors()
 * @model
 * @generated
 */
public interface MDescriptors extends EObject {
	/**
	 * Returns the value of the '<em><b>Descriptors</b></em>' containment reference list.
	 * @model containment="true"
	 * @generated
	 */
	EList<MDescriptor> getDescriptors();

} // MDescriptors
