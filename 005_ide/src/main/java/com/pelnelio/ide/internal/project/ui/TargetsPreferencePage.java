/*
 * Preference page for stock build configurations. It passes the stock configuration manager to the
 * base page and supplies a StockBuildConfigsEditingUI as its editing composite, along with a help
 * context id.
 */
package com.pelnelio.ide.internal.project.ui;

import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfiguration;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.IStockConfigurationManager;
import com.pelnelio.ide.internal.api.toolchain.core.stockConfigs.StockConfiguration;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TargetsPreferencePage 
	extends BaseManagerPreferencePage<IStockConfigurationDescriptor, IStockConfiguration, IStockConfigurationManager> 
		implements IWorkbenchPreferencePage {

	/**
	 * The page is given the same manager that StockBuildConfigsEditingUI connects to in its own
	 * constructor.
	 */
	public TargetsPreferencePage() {
		super(StockConfiguration.manager());
	}

	protected BaseManagerComposite<IStockConfigurationDescriptor, IStockConfiguration> createManagerComposite(Composite parent, int style) {
		// The style argument is ignored; the composite is always created with SWT.NONE.
		return new StockBuildConfigsEditingUI(parent, SWT.NONE);
	}

	/** @see com.pelnelio.ide.internal.api.ui.BaseManagerPreferencePage#getHelpContext() */
	protected String getHelpContext() {
		// Help context id that ties this page to its help topic.
		return "com.pelnelio.ide.project.ui.prefs_project_targets";
	}
		
}
