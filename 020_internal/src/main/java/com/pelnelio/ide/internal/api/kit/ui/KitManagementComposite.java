/*
 * Builds the kit management panel: a checkbox tree of kit descriptors grouped by category, with
 * one editable name column. It also offers a button and shortcuts to add or remove kit databases
 * and to check the kits of connected devices. It overrides BaseManagerComposite hooks that supply
 * providers, the column, the extra button and the event wiring. The tree input is the manager
 * itself, and KitDescriptorTreeContentProvider groups its descriptors and hides the none kit.
 * Adding a database registers its URI, syncs, enables the kits it brings and checks them. Removing
 * asks for confirmation, then drops the URI and syncs.
 */
package com.pelnelio.ide.internal.api.kit.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitManager;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.ui.DeviceDetectorDialog;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.CategoryDescriptor;
import com.pelnelio.ide.internal.api.ui.FontUtils;
import com.pelnelio.ide.internal.api.ui.viewers.ColumnViewerSorter;
import com.pelnelio.ide.internal.api.ui.viewers.DescribableLabelEditingSupport;
import com.pelnelio.ide.internal.kit.ui.Activator;
import com.pelnelio.ide.internal.kit.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public
class KitManagementComposite extends BaseManagerComposite<IKitDescriptor, IKit> {

	/**
	 * The single tree column, which shows and edits descriptor labels and is also the sort column.
	 */
	private TreeViewerColumn nameColumn;

	private ColumnViewerSorter columnSorter;

	/**
	 * setupEvents adds a listener to this button, so createButtons must have created it first.
	 */
	private Button selectConnectedButton;

	/**
	 * Passed through withKitFilter to the device detection dialog; it is read only when the button
	 * is pressed, so a later setKitFilter still applies.
	 */
	private ITypedFilter<IKitDescriptor> kitFilter;

	public
	KitManagementComposite(Composite parent, int style, IKitManager manager, boolean showInstallerLink) {
		super(parent, style);
		// The manager is stored before connectManager and createControl, because hooks such as
		// getTreeInput and setupLabelAndContentProvider read this.manager.
		this.manager = manager;
		setShowCompatibility(true);
		if (showInstallerLink) {
			// The link is offered only when the installer UI bundle is present in the running
			// platform.
			if (Platform.getBundle("com.pelnelio.studio.installer.ui") != null) { //$NON-NLS-1$
				showInstallerLink(Messages.getString("KitManagementComposite.linkNeedMoreKits")); //$NON-NLS-1$
			}
		}

		connectManager(manager);
		createControl(parent, true);
	}

	public
	void setKitFilter(ITypedFilter<IKitDescriptor> filter) {
		this.kitFilter = filter;
	}

	@Override
	protected
	Object getTreeInput() {
		return this.manager;
	}

	@Override
	protected
	Collection<IKitDescriptor> determineInitialCheckedDescriptors() {
		// Initially checked: the descriptors of the kits the manager currently holds, but for the
		// "none" kit the tree hides: it is never checked there, so it is left out and keeps its state.
		List<IKitDescriptor> descs = new ArrayList<IKitDescriptor>(Arrays.asList(this.manager.getAllDescriptorsFor(this.manager.getAll())));
		descs.remove(this.manager.findDescriptor(IKitManager.NONE_KIT_ID));
		return descs;
	}

	@Override
	protected
	void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
		// The true flag hides the none kit, which matches determineInitialCheckedDescriptors
		// leaving it out of the checked set.
		this.contentProvider = new KitDescriptorTreeContentProvider(true);
		treeViewer.setContentProvider(this.contentProvider);

		this.labelProvider = new KitManagerTableLabelProvider((IKitManager)this.manager);
		treeViewer.setLabelProvider(this.labelProvider);
	}

	@Override
	protected
	Composite createTreeComposite(Composite parent) {
		Composite treeComp = super.createTreeComposite(parent);

		this.nameColumn = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
		// Wrapping the shared label provider gives the column the same label text as the rest of
		// the tree.
		this.nameColumn.setLabelProvider(new TreeColumnViewerLabelProvider(this.labelProvider));
		this.nameColumn.getColumn().setText(Messages.getString("KitManagementComposite.textColumnName")); //$NON-NLS-1$
		this.nameColumn.setEditingSupport(new DescribableLabelEditingSupport((IKitManager)this.manager, this.treeViewer));

		ColumnViewerEditorActivationStrategy activationStrategy =
				new ColumnViewerEditorActivationStrategy(this.nameColumn.getViewer()) {
			@Override
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				// Names are edited only on double-click.
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
					return true;
				}
				return false;
			}
		};

		// TABBING_HORIZONTAL lets Tab move the editor across editable columns in a row.
		TreeViewerEditor.create(this.treeViewer, activationStrategy, ColumnViewerEditor.TABBING_HORIZONTAL);

		TreeColumnLayout layout = new TreeColumnLayout();
		treeComp.setLayout(layout);

		// With one column, weight 100 gives it the full width of the tree.
		layout.setColumnData(this.nameColumn.getColumn(), new ColumnWeightData(100));

		// The sort state is stored under this key, loaded here and saved by the dispose listener
		// in setupEvents.
		this.columnSorter = new ColumnViewerSorter(
				"com.pelnelio.ide.ui.ManageKitsPreferencePage", //$NON-NLS-1$
				this.treeViewer);
		this.columnSorter.addColumn("name", this.nameColumn, KitManagerTableLabelProvider.COLUMN_NAME); //$NON-NLS-1$
		this.columnSorter.loadSettings();

		this.treeViewer.getTree().setHeaderVisible(true);
		return treeComp;
	}

	@Override
	protected
	Composite createButtons(Composite parent) {
		Composite composite = super.createButtons(parent);
		createSpacer(composite);
		this.selectConnectedButton = createButton(composite, Messages.getString("KitManagementComposite.buttonSelectedConnected")); //$NON-NLS-1$
		return composite;
	}

	@Override
	protected
	void setupEvents() {
		super.setupEvents();

		this.treeViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public
			void keyPressed(KeyEvent e) {
				// Ctrl with '=' is accepted as well as '+', so the shortcut works without Shift on
				// keyboards where '+' shares the '=' key; doit=false keeps the key from further
				// handling.
				if ((e.stateMask & SWT.CTRL) != 0) {
					if ((e.character=='+') || (e.character=='=')) {
						// Add database is called on CTRL-+ or CTRL-=
						doAddDatabase("com.pelnelio.ide.kit.ui.dialog_add_kits"); //$NON-NLS-1$
						e.doit = false;
					} else if (e.character=='-') {
						// remove database is called on CTRL--
						if (KitManagementComposite.this.selectedDescriptor != null
								&& !KitManagementComposite.this.selectedDescriptor.isBuiltin()
								&& !(KitManagementComposite.this.selectedDescriptor instanceof CategoryDescriptor)) {
							if (canRemoveDescriptor(
									KitManagementComposite.this.selectedDescriptor)) {
								URI uri = (URI) KitManagementComposite.this.selectedDescriptor.getProperty("uri"); //$NON-NLS-1$
								if (uri != null) {
									doRemoveDatabaseConfirmation(uri);
								}
								// The key is consumed once removal is allowed, whether or not the
								// user confirms or a URI is present.
								e.doit = false;
							}
						}
					}
				}
			}
		});

		this.selectConnectedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Kits and parts only need to be available, not installed, and the dialog does not
				// enable what it selects, because this panel keeps the checked state itself.
				DeviceDetectorDialog dialog =
						new DeviceDetectorDialog(getShell(),
								DeviceDetectionParams.create()
										.selectKit(true)
										.autoEnableSelected(false)
										.withKitFilter(kitFilter)
										.requireKitInstallLevel(DeviceDetectionParams.InstallationLevel.AVAILABLE)
										.requirePartInstallLevel(DeviceDetectionParams.InstallationLevel.AVAILABLE));
				if (dialog.open() == Window.OK) {
					IKitDescriptor[] kits = dialog.getDetectedKits();
					if (kits.length > 0) {
						// If every kit was checked, the checks are cleared first so only the
						// detected kits stay checked; otherwise the detected kits are added to the
						// existing checks.
						if (KitManagementComposite.this.checkGreyTreeHelper
								.areAllSelected()) {
							KitManagementComposite.this.checkGreyTreeHelper
									.getCheckedElements().clear();
						}
						// The first detected kit becomes the selected descriptor, each kit is
						// queued in toRefresh, and the listeners are fired once after the loop.
						setSelectedDescriptor(kits[0]);
						for (IKitDescriptor kit : kits) {
							KitManagementComposite.this.checkGreyTreeHelper
									.select(kit);
							KitManagementComposite.this.toRefresh.add(kit);
						}
						fireListeners();
					}
				}
			}
		});

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Sort settings are saved here, paired with loadSettings in createTreeComposite.
				KitManagementComposite.this.columnSorter.saveSettings();
			}
		});
	}

	@Override
	protected
	boolean canRemoveDescriptor(IKitDescriptor desc) {
		// Categories are never removable, and a kit is removable only if its "uri" is among the
		// manager's transient database URIs and the base rules allow it.
		if (desc instanceof CategoryDescriptor)
			return false;

		if (!ArrayUtils.contains(((IKitManager)this.manager).
				getTransientDatabaseURIs(), desc.getProperty("uri"))) //$NON-NLS-1$
			return false;

		return super.canRemoveDescriptor(desc);
	}

	protected
	void doAddDatabase(final String helpId) {
		final Shell shell = getShell();
		// A one-element array lets the dialog's modify listener pass the typed path out; it holds
		// the trimmed text after the last edit.
		final String[] paths = new String[1];
		Dialog dialog = new Dialog(shell) {
			@Override
			protected
			void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(Messages.getString("KitManagementComposite.textShellAddKitDB")); //$NON-NLS-1$
			}
			@Override
			protected
			void setShellStyle(int newShellStyle) {
				super.setShellStyle(newShellStyle | SWT.RESIZE);
			}
			@Override
			protected
			Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super.createDialogArea(parent);
				PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpId);
				Composite columns = new Composite(composite, SWT.NONE);
				// Three columns in one row: the label, the path field, and the Browse button.
				GridLayoutFactory.fillDefaults().numColumns(3).applyTo(columns);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(columns);
				Label label = new Label(columns, SWT.NONE);
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
						.applyTo(label);
				label.setText(Messages.getString("KitManagementComposite.labelFileURI")); //$NON-NLS-1$
				final Text text = new Text(columns, SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false)
						.minSize(FontUtils.getApproxWidth(text, 64), SWT.DEFAULT)
						.applyTo(text);
				text.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						paths[0] = text.getText().trim();
					}
				});
				Button browse = new Button(columns, SWT.PUSH);
				GridDataFactory.fillDefaults().hint(FontUtils.getApproxWidth(browse, 12), SWT.DEFAULT)
						.applyTo(browse);
				browse.setText(Messages.getString("KitManagementComposite.buttonBrowse")); //$NON-NLS-1$
				browse.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
						// A cancelled file dialog returns null and leaves the text alone; setText
						// fires the modify listener, which updates paths[0].
						String path = fileDialog.open();
						if (path != null)
							text.setText(path);
					}
				});
				return composite;
			}
		};

		if (dialog.open() != Window.OK)
			return;

		// The path is turned into an absolute URI and registered, then the manager is synced so
		// the scan below sees the descriptors the new database brings.
		final URI uri = URIUtils.createAbsoluteURI(paths[0]);
		((IKitManager)this.manager).getRegistry().registerDatabase(uri, null);
		this.manager.ensureSync();

		final List<IKitDescriptor> newDescrs = new ArrayList<>();

		// The descriptors of the new database are those whose "uri" property equals the registered
		// URI.
		for (IKitDescriptor descr : this.manager.getAllDescriptors()) {
			if (uri.equals(descr.getProperty("uri"))) { //$NON-NLS-1$
				newDescrs.add(descr);
			}
		}
		// A database that yields no kits is unregistered again, so a file without kits leaves no
		// registration behind.
		if (newDescrs.isEmpty()) {
			((IKitManager)this.manager).getRegistry().removeDatabase(uri);
			return;
		}

		// An enable failure is only logged, and the new descriptors are still checked below.
		try {
			this.manager.enable(newDescrs.toArray(new IKitDescriptor[newDescrs.size()]));
		} catch (CoreException e) {
			Activator.reporter.logException(e);
		}

		// The checking is deferred to a later UI event; each descriptor is added once, then the
		// helper's check and grey state is updated and the tree refreshed.
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IKitDescriptor desc : newDescrs) {
					if (!getCheckedElements().contains(desc)) {
						getCheckedElements().add(desc);
					}
				}
				KitManagementComposite.this.checkGreyTreeHelper.updateCheckGreyState();
				refresh();
			}
		});

	}

	protected
	boolean doRemoveDatabaseConfirmation(URI uri) {
		String msg = MessageFormat.format(Messages.getString("KitManagementComposite.messageDialogRemoveKitDB"), uri); //$NON-NLS-1$
		Dialog dialog = new MessageDialog(getShell(),
				Messages.getString("KitManagementComposite.titleDialogRemoveKitDB"), //$NON-NLS-1$
				null,
				msg,
				MessageDialog.CONFIRM,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1) {
			@Override
			protected int getShellStyle() {
				return super.getShellStyle() | SWT.RESIZE;
			}
		};

		boolean remove = dialog.open() == Window.OK;
		if (remove) {
			((IKitManager)this.manager).getRegistry().removeDatabase(uri);
			// The manager is synced after removal so its descriptors stop listing kits from the
			// dropped URI.
			this.manager.ensureSync();
		}
		return remove;
	}

	@Override
	public
	void go() {
		super.go();
		// After the base setup, every category is expanded so all kits are visible at once.
		this.treeViewer.expandAll();
	}

	@Override
	protected
	String getCompatibilityText() {
		// Category nodes and an empty selection give no text; a kit descriptor is described
		// against the parts known to Part.manager().
		if (!(this.selectedDescriptor instanceof IKitDescriptor))
			return null;

		ICompatibilityQuery<IPartDescriptor> query =
				PartCompatibility.from(this.selectedDescriptor);

		return query.describe(Part.manager(), "parts"); //$NON-NLS-1$
	}
}
