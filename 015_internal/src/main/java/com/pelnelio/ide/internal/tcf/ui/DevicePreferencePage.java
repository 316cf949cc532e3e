/*
 * Preference page with no field editors of its own: it attaches a help context to its contents and
 * reads from the plugin's preference store.
 */
package com.pelnelio.ide.internal.tcf.ui;

import com.pelnelio.ide.internal.api.ui.PlatformUtils;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DevicePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	public DevicePreferencePage()
	{
		// GRID lays out field editors in a grid, though this page adds none, and the description
		// is empty.
		super(FieldEditorPreferencePage.GRID);
		setDescription( "" );
	}

	@Override
	public void createFieldEditors()
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		PlatformUtils.setPlatformHelp( parent, "com.pelnelio.ide.tcf.ui.DevicesPreferencePage");
		return super.createContents( parent );
	}

	@Override
	public IPreferenceStore getPreferenceStore()
	{
		return Activator.getDefault().getPreferenceStore();
	}

	@Override
	public void init(IWorkbench workbench)
	{
	}
}
