/*
 * Reads a project file in one plain SAX pass and fills an MDescriptor with the project's
 * attributes and properties, without building the full model. parseSlsProj resets the per-parse
 * fields and then hands this object to the parser as its handler, so startElement and endElement
 * run in document order. Each folder element pushes its name and uri onto two path strings, and
 * endElement pops them again, so a file element sees the path of the folders that enclose it. The
 * first .c or .asm file whose name lacks InitDevice becomes the default file to open. Later
 * qualifying files overwrite it until one is accepted as the best default.
 */
package com.pelnelio.ide.internal.api.project.core.model.util;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.model.ProjectModelFactory;
import com.pelnelio.ide.internal.project.core.model.Activator;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuickProjectXMLParser extends DefaultHandler {
	public static final String DEFAULT_INIT_OPENED = "defaultInitOpened";
	public static final String DEFAULT_INIT_OPENED_URI = "defaultInitOpenedURI";
	public static final String NO_TEST_BUILD = "nojunitbuild";

	protected static final String TOOLCHAIN_COMPATIBILITY = "toolchainCompatibility";
	protected static final String KIT_COMPATIBILITY = "kitCompatibility";
	protected static final String DESCRIPTION = "description";
	protected static final String LABEL = "label";
	protected static final String MODULE = "module";
	/**
	 * The descriptor is filled in place and returned, so the caller's own descriptor is changed
	 * when one is passed in.
	 */
	protected MDescriptor descriptorOut;
	
	/**
	 * Enclosing folder names, with each level stored as the marker, the name and "/". Inside
	 * folders src and then util it holds "%&%src/%&%util/".
	 */
	private String insideFolder;
	private String insideFolderURI;
	/**
	 * Once true, later files no longer replace the default-open entries for the rest of this
	 * parse.
	 */
	private boolean foundBestDefault;
	
	public MDescriptor parseSlsProj(File slsproj) throws CoreException {
		return parseSlsProj(slsproj, ProjectModelFactory.eINSTANCE.createMProject());
		
	}
	
	/**
	 * Resets the folder paths and the best-default flag so one parser instance can be reused.
	 * Every parse failure is wrapped in a CoreException that names the file, and the descriptor
	 * may already be partly filled when it is thrown.
	 */
	public MDescriptor parseSlsProj(File slsproj, MDescriptor desc) throws CoreException {
		descriptorOut = desc;
		
		insideFolder = "";
		insideFolderURI = "";
		
		foundBestDefault = false;
		
		SAXParserFactory saxfactory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities in project files
			saxfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// the parser does not support these features; parse with its defaults
		}
		try {
			SAXParser parser = saxfactory.newSAXParser();
			parser.parse(slsproj, this);
		} catch (ParserConfigurationException e) {
			throw Activator.reporter.newCoreException(
					"Sax Parser could not be properly configured for " + slsproj.getName() + " at " + slsproj.getAbsolutePath(), e);
		} catch (SAXException e) {
			throw Activator.reporter.newCoreException(
					"Sax Parsing of " + slsproj.getName() + " could not be completed " + slsproj.getAbsolutePath(), e);
		} catch (IOException e) {
			throw Activator.reporter.newCoreException(
					"File " + slsproj.getName() + " could not be read at " + slsproj.getAbsolutePath(), e);
		}
		
		return descriptorOut;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String nameValue = attributes.getValue("name");
		// An absent uri becomes "" rather than null, so the path concatenation below never adds
		// the text "null".
		String fileURI = (attributes.getValue("uri") == null)?
				"":attributes.getValue("uri");
		
		if (qName.matches("project")) {
			descriptorOut.getProperties().put("partCompatibility", attributes.getValue("partCompatibility"));
			descriptorOut.getProperties().put(TOOLCHAIN_COMPATIBILITY, attributes.getValue(TOOLCHAIN_COMPATIBILITY));
			descriptorOut.getProperties().put(KIT_COMPATIBILITY, attributes.getValue(KIT_COMPATIBILITY));
			
			descriptorOut.setDescription(attributes.getValue(DESCRIPTION));
			descriptorOut.setLabel(attributes.getValue(LABEL));

			// An id takes precedence and the name is stored only when there is no id. The stored
			// name is later compared against file names in the best-default check.
			if (attributes.getValue("id") != null) {
				descriptorOut.setId(attributes.getValue("id"));
			} else if (nameValue != null) {
				descriptorOut.setName(nameValue);
			}
			
		} else if (qName.matches("property")) {
			
			descriptorOut.getProperties().put(attributes.getValue("key"), attributes.getValue("value"));

		} else if (qName.matches("folder")) {
			// Pushes one folder level. The marker lets endElement find where this level starts.
			insideFolder += "%&%" + nameValue + "/";
			insideFolderURI += "%&%" + fileURI + "/";

		} else if (qName.matches("file") && nameValue.matches(".*(\\.c|\\.asm)")
				&& !foundBestDefault) {
			// in hierarchy is root, /SRC/main.c, /src/proj.c, /proj.c
			if (!nameValue.matches(".*InitDevice.*")) {
				// Without a uri, the URI path ends with the file name instead.
				fileURI = (fileURI.equals(""))? nameValue:fileURI;
				// The markers are stripped to give a plain path. main.c inside folder src gives
				// "src/main.c".
				descriptorOut.getProperties().put(DEFAULT_INIT_OPENED, insideFolder.replaceAll("%&%", "") + nameValue);
				descriptorOut.getProperties().put(DEFAULT_INIT_OPENED_URI, insideFolderURI.replaceAll("%&%", "") + fileURI);
				
				//foldername is src
				if (insideFolder.matches("%&%src/.*|%&%source/.*") &&
						((descriptorOut.getName() != null
								&& nameValue.toLowerCase().contains(descriptorOut.getName().toLowerCase()))
								|| nameValue.toLowerCase().contains("main"))) {
					// This requires the outermost folder to be exactly src or source, at any depth
					// below it, and the file name to contain the project name or "main", ignoring
					// case. For example, src/app/main.c stops the search.
					foundBestDefault = true;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {		
		if (qName.matches("folder")) {
			// Cuts at the last marker, which drops the innermost level: "%&%src/%&%util/" becomes
			// "%&%src/".
			insideFolder = insideFolder.substring(0, insideFolder.lastIndexOf("%&%"));
			insideFolderURI = insideFolderURI.substring(0, insideFolderURI.lastIndexOf("%&%"));
		}
	}
}
