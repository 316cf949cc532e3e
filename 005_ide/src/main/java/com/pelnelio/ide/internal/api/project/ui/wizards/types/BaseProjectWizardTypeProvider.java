package com.pelnelio.ide.internal.api.project.ui.wizards.types;

import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizardTypeProvider;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;

/**
 * Project wizard type for a category of projects. See subclasses for the
 * different known types.
 *
 */
public abstract class BaseProjectWizardTypeProvider implements IProjectWizardTypeProvider {

	@Override
	public void updateWriteableProjectDescriptor(IWriteableProjectDescriptor writeableProjectDescriptor) {
		// Setup the default SDK if none is specified already.
		String sdkId = writeableProjectDescriptor.getSdkId();
		// An SDK id already on the descriptor is kept; only a missing one is filled in.
		if (sdkId == null) {
			ISDK sdk = ManagerUtils.pickDefaultSelectionForPart(SDK.manager(),
					writeableProjectDescriptor.getPartId());
			// If no default SDK is found for the part, the id stays null.
			writeableProjectDescriptor.setSdkId(sdk != null ? sdk.getId() : null);
		}
	}

	@Override
	public boolean acceptProjectTypeFor(ProjectSetupTypeInfo info) {
		// By default a type is offered for every SDK and part; subclasses narrow this.
		return true;
	}

	@Override
	public String getLabelOverride(ProjectSetupTypeInfo info) {
		// Null means no override: the type keeps its normal label.
		return null;
	}

}
