/*
 * Root object of an XML-backed EMF document, holding mixed content, namespace prefix and schema
 * location maps, and one project element.
 */
package com.pelnelio.ide.internal.api.project.core.model;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface DocumentRoot extends EObject {
	FeatureMap getMixed();

	EMap<String, String> getXMLNSPrefixMap();

	EMap<String, String> getXSISchemaLocation();

	MProject getProject();

	void setProject(MProject value);
}
