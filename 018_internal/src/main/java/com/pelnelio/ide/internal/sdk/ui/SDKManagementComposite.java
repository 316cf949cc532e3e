/*
 * Builds the SDK page: a checkbox tree with name, version and location columns, fed by the SDK
 * manager, plus a description pane and Add and Remove buttons. The constructor stores the manager
 * before `connectManager` and `createControl`, because `getTreeInput` and
 * `determineInitialCheckedDescriptors` read it. `setupEvents` uses the buttons made in
 * `createButtons` and the sorter made in `createTreeComposite`, so both must exist before it runs.
 * The selected descriptor, held in the base class field `selectedDescriptor`, drives several
 * things: the description prefix, the compatibility text and whether Remove is enabled.
 */
package com.pelnelio.ide.internal.sdk.ui;

import com.pelnelio.ide.core.IDescribable;
import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.DescriptionComposite;
import com.pelnelio.ide.internal.api.ui.ManagerCompositeUtils;
import com.pelnelio.ide.internal.api.ui.viewers.ColumnViewerSorter;
import com.pelnelio.ide.internal.api.ui.viewers.DescribableLabelEditingSupport;
import com.pelnelio.ide.internal.sdk.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Allows the user to manipulate the SDKs that are known to Studio. Shows the name, version and location of detected
 * SDKs, as well as information about them when selected.
 *
 */
public class SDKManagementComposite extends BaseManagerComposite<ISDKDescriptor, ISDK>
{

    private Button addButton;
    private Button removeButton;

    private TreeViewerColumn nameColumn;
    private TreeViewerColumn versionColumn;
    private TreeViewerColumn locationColumn;

    private ColumnViewerSorter columnSorter;

    /**
     * Creates the composite for the given SDK manager.
     */
    public SDKManagementComposite(Composite parent, int style, ISDKManager manager) {
        super(parent, style);

        // initialize
        this.manager = manager;

        // Show compatibility text
        setShowCompatibility(true);

        // Detects presence of installer UI bundle
        if (Platform.getBundle("com.pelnelio.studio.installer.ui") != null) { //$NON-NLS-1$
            // The "need more SDKs" link is added only when the installer UI bundle is installed;
            // otherwise the page shows no link at all.
            showInstallerLink(Messages.getString("SDKManagementComposite.linkNeedMoreSDK")); //$NON-NLS-1$
        }

        connectManager(manager);
        createControl(parent, true);
    }

    @Override
    protected DescriptionComposite createDescriptionComposite(Composite composite) {
        // The anonymous subclass recomputes the prefix on every `setDescribable` call, before the
        // base class renders, so the name/version/location header always matches the new
        // selection.
        return new DescriptionComposite(composite, SWT.BORDER) {

            @Override
            public void setDescribable(IDescribable describable) {
                setPrefixText(createPrefixText(describable));
                super.setDescribable(describable);
            }
        };
    }

    /**
     * Returns null when the SDK descriptor has a non-empty `scannedErrorMessage`, so the error is
     * not buried under a header, and returns an empty string for anything that is not an SDK
     * descriptor. For an SDK named Foo at version 1.2, the result starts with the bold name label,
     * then "Foo", then `<br>`, then the bold version label and "1.2".
     */
    protected String createPrefixText(IDescribable describable) {
        if (describable instanceof ISDKDescriptor) {
            // Only show the prefix text if we do not have an error
            if (!TextUtils.isEmpty((String) ((IDescriptor) describable).getProperty(
                    "scannedErrorMessage"))) //$NON-NLS-1$
            {
                return null;
            }
            // The cast assumes the provider set in `setupLabelAndContentProvider` implements
            // `ITableLabelProvider`; reusing it keeps the header text identical to the tree's
            // column text.
            ITableLabelProvider tableLabelProvider = (ITableLabelProvider) labelProvider;
            String name = tableLabelProvider.getColumnText(describable, SDKManagerTableLabelProvider.COLUMN_NAME);
            String version = tableLabelProvider.getColumnText(describable, SDKManagerTableLabelProvider.COLUMN_VERSION);
            String location = tableLabelProvider.getColumnText(describable,
                    SDKManagerTableLabelProvider.COLUMN_LOCATION);
            StringBuilder sb = new StringBuilder();
            sb.append("<b>"); //$NON-NLS-1$
            sb.append(Messages.getString("SDKManagementComposite.textName")); //$NON-NLS-1$
            sb.append("</b>"); //$NON-NLS-1$
            sb.append(name);
            sb.append("<br><b>"); //$NON-NLS-1$
            sb.append(Messages.getString("SDKManagementComposite.textVersion")); //$NON-NLS-1$
            sb.append("</b>"); //$NON-NLS-1$
            sb.append(version);
            sb.append("<br><b>"); //$NON-NLS-1$
            sb.append(Messages.getString("SDKManagementComposite.textLocation")); //$NON-NLS-1$
            sb.append("</b>"); //$NON-NLS-1$
            sb.append(location);
            return sb.toString();

        } else {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    protected Object getTreeInput() {
        return manager;
    }

    @Override
    protected Collection<ISDKDescriptor> determineInitialCheckedDescriptors() {
        // Initially every SDK the manager currently holds is checked, but for the "No SDK" entry the
        // tree hides: it is never checked there, so it is left out and keeps its state.
        List<ISDKDescriptor> descs = new ArrayList<ISDKDescriptor>(Arrays.asList(manager.getAllDescriptorsFor(manager.getAll())));
        // The NONE entry is looked up by its id; if it is not in the list, `remove` changes
        // nothing.
        descs.remove(manager.findDescriptor(ISDKManager.NONE_SDK_ID));
        return descs;
    }

    @SuppressWarnings("hiding")
    @Override
    protected void setupLabelAndContentProvider(CheckboxTreeViewer treeViewer) {
        // One provider object serves as both the content and the label provider, so the tree
        // structure and the labels come from the same source.
        ExtensibleSDKManagementUIProvider provider = new ExtensibleSDKManagementUIProvider();
        contentProvider = provider;
        treeViewer.setContentProvider(contentProvider);

        labelProvider = provider;
        treeViewer.setLabelProvider(labelProvider);
    }

    @Override
    protected Composite createTreeComposite(Composite parent) {
        Composite treeComp = super.createTreeComposite(parent);

        // Make the columns
        nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        // Each column wraps the same shared label provider; the wrapper asks it for the text of
        // that column's index.
        nameColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
        nameColumn.getColumn().setText(Messages.getString("SDKManagementComposite.columnName")); //$NON-NLS-1$

        // Only the name column is editable; edits go through the SDK manager, so a rename changes
        // the descriptor's label.
        EditingSupport editorSupport = new DescribableLabelEditingSupport((ISDKManager) manager, treeViewer);
        nameColumn.setEditingSupport(editorSupport);

        ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(
                nameColumn.getViewer())
        {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Only a double click opens the editor, so a single click just selects the row and
                // updates the description pane.
                if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
                    return true;
                }
                return false;
            }
        };

        TreeViewerEditor.create(treeViewer, activationStrategy, ColumnViewerEditor.DEFAULT);

        versionColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        versionColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
        versionColumn.getColumn().setText(Messages.getString("SDKManagementComposite.columnVersion")); //$NON-NLS-1$

        locationColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        locationColumn.setLabelProvider(new TreeColumnViewerLabelProvider(labelProvider));
        locationColumn.getColumn().setText(Messages.getString("SDKManagementComposite.columnLocation")); //$NON-NLS-1$

        // Set the proportions of the three (spans all 3)
        TreeColumnLayout layout = new TreeColumnLayout();
        treeComp.setLayout(layout);
        // The weights are relative, so name, location and version take 50%, 30% and 20% of the
        // tree width whatever order the columns are listed in.
        layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(50));
        layout.setColumnData(locationColumn.getColumn(), new ColumnWeightData(30));
        layout.setColumnData(versionColumn.getColumn(), new ColumnWeightData(20));

        // The string is the key under which the sort column and direction are saved and restored.
        columnSorter = new ColumnViewerSorter("com.pelnelio.ide.ui.ManageSDKsPreferencePage", treeViewer) //$NON-NLS-1$
        {
            @Override
            protected boolean shouldSort(Viewer viewer, Object[] elements) {
                // The sort applies only to levels whose first element is an SDK descriptor; any
                // other level, or an empty one, keeps the order its content provider returns.
                if (elements.length > 0 && elements[0] instanceof ISDKDescriptor) {
                    return true;
                }
                return false;
            }
        };

        columnSorter.addColumn("name", nameColumn, SDKManagerTableLabelProvider.COLUMN_NAME); //$NON-NLS-1$
        columnSorter.addColumn("version", versionColumn, SDKManagerTableLabelProvider.COLUMN_NAME); //$NON-NLS-1$
        columnSorter.addColumn("location", locationColumn, SDKManagerTableLabelProvider.COLUMN_NAME); //$NON-NLS-1$

        // Runs after the columns are registered, so a saved sort column id can be matched to a
        // column.
        columnSorter.loadSettings();

        treeViewer.getTree().setHeaderVisible(true);
        return treeComp;
    }

    @Override
    protected Composite createButtons(Composite parent) {
        Composite composite = super.createButtons(parent);

        // The spacer puts Add below the base class buttons, and the fill spacer after it pushes
        // Remove to the bottom of the column.
        createSpacer(composite);
        addButton = createButton(composite, Messages.getString("SDKManagementComposite.buttonAdd")); //$NON-NLS-1$
        addButton.setToolTipText(Messages.getString("SDKManagementComposite.tooltipAddPreviousSDK")); //$NON-NLS-1$
        createFillSpacer(composite);

        removeButton = createButton(composite, Messages.getString("SDKManagementComposite.buttonRemove")); //$NON-NLS-1$
        removeButton.setToolTipText(Messages.getString("SDKManagementComposite.tooltipRemoveCustomSDK")); //$NON-NLS-1$

        return composite;
    }

    @Override
    protected void setupEvents() {
        super.setupEvents();
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Hands the add flow to the base class, passing the word used in the dialog text
                // and the help or context id of the dialog.
                doAddDescriptors("SDKs", "com.pelnelio.ide.sdk.ui.dialog_add_sdks"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });

        removeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();

                // With nothing selected in the tree, the click does nothing.
                if (sel.isEmpty()) {
                    return;
                }

                // Check, present them with a warning
                doRemoveConfirmation("SDK", selectedDescriptor); //$NON-NLS-1$
            }
        });

        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                Object[] els = sel.toArray();
                // Remove is enabled only when exactly one element is selected and it is an SDK
                // descriptor the base class allows to be removed. Empty and multiple selections
                // disable it. A single selection that is not an SDK descriptor leaves the button
                // as it was.
                if (els.length == 1 && selectedDescriptor != null) {
                    if (selectedDescriptor instanceof ISDKDescriptor) {
                        removeButton.setEnabled(canRemoveDescriptor(selectedDescriptor));
                    }
                } else {
                    removeButton.setEnabled(false);
                }
            }
        });

        // Hook into the directory browsing.
        ManagerCompositeUtils.addBrowseToLocationSupport(treeViewer.getControl());

        // The sort state is saved when the composite is disposed, so the next page opening
        // restores it through `loadSettings`.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                columnSorter.saveSettings();
            }
        });
    }

    @Override
    public void go() {
        super.go();
    }

    @Override
    protected String getCompatibilityText() {
        // Returning null hides the compatibility text for anything that is not an SDK, and also
        // for an SDK whose scan reported an error.
        if (!(selectedDescriptor instanceof ISDKDescriptor)) {
            return null;
        }

        // Only show compatibility if we do not have an error
        if (!TextUtils.isEmpty((String) selectedDescriptor.getProperty(
                "scannedErrorMessage"))) //$NON-NLS-1$
        {
            return null;
        }

        // Builds a compatibility query from the selected SDK and has it describe, against all
        // parts the Part manager knows, which parts fit; "parts" is the noun used in the resulting
        // text.
        ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(selectedDescriptor);
        return query.describe(Part.manager(), "parts"); //$NON-NLS-1$
    }

}
