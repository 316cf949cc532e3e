package com.pelnelio.ide.internal.kit.model.util;

import com.pelnelio.ide.internal.kit.model.KitModelPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMLHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * The <b>Resource</b> of a kit database (*.kits). Elements without a namespace are resolved
 * against the kit model package, and loading goes through KitXMLHandler.
 *
 * @see com.pelnelio.ide.internal.kit.model.util.KitModelResourceFactoryImpl
 */
public class KitModelResourceImpl extends XMLResourceImpl {

	/**
	 * Creates an instance of the resource.
	 *
	 * @param uri the URI of the new resource.
	 */
	public KitModelResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected XMLHelper createXMLHelper() {
		XMLHelperImpl helper = new XMLHelperImpl(this);
		helper.setNoNamespacePackage(KitModelPackage.eINSTANCE);
		return helper;
	}

	@Override
	protected XMLLoad createXMLLoad() {
		return new XMLLoadKit(createXMLHelper());
	}

	@Override
	protected XMLSave createXMLSave() {
		return new XMLSaveKit(createXMLHelper());
	}

}
