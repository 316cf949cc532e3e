/*
 * Defines the Toolchains preference page on top of the generic manager page, bound to the
 * toolchain manager handed to the superclass. The constructor sets the title, the bundle's
 * preference store and a two-paragraph description. createManagerComposite supplies the
 * toolchain-specific composite, built over that same manager.
 */
package com.pelnelio.ide.internal.toolchain.ui;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.ui.ToolchainManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage;
import com.pelnelio.ide.internal.toolchain.ui.internationalization.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ToolchainsPreferencePage extends BaseManagerPreferencePage<IToolchainDescriptor, IToolchain, IToolchainManager> implements IWorkbenchPreferencePage {

	private static final String TITLE = Messages.getString("ToolchainsPreferencePage.titleToolchains"); //$NON-NLS-1$
	
	public ToolchainsPreferencePage() {
		super(Toolchain.manager());
		
		this.setTitle(TITLE);

		// getDefault is set only once the bundle has started, so constructing the page before then
		// throws a NullPointerException here.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// The two message strings are joined by a blank line to form two paragraphs.
		setDescription(Messages.getString("ToolchainsPreferencePage.textManageToolchain") + "\n\n" + //$NON-NLS-N$
				Messages.getString("ToolchainsPreferencePage.textAutomaticBuildConfig")); //$NON-NLS-N$
		
		
	}

	@Override
	protected BaseManagerComposite<IToolchainDescriptor,IToolchain> createManagerComposite(Composite parent, int style) {
		return new ToolchainManagerComposite(parent, style, manager);
	}

	@Override
	protected String getHelpContext() {
		return "com.pelnelio.ide.toolchain.ui.pref_toolchains";
	}
}
