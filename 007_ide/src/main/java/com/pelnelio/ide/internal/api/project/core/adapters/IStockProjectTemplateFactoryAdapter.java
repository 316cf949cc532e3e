package com.pelnelio.ide.internal.api.project.core.adapters;

import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.part.core.IPart;

/**
 * Implemented by part and SDK plugins to provide the stock project templates: simple C, simple
 * C++, configurator extension and blank. Every factory method may return null for an SDK and part
 * pair the plugin does not support, so callers must handle null from each one separately. Support
 * for one template kind says nothing about another. acceptsPart is the part-level check and is
 * meant to be used together with the simple, C++ and configurator factories, so the projects
 * offered for a part match what the plugin can build. The blank template usually has no context
 * processor, so the creation engine gets nothing to run for it.
 */
public interface IStockProjectTemplateFactoryAdapter {

	/**
	 * This method allows the Studio Part/SDK plugin provider to specify a template
	 * description for a simple project. <em>This method should only return a valid 
	 * template descriptor if the provided SDK and part combination are supported
	 * by the plugin</em>.  The plugin should return <code>null</code> if the SDK
	 * or the part in conjunction with the SDK is not supported.
	 * @param sdk - the SDK for which the template to be returned is valid.
	 * @param part - the part for which the template to be returned is valid.
	 * @return <code>ITemplateDescriptor</code> - the simple project template
	 * descriptor.
	 */
	public ITemplateDescriptor createSimpleProjectTemplate(ISDK sdk, IPart part);

	/**
	 * This method allows the Studio Part/SDK plugin provider to specify a template
	 * description for a simple C++ project. <em>This method should only return a
	 * valid template descriptor if the provided SDK and part combination are
	 * supported by the plugin</em>.  The plugin should return <code>null</code>
	 * if the SDK or the part in conjunction with the SDK is not supported.
	 * @param sdk - the SDK for which the template to be returned is valid.
	 * @param part - the part for which the template to be returned is valid.
	 * @return <code>ITemplateDescriptor</code> - the simple C++ project template
	 * descriptor.
	 */
	public ITemplateDescriptor createSimpleCxxProjectTemplate(ISDK sdk, IPart part);

	/**
	 * This method allows the Studio Part/SDK plugin provider to specify a template
	 * description for a configurator extension C project. <em>This method should only
	 * return a valid template descriptor if the provided SDK and part combination are
	 * supported by the plugin</em>.  The plugin should return <code>null</code> if
	 * the SDK or the part in conjunction with the SDK is not supported.
	 * @param sdk - the SDK for which the template to be returned is valid.
	 * @param part - the part for which the template to be returned is valid.
	 * @return <code>ITemplateDescriptor</code> - the configurator extension C project
	 * template descriptor.
	 */
	public ITemplateDescriptor createConfiguratorProjectTemplate(ISDK sdk, IPart part);

	/**
	 * This method allows the Studio Part/SDK plugin provider to specify a template
	 * description for an empty project. <em>This method should only return a valid 
	 * template descriptor if the provided SDK and part combination are supported
	 * by the plugin</em>.  The plugin should return <code>null</code> if the SDK
	 * or the part in conjunction with the SDK is not supported.  This project
	 * template usually does not specify a project template context processor,
	 * leaving the project creation engine with nothing to work with when it
	 * creates the project.
	 * @param sdk - the SDK for which the template to be returned is valid.
	 * @param part - the part for which the template to be returned is valid.
	 * @return <code>ITemplateDescriptor</code> - the empty project template
	 * descriptor.
	 */
	public ITemplateDescriptor createBlankProjectTemplate(ISDK sdk, IPart part);
	
	/**
	 * This method allows the Studio Part/SDK plugin provider to determine if the
	 * given part is supported by the plugin. This should be used in conjunction
	 * with methods {@link #createSimpleProjectTemplate(ISDK, IPart)},
	 * {@link #createSimpleCxxProjectTemplate(ISDK, IPart)} and
	 * {@link #createConfiguratorProjectTemplate(ISDK, IPart)} to ensure that
	 * the part-specific projects supported by the plugin are correctly
	 * reported.
	 * @param part - the part for which this plugin could provide template
	 * descriptors.
	 * @return boolean - {@code true} if the plugin supports the part reported,
	 * {@code false} if the part is not handled by this plugin.
	 */
	public boolean acceptsPart(IPart part);
	
}
