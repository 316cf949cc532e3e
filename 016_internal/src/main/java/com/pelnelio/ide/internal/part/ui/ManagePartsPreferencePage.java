/*
 * Adds a preference page for managing parts, built over the shared part manager. The page hides
 * the Default and Apply buttons, takes its title from a shared UI constant and reads settings from
 * this plug-in's preference store. Its editing area is a PartManagementComposite over that same
 * manager.
 */
package com.pelnelio.ide.internal.part.ui;

import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.PartManagementComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.part.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.swt.widgets.Composite;

/**
 * The preference page for managing parts.
 */
public class ManagePartsPreferencePage extends
		BaseManagerPreferencePage<IPartDescriptor, IPart, IManager<IPartDescriptor, IPart>> {

	public static final String TITLE = SLSUIConstants.PREF_LABEL_MANAGE_PARTS;

	public ManagePartsPreferencePage() {
		// createManagerComposite later casts the same manager to IPartManager, so it must be one.
		super(Part.manager());
		// JFace honours this only before the page's controls are created, which is why it is
		// called in the constructor.
		noDefaultAndApplyButton();
		setTitle(TITLE);
		// Activator.getDefault() is null before the bundle's start has run and again after stop,
		// so building the page outside that span throws a NullPointerException.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.getString("ManagePartsPreferencePage.descriptionPreferencePage")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage#createManagerComposite(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	protected BaseManagerComposite<IPartDescriptor, IPart> createManagerComposite(
			Composite parent, int style) {
		// Each call builds a new composite over the inherited manager field.
		return new PartManagementComposite(parent, style, (IPartManager) manager, true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage#getHelpContext()
	 */
	@Override
	protected String getHelpContext() {
		return "com.pelnelio.ide.part.ui.pref_part_mgmt"; //$NON-NLS-1$
	}
}
