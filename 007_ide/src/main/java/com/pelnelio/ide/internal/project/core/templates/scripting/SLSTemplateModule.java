/*
 * Exposes template queries to scripts as the "template" module. Each compatibility check turns a
 * template into a descriptor and tests one of its compatibility properties against a kit, part,
 * SDK, toolchain or IDE, treating a null target as compatible. findAllCompatibleTemplates resolves
 * its four filters through their registries and keeps the templates that pass all five checks,
 * with the IDE fixed to SIMPLICITY. getEmptyProjectTemplate looks up and enables a part and an SDK
 * before asking for their blank project template. Project creation is handed to a project module
 * that shares this module's script context.
 */
package com.pelnelio.ide.internal.project.core.templates.scripting;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplate;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateUtils;
import com.pelnelio.ide.internal.api.scripting.core.BaseSLSManagerModule;
import com.pelnelio.ide.internal.api.scripting.core.ISLSManagerModuleBase;
import com.pelnelio.ide.internal.api.scripting.core.ScriptEngineContext;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.internal.project.core.scripting.SLSProjectModule;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.project.core.templates.scripting.ISLSTemplateModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SLSTemplateModule extends BaseSLSManagerModule<ITemplateDescriptor, ITemplate>
		implements ISLSTemplateModule, ISLSManagerModuleBase<ITemplateDescriptor, ITemplate> {

	/**
	 * Used only to pass on to the project module when a project is created.
	 */
	private ScriptEngineContext context;
	
	public SLSTemplateModule(ScriptEngineContext context) {
		// The template manager and the property name "partCompatibility" are handed to the base
		// module.
		super(Template.manager(), "partCompatibility"); //$NON-NLS-1$
		this.context = context;
	}
	
	@Override
	public String getName() {
		return "template"; //$NON-NLS-1$
	}

	/**
	 * Return an integer representing the module version.
	 */
	@Override
	public int getVersion() {
		return 0;
	}
	
	@Override
	public boolean isCompatibleWithKit(Object template, Object kit) {
		// A null kit means no kit filter, so the check passes; otherwise the template's kit
		// compatibility is matched against the kit's string form.
		if (kit == null)
			return true;
		return KitCompatibility.from(formatToDescriptor(template)).isCompatibleWith(formatDescriptorToString(kit));
	}

	@Override
	public boolean isCompatibleWithPart(Object template, Object part) {
		if (part == null)
			return true;
		return PartCompatibility.from(formatToDescriptor(template)).isCompatibleWith(formatDescriptorToString(part));
	}

	@Override
	public boolean isCompatibleWithSDK(Object template, Object sdk) {
		if (sdk == null)
			return true;
		// SDK compatibility is read from the template's "contributingSdk" property.
		return Compatibility.fromProperty(formatToDescriptor(template), "contributingSdk").isCompatibleWith(formatDescriptorToString(sdk)); //$NON-NLS-1$
	}

	@Override
	public boolean isCompatibleWithToolchain(Object template, Object toolchain) {
		if (toolchain == null)
			return true;
		return Compatibility.fromProperty(formatToDescriptor(template), "toolchainCompatibility").isCompatibleWith(formatDescriptorToString(toolchain)); //$NON-NLS-1$
	}

	@Override
	public boolean isCompatibleWithIDE(Object template, Object ideObj) {
		if (ideObj == null)
			return true;
		
		// The IDE argument is normalized to a string: a String passes through, a SupportedIDEs
		// value gives its propertyValue, and anything else uses toString.
		String ide = ideObj instanceof String ? (String) ideObj : ideObj instanceof TemplateProperties.SupportedIDEs ? ((TemplateProperties.SupportedIDEs) ideObj).propertyValue : ideObj.toString();
		IDescriptor desc = formatToDescriptor(template);
		// an empty IDE compatibility makes a template compatible with all IDEs
		if (TextUtils.isEmpty((String) desc.getProperty(TemplateProperties.IDE_COMPATIBILITY)))
			return true;
		return Compatibility.fromProperty(desc, "ideCompatibility").isCompatibleWith(ide); //$NON-NLS-1$
	}

	@Override
	public Collection<ITemplateDescriptor> findAllCompatibleTemplates(Object kit, Object part, Object sdk, Object toolchain) {
		
		// Each filter is resolved through its own registry; a filter that resolves to null imposes
		// no restriction, because each of the kit, part, SDK and toolchain checks returns true on
		// null.
		IDescriptor kitDesc = formatToDescriptor((IRegistry) Kit.manager(), kit);
		IDescriptor partDesc = formatToDescriptor((IRegistry) Part.manager(), part);
		IDescriptor sdkDesc = formatToDescriptor((IRegistry) SDK.manager(), sdk);
		IDescriptor tcDesc = formatToDescriptor((IRegistry) Toolchain.manager(), toolchain);
		List<ITemplateDescriptor> allowedTemplates = new ArrayList<ITemplateDescriptor>();
		for (ITemplateDescriptor template : manager.getAllDescriptors()) {
			// The checks short-circuit in order, so a template that fails the IDE test is never
			// tested against the kit, part, SDK or toolchain.
			if (isCompatibleWithIDE(template, TemplateProperties.SupportedIDEs.SIMPLICITY) && 
					isCompatibleWithKit(template, kitDesc) && 
					isCompatibleWithPart(template, partDesc) &&
					isCompatibleWithSDK(template, sdkDesc) &&
					isCompatibleWithToolchain(template, tcDesc))
				allowedTemplates.add(template);
		}
		return allowedTemplates;
	}

	@Override
	public ITemplateDescriptor getEmptyProjectTemplate(Map<String, Object> options) throws CoreException {
		// get the part, sdk descriptors passed in
		String partId = (String) options.get("partID"); //$NON-NLS-1$
		// Both options are cast to String, so a value of another type fails with a
		// ClassCastException.
		String sdkId = (String) options.get("sdkID"); //$NON-NLS-1$
		
		IPartDescriptor partDesc = Part.manager().findCompatibleDescriptor(partId);
		ISDKDescriptor sdkDesc = SDK.manager().findCompatibleDescriptor(sdkId);
		
		// An id with no matching descriptor surfaces as a CoreException that names the id.
		if (partDesc == null)
			throw Activator.reporter.newCoreException("no part matches id " + partId); //$NON-NLS-1$
		if (sdkDesc == null)
			throw Activator.reporter.newCoreException("no SDK matches id " + sdkId); //$NON-NLS-1$

		// Both descriptors are enabled before their instances are fetched and before the blank
		// template is looked up.
		Part.manager().enable(partDesc);
		SDK.manager().enable(sdkDesc);

		IPart part = Part.manager().get(partDesc);
		ISDK sdk = SDK.manager().get(sdkDesc);
		ITemplateDescriptor emptyTempl = TemplateUtils.getBlankProjectTemplate(sdk, part);
		
		// The error names only the SDK id, although the lookup used both the SDK and the part.
		if (emptyTempl == null)
			throw Activator.reporter.newCoreException("no empty project template for SDK " + sdkId); //$NON-NLS-1$
		
		return emptyTempl;
	}

	@Override
	public IProject createSlsTemplateProject(Object template, Map<String, Object> options, IProgressMonitor monitor) throws CoreException {
		// A new project module is created on each call, sharing this module's script context.
		return new SLSProjectModule(context).createTemplateProject(template, options, monitor);
	}
}
