package com.pelnelio.ide.internal.api.core.model.util;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorsPersistence;
import com.pelnelio.ide.internal.api.core.manager.XercesXMLParserPool;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.core.model.MDescriptors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * This is a utility class that manages load/store operations on descriptors.
 * It is also able to load/store from/to a file and from/to a string.
 * <p/>
 * When an <code>IDescriptorsPersistence</code> is given, reading and writing is delegated to it.
 * Otherwise a standalone <code>XMLResourceImpl</code> (without a URI) is created and loaded or
 * saved with options that use a Xerces based parser pool:
 * <code>
 * XMLResource rsrc = new XMLResourceImpl(null);
 * rsrc.load(InputStream, <<paramsMap>>);
 * </code>
 */
public class IDEModelUtils {

	/**
	 * Only static methods are offered, so no instance is ever created.
	 */
	private IDEModelUtils() {
		// Do nothing
	}

	/**
	 * Used in EMF load/save methods; records unknown features, enables lax feature processing
	 * and sets the "USE_PARSER_POOL" option to a Xerces parser pool.
	 */
	final static Map<Object, Object> resourceLoadOptions = new HashMap<Object, Object>();
	static {
	    // Unknown features are recorded instead of failing the load, and lax processing tolerates
	    // features that do not match the model.
	    resourceLoadOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
	    resourceLoadOptions.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
	    // The map is static, so this single parser pool instance is shared by all loads and saves
	    // in this class.
	    resourceLoadOptions.put(XMLResource.OPTION_USE_PARSER_POOL, new XercesXMLParserPool(true));
	}

	/**
	 * Loads the descriptors from the provided descriptor file, using the given persistence
	 * if there is one, or a standalone XML resource otherwise.
	 * If the file does not exist, an empty list is returned.
	 *
	 * @param file is a file to load from.
	 * @param descriptorsPersistence is a persistence manager for loading descriptors, or null to use an XML resource.
	 * @return the loaded descriptor list.
	 * @throws IOException in case of problems.
	 */
	public static List<MDescriptor> loadMDescriptorsFromFile(File file, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
		// A missing file is treated as having no descriptors, and the caller gets a new modifiable
		// list each time.
		if (!file.exists()) {
			return new ArrayList<MDescriptor>();
		}

		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
		try {
			return loadMDescriptor(stream, descriptorsPersistence);
		} finally {
			// Closed here even when loading throws, since loadMDescriptor never closes the stream
			// it is given.
			stream.close();
		}
	}

	/**
	 * Loads the descriptors from the provided XML string (XMI), using the given persistence
	 * if there is one, or a standalone XML resource otherwise.
	 *
	 * @param descsStr
	 *            is the descriptors XML, read as UTF-8.
	 * @param descriptorsPersistence
	 *            is a persistence manager for loading descriptors, or null to use an XML resource.
	 * @return the loaded descriptor list.
	 * @throws IOException
	 *             in case of problems.
	 */
	public static List<MDescriptor> loadMDescriptorsFromString(String descsStr, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
		// Encoded as UTF-8 so the bytes match the encoding used when storing to a string.
		ByteArrayInputStream stream = new ByteArrayInputStream(descsStr.getBytes("UTF-8")); //$NON-NLS-1$
		try {
			return loadMDescriptor(stream, descriptorsPersistence);
		} finally {
			stream.close();
		}
	}

	/**
	 * Loads the descriptors from the provided <code>InputStream</code> instance.
	 * <p/>
	 * When an <code>IDescriptorsPersistence</code> is given, it reads the descriptors from the stream.
	 * Otherwise a standalone XML resource (without a URI) is loaded from the stream; if its first
	 * root object is an <code>MDescriptors</code>, its descriptors are returned, if it is an
	 * <code>MDescriptor</code>, that descriptor is returned.
	 *
	 * @param stream is <code>InputStream</code> pointed to the descriptors
	 * @param descriptorsPersistence is a persistence manager for loading descriptors, or null to use an XML resource.
	 * @return the loaded descriptor list.
	 * @throws IOException in case of problems.
	 */
	public static List<MDescriptor> loadMDescriptor(InputStream stream, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
		List<MDescriptor> descs = new ArrayList<MDescriptor>();

		// A non-null persistence takes precedence, and the resource options are then not used.
		if (descriptorsPersistence != null) {
			descs.addAll(descriptorsPersistence.readDescriptors(stream));
		} else {
			Resource rsrc = new XMLResourceImpl(null);
		    rsrc.load(stream, resourceLoadOptions);
		    // An empty resource, or a first root that is neither MDescriptors nor MDescriptor,
		    // yields an empty list rather than an error; roots after the first are ignored.
		    if (!rsrc.getContents().isEmpty()) {
		    	EObject obj = rsrc.getContents().get(0);
		    	if (obj instanceof MDescriptors) {
		    		descs.addAll(((MDescriptors)rsrc.getContents().get(0)).getDescriptors());
		    	} else if (obj instanceof MDescriptor) {
		    		descs.add((MDescriptor)rsrc.getContents().get(0));
		    	}
		    }
		}

		return descs;
	}

	/**
	 * Saves the list of descriptors into the resulting <code>String</code> instance.
	 *
	 * @param descs is the list of descriptors to save.
	 * @param descriptorsPersistence is a persistence manager for storing descriptors, or null to use an XML resource.
	 * @return the saved descriptors as <code>String</code> instance.
	 * @throws IOException in case of problems.
	 */
	public static String storeMDescriptorsToString(List<MDescriptor> descs, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
	   		storeMDescriptors(bos, descs, descriptorsPersistence);
	   		// Decodes with UTF-8 to match the encoding set on the XML resource below, so a
	   		// store-then-load round trip through loadMDescriptorsFromString, which encodes with
	   		// UTF-8, keeps non-ASCII text intact.
	   		return new String(bos.toByteArray(), "UTF-8");
		} finally {
			bos.close();
		}
	}

	/**
	 * Saves the list of descriptors to the file that is provided.
	 *
	 * @param file is the file to save to.
	 * @param descs is the list of descriptors to save.
	 * @param descriptorsPersistence is a persistence manager for storing descriptors, or null to use an XML resource.
	 * @throws IOException in case of problems.
	 */
	public static void storeMDescriptorsToFile(File file, List<MDescriptor> descs, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
	   	BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
		try {
	   		storeMDescriptors(stream, descs, descriptorsPersistence);
		} finally {
			stream.close();
		}
	}

	/**
	 * Saves the list of descriptors to the <code>OutputStream</code> specified.
	 * <p/>
	 * When an <code>IDescriptorsPersistence</code> is given, it writes the descriptors to the stream.
	 * Otherwise the descriptors are added to a new <code>MDescriptors</code> root, which is saved
	 * through a standalone XML resource (without a URI) as XML 1.1 in UTF-8:
	 * <code>
	 * XMLResource rsrc = new XMLResourceImpl(null);
	 * rsrc.save(OutputStream, <<paramsMap>>);
	 * </code>
	 *
	 * @param stream is <code>OutputStream</code> instance to save the list of descriptors.
	 * @param descs is the list of descriptors to save.
	 * @param descriptorsPersistence is a persistence manager for storing descriptors, or null to use an XML resource.
	 * @throws IOException in case of problems.
	 */
	public static void storeMDescriptors(OutputStream stream, List<MDescriptor> descs, IDescriptorsPersistence descriptorsPersistence)
			throws IOException {
		if (descriptorsPersistence == null) {
			MDescriptors descsOut = IDEModelFactory.eINSTANCE.createMDescriptors();
	   		for (MDescriptor descr : descs) {
	   			descsOut.getDescriptors().add(descr);
	   		}

	   		XMLResource rsrc = new XMLResourceImpl(null);
	   		rsrc.getContents().add(descsOut);

	   		// The resource is written as XML 1.1 in UTF-8; readers of the stored output must
	   		// accept an XML 1.1 declaration.
	   		rsrc.setXMLVersion("1.1"); //$NON-NLS-1$
	   		rsrc.setEncoding("UTF-8"); //$NON-NLS-1$
	   		// The same static option map is passed to save as well as load, so any entry added to
	   		// it affects both directions and every caller.
	   		rsrc.save(stream, resourceLoadOptions);
		} else {
	   		descriptorsPersistence.writeDescriptors(stream, descs);
		}
	}

}
