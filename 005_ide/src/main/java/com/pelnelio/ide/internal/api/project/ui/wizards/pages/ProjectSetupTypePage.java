/*
 * Shows the project wizard types as radio buttons with bold labels, and turns the chosen one into
 * the selected wizard node that the parent project wizard goes on to. The list of types is
 * filtered by the kit, part and SDK ids in the parent wizard's writeable project descriptor. It is
 * rebuilt each time the page becomes visible. Providers are cached per type and nodes per type id;
 * a node builds its type's wizard only when first asked. createControl must run before setVisible,
 * and dispose saves the chosen type id to the dialog settings when the page is complete.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.ui.wizards.DeadWizardTypeProvider;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizard;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizardType;
import com.pelnelio.ide.internal.api.project.ui.wizards.IProjectWizardTypeProvider;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectWizardTypeRegistry;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page allowing the user to choose the type of Simplicity IDE project
 * to be created. Using a WizardNode per type of project type, this can be generic for
 * creating any type of project.
 */
public class ProjectSetupTypePage extends WizardSelectionPage implements IWizardPage {

	// Settings key
	private static final String SETTING_PROJECT_TYPE_ID = "projectTypeId"; //$NON-NLS-1$

	/**
	 * The currently selected project wizard type
	 */
	private IProjectWizardType currentProjectWizardType;

	/**
	 * Node during the creation of a Simplicity IDE project
	 */
	private class ProjectWizardTypeWizardNode implements IWizardNode {
		private IWizard wizard;
		private IProjectWizard projectWizard;
		private IProjectWizardType type;

		/**
		 * Keeps the parent project wizard so that the type wizard can be built for it later.
		 */
		public ProjectWizardTypeWizardNode(IProjectWizard projectWizard, IProjectWizardType type) {
			this.projectWizard = projectWizard;
			this.type = type;
		}

		@Override
		public void dispose() {
		}

		@Override
		public Point getExtent() {
			return null;
		}

		/**
		 * Builds the wizard once, through the cached provider for this node's type, and returns
		 * the same instance afterwards.
		 */
		@Override
		public IWizard getWizard() {
			if (wizard == null) {
				IProjectWizardTypeProvider prov = getProjectWizardTypeProvider(type);
				wizard = prov.createTypeWizard(projectWizard);
			}

			return wizard;
		}

		/**
		 * True only after getWizard has built the wizard, so callers can ask this without forcing
		 * it to be built.
		 */
		@Override
		public boolean isContentCreated() {
			if (wizard != null) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Makes the type of the newly selected radio the current type, selects its node and lets its
	 * provider update the parent wizard's project descriptor.
	 */
	private final class RadioSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button radio = (Button) e.widget;
			// Radio groups fire selection events for the button being unselected as well; only the
			// one that became selected is handled.
			if (!radio.getSelection()) {
				return;
			}

			currentProjectWizardType = (IProjectWizardType) radio.getData();
			ProjectSetupTypePage.this.setSelectedNode(getWizardNode(currentProjectWizardType));
			getCurrentProjectWizardTypeProvider().updateWriteableProjectDescriptor(
					getProjectWizard().getWriteableProjectDescriptor());
			updatePageState();
		}
	}

	/**
	 * Lets clicks on a label act like clicks on its radio, which the label keeps as its data.
	 */
	private final class RadioLabelListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent e) {
			Control control = (Control) e.widget;
			Button radio = (Button) control.getData();
			selectRadio(radio);
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// Checked before the click changes the selection, so a double click only moves on when
			// the page could already flip forward.
			if (!canFlipToNextPage()) {
				return;
			}

			Control control = (Control) e.widget;
			Button radio = (Button) control.getData();
			selectRadio(radio);
			getWizard().getContainer().showPage(getNextPage());
		}

		/**
		 * Sets every radio among the siblings by hand and fires Selection on each, so
		 * RadioSelectionListener runs just as it does for a real click; the buttons that were
		 * unselected return early there.
		 */
		private void selectRadio(Button radio) {
			for (Control child : radio.getParent().getChildren()) {
				if (child instanceof Button) {
					Button button = (Button) child;
					if ((button.getStyle() & SWT.RADIO) != 0) {
						button.setSelection(button.equals(radio));
						button.notifyListeners(SWT.Selection, null);
					}
				}
			}
		}
	}

	/** Map of all the active project setup wizard nodes */
	private Map<String, ProjectWizardTypeWizardNode> projectTypeWizardNodes = new HashMap<> ();
	/**
	 * Provider cache keyed by type object; a null type maps to a DeadWizardTypeProvider, and a
	 * provider that failed to load stays cached as a dead one until dispose clears the map.
	 */
	private Map<IProjectWizardType, IProjectWizardTypeProvider> projectTypeWizardProviders = new HashMap<> ();

	/** Fixed project type id (can be null) */
	private String fixedProjectTypeId;
	private Composite mainComposite;
	private Composite radioComposite;
	private RadioSelectionListener radioSelectionListener;
	private RadioLabelListener radioLabelListener;
	private List<IProjectWizardType> projectWizardTypes;
	/**
	 * Setup info the cached projectWizardTypes list was built for; a rebuild happens only when the
	 * new info differs.
	 */
	private ProjectSetupTypeInfo lastInfo;

	/**
	 * Standard constructor
	 */
	public ProjectSetupTypePage() {
		super("projectSetupTypePage"); //$NON-NLS-1$
		setTitle(Messages.getString("ProjectSetupTypePage.titleProjectSetup")); //$NON-NLS-1$
	}

	/**
	 * Constructor that initializes a specific project wizard type.
	 */
	public ProjectSetupTypePage(IProjectWizardType wizardType) {
		// A type given here is kept by initializeWizardNode, whose lookup by the fixed id is
		// skipped while a current type is already set.
		this();
		currentProjectWizardType = wizardType;
	}

	/**
	 * Set a fixed project wizard type id for the wizard.
	 * @param projectTypeId the id of a project type registered with the
	 * {@link ProjectWizardTypeRegistry}.
	 */
	public void setFixedProjectWizardTypeId(String projectTypeId) {
		fixedProjectTypeId = projectTypeId;
	}

	/**
	 * With a fixed id, narrows the list to the one fixed type and selects its node. While the
	 * descriptor lacks a kit, part or SDK id the setup info is null, which equals the initial
	 * lastInfo, so getApplicableProjectTypes keeps this single-type list.
	 */
	protected void initializeWizardNode() {
		if (fixedProjectTypeId == null) {
			return;
		}

		projectWizardTypes = new ArrayList<> ();
		for (IProjectWizardType aType : ProjectWizardTypeRegistry.INSTANCE.getAllProjectWizardTypes()) {
			if (currentProjectWizardType == null && aType.getId().equals(fixedProjectTypeId) ) {
				currentProjectWizardType = aType;
				break;
			}
		}
		// Throws if no registered type has the fixed id and none was given to the constructor.
		if (currentProjectWizardType == null) {
			throw new IllegalStateException("Missing or inapplicable fixed project type " + fixedProjectTypeId); //$NON-NLS-1$
		}

		projectWizardTypes.add(currentProjectWizardType);
		setSelectedNode(getWizardNode(currentProjectWizardType));
	}

	public String getFixedProjectTypeId() {
		return fixedProjectTypeId;
	}

	@SuppressWarnings("hiding")
	public void createControl(Composite parent) {

		mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);
		GridLayoutFactory.swtDefaults().applyTo(mainComposite);

		Label label = new Label(mainComposite, SWT.NONE);
		label.setText(Messages.getString("ProjectSetupTypePage.labelProjectType")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().indent(10, 10).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		LayoutUtils.addSpacer(mainComposite, 0.35d);

		this.radioSelectionListener = new RadioSelectionListener();
		this.radioLabelListener = new RadioLabelListener();

		radioComposite= new Composite(mainComposite, SWT.NONE);
		// Keeps the radio area 60 pixels narrower than the page so wrapping labels fit beside its
		// 50-pixel indent; a 600-pixel-wide page gives a width hint of 540.
		mainComposite.addControlListener(new ControlAdapter() {
			@SuppressWarnings("restriction")
			@Override
			public void controlResized(ControlEvent e) {
				GridData gridData = (GridData) radioComposite.getLayoutData();
				gridData.widthHint = ((Control) e.widget).getSize().x - 60;
				radioComposite.layout(true);
			}
		});
		GridDataFactory.fillDefaults().indent(50, 0).grab(false, true).applyTo(radioComposite);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 15).applyTo(radioComposite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
				"com.pelnelio.ide.project.ui.wizard_page_new_project_setup_type"); //$NON-NLS-1$
		setDescription(Messages.getString("ProjectSetupTypePage.textSelectProjectType")); //$NON-NLS-1$

		initializeWizardNode();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			return;
		}

		// This page is being made visible
		for (Control child : radioComposite.getChildren()) {
			child.dispose();
		}

		// Resolving the current provider here may pick a default type from the fixed id or the
		// saved setting.
		IProjectWizardTypeProvider currentProvider = getCurrentProjectWizardTypeProvider();
		List<IProjectWizardType> projectTypes = getApplicableProjectTypes();
		for (IProjectWizardType projectType : projectTypes) {
			IProjectWizardTypeProvider wizardProvider = projectTypeWizardProviders.get(projectType);
			boolean isCurrent = currentProvider.equals(wizardProvider);

			// Create a new radio button and associated styled text label
			Button radio = new Button(radioComposite, SWT.RADIO | SWT.FLAT);
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(radio);

			// When there is no current type, or it no longer applies, the first listed type
			// becomes current and its radio is selected.
			if (currentProjectWizardType == null || !projectTypes.contains(currentProjectWizardType)) {
				currentProjectWizardType = projectType;
				isCurrent = true;
			}

			radio.setData(projectType);
			radio.setSelection(isCurrent);
			radio.addSelectionListener(radioSelectionListener);

			StyledText radioLabel = new StyledText(radioComposite, SWT.WRAP | SWT.READ_ONLY);
			radioLabel.setCaret(null);
			radioLabel.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			radioLabel.setData(radio);
			radioLabel.addMouseListener(radioLabelListener);
			radioLabel.setBackground(mainComposite.getBackground());
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(radioLabel);

			// A provider may replace the type's label for the current setup. The label then gets a
			// description after " - ", and only the label part is bold.
			String labelText = wizardProvider.getLabelOverride(getProjectSetupTypeInfo());
			if (labelText == null) {
				labelText = projectType.getLabel();
			}
			String descriptionText = " - " +  projectType.getDescription(); //$NON-NLS-1$
			radioLabel.setText(labelText + descriptionText);

			StyleRange boldStyle = new StyleRange();
			boldStyle.start = 0;
			boldStyle.length = labelText.length();
			boldStyle.fontStyle = SWT.BOLD;
			radioLabel.setStyleRange(boldStyle);
		}

		getShell().layout(true, true);
		// Reselects the node and updates the descriptor after the rebuild, since the current type
		// may have changed above.
		setSelectedNode(getWizardNode(currentProjectWizardType));
		getCurrentProjectWizardTypeProvider().updateWriteableProjectDescriptor(
				getProjectWizard().getWriteableProjectDescriptor());
		updatePageState();
	}

	/**
	 * Returns null when any of the kit, part or SDK ids is empty, or when loading one of them
	 * fails, which is logged.
	 */
	private ProjectSetupTypeInfo getProjectSetupTypeInfo () {
		String kitId = getProjectWizard().getWriteableProjectDescriptor().getKitId();
		String partId = getProjectWizard().getWriteableProjectDescriptor().getPartId();
		String sdkId = getProjectWizard().getWriteableProjectDescriptor().getSdkId();
		if (TextUtils.isEmpty(kitId) || TextUtils.isEmpty(partId) || TextUtils.isEmpty(sdkId)) {
			return null;
		}

		IKit kit = null;
		IPart part = null;
		ISDK sdk = null;
		try {
			kit = Kit.manager().get(kitId);
			part = Part.manager().get(partId);
			sdk = SDK.manager().get(sdkId);
			return new ProjectSetupTypeInfo(kit, part, sdk);
		} catch (CoreException e) {
			Activator.reporter.logError("Could not get selected part or sdk", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Null types and providers that throw get a DeadWizardTypeProvider; the error is shown once
	 * because the result is cached under the type.
	 */
	protected IProjectWizardTypeProvider getProjectWizardTypeProvider(IProjectWizardType type) {
		IProjectWizardTypeProvider prov = projectTypeWizardProviders.get(type);
		if (prov == null) {
			try {
				if (type != null) {
					prov = type.getProvider();
				} else {
					prov = new DeadWizardTypeProvider();
				}
			} catch (CoreException e) {
				Activator.reporter.logAndShowError("Error creating project type wizard", e);
				prov = new DeadWizardTypeProvider();
			}
			projectTypeWizardProviders.put(type, prov);
		}

		return prov;
	}

	/**
	 * Rebuilds only when no list exists yet or the setup info has changed. Types are sorted by
	 * label ignoring case, so "b", "A", "c" become A, b, c. With no info every type is listed;
	 * otherwise only the fixed type and types whose provider accepts the info.
	 */
	private List<IProjectWizardType> getApplicableProjectTypes() {
		ProjectSetupTypeInfo info = getProjectSetupTypeInfo();

		if (projectWizardTypes == null || !Objects.equals(info, lastInfo)) {
			lastInfo = info;
			projectWizardTypes = new ArrayList<> ();

			IProjectWizardType [] list = ProjectWizardTypeRegistry.INSTANCE.getAllProjectWizardTypes();
			Arrays.sort(list, new Comparator<IProjectWizardType>() {
				@Override
				public int compare(IProjectWizardType pwt1, IProjectWizardType pwt2) {
					return pwt1.getLabel().compareToIgnoreCase(pwt2.getLabel());
				}
			});
			for (IProjectWizardType projectWizardType : list) {
				IProjectWizardTypeProvider prov = getProjectWizardTypeProvider(projectWizardType);
				if (prov != null && info != null) {
					if (projectWizardType.getId().equals(fixedProjectTypeId) || prov.acceptProjectTypeFor(info)) {
						projectWizardTypes.add(projectWizardType);
					}
				} else {
					projectWizardTypes.add(projectWizardType);
				}
			}
		}

		return projectWizardTypes;
	}

	/**
	 * The fixed id wins over the id saved in the dialog settings; the result is null when there is
	 * no id or the id is not among the applicable types.
	 */
	private IProjectWizardType getDefaultProjectType() {
		String projectTypeId = fixedProjectTypeId;
		if (projectTypeId == null) {
			projectTypeId = getDialogSettings().get(SETTING_PROJECT_TYPE_ID);
		}

		if (TextUtils.isEmpty(projectTypeId)) {
			return null;
		}

		for (IProjectWizardType type : getApplicableProjectTypes()) {
			if (type.getId().equals(projectTypeId)) {
				return type;
			}
		}

		return null;
	}

	private void savePrefs() {
		if (null != currentProjectWizardType) {
			getDialogSettings().put(SETTING_PROJECT_TYPE_ID, currentProjectWizardType.getId());
		}
	}

	/**
	 * The choice is remembered only for a complete page. Both caches are cleared so nothing from
	 * this page's providers or nodes outlives it.
	 */
	@Override
	public void dispose() {
		if (isPageComplete()) {
			savePrefs();
		}

		for (ProjectWizardTypeWizardNode node : projectTypeWizardNodes.values()) {
			node.dispose();
		}
		projectTypeWizardNodes.clear();

		projectTypeWizardProviders.clear();

		super.dispose();
	}

	/**
	 * Creates a filling composite with a wrapping label for the applicable project types under the
	 * given parent.
	 */
	protected void createProjectTypeSelector(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(3, 3).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.getString("ProjectSetupTypePage.labelApplicableProjectTypes")); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
	}

	protected IProjectWizard getProjectWizard() {
		return (IProjectWizard) getWizard();
	}

	/**
	 * The page counts as complete exactly when a node is selected; any error message is cleared.
	 */
	protected void updatePageState() {
		boolean hasProjectType = getSelectedNode() != null;
		setPageComplete(hasProjectType);
		setErrorMessage(null);
	}

	/**
	 * Nodes are cached by type id, so type objects sharing an id share one node and one wizard.
	 */
	protected IWizardNode getWizardNode(IProjectWizardType type) {
		ProjectWizardTypeWizardNode node = projectTypeWizardNodes.get(type.getId());
		if (node == null) {
			node = new ProjectWizardTypeWizardNode(getProjectWizard(), type);
			projectTypeWizardNodes.put(type.getId(), node);
		}
		return node;
	}

	@Override
	public boolean canFlipToNextPage() {
		// Also requires page completeness on top of the base class check.
		if (super.canFlipToNextPage() && isPageComplete())
			return true;
		else
			return false;
	}

	/**
	 * Checking isContentCreated first means a type wizard that was never built is not built just
	 * to answer this.
	 */
	public boolean canFinish() {
		if (isPageComplete() && getSelectedNode() != null
				&& getSelectedNode().isContentCreated()
				&& getSelectedNode().getWizard().canFinish())
			return true;
		else
			return false;
	}

	/**
	 * Lazily falls back to the default type, so callers get a provider even before the user picks
	 * a type; with no default the null type yields a dead provider.
	 */
	protected IProjectWizardTypeProvider getCurrentProjectWizardTypeProvider() {
		if (currentProjectWizardType == null) {
			// Fall back to the fixed or last saved project type
			currentProjectWizardType = getDefaultProjectType();
		}
		return getProjectWizardTypeProvider(currentProjectWizardType);
	}

	/**
	 * Builds the current type's wizard on first call, through its node.
	 */
	public IProjectWizard getCurrentProjectWizard() {
		return (IProjectWizard) getWizardNode(currentProjectWizardType).getWizard();
	}

	@Override
	protected void setSelectedNode(IWizardNode node) {
		IWizardNode cur = getSelectedNode();
		// On a switch, the old node is dropped from the cache and its wizard disposed, so going
		// back to that type later builds a fresh node and wizard. Calling getWizard on the old
		// node builds its wizard if it never existed, and that wizard is then disposed.
		if (cur != null && cur != node) {
			projectTypeWizardNodes.values().remove(cur);
			IWizard wiz = cur.getWizard();
			if (wiz != null) {
				wiz.dispose();
			}
		}
		super.setSelectedNode(node);
	}

}
