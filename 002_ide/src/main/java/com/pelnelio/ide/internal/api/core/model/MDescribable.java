package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>MDescribable</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MDescribable#getId <em>Id</em>}</li>
 *   <li>{@link MDescribable#getName <em>Name</em>}</li>
 *   <li>{@link MDescribable#getLabel <em>Label</em>}</li>
 *   <li>{@link MDescribable#getDescription <em>Description</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMDescribable()
 * @model
 * @generated
 */
public interface MDescribable extends EObject {
	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * The id is transient and derived: unless one has been set, it is taken from the name.
	 * @see #setId(String)
	 * @model transient="true" derived="true"
	 * @generated
	 */
	String getId();

	/**
	 * Sets the value of the '{@link MDescribable#getId <em>Id</em>}' attribute. A describable
	 * without a name takes the id as its name.
	 * @generated
	 */
	void setId(String value);

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Label</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getLabel();

	/**
	 * @generated
	 */
	void setLabel(String value);

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * @model extendedMetaData="namespace='##targetNamespace' kind='element'"
	 * @generated
	 */
	String getDescription();

	/**
	 * @generated
	 */
	void setDescription(String value);

} // MDescribable
