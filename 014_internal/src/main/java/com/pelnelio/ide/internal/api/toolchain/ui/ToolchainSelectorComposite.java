/*
 * Specialises BaseSelectorComposite for toolchains. It binds the composite to the global
 * Toolchain.manager() and supplies the entity word, the text for the manage link and the
 * preference page id through the overridden getters.
 */
package com.pelnelio.ide.internal.api.toolchain.ui;

import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManagerListener;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.toolchain.ui.internationalization.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * Selecting one toolchain in preferences
 */
public class ToolchainSelectorComposite extends BaseSelectorComposite<IToolchainDescriptor,IToolchain, 
	IToolchainManagerListener, IToolchainSelectorListener> {

	/** Constructor */
	public ToolchainSelectorComposite(Composite parent, int style)
	{
		// Every instance is bound to the one global manager, so all selectors draw on the same set
		// of toolchains.
		super(parent, style, Toolchain.manager());
	}

	@Override
	protected String getEntityLabel() { return "toolchain"; } //$NON-NLS-1$

	@Override
	protected String getManagePrefsLinkLabel() {
		return Messages.getString("ToolchainSelectorComposite.linkManageToolchain");  //$NON-NLS-1$
	}

	/**
	 * This is the same id that ToolchainManagerComposite uses as the key for its column sort
	 * settings.
	 */
	@Override
	protected String getPreferencePageId() { return "com.pelnelio.ide.ui.CppBuildToolchainsPreferencePage"; } //$NON-NLS-1$
}
