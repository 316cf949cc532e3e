/*
 * Shows a project's build configurations in a one-column table and lets the user set the active
 * one, add stock configurations, clone, edit part and SDK, rename in place and delete. Changes to
 * the list go straight into the writable project descriptor. New descriptors are queued in
 * newConfigs and removed project configurations in deletedConfigs, and both queues are applied
 * only by a workspace job scheduled when OK is pressed. Renames and edits of configurations the
 * project already has are written to those configurations at once and marked dirty. After each
 * change, updatePageState revalidates: descriptors not yet in the project whose kit, toolchain or
 * SDK doesn't fit the part go into badConfigs, which the label decorator marks. OK is honoured
 * only while the list is non-empty and holds the active configuration.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.core.BuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IBuildConfigurationDescriptor;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.IWriteableProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.engine.IModuleReference;
import com.pelnelio.ide.internal.api.project.core.engine.IProjectModel;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.core.model.MConfiguration;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.ui.DescribableLabelProvider;
import com.pelnelio.ide.internal.api.ui.DialogUtils;
import com.pelnelio.ide.internal.api.variables.core.MapVariableLookup;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for managing the build configurations of an existing project. When the dialog is confirmed, the changes are
 * applied to the project in a background workspace job.
 */
@SuppressWarnings("restriction")
public class BuildConfigurationSelectionDialog extends StatusDialog {
	/**
	 * Section "buildConfig" of the plugin's dialog settings, used to remember the dialog size
	 * between openings.
	 */
	private IDialogSettings dialogSettings;
	private IWriteableProjectDescriptor projectDesc;
	/**
	 * Set by updatePageState; okPressed ignores the press while it is false. Warnings about
	 * incompatible configurations don't clear it.
	 */
	private boolean isValid;
	private TableViewer configList;
	private Button newButton;
	private Button cloneButton;
	private Button renameButton;
	private Button deleteButton;
	/**
	 * Descriptors selected in the table, rebuilt by the selection listener; null when the
	 * selection is empty, which is what the enabled state of most buttons is based on.
	 */
	protected IBuildConfigurationDescriptor[] selectedConfigs;
	private IProjectHandle projectHandle;
	/**
	 * Descriptors added in this dialog that have no project configuration yet; each is turned into
	 * a configuration by applyProjectChanges, and deleting one here just drops it from this list.
	 */
	private List<IBuildConfigurationDescriptor> newConfigs = new ArrayList<IBuildConfigurationDescriptor>();
	/**
	 * Existing project configurations the user deleted, removed from the project only when the OK
	 * job runs.
	 */
	private List<IBuildConfiguration> deletedConfigs = new ArrayList<IBuildConfiguration>();
	/**
	 * Descriptors found incompatible by the last validateConfigurations run; read by the label
	 * decorator for the warning icon and suffix.
	 */
	private List<IBuildConfigurationDescriptor> badConfigs = new ArrayList<IBuildConfigurationDescriptor>();
	private Button editButton;
	private Button setDefaultButton;
	private IProjectModel model;
	/**
	 * Variable lookup handed to the project model when go loads it.
	 */
	private MapVariableLookup modelMapLookup;
	/**
	 * Project configurations created by the OK job; stays null until applyProjectChanges has run.
	 */
	private List<IBuildConfiguration> newBuildConfigs;

	/**
	 * Creates the dialog for the given project. The project descriptor is used for reading and temporarily modifying
	 * the build configurations list during editing.
	 */
	public BuildConfigurationSelectionDialog(Shell parentShell, IProjectHandle projectHandle) {
		super(parentShell);
		this.projectHandle = projectHandle;
		// The descriptor is edited in place while the dialog is open, so the list, the active
		// entry and labels change on it directly.
		this.projectDesc = (IWriteableProjectDescriptor) projectHandle.getDescriptor();
		// The section is created on first use so getDialogBoundsSettings never returns null.
		this.dialogSettings = Activator.getDefault().getDialogSettings().getSection("buildConfig");
		if (this.dialogSettings == null) {
			this.dialogSettings = Activator.getDefault().getDialogSettings().addNewSection("buildConfig");
		}
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** {@inheritDoc} */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
	}

	/** {@inheritDoc} */
	@Override
	protected int getDialogBoundsStrategy() {
		// Only the size is persisted in the settings section, not the position.
		return DIALOG_PERSISTSIZE;
	}

	/** {@inheritDoc} */
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return this.dialogSettings;
	}

	@Override
	protected Point getInitialSize() {
		// A remembered or computed size smaller than 400 by 360 is replaced: for example, a saved
		// size of 380 by 500 fails the width check and becomes 440 by 360.
		Point sz = super.getInitialSize();
		if (sz == null || sz.x < 400 || sz.y < 360) {
			sz = new Point(440, 360);
		}
		return sz;
	}

	protected String getTitle() {
		return Messages.getString("BuildConfigurationSelectionDialog.titleManageBuildConfig");
	}

	/** {@inheritDoc} */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: the configuration table on the left and a column of buttons on the right.
		GridLayoutFactory.fillDefaults().margins(6, 6).numColumns(2).applyTo(composite);
		
		Label label = new Label(composite, SWT.WRAP);
		label.setText(MessageFormat.format(Messages.getString("BuildConfigurationSelectionDialog.labelManageBuildConfig"), projectDesc.getName()));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(label);
		
		this.configList = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.configList.getControl());
		
		Composite buttons = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		// All buttons get this minimum width, measured from a long message text, so the button
		// column has one width whatever the label lengths.
		int minWidth = DialogUtils.getTextWidth(buttons, Messages.getString("BuildConfigurationSelectionDialog.textLongMessage"));
		
		this.setDefaultButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.setDefaultButton);
		this.setDefaultButton.setText("&Set Active");
		this.setDefaultButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipMakeConfigActive"));
		
		this.newButton = new Button(buttons,SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.newButton);
		this.newButton.setText("&New...");
		this.newButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipCreateNewConfig"));
		
		this.cloneButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.cloneButton);
		this.cloneButton.setText("&Clone");
		// Clone, Edit, Rename and Delete start disabled; the selection listener enables them once
		// a selection exists.
		this.cloneButton.setEnabled(false);
		this.cloneButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipCopySelectedConfig"));
		
		editButton = new Button(buttons,SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.editButton);
		this.editButton.setText("&Edit...");
		this.editButton.setEnabled(false);
		this.editButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipSetPartAndSDK"));
		
		this.renameButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.renameButton);
		this.renameButton.setText("&Rename");
		this.renameButton.setEnabled(false);
		this.renameButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipRenameSelectedConfiguration"));
		
		Label spacer = new Label(buttons, SWT.NONE);
		// The spacer grabs the remaining vertical space, which pushes Delete to the bottom of the
		// button column, away from the other actions.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(spacer);
		
		this.deleteButton = new Button(buttons, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).minSize(minWidth, SWT.DEFAULT).applyTo(this.deleteButton);
		this.deleteButton.setText("&Delete");
		this.deleteButton.setEnabled(false);
		this.deleteButton.setToolTipText(Messages.getString("BuildConfigurationSelectionDialog.tooltipDeleteSelectedConfig"));
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.pelnelio.ide.project.ui.dialog_manage_build_configs");
		
		// Providers and listeners must be in place before go sets the input and initial selection,
		// so the selection listener can set selectedConfigs and the button states from the start.
		setupEvents();
		
		go();
		
		return composite;
	}

	/**
	 * Provides decoration of the default computed label, highlighting the selected entry and any errors
	 */
	class SelectedOrErrorItemLabelDecorator implements IFontDecorator, ILabelDecorator {

		/**
		 * Gives the active configuration the bold dialog font; other rows keep the default font
		 * because null is returned.
		 */
		public Font decorateFont(Object element) {
			if (element.equals(BuildConfigurationSelectionDialog.this.projectDesc.getCurrentConfigurationDescriptor())) {
				return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
			}
			else {
				return null;
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			// Returning true makes the viewer relabel an element for any property change.
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public Image decorateImage(Image image, Object element) {
			// Incompatible configurations get the shared warning icon in place of their normal
			// image.
			if (BuildConfigurationSelectionDialog.this.badConfigs.contains(element)) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
			}
			return null;
		}

		public String decorateText(String text, Object element) {
			// The active and incompatible suffixes can both apply, in that order, for example
			// "Debug (active) (incompatible part or SDK)".
			if (element.equals(BuildConfigurationSelectionDialog.this.projectDesc.getCurrentConfigurationDescriptor())) {
				text = text + " (active)";
			}
			if (BuildConfigurationSelectionDialog.this.badConfigs.contains(element)) {
				text = text + " (incompatible part or SDK)";
			}
			return text;
		}
		
	}

	/**
	 * Proxies a decorating label provider to display text, images, fonts, foreground colors, and background colors for
	 * viewer columns.
	 */
	static class DecoratingTreeColumnViewerLabelProvider extends CellLabelProvider implements IColorProvider, IFontProvider {
		
		/**
		 * Supplies the base text and image from DescribableLabelProvider, already passed through
		 * the dialog's decorator.
		 */
		private DecoratingLabelProvider labelProvider;

		public DecoratingTreeColumnViewerLabelProvider(DecoratingLabelProvider labelProvider) {
			this.labelProvider = labelProvider;
		}
		
		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			// Text and image come from the decorating provider, so the "(active)" suffix and
			// warning icon show in the column.
			cell.setText(this.labelProvider.getText(element));
			cell.setImage(this.labelProvider.getImage(element));
			
			// When the decorator can decorate fonts its font is used directly; with this dialog's
			// decorator, that is how the active row turns bold.
			if (this.labelProvider.getLabelDecorator() instanceof IFontDecorator) {
				IFontDecorator fontDecorator = (IFontDecorator) this.labelProvider.getLabelDecorator();
				cell.setFont(fontDecorator.decorateFont(element));
			}
			else {
				cell.setFont(this.labelProvider.getFont(element));
			}
			
			cell.setForeground(this.labelProvider.getForeground(element));
			cell.setBackground(this.labelProvider.getBackground(element));
		}
		
		public Font getFont(Object element) {
			return this.labelProvider.getFont(element);
		}
		
		public Color getForeground(Object element) {
			return this.labelProvider.getForeground(element);
		}
		
		public Color getBackground(Object element) {
			return this.labelProvider.getBackground(element);
		}
		
	}

	private void setupEvents() {
		// One provider serves both the viewer and the column, through the column adapter below.
		DecoratingLabelProvider labelProvider = new DecoratingLabelProvider(new DescribableLabelProvider(), new SelectedOrErrorItemLabelDecorator());
		this.configList.setLabelProvider(labelProvider);
		this.configList.setContentProvider(new ArrayContentProvider());

		// A single-column viewer is the easiest way to handle in-place renaming
		final TableViewerColumn column = new TableViewerColumn(this.configList, SWT.NONE);
		EditingSupport editingSupport = new EditingSupport(configList) {
			// A single text editor is shared by every row.
			CellEditor text = new TextCellEditor(BuildConfigurationSelectionDialog.this.configList.getTable());

			protected Object getValue(Object element) {
				IBuildConfigurationDescriptor conf = (IBuildConfigurationDescriptor) element;
				return conf.getLabel();
			}

			protected void setValue(Object element, Object value) {
				IBuildConfigurationDescriptor conf = (IBuildConfigurationDescriptor) element;
				// The new label is stored on the descriptor and the row is redrawn so decorations
				// are re-applied to the new text.
				conf.setLabel((String) value);
				BuildConfigurationSelectionDialog.this.configList.refresh(element);

				// also update the existing configuration in the project, if any
				IBuildConfiguration config = BuildConfigurationSelectionDialog.this.projectHandle.findBuildConfiguration(conf.getId());
				// Configurations not yet in the project only carry the label on their descriptor;
				// existing ones are renamed now and marked dirty, without waiting for OK.
				if (config != null) {
					((IWriteableDescriptor) config).setLabel((String) value);
					BuildConfigurationSelectionDialog.this.projectHandle.setConfigurationDirty(config, true);
				}
			}

			protected CellEditor getCellEditor(Object element) {
				return this.text;
			}

			protected boolean canEdit(Object element) {
				// Any row may be renamed; whether editing starts is decided by the activation
				// strategy below.
				return true;
			}
		};
		column.setEditingSupport(editingSupport);
		column.setLabelProvider(new DecoratingTreeColumnViewerLabelProvider(labelProvider));
		
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(column.getViewer()) {
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Editing starts only from a key press or a programmatic call (F2 or the Rename
				// button), never from a mouse click, so clicks only select rows.
				if (event.eventType != ColumnViewerEditorActivationEvent.KEY_PRESSED
						&& event.eventType != ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
					return false;
				}
				return true;
			}
		};
		TableViewerEditor.create(this.configList, activationStrategy, ColumnViewerEditor.TABBING_HORIZONTAL);
		
		// keep the column in sync with the widget width
		this.configList.getControl().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The single column always fills the table's client area, so a row's text and
				// editor span the full width after a resize.
				column.getColumn().setWidth(BuildConfigurationSelectionDialog.this.configList.getTable().getClientArea().width);
			}
		});
		
		// track the selection and update the button states
		this.configList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					IStructuredSelection sel = (IStructuredSelection) event.getSelection();
					// The selection is copied into a typed array so the buttons and key handlers
					// can act on it without the viewer.
					BuildConfigurationSelectionDialog.this.selectedConfigs =
						ArrayUtils.toArray(IBuildConfigurationDescriptor.class, Arrays.asList(sel.toArray()));
				}
				else {
					BuildConfigurationSelectionDialog.this.selectedConfigs = null;
					// Focus goes back to the table when the selection empties, for example after a
					// delete, so keyboard actions keep working.
					BuildConfigurationSelectionDialog.this.configList.getControl().setFocus();
				}
				BuildConfigurationSelectionDialog.this.setDefaultButton.setEnabled(BuildConfigurationSelectionDialog.this.selectedConfigs != null);
				BuildConfigurationSelectionDialog.this.cloneButton.setEnabled(BuildConfigurationSelectionDialog.this.selectedConfigs != null);
				BuildConfigurationSelectionDialog.this.deleteButton.setEnabled(BuildConfigurationSelectionDialog.this.selectedConfigs != null);
				BuildConfigurationSelectionDialog.this.editButton.setEnabled(BuildConfigurationSelectionDialog.this.selectedConfigs != null);
				// Rename needs exactly one selected row; the other actions accept several.
				BuildConfigurationSelectionDialog.this.renameButton.setEnabled(
						BuildConfigurationSelectionDialog.this.selectedConfigs != null && BuildConfigurationSelectionDialog.this.selectedConfigs.length == 1);
			}
		});
		
		this.configList.getControl().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Keys do nothing without a selection because every branch reads selectedConfigs.
				if (BuildConfigurationSelectionDialog.this.selectedConfigs == null) {
					return;
				}
				if (e.character == ' ') {
					// Space makes the first selected configuration active, and doit = false stops
					// the table from handling the key itself.
					updateCurrentConfig(BuildConfigurationSelectionDialog.this.selectedConfigs[0]);
					e.doit = false;
				}
				else if (e.character == SWT.DEL) {
					deleteSelectedConfigs();
					e.doit = false;
				}
				else if (e.keyCode == SWT.F2) {
					// F2 renames the first selected row, a programmatic activation the strategy
					// above allows.
					BuildConfigurationSelectionDialog.this.configList.editElement(BuildConfigurationSelectionDialog.this.selectedConfigs[0], 0);
				}
			}
		});
		
		this.setDefaultButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected configuration can become active.
				IBuildConfigurationDescriptor conf = ArrayUtils.firstOf(BuildConfigurationSelectionDialog.this.selectedConfigs);
				updateCurrentConfig(conf);
			}
		});
		
		this.newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectAndAddNewDescs();
			}
		});
		
		this.cloneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Collection<IBuildConfigurationDescriptor> newDescs = new ArrayList<IBuildConfigurationDescriptor>(BuildConfigurationSelectionDialog.this.selectedConfigs.length);
				for (IBuildConfigurationDescriptor selectedConfig : BuildConfigurationSelectionDialog.this.selectedConfigs) {
					// The project type makes a new descriptor from the selected one, so the copy
					// starts with its settings.
					IBuildConfigurationDescriptor newDesc = BuildConfigurationSelectionDialog.this.projectDesc.getProjectType().createBuildConfigurationDescriptor(
							BuildConfigurationSelectionDialog.this.projectDesc, selectedConfig);
					
					// it's identical but not the stock configuration anymore
					newDesc.setProperty("stockConfigId", null);
					// Recording the source id makes copySharedSettingsInto skip this descriptor,
					// so the clone keeps its own part, SDK and libraries instead of taking the
					// current configuration's.
					newDesc.setProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID, selectedConfig.getId());
					newDescs.add(newDesc);
				}
				addNewDescs(newDescs);
			}
		});

		this.editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editDescs();
			}
		});
		
		this.renameButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Starts in-place editing of the single selected row, the only case in which the
				// button is enabled.
				BuildConfigurationSelectionDialog.this.configList.editElement(BuildConfigurationSelectionDialog.this.selectedConfigs[0], 0);
			}
		});

		this.deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedConfigs();
			}
		});

	}

	/**
	 * Returns null when the project model failed to load in go, as well as when the model has no
	 * configuration with that id.
	 */
	protected MConfiguration getModelConfiguration(String configId) {
		if (this.model == null) {
			return null;
		}
		return this.model.getModel().findConfigurationById(configId);
	}

	protected void selectAndAddNewDescs() {
		// The stock selection dialog starts with no configurations chosen, so only the ones picked
		// there come back as new.
		StockBuildConfigSelectionDialog dialog = new StockBuildConfigSelectionDialog(getShell(), this.projectHandle, this.projectDesc);
		dialog.setInitialConfigurations(Collections.<IBuildConfigurationDescriptor> emptyList());
		int ret = dialog.open();
		if (ret != Window.OK) {
			return;
		}

		Collection<IBuildConfigurationDescriptor> newDescs = dialog.getNewConfigurations();
		addNewDescs(newDescs);
	}

	protected void addNewDescs(Collection<IBuildConfigurationDescriptor> newDescs) {
		// Nothing is added or reselected when the selection dialog returned no descriptors.
		if (newDescs.isEmpty()) {
			return;
		}

		IBuildConfigurationDescriptor newSelDesc = null;
		for (IBuildConfigurationDescriptor newDesc : newDescs) {
			// Each new descriptor gets its shared settings, joins the project descriptor list and
			// is queued for creation; the first one is remembered as the active candidate.
			copySharedSettingsInto(newDesc);
			this.projectDesc.buildConfigurationDescriptors().add(newDesc);
			this.newConfigs.add(newDesc);
			if (newSelDesc == null) {
				newSelDesc = newDesc;
			}
		}

		IBuildConfigurationDescriptor cur = this.projectDesc.getCurrentConfigurationDescriptor();
		// The first new descriptor becomes active only when there is no active one, or the active
		// one was deleted from the list; otherwise the active one stays.
		if ((newSelDesc != null) && ((cur == null) || !this.projectDesc.buildConfigurationDescriptors().contains(cur))) {
			this.projectDesc.setCurrentConfigurationDescriptor(newSelDesc);
		}

		this.configList.refresh();
		// Selecting all new descriptors fires the selection listener, which enables the buttons
		// for them.
		this.configList.setSelection(new StructuredSelection(newDescs.toArray()));
		this.configList.getControl().setFocus();
		updatePageState();
	}

	@SuppressWarnings("unchecked")
	private void copySharedSettingsInto(IBuildConfigurationDescriptor newDesc) {
		// a clone keeps the part, SDK, libraries and build settings of its source
		if (!TextUtils.isEmpty((String) newDesc.getProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID))) {
			return;
		}

		// Settings are taken from the project's current configuration, or from the project handle
		// itself when it has none.
		IDescriptor configDescriptor = this.projectHandle.getCurrentConfiguration();
		if (configDescriptor == null) {
			configDescriptor = this.projectHandle;
		}

		// copy part and SDK for starters
		newDesc.setPartId((String) configDescriptor.getProperty("partId"));
		newDesc.setSdkId((String) configDescriptor.getProperty("sdkId"));

		// even library settings
		List<IModuleReference> modRefs = (List<IModuleReference>) configDescriptor.getProperty("referencedModules");
		// Library references are read as a list from the source and stored under the same property
		// name.
		newDesc.setProperty("referencedModules", modRefs);

		// and the build settings
		newDesc.setProperty(BuildConfigurationDescriptor.CLONE_CONFIG_ID, configDescriptor.getId());
	}

	protected void editDescs() {
		// The editing dialog works on the selected descriptors; on cancel nothing is marked.
		KitPartSDKEditingDialog dialog = new KitPartSDKEditingDialog(getShell(), this.projectHandle, this.selectedConfigs);
		int ret = dialog.open();
		if (ret != Window.OK) {
			return;
		}

		// mark configurations as dirty
		for (IBuildConfigurationDescriptor conf : this.selectedConfigs) {
			// Only descriptors with a matching project configuration are marked dirty; new ones
			// keep their changes on the descriptor until the OK job creates them.
			IBuildConfiguration config = this.projectHandle.findBuildConfiguration(conf.getId());
			if (config != null) {
				this.projectHandle.setConfigurationDirty(config, true);
			}
		}
		// Revalidation after editing can clear, or add, incompatibility warnings.
		updatePageState();
	}

	@Override
	protected void okPressed() {
		// Pressing OK while there are no configurations or no active one leaves the dialog open.
		if (!this.isValid) {
			return;
		}

		WorkspaceJob job = new WorkspaceJob(MessageFormat.format(Messages.getString("BuildConfigurationSelectionDialog.jobUpdatingProject"), this.projectHandle.getName())) {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					// A CoreException is logged and also returned as the job's result status
					// instead of being thrown.
					applyProjectChanges(monitor);
				}
				catch (CoreException e) {
					Activator.reporter.log(e.getStatus());
					return e.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		// The job holds the workspace root rule, so it can't run while other jobs hold rules on
		// workspace resources.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
		
		// The dialog closes right away; the project is changed later by the job, so callers
		// reading getNewBuildConfigs just after open returns may see null.
		super.okPressed();
	}

	private void applyProjectChanges(IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Updating " + this.projectHandle.getName(), IProgressMonitor.UNKNOWN);
		
		// remember active configuration
		IBuildConfigurationDescriptor currentConfig = this.projectDesc.getCurrentConfigurationDescriptor();

		// apply additions first
		this.newBuildConfigs = new ArrayList<IBuildConfiguration>(this.newConfigs.size());
		for (IBuildConfigurationDescriptor conf : this.newConfigs) {
			// Each queued descriptor becomes a real project configuration; when the model loaded,
			// a matching model configuration is found or added.
			IBuildConfiguration config = this.projectHandle.addBuildConfiguration(conf);
			this.newBuildConfigs.add(config);
			if (this.model != null) {
				ProjectModelUtils.findOrAddNewConfigurationFor(this.model.getModel(), conf);
			}
			
			if (config.getStockConfiguration() != null) {
				// Configurations created from a stock configuration are flagged so its settings
				// get applied to them.
				config.setNeedsApplyStock(true);
			}
		}
		// Clearing the queues keeps another run from adding or removing the same configurations
		// twice.
		this.newConfigs.clear();
		
		for (IBuildConfiguration config : this.deletedConfigs) {
			this.projectHandle.removeBuildConfiguration(config);
		}
		this.deletedConfigs.clear();
		
		if (currentConfig != null) {
			// Additions come first so a newly added configuration that was made active can be
			// found here by its id.
			this.projectHandle.setCurrentConfiguration(this.projectHandle.findBuildConfiguration(currentConfig.getId()));
		}
		
		monitor.done();
	}

	protected void updatePageState() {
		// Active means the current descriptor is set and still in the list; a deleted active entry
		// counts as missing.
		boolean hasConfigs = this.projectDesc.getBuildConfigurationDescriptors().length > 0;
		boolean hasInitialConfig = this.projectDesc.getCurrentConfigurationDescriptor() != null
				&& this.projectDesc.buildConfigurationDescriptors().contains(this.projectDesc.getCurrentConfigurationDescriptor());
		
		boolean allConfsValid = validateConfigurations();

		// The previous message is cleared first so only the condition that still applies is shown.
		setMessage(Status.OK, null);
		// Errors take priority: an empty list is reported before a missing active entry, and
		// incompatible configurations only give a warning when neither error applies.
		if (!hasConfigs) {
			setMessage(IStatus.ERROR, "No build configurations selected.");
		}
		else if (!hasInitialConfig) {
			setMessage(IStatus.ERROR, "No active build configuration selected.");
		}
		else if (!allConfsValid) {
			setMessage(IStatus.WARNING, "One or more new configurations need editing");
		}
		// The warning doesn't affect validity: with three configurations, a valid active one and
		// one incompatible, OK is still accepted.
		setValid(hasConfigs && hasInitialConfig);
	}

	/**
	 * Returns {@code true} if all configurations are valid based on the latest editing.
	 */
	private boolean validateConfigurations() {
		// clear the list and preserve previous state to determine if changes occurred
		List<IBuildConfigurationDescriptor> prevBadConfigs = new ArrayList<IBuildConfigurationDescriptor>(this.badConfigs);
		this.badConfigs.clear();

		// check compatibility of the configurations not yet added to the project
		for (IBuildConfigurationDescriptor conf : this.projectDesc.buildConfigurationDescriptors()) {
			// Configurations already in the project are skipped, so only descriptors added in this
			// dialog can end up in badConfigs.
			if (this.projectHandle.findBuildConfiguration(conf.getId()) != null) {
				// an existing configuration means the settings were already valid
				continue;
			}
			try {
				IKit kit = Kit.manager().get(conf.getKitId());
				// Kit, toolchain and SDK are checked in turn against the part; the first mismatch
				// marks the descriptor and skips the remaining checks.
				if (!PartCompatibility.from(kit).isCompatibleWith(conf.getPartId())) {
					this.badConfigs.add(conf);
					continue;
				}
				IToolchain tc = Toolchain.manager().get(conf.getToolchainId());
				if (!PartCompatibility.from(tc).isCompatibleWith(conf.getPartId())) {
					this.badConfigs.add(conf);
					continue;
				}
				ISDK sdk = SDK.manager().get(conf.getSdkId());
				if (!PartCompatibility.from(sdk).isCompatibleWith(conf.getPartId())) {
					this.badConfigs.add(conf);
					continue;
				}
			}
			catch (CoreException e) {
				// an unresolvable kit, toolchain or SDK counts as incompatible
				this.badConfigs.add(conf);
			}
		}
		
		// The list is compared in order; the table is relabelled only when the result changed, so
		// warning icons and suffixes follow the new state without a redraw on every update.
		if (!this.badConfigs.equals(prevBadConfigs)) {
			this.configList.refresh(true);
		}
		
		return this.badConfigs.isEmpty();
	}

	private void setMessage(int severity, String text) {
		if (text == null) {
			// A null text means no problem and shows the OK status, whatever severity is passed.
			updateStatus(Status.OK_STATUS);
		}
		else {
			updateStatus(Activator.reporter.newStatus(severity, text, null));
		}
	}

	private void setValid(boolean b) {
		this.isValid = b;
	}

	/**
	 * Initializes the input of the dialog with the existing configuration descriptors in the project descriptor,
	 * selecting the initial configuration.
	 */
	private void go() {
		// load the model if possible
		this.modelMapLookup = new MapVariableLookup();
		try {
			// When the model can't be created it stays null: additions then skip model updates and
			// getModelConfiguration returns null.
			this.model = ProjectModelUtils.createExistingUserProjectModel(this.projectHandle, this.modelMapLookup);
		}
		catch (CoreException e) {
			Activator.reporter.logError("failed to create project model: using defaults", e);
		}
		// The input is the descriptor's own list, so adds and removes on it appear in the table
		// after a refresh.
		this.configList.setInput(this.projectDesc.buildConfigurationDescriptors());
		// Selecting the active configuration fires the selection listener, which sets
		// selectedConfigs and enables the buttons.
		this.configList.setSelection(new StructuredSelection(this.projectDesc.getCurrentConfigurationDescriptor()));
		updatePageState();
	}

	protected void updateCurrentConfig(IBuildConfigurationDescriptor conf) {
		this.projectDesc.setCurrentConfigurationDescriptor(conf);
		// A full refresh is needed because the previous active row also loses its bold font and
		// "(active)" suffix.
		this.configList.refresh();
		updatePageState();
	}

	protected void deleteSelectedConfigs() {
		IBuildConfigurationDescriptor newSel = null;
		Collection<IBuildConfigurationDescriptor> curDescs = this.projectDesc.buildConfigurationDescriptors();
		boolean sawDeleted = false;
		// Picks the row to select after deletion: the last kept row before the first deleted one,
		// or else the first kept row after it. With A, B, C, D and B selected, A becomes the new
		// selection; with A selected, B does.
		for (Iterator<IBuildConfigurationDescriptor> iter = curDescs.iterator(); iter.hasNext();) {
			IBuildConfigurationDescriptor xconf = iter.next();
			boolean toDelete = ArrayUtils.contains(this.selectedConfigs, xconf);

			if (!toDelete) {
				if (newSel != null && sawDeleted) {
					// already selected and in the next undeleted state
					continue;
				}
				newSel = xconf;
			}
			else {
				sawDeleted = true;
				if (newSel != null) {
					// a remaining entry is already selected
					break;
				}
			}
		}

		for (IBuildConfigurationDescriptor selectedConfig : this.selectedConfigs) {
			// Each deleted descriptor leaves the descriptor list, the table and the queue of
			// additions; only those with a project configuration are queued for removal.
			curDescs.remove(selectedConfig);
			this.configList.remove(selectedConfig);
			this.newConfigs.remove(selectedConfig);

			IBuildConfiguration exist = this.projectHandle.findBuildConfiguration(selectedConfig.getId());
			if (exist != null) {
				this.deletedConfigs.add(exist);
			}
		}

		// With no rows left nothing is selected, and updatePageState then reports that no
		// configurations remain.
		if (!curDescs.isEmpty() && newSel != null) {
			this.configList.setSelection(new StructuredSelection(newSel));
		}
		updatePageState();

	}

	public List<IBuildConfiguration> getNewBuildConfigs() {
		// Filled only when the OK job runs applyProjectChanges.
		return this.newBuildConfigs;
	}

	public IProjectModel getModel() {
		// Null when the project model couldn't be loaded.
		return this.model;
	}

}
