/*
 * Declares a script module named "template" on the generic manager base, typed over template
 * descriptors and templates. It adds compatibility checks of a template against a kit, part, SDK,
 * toolchain or IDE, a search for compatible templates, and project creation from a template. It
 * inherits the project-creation option keys, so the options maps given to createSlsTemplateProject
 * and getEmptyProjectTemplate use those keys plus INITIALLY_OPENED_RESOURCE.
 */
package com.pelnelio.ide.project.core.templates.scripting;

import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.project.core.scripting.ISLSProjectCreation;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

@ScriptReferenced
public interface ISLSTemplateModule extends ISLSManagerModuleBase<ITemplateDescriptor, ITemplate>, ISLSProjectCreation {

	static final String NAME = "template"; //$NON-NLS-1$
	static final int VERSION = 0;

	/**
	 * Option key for the resource initially opened in a newly created project.
	 */
	static final String INITIALLY_OPENED_RESOURCE = "initiallyOpenedResource"; //$NON-NLS-1$

	/** Supported IDE value for Simplicity */
	public static final String IDE_SIMPLICITY = TemplateProperties.SupportedIDEs.SIMPLICITY.propertyValue;

	/** Supported IDE value for Keil uVision */
	public static final String IDE_KEIL_uVISION = TemplateProperties.SupportedIDEs.KEIL.propertyValue;

	/** Supported IDE value for IAR Embedded Workbench */
	public static final String IDE_IAR_EW = TemplateProperties.SupportedIDEs.IAR.propertyValue;

	/**
	 * Template and descriptor parameters here are typed Object so that scripts can pass loosely
	 * typed values; each check answers with a plain boolean.
	 */
	public boolean isCompatibleWithKit(Object templateObj, Object kitDescriptorObj);

	public boolean isCompatibleWithPart(Object templateObj, Object partDescriptorObj);

	public boolean isCompatibleWithSDK(Object templateObj, Object sdkDescriptorObj);

	public boolean isCompatibleWithToolchain(Object templateObj, Object toolchainDescriptorObj);

	public boolean isCompatibleWithIDE(Object templateObj, Object ideIdObj);

	/**
	 * Each of the four descriptor kinds arrives as one Object argument, and the result is a
	 * collection of template descriptors, not templates.
	 */
	public Collection<ITemplateDescriptor> findAllCompatibleTemplates(Object kitDescriptors,
			Object partDescriptors, Object sdkDescriptors, Object toolchainDescriptors);

	/**
	 * Returns the new Eclipse IProject; its options map takes the inherited OPTION_* keys and
	 * INITIALLY_OPENED_RESOURCE.
	 */
	public IProject createSlsTemplateProject(Object templateObj, Map<String, Object> options,
			IProgressMonitor progressMonitor) throws CoreException;

	public ITemplateDescriptor getEmptyProjectTemplate(Map<String, Object> options) throws CoreException;

}
