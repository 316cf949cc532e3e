package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IProperty;
import com.pelnelio.ide.internal.api.core.DescriptorPropertyMapper;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;
import com.pelnelio.ide.internal.part.model.MCollection;
import com.pelnelio.ide.internal.part.model.MPartGroup;
import com.pelnelio.ide.internal.part.model.PartModelPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.FeatureNotFoundException;
import org.eclipse.emf.ecore.xmi.XMIException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;

/**
 * The part registry XML format has some legacy constructs that we want to
 * support:
 * 
 * <group>
 * 		<group>
 * 			<...>
 * 		</group>
 * 		<group>
 * 			<....>
 * 		</group>
 * </group> 
 * 
 * Nested groups (of groups). And the ordering of the model
 * element is thus:
 * 
 *   CollectionElement: (group|part)*
 *     group: (group|part)*
 * 
 * In addition the key attribute of property entries is resolved
 * through the part/group property mapper and replaced by the
 * id of the matching property.
 */
public class PartXMLHandler extends SAXXMLHandler {

	/**
	 * Property keys are looked up across both part and group properties.
	 */
	private DescriptorPropertyMapper partGroupPropMapper = new DescriptorPropertyMapper("partGroup", "Part Group"); //$NON-NLS-2$

	public PartXMLHandler(XMLResource xmiResource, XMLHelper helper,
			Map<?, ?> options) {
		super(xmiResource, helper, options);
		partGroupPropMapper.setHandleIncludingGroups(true);
	}

	@Override
	protected EStructuralFeature getFeature(EObject object, String prefix,
			String name, boolean isElement) {
		EStructuralFeature o = null;
		// A "group" element under a collection or a group goes into its groups. A "part" element
		// is mapped here only inside a group; elsewhere the default lookup decides.
		if (isElement && "group".equals(name)) { //$NON-NLS-1$
			if (object instanceof MCollection)
				o = PartModelPackage.eINSTANCE.getMCollection_Groups();
			else if (object instanceof MPartGroup)
				o = PartModelPackage.eINSTANCE.getMPartGroup_Groups();
		}
		else if (isElement && "part".equals(name)) { //$NON-NLS-1$
			if (object instanceof MPartGroup)
				o = PartModelPackage.eINSTANCE.getMPartGroup_Parts();
		}
		else if (isElement && "property".equals(name)) { //$NON-NLS-1$
			if (object instanceof MDescriptor) {
				o = IDEModelPackage.eINSTANCE.getMDescriptor_Properties();
			}
		}
		// Every name not handled above falls back to the default feature lookup.
		if (o==null) {
			o = super.getFeature(object, prefix, name, isElement);
		}
		return o; 
	}

	@Override
	protected void setAttribValue(EObject object, String name, String value) {
		// The key of a property entry is replaced by the id of the matching property. An unknown
		// key is kept unchanged and logged with its file location.
		if (object instanceof StringToStringMapImpl) {
			if (name.equals("key")) { //$NON-NLS-1$
				IProperty prop = partGroupPropMapper.findProperty(value);
				if (prop != null) {
					value = prop.getId();
				} else {
					Activator.reporter.logWarning("unknown part/group property "+value+" in "+getLocation()+":"+getLineNumber());
				}
			}
		}

		super.setAttribValue(object, name, value);
	}

	@Override
	public void error(XMIException exception) {
		// Unknown elements or classes are only warned about, so files with newer content still
		// load. All other errors keep the default handling.
		if (exception instanceof FeatureNotFoundException ||
			exception instanceof org.eclipse.emf.ecore.xmi.ClassNotFoundException) {
			Activator.reporter.logWarning("Unknown content in *.parts file -- please update the IDE", exception);
		} else {
			super.error(exception);
		}
	}
	
}
