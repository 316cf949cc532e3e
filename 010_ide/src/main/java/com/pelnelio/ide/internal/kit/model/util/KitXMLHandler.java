/*
 * A SAX handler for kit XML that rewrites property keys and downgrades errors about unknown
 * content. When the "key" attribute is set on a StringToStringMapImpl entry, the key is looked up
 * through a DescriptorPropertyMapper and replaced by the found property's id. Unknown keys are
 * logged with the file location and line, then stored unchanged. FeatureNotFound and ClassNotFound
 * errors become logged warnings so that loading continues, while other errors go to the
 * superclass.
 */
package com.pelnelio.ide.internal.kit.model.util;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;
import com.pelnelio.ide.internal.kit.core.Activator;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.FeatureNotFoundException;
import org.eclipse.emf.ecore.xmi.XMIException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;

public class KitXMLHandler extends SAXXMLHandler {

    private DescriptorPropertyMapper kitPropMapper = new DescriptorPropertyMapper("kits", "Kit");
    
	public KitXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options) {
		super(xmiResource, helper, options);
        // Set in the constructor so it applies to every key looked up during this handler's parse.
        kitPropMapper.setHandleIncludingGroups(true);
	}

	@Override
	protected EStructuralFeature getFeature(EObject object, String prefix, String name, boolean isElement) {
		EStructuralFeature result = null;
		// The result is always null at this point, so this override always returns the
		// superclass's feature.
		if (result == null) {
			result = super.getFeature(object, prefix, name, isElement);
		}
		return result;
	}
	

    @Override
    protected void setAttribValue(EObject object, String name, String value) {
        if (object instanceof StringToStringMapImpl && name.equals("key")) {
            // a property has started
            IProperty prop = kitPropMapper.findProperty(value);
            if (prop != null) {
                // A matched key is stored as the property's id rather than as the text read from
                // the file.
                value = prop.getId();
            } else {
                // unknown keys are only logged and kept as they are
				Activator.reporter.logWarning("unknown kit property " + value + " in " + getLocation() + ":" + getLineNumber());
            }
        }
        super.setAttribValue(object, name, value);
    }

    @Override
    public void error(XMIException e) {
    	// unknown features or classes are only logged as warnings
        if (e instanceof FeatureNotFoundException || e instanceof org.eclipse.emf.ecore.xmi.ClassNotFoundException) {
            Activator.reporter.logWarning("Unknown content in *.kits file -- please update the IDE", e);
        } else {
            super.error(e);
        }
    }

}
