package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.impl.StringToStringMapImpl;
import com.pelnelio.ide.internal.api.project.core.model.MFolderEntry;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelPackage;
import com.pelnelio.ide.internal.project.core.model.Activator;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.FeatureNotFoundException;
import org.eclipse.emf.ecore.xmi.XMIException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;

/**
 * Custom XMLHandler for use with XMLLoadProject. Overrides create object
 * from feature type to ensure that content types are used for "file" and
 * "folder" entries. Otherwise, this defers the
 * createObjectFromFeatureType to the SAXXMLHandler
 * 
 * This code is NOT API
 * 
 */
public class ProjectXMLHandler extends SAXXMLHandler {

	public ProjectXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options) {
		super(xmiResource, helper, options);
	}

	/**
	 * Files under a folder entry always become MFileContent. Folders become MFolderContent only
	 * when they carry a uri, includeAllFiles or includeAllFolders attribute. Anything else takes
	 * the default creation path.
	 */
	@Override
	protected EObject createObjectFromFeatureType(EObject peekObject, EStructuralFeature feature) {
		EObject result = null;
		if ((peekObject instanceof MFolderEntry) && (feature == ProjectModelPackage.eINSTANCE.getMFolderEntry_Files())) {
			result = ProjectModelFactory.eINSTANCE.createMFileContent();
		} else if ((peekObject instanceof MFolderEntry)
				&& (feature == ProjectModelPackage.eINSTANCE.getMFolderEntry_Folders())
				// Not so sure about the following condition ... ordering of
				// subsequent
				// if branches get lost ...
				&& (attribs.getValue("uri") != null
						|| attribs.getValue("includeAllFiles") != null
						|| attribs.getValue("includeAllFolders") != null)) {
			result = ProjectModelFactory.eINSTANCE.createMFolderContent();
		}

		// An object created here must be attached to its parent and have its attributes read
		// before processObject, so that later child elements nest under it. The default branch
		// does not need these steps.
		if (result != null) {
			setFeatureValue(peekObject, feature, result);
			// This is a bit incredible; loading an object can be a bit tricky,
			// and it's done in several steps:
			handleObjectAttribs(result); // 1st attributes are loaded
			processObject(result); // 2nd etc. the children
		} else {
			result = super.createObjectFromFeatureType(peekObject, feature);
		}
		return result;
	}

	/**
	 * Element text read while a string map entry is the current object becomes that entry's value.
	 * This happens after the default text handling has run.
	 */
	@Override
	public void characters(char [] ch, int start, int length) {
		super.characters(ch, start, length);

		if (objects.peek() instanceof StringToStringMapImpl) {
			StringToStringMapImpl result = (StringToStringMapImpl) objects.peek();
			String text = new String(ch, start, length);
			String previous = result.getValue();
			result.setValue(previous == null ? text : previous + text);
		}
	}

	/**
	 * These element names resolve to fixed features no matter which object is current. Attributes
	 * and any other names fall through to the default lookup.
	 */
	@Override
	protected EStructuralFeature getFeature(EObject object, String prefix, String name, boolean isElement) {
		Object feature = null;

		if (isElement) {
			if ("folder".equals(name)) {
				feature = ProjectModelPackage.eINSTANCE.getMFolderEntry_Folders();
			} else if ("file".equals(name)) {
				feature = ProjectModelPackage.eINSTANCE.getMFolderEntry_Files();
			} else if ("sourceFolder".equals(name)) {
				feature = ProjectModelPackage.eINSTANCE.getMConfigSettings_SourceFolders();
			} else if ("excludedPath".equals(name)) {
				feature = ProjectModelPackage.eINSTANCE.getMConfigSettings_ExcludedPaths();
			} else if ("entrySetting".equals(name)) {
				feature = ProjectModelPackage.eINSTANCE.getMConfigSettings_EntrySettings();
			} else if ("property".equals(name)) {
				feature = IDEModelPackage.eINSTANCE.getMDescriptor_Properties();
			}
		}

		if (feature == null) {
			feature = super.getFeature(object, prefix, name, isElement);
		}

		return (EStructuralFeature) feature;
	}

	@Override
	protected String getXSIType() {
		// "folder" and "file" elements with a uri attribute are content
		// entries; everything else is left to the default handling

		if ("folder".equals(elements.peek())) {
			if (attribs.getValue("uri") != null) {
				return "folderContent";
			}
		} else if ("file".equals(elements.peek())) {
			if (attribs.getValue("uri") != null) {
				return "fileContent";
			}
		}

		return super.getXSIType();
	}
	
	/**
	 * Unknown elements or types are logged as a warning and loading continues. All other errors go
	 * to the default error handling.
	 */
	@Override
	public void error(XMIException e) {
		if (e instanceof FeatureNotFoundException
		|| e instanceof org.eclipse.emf.ecore.xmi.ClassNotFoundException) {
			Activator.reporter.logWarning("Unknown content in *.slsproj file -- please update the IDE", e);
		} else {
			super.error(e);
		}
	}
}
