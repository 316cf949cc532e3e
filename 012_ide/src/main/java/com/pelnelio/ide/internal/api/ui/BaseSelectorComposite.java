package com.pelnelio.ide.internal.api.ui;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseManagerListener;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Base of the composites selecting one entity of a manager (kit, part, SDK, toolchain): a label, a
 * link to the preference page managing the entities, and a read-only combo of the manager's
 * entities that pass the filter.
 * <p>
 * The list follows the manager: it is refreshed after every manager event. Listeners are told of
 * each change of the selection, whether the user made it, setSelectedEntity did or a refresh dropped
 * the selected entity from the list.
 *
 * @param <Descriptor> descriptor type of the manager
 * @param <Entity> entity type of the manager
 * @param <ManagerListener> the manager's listener type
 * @param <SelectorListener> the listener type of this selector
 */
public abstract class BaseSelectorComposite<Descriptor extends IDescriptor,
                                            Entity extends IDescriptorEntity<Descriptor>,
                                            ManagerListener extends IManagerListener<Descriptor, Entity>,
                                            SelectorListener extends ISelectorListener<Descriptor, Entity>> extends Composite {

	protected IManager<Descriptor, Entity> manager;

	private StructuredViewer comboViewer;
	private ITypedFilter<Entity> filter;
	private Entity selectedEntity;
	private Entity[] filteredEntities;
	private ListenerList<SelectorListener> listeners = new ListenerList<SelectorListener>();
	/** Set while the viewer is changed by code, so its selection events are not taken as the user's. */
	private boolean updating;
	private volatile boolean refreshQueued;

	private IManagerListener<Descriptor, Entity> managerListener = new BaseManagerListener<Descriptor, Entity>() {
		@Override
		public void registryEventFired(IEvent<Descriptor> event) {
			refreshSoon();
		}

		@Override
		public void managerEventFired(IEvent<Entity> event) {
			refreshSoon();
		}
	};

	public BaseSelectorComposite(Composite parent, int style, IManager<Descriptor, Entity> manager) {
		super(parent, style);
		this.manager = manager;

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);

		Label label = new Label(this, SWT.NONE);
		label.setText(TextUtils.titleCase(getEntityLabel()) + ":"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(label);

		Link manageLink = new Link(this, SWT.NONE);
		manageLink.setText("<a href=\"link\">" + getManagePrefsLinkLabel() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(manageLink);
		manageLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// open() returns when the dialog is closed, so the refresh sees the changes made.
				PreferencesUtil.createPreferenceDialogOn(getShell(), getPreferencePageId(),
						new String[] { getPreferencePageId() }, null).open();
				refresh();
			}
		});

		createCombo();
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(comboViewer.getControl());
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!updating) {
					changeSelection((Entity) ((IStructuredSelection) event.getSelection()).getFirstElement());
				}
			}
		});

		manager.addListener(managerListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				BaseSelectorComposite.this.manager.removeListener(managerListener);
			}
		});

		refresh();
	}

	/**
	 * @return the name of one entity, e.g. "kit"; the label reads it title-cased with a colon
	 */
	protected abstract String getEntityLabel();

	/**
	 * @return the text of the link to the managing preference page
	 */
	protected abstract String getManagePrefsLinkLabel();

	/**
	 * @return the id of the preference page managing the entities
	 */
	protected abstract String getPreferencePageId();

	/**
	 * @return the label provider of the combo; by default the labels of the entities
	 */
	protected ILabelProvider createLabelProvider() {
		return new DescribableLabelProvider();
	}

	/**
	 * Creates the combo viewer, sorted by label. Subclasses may change it after calling this.
	 */
	protected void createCombo() {
		ComboViewer viewer = new ComboViewer(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(createLabelProvider());
		viewer.setComparator(new ViewerComparator());
		comboViewer = viewer;
	}

	protected StructuredViewer getComboViewer() {
		return comboViewer;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		comboViewer.setLabelProvider(labelProvider);
	}

	public void addListener(SelectorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SelectorListener listener) {
		listeners.remove(listener);
	}

	public Entity getSelectedEntity() {
		return selectedEntity;
	}

	/**
	 * Selects the entity, which must be in the list; any other entity, or null, clears the
	 * selection.
	 */
	public void setSelectedEntity(Entity entity) {
		if (isDisposed()) {
			return;
		}
		if (entity != null && !ArrayUtils.contains(getFilteredEntities(), entity)) {
			entity = null;
		}
		updating = true;
		try {
			comboViewer.setSelection(entity != null ? new StructuredSelection(entity) : StructuredSelection.EMPTY);
		} finally {
			updating = false;
		}
		changeSelection(entity);
	}

	/**
	 * Sets the filter choosing the entities listed (null lists all) and refreshes the list. The
	 * filter is asked again on every refresh, so it may depend on other selections.
	 */
	public void setFilter(ITypedFilter<Entity> filter) {
		this.filter = filter;
		refresh();
	}

	/**
	 * @return the entities listed: the manager's entities that pass the filter, as of the last
	 *         refresh
	 */
	public Entity[] getFilteredEntities() {
		return filteredEntities.clone();
	}

	public int getEntityCount() {
		return filteredEntities.length;
	}

	/**
	 * Reads the manager's entities again, applies the filter and relabels the list. A selected
	 * entity that is no longer listed is dropped from the selection.
	 */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		filteredEntities = filterEntities(manager.getAll(), filter);
		Entity listed = selectedEntity;
		if (listed != null && !ArrayUtils.contains(filteredEntities, listed)) {
			listed = null;
		}
		updating = true;
		try {
			comboViewer.setInput(filteredEntities);
			comboViewer.refresh(true);
			comboViewer.setSelection(listed != null ? new StructuredSelection(listed)
					: StructuredSelection.EMPTY);
		} finally {
			updating = false;
		}
		changeSelection(listed);
	}

	/**
	 * The entities the filter accepts, in their order; all of them with no filter.
	 */
	private static <T> T[] filterEntities(T[] entities, ITypedFilter<T> filter) {
		if (filter == null) {
			return entities.clone();
		}
		List<T> accepted = new ArrayList<T>(entities.length);
		for (T entity : entities) {
			if (filter.accept(entity)) {
				accepted.add(entity);
			}
		}
		// The array keeps the manager's entity type, so callers may hold it as e.g. IPart[].
		@SuppressWarnings("unchecked")
		T[] result = (T[]) ArrayUtils.toArray(entities.getClass().getComponentType(), accepted);
		return result;
	}

	/**
	 * Manager events may come from any thread and in bursts; they lead to one refresh on the UI
	 * thread.
	 */
	private void refreshSoon() {
		if (isDisposed() || refreshQueued) {
			return;
		}
		refreshQueued = true;
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				refreshQueued = false;
				refresh();
			}
		});
	}

	private void changeSelection(final Entity entity) {
		if (entity == selectedEntity || (entity != null && entity.equals(selectedEntity))) {
			return;
		}
		selectedEntity = entity;
		listeners.fire(new ListenerList.IFire<SelectorListener>() {
			@Override
			public void fire(SelectorListener listener) {
				listener.entitySelected(entity);
			}
		});
	}
}
