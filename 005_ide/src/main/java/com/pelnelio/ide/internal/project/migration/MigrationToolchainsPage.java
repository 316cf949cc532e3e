/*
 * Optional wizard page that collects toolchain directories through a MultiPathChooserUI. After
 * every path change it mirrors the chooser's list into data.getToolchainPaths(), which
 * MigrationWizard later scans and registers. The page never marks itself incomplete.
 */
package com.pelnelio.ide.internal.project.migration;

import com.pelnelio.ide.internal.api.ui.custom.IMultiPathChooser;
import com.pelnelio.ide.internal.api.ui.custom.MultiPathChooserUI;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MigrationToolchainsPage extends WizardPage {

	private MigrationWizardData data;
	private IMultiPathChooser pathChooser;
	private PathChooserModifyListener pathModifyListener;
	
	public MigrationToolchainsPage(MigrationWizardData data) {
		super("toolchainsPage");

		this.data = data;
		
		setTitle("Toolchain Migration");
		setDescription("Import v2 Si8051 project toolchains.");
		
		// Created here but attached to the chooser only once createControl builds it.
		pathModifyListener = new PathChooserModifyListener();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayout(new GridLayout(1,true));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1,1);
		
		String scanLabel = "Import toolchains used by V2 Si8051 projects.";

		pathChooser = new MultiPathChooserUI();
		pathChooser.createMultiPathChooser(composite, scanLabel, "Specify paths to toolchains", gd,
				false, null, false, null);
		pathChooser.addPathChangedListener(pathModifyListener);

		setControl(composite);
	}

	public class PathChooserModifyListener implements MultiPathChooserUI.IPathChangedListener {

		@Override
		public void pathChanged() {
			// pathChooser is null until createControl has run.
			if (null != data && null != pathChooser) {
				// The list is cleared before the chooser's files are added, so paths removed in
				// the chooser are also removed from the data.
				data.getToolchainPaths().clear();
				data.getToolchainPaths().addAll(pathChooser.getFiles());
			}
		}
	}
}
