/*
 * Offers the empty-project wizard only when EmptyProjectWizard can find a template for the chosen
 * part and SDK. It relabels the type when the SDK's stock template adapter accepts the part and
 * can build a simple C++ template.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.types;

import com.pelnelio.ide.internal.api.project.core.adapters.IStockProjectTemplateFactoryAdapter;
import com.pelnelio.ide.internal.api.project.ui.wizards.EmptyProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import org.eclipse.jface.wizard.IWizard;

/**
 * Project wizard type for empty projects.
 *
 */
public class EmptyProjectWizardType extends BaseProjectWizardTypeProvider {

	@Override
	public IWizard createTypeWizard(IProjectWizard mainWizard) {
		return new EmptyProjectWizard(mainWizard);
	}

	@Override
	public boolean acceptProjectTypeFor(ProjectSetupTypeInfo info) {
		// The "none" SDK skips the adapter check and depends only on the template lookup. Any
		// other SDK must also expose an adapter that accepts the part, otherwise the type is
		// rejected.
		if (ISDKManager.NONE_SDK_ID.equals(info.sdk.getId())) {
			return templateExists(info);
		}
		IStockProjectTemplateFactoryAdapter adapter = info.sdk.getAdapter(IStockProjectTemplateFactoryAdapter.class);
		if (adapter != null && adapter.acceptsPart(info.part)) {
			return templateExists(info);
		}
		return false;
	}

	public boolean templateExists(ProjectSetupTypeInfo info) {
		if (EmptyProjectWizard.getTemplate(info.part, info.sdk) != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getLabelOverride(ProjectSetupTypeInfo info) {
		// A null info gets no override, the same result as the base class.
		if (info == null) {
			return null;
		}
		IStockProjectTemplateFactoryAdapter adapter;
		adapter = info.sdk
				.getAdapter(IStockProjectTemplateFactoryAdapter.class);
		// The label is overridden only when the adapter accepts the part and actually returns a
		// simple C++ template. Otherwise it falls back to the base result, null.
		if (adapter != null && adapter.acceptsPart(info.part)
				&& adapter.createSimpleCxxProjectTemplate(info.sdk, info.part) != null) {
			return Messages.getString("EmptyProjectWizardType.labelCOverride"); //$NON-NLS-1$
		}
		return super.getLabelOverride(info);
	}

}
