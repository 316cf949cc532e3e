package com.pelnelio.ide.internal.api.core.model;

/**
 * A representation of the model object '<em><b>MProperty</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MProperty#getTypeId <em>Type Id</em>}</li>
 *   <li>{@link MProperty#getDefaultValueLiteral <em>Default Value Literal</em>}</li>
 *   <li>{@link MProperty#getAliased <em>Aliased</em>}</li>
 *   <li>{@link MProperty#getBundleId <em>Bundle Id</em>}</li>
 * </ul>
 * A property inside a property group without an explicit id has the id
 * <code>&lt;group id&gt;.&lt;name&gt;</code>.
 *
 * @see IDEModelPackage#getMProperty()
 * @model
 * @generated
 */
public interface MProperty extends MDescriptor {
	/**
	 * Returns the value of the '<em><b>Type Id</b></em>' attribute.
	 * @model
	 * @generated
	 */
	String getTypeId();

	/**
	 * @generated
	 */
	void setTypeId(String value);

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
	 * Returns the value of the '<em><b>Aliased</b></em>' reference: the property this one is an
	 * alias of.
	 * @model
	 * @generated
	 */
	MProperty getAliased();

	/**
	 * @generated
	 */
	void setAliased(MProperty value);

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
	 * Returns the registered type named by the type id, or else the type of the aliased property.
	 * @model kind="operation"
	 * @generated
	 */
	MType getType();

} // MProperty
