package com.pelnelio.ide.internal.part.ui;

import com.pelnelio.ide.internal.api.ui.FilteredCheckboxTree;
import com.pelnelio.ide.internal.part.ui.internationalization.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * This is a child-class to {@link FilteredCheckboxTree} intended to override
 * the creation of controls in order to create the filter differently.
 * 
 */

public class FilteredPartTree extends FilteredCheckboxTree {

	// The Button for toggling categorized mode
	private Button showPartCategoriesButton;

	/**
	 * @param parent
	 * @param treeStyle
	 * @param filter
	 * @param useNewLook
	 */
	public FilteredPartTree(Composite parent, int treeStyle,
			PatternFilter filter, boolean useNewLook) {
		super(parent, treeStyle, filter, useNewLook);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredTree#createControl(org.eclipse.swt.widgets
	 * .Composite, int)
	 */
	@Override
	protected void createControl(Composite parent, int treeStyle) {
		// The base class builds filterComposite and treeComposite here, and the rearranging below
		// needs both.
		super.createControl(parent, treeStyle);

		/*
		 * Create another composite in parent to move TextBox and Button into.
		 * Change parent of the filter composite to the new parent.
		 */
		Composite filterAreaComposite = new Composite(filterComposite
				.getParent(), SWT.NONE);

		// Apply two-column layout
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(
				filterAreaComposite);

		// Center the filter composite vertically
		((GridData) filterComposite.getLayoutData()).verticalAlignment = SWT.CENTER;

		// Set parent
		filterComposite.setParent(filterAreaComposite);

		// Move upper composite to top of lower composite
		filterAreaComposite.moveAbove(treeComposite);

		// Create button
		showPartCategoriesButton = new Button(filterAreaComposite, SWT.TOGGLE | SWT.FLAT);
		showPartCategoriesButton.setImage(Activator
				.getImage("icons/full/obj16/part_categories.png")); //$NON-NLS-1$
		showPartCategoriesButton.setToolTipText(Messages
				.getString("FilteredPartTree.tooltipToggleCategorization")); //$NON-NLS-1$
		// The toggle starts from the saved preference. An unset key reads as false, and this class
		// never writes it back.
		showPartCategoriesButton.setSelection(Activator.getDefault()
				.getPreferenceStore().getBoolean(PartPreferenceConstants.PREF_SHOW_USER_CATEGORIES));
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(
				showPartCategoriesButton);

		// Make the filter area fill the available horizontal space
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				filterAreaComposite);

		// Use two columns of unequal width
		((GridLayout) getLayout()).numColumns = 2;
		((GridLayout) getLayout()).makeColumnsEqualWidth = false;
	}

	/**
	 * Null until createControl has run. Callers use it to listen for toggles and read the
	 * selection state.
	 */
	public Button getShowPartCategoriesButton() {
		return showPartCategoriesButton;
	}
}
