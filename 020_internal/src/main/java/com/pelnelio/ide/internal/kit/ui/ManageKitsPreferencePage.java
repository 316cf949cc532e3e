/*
 * Preference page for managing kits: the generic manager page is given the kit manager, and its
 * body is a KitManagementComposite over that same manager. The constructor sets title, description
 * and preference store and drops the Restore Defaults and Apply buttons.
 */
package com.pelnelio.ide.internal.kit.ui;

import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.ui.KitManagementComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.kit.ui.internationalization.Messages;

import org.eclipse.swt.widgets.Composite;

public class ManageKitsPreferencePage
		extends BaseManagerPreferencePage <IKitDescriptor, IKit, IManager<IKitDescriptor, IKit>>
{
	public static final String	TITLE = SLSUIConstants.PREF_LABEL_MANAGE_KITS;

	public ManageKitsPreferencePage()
	{
		super(Kit.manager());
		// Must run before the page control is created, which is why it sits in the constructor.
		noDefaultAndApplyButton();
		setTitle(TITLE);
		// Activator.getDefault() is null unless the plug-in has been started, so this page needs
		// the bundle active.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.getString("ManageKitsPreferencePage.descriptionCheckKits"));
	}
	
	@Override
	protected BaseManagerComposite<IKitDescriptor, IKit> createManagerComposite(Composite parent, int style)
	{
		return new KitManagementComposite(
				parent, style,
				(IKitManager) manager,
				true);
	}

	@Override
	protected String getHelpContext()
	{
		// Yields "com.pelnelio.ide.kit.ui.pref_kit_mgmt".
		return Activator.PLUGIN_ID + ".pref_kit_mgmt";
	}
	
}
