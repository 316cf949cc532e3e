package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EGenericType;

/**
 * A representation of the model object '<em><b>MType</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MType#getTypeId <em>Type Id</em>}</li>
 *   <li>{@link MType#getBundleId <em>Bundle Id</em>}</li>
 *   <li>{@link MType#getDefaultValueLiteral <em>Default Value Literal</em>}</li>
 *   <li>{@link MType#getType <em>Type</em>}</li>
 *   <li>{@link MType#isBean <em>Bean</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMType()
 * @model
 * @generated
 */
public interface MType extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Type Id</b></em>' attribute: a well-known type name, an
	 * EMF classifier URI or a class name, resolved in the bundle of {@link #getBundleId()}.
	 * @model
	 * @generated
	 */
	String getTypeId();

	/**
	 * @generated
	 */
	void setTypeId(String value);

	/**
	 * Returns the value of the '<em><b>Bundle Id</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getBundleId();

	/**
	 * @generated
	 */
	void setBundleId(String value);

	/**
	 * Returns the value of the '<em><b>Default Value Literal</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getDefaultValueLiteral();

	/**
	 * @generated
	 */
	void setDefaultValueLiteral(String value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute. It is derived: unless set, it is
	 * looked up from the type id.
	 * @model dataType="EGenericType" derived="true"
	 * @generated
	 */
	EGenericType getType();

	/**
	 * @generated
	 */
	void setType(EGenericType value);

	/**
	 * Returns the value of the '<em><b>Bean</b></em>' attribute.
	 * @model
	 * @generated
	 */
	boolean isBean();

	/**
	 * @generated
	 */
	void setBean(boolean value);

} // MType
