/*
 * Builds and checks example project template descriptors. Each builder asks the shared creator for
 * a fresh project-model descriptor, casts it to IWriteableDescriptor and fills name, label,
 * category and compatibility properties. The add variants also append it to the caller's list.
 * checkForModuleCompatibility runs the shared parser, which gathers module ids from a project
 * file, and rejects the file when any id has no compatible module. The parser and the list of
 * reported modules are static, so all callers share them.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.ExceptionUtils;
import com.pelnelio.ide.internal.api.core.manager.IDynamicDescriptionProvider;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.project.core.ImportMode;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.project.core.model.util.QuickProjectXMLParser;
import com.pelnelio.ide.internal.api.project.core.modules.IModuleDescriptor;
import com.pelnelio.ide.internal.api.project.core.modules.Module;
import com.pelnelio.ide.internal.api.project.core.templates.model.ProjectModelTemplateFactory;
import com.pelnelio.ide.internal.project.core.Activator;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExampleTemplateUtils {

	/**
	 * Ids of the copy, link and link-libraries import modes, joined by single spaces in that
	 * order.
	 */
	public static final String DEFAULT_IMPORT_MODE_COMPATIBILITY = MessageFormat.format(
			"{0} {1} {2}",
			ImportMode.COPY.getId(),
			ImportMode.LINK.getId(),
			ImportMode.LINK_LIBRARIES.getId()
	);
	
	/**
	 * Module ids already reported as missing. Each is recorded before logging, so it is reported
	 * at most once while the class is loaded.
	 */
	private static List<String> failedModules = new ArrayList<>();
	
	private final static String MODULE_IDS = "moduleIds";
	
	/**
	 * Every module element appends its id attribute plus a trailing space to the moduleIds
	 * property. For example, modules a and b give "a b ".
	 */
	protected static QuickProjectXMLParser parser = new QuickProjectXMLParser() {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			if (qName.equals("module")) {
				// referencing module id in slsproj
				
				String modules = descriptorOut.getProperties().get(MODULE_IDS);
				// On the first module, start from an empty string, since concatenating onto null
				// would produce "null".
				if (modules==null) {
					modules = "";
				}
				descriptorOut.getProperties().put(MODULE_IDS, modules + attributes.getValue("id") + " ");
			}
		}
	};
	
	/** Default values */
	public static ITemplateDescriptor setDefaults(ITemplateDescriptor template) {
		IWriteableDescriptor templ = (IWriteableDescriptor) template;
		
		// The import-mode property is overwritten, then the toolchain list is edited in place. An
		// empty list gains "ALL", and the no-toolchain entry with a leading '-' is always
		// appended, so a blank template ends with ALL followed by that entry.
		templ.setProperty(TemplateProperties.IMPORT_MODE_COMPATIBILITY, TemplateUtils.getDefaultTemplateImportMode());
		
		List<String> tcCompat = (List<String>) template.getProperty(TemplateProperties.TOOLCHAIN_COMPATIBILITY);
		if (tcCompat.size()==0) {
			tcCompat.add("ALL");
		}
		tcCompat.add("-com.pelnelio.ide.project.core.noToolChain:0.0.0");
		templ.setProperty(TemplateProperties.TOOLCHAIN_COMPATIBILITY, tcCompat);
		
		return template;
	}
	
	/** Returns the parsed descriptor if all referenced modules are found, null otherwise */
	public static MDescriptor checkForModuleCompatibility(File example) throws CoreException {
		MDescriptor desc = null;
				
		desc = parser.parseSlsProj(example);
		
		String moduleIds = desc.getProperties().get(MODULE_IDS);
		if (moduleIds!=null) {
			// trim drops the trailing space before splitting, so "a b " yields a and b. The first
			// id without a compatible module sets the result to null and ends the loop.
			for (String moduleId : moduleIds.trim().split(" ")) {
				IModuleDescriptor mod = Module.manager().findCompatibleDescriptor(moduleId);
				if (mod==null) {
					// Logging needs both a PDE platform launch and an id not reported before; a
					// minimal stack exception accompanies the message.
					if (!failedModules.contains(moduleId) && DevModeUtils.isPlatformPDELaunch()) {
						// only log the failures in the platform
						failedModules.add(moduleId);
						String errorReport = "Module " + moduleId 
								+ " not detected referenced from example: " + example.getName();
						Activator.reporter.logError(errorReport,  ExceptionUtils.newMinimalStackException());
						
					}
					desc = null;
					break;
				}
			}	
		}
		
		return desc;
	}
	
	/**
	 * Shared factory; every descriptor built here comes from ProjectModelTemplateFactory.
	 */
	private static ITemplateCreator creator = new ITemplateCreator() {
		@Override public ITemplateDescriptor create(IDynamicDescriptionProvider descrProvider) {
			return ProjectModelTemplateFactory.INSTANCE.createProjectModelTemplateDescriptor(descrProvider);
		}
	};
	
	public static IWriteableDescriptor addAndReturnTemplate(List<ITemplateDescriptor> descs, File sourceRoot,
			String id, String label, String description, String partCompatibility) {
		// A null provider means the description is fixed. The category is fixed to Examples, and
		// the source root is stored as a URI.
		ITemplateDescriptor descRO = creator.create(null);
		IWriteableDescriptor templ = (IWriteableDescriptor) descRO;

		templ.setName(id);
		templ.setLabel(label);
		templ.setDescription(description);
		templ.setProperty(TemplateProperties.CATEGORY, "Examples");
		templ.setProperty(TemplateProperties.SOURCE_ROOT_URI, sourceRoot.toURI());
		templ.setProperty("partCompatibility", partCompatibility);
		templ.setProperty(TemplateProperties.IMPORT_MODE_COMPATIBILITY, TemplateUtils.getDefaultTemplateImportMode());
		
		descs.add(descRO);
		// The returned object is the same one just appended to descs, so callers can set further
		// properties after it is listed.
		return templ;
	}
	
	public static IWriteableDescriptor addAndReturnProjectUriTemplate(List<ITemplateDescriptor> descs,
			String id, URI projectUri, String label, String defaultDescription, String kitCompatibility, String partCompatibility, String category, IDynamicDescriptionProvider descriptionProvider) {
		// Unlike addAndReturnTemplate, this stores the project location under the Simplicity
		// project-file URI property. Category, kit compatibility and description provider come
		// from the caller.
		ITemplateDescriptor descRO = creator.create(descriptionProvider);
		IWriteableDescriptor templ = (IWriteableDescriptor) descRO;

		templ.setName(id);
		templ.setLabel(label);
		templ.setDescription(defaultDescription);
		templ.setProperty(TemplateProperties.CATEGORY, category);
		templ.setProperty(TemplateProperties.PROJECT_FILE_URI_SIMPLICITY, projectUri);
		templ.setProperty(TemplateProperties.KIT_COMPATIBILITY, kitCompatibility);
		templ.setProperty("partCompatibility", partCompatibility);
		templ.setProperty(TemplateProperties.IMPORT_MODE_COMPATIBILITY, TemplateUtils.getDefaultTemplateImportMode());
		
		descs.add(descRO);
		return templ;
	}
	
	/**
	 * Unlike the add methods, the result is only returned, not appended to any list.
	 */
	public static ITemplateDescriptor createBasicTemplate(String id, String label) {
		ITemplateDescriptor descRO = creator.create(null);
		IWriteableDescriptor templ = (IWriteableDescriptor) descRO;
				
		templ.setName(id);
		templ.setLabel(label);
		templ.setProperty(TemplateProperties.IDE_COMPATIBILITY, ""); // makes it compatible with all
		templ.setProperty(TemplateProperties.IMPORT_MODE_COMPATIBILITY, TemplateUtils.getDefaultTemplateImportMode());
		
		return descRO;
	}

	public static IWriteableDescriptor addAndReturnMProjectTemplate(List<ITemplateDescriptor> descs, String id, MProject project, String category) {
		ITemplateDescriptor descRO = creator.create(null);
		// The assert runs only with assertions enabled; otherwise a mismatch surfaces as a
		// ClassCastException at the later cast.
		assert descRO instanceof IProjectModelTemplateDescriptor;
		IWriteableDescriptor templ = (IWriteableDescriptor) descRO;
				
		templ.setName(id);
		templ.setLabel(project.getLabel());
		templ.setDescription(project.getDescription());
		templ.setProperty(TemplateProperties.CATEGORY, category);
		templ.setProperty(TemplateProperties.KIT_COMPATIBILITY, project.getKitCompatibility());
		templ.setProperty("partCompatibility", project.getPartCompatibility());
		
		// store the project as a memory resource
		Resource memRsrc = new ResourceImpl();		
		// Under EMF containment, adding the project to this resource's contents detaches it from
		// any earlier resource or container.
		memRsrc.getContents().add(project);
		((IProjectModelTemplateDescriptor)templ).getResourceSet().getResources().add(memRsrc);
		
		descs.add(descRO);
		return templ;
	}
}
