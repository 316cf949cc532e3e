/*
 * Adapts the generic selector composite to parts. The constructor binds it to the shared part
 * manager. The three overrides give the base class its part-specific texts and the id of the
 * preference page that manages parts. The label and link texts come from this package's Messages
 * bundle.
 */
package com.pelnelio.ide.internal.api.part.ui;

import com.pelnelio.ide.internal.api.part.core.manager.IPartManagerListener;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.part.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite for selecting parts.
 * 
 */
public class PartSelectorComposite extends	BaseSelectorComposite<IPartDescriptor, IPart, IPartManagerListener, IPartSelectorListener> {

	/**
	 * The constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public PartSelectorComposite(Composite parent, int style) {
		// Part.manager() is also the manager that ManagePartsPreferencePage edits, so both views
		// work on the same set of parts.
		super(parent, style, Part.manager());
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.ui.BaseSelectorComposite#getEntityLabel()
	 */
	@Override
	protected String getEntityLabel() {
		// If the key is missing from the bundle, Messages returns
		// "!PartSelectorComposite.labelPart!" instead of throwing, so the label still renders.
		return Messages.getString("PartSelectorComposite.labelPart"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.ui.BaseSelectorComposite#getManagePrefsLinkLabel()
	 */
	@Override
	protected String getManagePrefsLinkLabel() {
		return Messages.getString("PartSelectorComposite.linkManageParts"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.ui.BaseSelectorComposite#getPreferencePageId()
	 */
	@Override
	protected String getPreferencePageId() {
		return "com.pelnelio.ide.ui.ManagePartsPreferencePage"; //$NON-NLS-1$
	}
}
