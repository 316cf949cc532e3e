/*
 * Builds the XML resources used for part databases. Each saves as UTF-8 without type information
 * and uses one XMLMap, for both load and save, that ties the collection, group and part element
 * names to their model classes. PartResource reads unprefixed elements against the part model
 * package, parses through XMLLoadPart and writes through XMLSavePart.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.part.model.PartModelPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLInfoImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * XML resource factory
 */
public class PartResourceFactory implements Resource.Factory {

	static final String DEFAULT_ENCODING = "UTF-8";

	@Override
	public Resource createResource(URI uri) {
		XMLResourceImpl result = new PartResource(uri);
		// use UTF-8 encoding by default
		result.getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, DEFAULT_ENCODING);
		// disable type information output
		result.getDefaultSaveOptions().put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, false);
		
		// xml mapping (without using extended metadata)
		
		XMLResource.XMLMap xmlMap = new XMLMapImpl();
		// Without extended metadata, this map is what binds each element name to its EClass in
		// both directions.
		XMLResource.XMLInfo info;
		
		info = new XMLInfoImpl();
		info.setName("collection");
		xmlMap.add(PartModelPackage.eINSTANCE.getMCollection(), info);
		
		info = new XMLInfoImpl();
		info.setName("group");
		xmlMap.add(PartModelPackage.eINSTANCE.getMPartGroup(), info);
		
		info = new XMLInfoImpl();
		info.setName("part");
		xmlMap.add(PartModelPackage.eINSTANCE.getMPart(), info);
		
		result.getDefaultLoadOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);
		result.getDefaultSaveOptions().put(XMLResource.OPTION_XML_MAP, xmlMap);
		return result;
	}
	
	
	class PartResource extends XMLResourceImpl {
		public PartResource(URI uri) {
			super(uri);
		}
		@Override
		protected XMLHelper createXMLHelper() {
			XMLHelperImpl helper = new XMLHelperImpl(this);
			// Elements without a namespace resolve against the part model, so database files need
			// no namespace declaration.
			helper.setNoNamespacePackage(PartModelPackage.eINSTANCE);
			return helper;
		}
		@Override
		protected XMLLoad createXMLLoad() {
			return new XMLLoadPart(createXMLHelper());
		}
		@Override
		protected XMLSave createXMLSave() {
			return new XMLSavePart(createXMLHelper());
		}
	}
	
}
