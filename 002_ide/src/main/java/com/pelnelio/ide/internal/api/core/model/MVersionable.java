package com.pelnelio.ide.internal.api.core.model;

import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.Version;

/**
 * A representation of the model object '<em><b>MVersionable</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link MVersionable#getVersion <em>Version</em>}</li>
 * </ul>
 *
 * @see IDEModelPackage#getMVersionable()
 * @model
 * @generated
 */
public interface MVersionable extends EObject {
	/**
	 * Returns the value of the '<em><b>Version</b></em>' attribute.
	 * @model dataType="Version"
	 * @generated
	 */
	Version getVersion();

	/**
	 * @generated
	 */
	void setVersion(Version value);

	/**
	 * Compares this version with the version of <code>other</code>; a missing version counts as
	 * the empty version 0.0.0.
	 * @return a negative number, zero or a positive number as this version is lower than, equal
	 *         to or higher than the other
	 * @model
	 * @generated
	 */
	int compareVersionTo(MVersionable other);

} // MVersionable
