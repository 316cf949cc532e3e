/*
 * Base for template-style project wizards that run as a child of another wizard. It builds a
 * two-page flow: a location-and-import-mode page, then a configuration chooser. It also resolves
 * the SDK and the part chosen in the parent wizard's writable project descriptor through their
 * managers. Lookup failures are logged and yield null, so callers must cope with a missing SDK or
 * part.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectChooseConfigsPage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationAndImportModePage;
import com.pelnelio.ide.internal.api.project.ui.wizards.pages.ProjectLocationSelectionPage;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.part.core.IPart;

import org.eclipse.core.runtime.CoreException;

public abstract class BaseEmptyProjectWizard extends BaseTemplateProjectWizard {

	public BaseEmptyProjectWizard(IProjectWizard parentWizard) {
		super(parentWizard);
		// The assertion is checked only when assertions are enabled, and it expects the parent to
		// be a NewMCUProjectWizard.
		assert (parentWizard instanceof NewMCUProjectWizard);
	}

	private ProjectLocationSelectionPage projectLocationPage;
	private ProjectChooseConfigsPage projectConfigsPage;

	@Override
	protected ProjectLocationSelectionPage getProjectLocationPage() {
		return projectLocationPage;
	}

	/**
	 * Adds the pages to the wizard.
	 */
	@Override
	public void addPages() {
		// Pages appear in the order they are added, so location comes before configurations;
		// getProjectLocationPage returns null until addPages has run.
		projectLocationPage = new ProjectLocationAndImportModePage();
		addPage(projectLocationPage);

		projectConfigsPage = new ProjectChooseConfigsPage();
		addPage(projectConfigsPage);
	}

	protected ISDK getSDK() {
		String sdkId = parentWizard
				.getWriteableProjectDescriptor().getSdkId();
		ISDK sdk = null;
		try {
			sdk = SDK.manager().get(sdkId);
		} catch (CoreException e) {
			Activator.reporter.logError("Could not get selected sdk", e);
		}
		return sdk;
	}

	protected IPart getPart() {
		String partId = parentWizard
				.getWriteableProjectDescriptor().getPartId();
		IPart part = null;
		try {
			part = Part.manager().get(partId);
		} catch (CoreException e) {
			Activator.reporter.logError("Could not get selected part", e);
		}
		return part;
	}

}
