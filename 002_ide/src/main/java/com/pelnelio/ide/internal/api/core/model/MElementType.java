package com.pelnelio.ide.internal.api.core.model;

/**
 * A representation of the model object '<em><b>MElement Type</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MElementType#getElementType <em>Element Type</em>}</li>
 *   <li>{@link MElementType#getElementTypeId <em>Element Type Id</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMElementType()
 * @model abstract="true"
 * @generated
 */
public interface MElementType extends MType {
	/**
	 * Returns the value of the '<em><b>Element Type</b></em>' reference. It is derived: unless
	 * set, it is the registered type named by the element type id.
	 * @model derived="true"
	 * @generated
	 */
	MType getElementType();

	/**
	 * Sets the element type and records its id as the element type id.
	 * @generated
	 */
	void setElementType(MType value);

	/**
	 * Returns the value of the '<em><b>Element Type Id</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getElementTypeId();

	/**
	 * @generated
	 */
	void setElementTypeId(String value);

} // MElementType
