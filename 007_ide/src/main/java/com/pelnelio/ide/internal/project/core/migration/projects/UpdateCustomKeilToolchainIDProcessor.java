package com.pelnelio.ide.internal.project.core.migration.projects;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.migration.IProjectMigrationModel;
import com.pelnelio.ide.internal.project.core.migration.MigrateSdkOptions;
import com.pelnelio.ide.internal.project.core.migration.ProjectMigrationModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is used to adjust project .cproject file to update any reference to an old
 * keil full ID to a new Studio sdk Keil 3 full ID
 *
 */
public class UpdateCustomKeilToolchainIDProcessor implements IImportFilePostProcessor {

	Pattern keilFullToolchainIDPattern = Pattern.compile("com.pelnelio.ide.si8051.keil:\\d+\\.\\d+\\.\\d+\\.\\d+"); //$NON-NLS-1$

    /**
     * Reset to null at the start of every process call. While it is null, each value's matches are
     * replaced with a truncated form of that value's first match.
     */
    String newFullToolchainID = null;
    String newShortToolchainID = null;

    private IProjectMigrationModel model; 

	/**
	 * Default implementation uses ProjectMigrationModel to wrap migration attributes
	 */
	public UpdateCustomKeilToolchainIDProcessor() {
		// Wraps a fresh ProjectMigrationModel, so the model is non-null until setModel changes it.
		this(new ProjectMigrationModel());
	}

	/**
	 * Processor relies on the given project migration model
	 * @param aModel
	 */
	public UpdateCustomKeilToolchainIDProcessor(IProjectMigrationModel aModel) {
		this.model = aModel;
	}

    /**
     * Update Keil toolchain IDs in the project .cproject file
     *
     * @param inputFile
     * @param monitor given to support progress monitoring
     * @return error status if the file is missing or cannot be read or written back, cancel status if project settings are left alone, OK otherwise
     */
	@Override
	public IStatus process(IFile inputFile, IProgressMonitor monitor) {
		// Checked before the model option, so a missing file is an error even when settings are to
		// be left alone.
		if (inputFile == null || !inputFile.exists()) 
			return new Status(Status.ERROR, Activator.ID, "Migration cannot post process file"); //$NON-NLS-1$
		if (model != null && model.getSdkMigrateOption() != null && model.getSdkMigrateOption().equals(MigrateSdkOptions.LEAVE_PROJECT_SETTINGS_ALONE))
			return Status.CANCEL_STATUS;
		// Only a file named exactly ".cproject" is rewritten. Any other existing file comes back
		// OK untouched.
		if (inputFile.getName().equals(".cproject")) { //$NON-NLS-1$
			InputStream fileInput = null;
			ByteArrayOutputStream outStream = null;
			InputStream outStreamContent = null;
			try {
				fileInput = inputFile.getContents();
				
				DocumentBuilderFactory documentBFactory = DocumentBuilderFactoryImpl.newInstance();
				// do not resolve external entities or DTDs from project files
				documentBFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				documentBFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				documentBFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				documentBFactory.setExpandEntityReferences(false);
			    DocumentBuilder docBuilder = documentBFactory.newDocumentBuilder();	
				Document doc = docBuilder.parse(fileInput);
		
				// One instance can process several files, so per-file state is cleared before each
				// walk.
				newFullToolchainID = null;
				newShortToolchainID = null;
				updateValues(doc.getDocumentElement());
				
			    outStream = new ByteArrayOutputStream();
		        Source xmlSource = new DOMSource(doc);
				Result outputTarget = new StreamResult(outStream);
				// The whole document is serialized and written back even when no ID matched, so
				// formatting may change on every processed .cproject.
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.transform(xmlSource, outputTarget);
	
				outStreamContent = new ByteArrayInputStream(
						outStream.toByteArray());
				// Replace file contents by post processed stream
				inputFile.setContents(outStreamContent, true, true, monitor);
				inputFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
			}
			catch (CoreException e) {
				// Failures to read or write the file are logged and returned to the caller as an error.
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
				return new Status(Status.ERROR, Activator.ID, "Error while post processing file", e); //$NON-NLS-1$
			}
			catch (ParserConfigurationException e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			}
			catch (SAXException e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			}
			catch (IOException e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			}
			catch (TransformerConfigurationException e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			}
			catch (TransformerException e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			}
			catch (TransformerFactoryConfigurationError e) {
				Activator.reporter.logError("Error while post processing file", e); //$NON-NLS-1$
			} finally {
				// Each stream is closed in its own try, so a failed close does not skip the
				// others.
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException e) {
						Activator.reporter.logWarning("Cannot close stream for post processed file", e);
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						Activator.reporter.logWarning("Cannot close stream for post processed file", e);
					}
				}
				if (outStreamContent != null) {
					try {
						outStreamContent.close();
					} catch (IOException e) {
						Activator.reporter.logWarning("Cannot close stream for post processed file", e);
					}
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Update any occurrence of an old full Keil toolchain ID in attributes and node values
	 * @param node
	 */
	public void updateValues(Node node) {
		// change attributes
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
					String attrValue = attr.getNodeValue();
					
					Matcher keilFullMatcher = keilFullToolchainIDPattern.matcher(attrValue);
					String newToolchainID = updateNodeValue(attr, keilFullMatcher, newFullToolchainID);
					// The ID is stored only while the descriptor has none, so the first matched ID
					// wins and later matches do not overwrite it.
					if (newToolchainID != null && TextUtils.isEmpty(model.getDescriptor().getToolchainId())) {
						model.getDescriptor().setToolchainId(newToolchainID);
					}
				}
			}
		}
		// check node content
		String nodeValue = node.getNodeValue();
		if (nodeValue != null) {
			Matcher keilFullMatcher = keilFullToolchainIDPattern.matcher(nodeValue);
			updateNodeValue(node, keilFullMatcher, newFullToolchainID);
		}

		// recurse into element children
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				updateValues(child);
			}
		}
	}
	
	/**
	 * Update matcher input with a replacement sequence if given or with a truncated matching
	 * @param node to update
	 * @param matcher matching old pattern
	 * @param replacement sequence
	 * @return either given replacement for Keil toolchain ID, or extracted value from string matching
	 */
	public String updateNodeValue (Node node, Matcher matcher, String replacement) {
		String nodevalue = null;
		if (matcher.find() ) {
			if (replacement == null) {
				String matching = matcher.group();
				replacement = matching.substring(0, matching.lastIndexOf("."));
			}
			nodevalue = matcher.replaceAll(replacement); 
		}

		if (nodevalue != null) {
			node.setNodeValue(nodevalue);
		}
		
		// Null when nothing matched and no replacement was given. A given replacement is returned
		// even without a match.
		return replacement;
	}

    /**
     * Retrieve the model used by this processor
     */
	@Override
	public IProjectMigrationModel getModel() {
		return model;
	}

    /**
     * Set the model used by this processor
     * @param aModel
     */
	@Override
	public void setModel(IProjectMigrationModel aModel) {
		this.model = aModel;		
	}

}
