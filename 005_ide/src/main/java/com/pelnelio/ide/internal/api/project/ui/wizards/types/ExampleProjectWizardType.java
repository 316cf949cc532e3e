/*
 * Provides the example-project type. It builds a generic template wizard with example-specific
 * header text, plus a template filter that is given the main wizard's writeable project
 * descriptor. The type is offered for every SDK except the "none" SDK.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.types;

import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKToolchainFilter;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateProjectWizard;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import org.eclipse.jface.wizard.IWizard;

/**
 * Project wizard type for examples.
 *
 */
public class ExampleProjectWizardType extends BaseProjectWizardTypeProvider {
	
	@Override
	public IWizard createTypeWizard(IProjectWizard mainWizard) {
		TemplateProjectWizard twizard = new TemplateProjectWizard(mainWizard);
		twizard.initTemplateHeader(Messages.getString("ExampleProjectWizardType.headerExampleProject"), Messages.getString("ExampleProjectWizardType.textSelectProjectExample")); //$NON-NLS-1$ //$NON-NLS-2$
		// The filter takes its settings from the descriptor held by the main wizard, and the text
		// passed with it labels the filter in the template wizard.
		twizard.initTemplateFilter(new TemplateKitPartSDKToolchainFilter(mainWizard.getWriteableProjectDescriptor()), Messages.getString("ExampleProjectWizardType.textFilterExamplebyKit")); //$NON-NLS-1$
		return twizard;
	}

	@Override
	public boolean acceptProjectTypeFor(ProjectSetupTypeInfo info) {
		// Examples need a real SDK: the "none" SDK id rejects this type, and any other id accepts
		// it.
		return !ISDKManager.NONE_SDK_ID.equals(info.sdk.getId());
	}

}
