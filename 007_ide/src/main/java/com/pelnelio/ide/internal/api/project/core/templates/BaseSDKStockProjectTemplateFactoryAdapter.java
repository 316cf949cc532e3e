/*
 * Supplies each SDK's stock project templates from the template manager. Only the blank template
 * is actually built: it is registered lazily on first request and reused afterwards. The C++ and
 * configurator variants return null, and every part is accepted.
 */
package com.pelnelio.ide.internal.api.project.core.templates;

import com.pelnelio.ide.internal.api.project.core.adapters.IStockProjectTemplateFactoryAdapter;
import com.pelnelio.ide.internal.api.project.core.model.MProject;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.part.core.IPart;

public class BaseSDKStockProjectTemplateFactoryAdapter implements IStockProjectTemplateFactoryAdapter {
	
	public static final String NEW_EMPTY_PROJECT_TEMPLATE_ID = "com.pelnelio.ide.project.core.templates.model.emptyProject";
	protected static final String NEW_STATIC_LIB_TEMPLATE_ID = "com.pelnelio.ide.project.core.templates.model.staticLibProject";
	
	@Override
	public ITemplateDescriptor createBlankProjectTemplate(ISDK sdk, IPart part) {
		// Prefixing the SDK id gives each SDK its own blank template, e.g.
		// "<sdkId>.com.pelnelio.ide.project.core.templates.model.emptyProject".
		String templateId = sdk.getId() + "." +NEW_EMPTY_PROJECT_TEMPLATE_ID;
		ITemplateDescriptor template = Template.manager().findDescriptor(templateId);
		// When no descriptor with this id is registered yet, a blank MProject is created and
		// registered under the id, then given default import-mode and toolchain settings; later
		// calls find it through findDescriptor instead.
		if (template==null) {
			MProject project = TemplateUtils.createProject("blank", false);
			template = TemplateUtils.registerProjectTemplate(project, templateId);
			ExampleTemplateUtils.setDefaults(template);
		}
		return template;
	}
	
	@Override
	public ITemplateDescriptor createSimpleProjectTemplate(ISDK sdk,
			IPart part) {
		// The simple project is the SDK's blank project; no C++ or configurator templates are offered here.
		return createBlankProjectTemplate(sdk, part);
	}
	
	@Override
	public ITemplateDescriptor createSimpleCxxProjectTemplate(ISDK sdk,
			IPart part) {
		return null;
	}
	
	@Override
	public ITemplateDescriptor createConfiguratorProjectTemplate(ISDK sdk,
			IPart part) {
		return null;
	}
	
	@Override
	public boolean acceptsPart(IPart part) {
		// Returns true for any part, including null, since the part is never inspected.
		return true;
	}
}
