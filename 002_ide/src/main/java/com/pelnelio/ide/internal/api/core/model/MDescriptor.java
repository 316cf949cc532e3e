package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>MDescriptor</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MDescriptor#getProperties <em>Properties</em>}</li>
 *   <li>{@link MDescriptor#getPropertyScope <em>Property Scope</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMDescriptor()
 * @model
 * @generated
 */
public interface MDescriptor extends MDescribable {
	/**
	 * Returns the value of the '<em><b>Properties</b></em>' map, property id to value literal.
	 * @model mapType="StringToStringMap&lt;org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString&gt;"
	 *        extendedMetaData="name='property' kind='elementOnly' namespace='##targetNamespace'"
	 * @generated
	 */
	EMap<String, String> getProperties();

	/**
	 * Returns the value of the '<em><b>Property Scope</b></em>' attribute. The default value is <code>""</code>.
	 * @model default=""
	 * @generated
	 */
	String getPropertyScope();

	/**
	 * @generated
	 */
	void setPropertyScope(String value);

} // MDescriptor
