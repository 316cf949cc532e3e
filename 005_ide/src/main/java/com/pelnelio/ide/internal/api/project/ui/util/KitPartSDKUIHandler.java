/*
 * Keeps a kit selector, a part selector and an optional SDK selector consistent with each other
 * and with the selections the callback reports. A selection change in any of these controls calls
 * refreshSoon, which refreshes the part and SDK lists, queues default picks for empty selections,
 * and then queues a pass that pushes the callback's IDs into the selectors before calling updated.
 * Work after each refresh runs through the display's asyncExec, and the default picks are queued
 * before the callback-driven pass. The part label provider reads the current kit so that parts the
 * kit does not allow get a compatibility label.
 */
package com.pelnelio.ide.internal.api.project.ui.util;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IManagerListener;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartLabelProvider;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKSelectorListener;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;
import com.pelnelio.ide.internal.api.ui.ISelectorListener;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Shell;

public class KitPartSDKUIHandler {
	protected Shell shell;
	private KitSelectorComposite kitSelector;
	private PartSelectorComposite partSelector;
	private SDKSelectorComposite sdkSelector;
	/**
	 * Supplies the current kit, part and SDK IDs and is told when each deferred update pass has
	 * finished.
	 */
	private IKitPartSDKUICallback callback;
	
	public KitPartSDKUIHandler(Shell shell, IKitPartSDKUICallback callback, KitSelectorComposite kitSelector, PartSelectorComposite partSelector, SDKSelectorComposite sdkSelector) {
		this.shell = shell;
		this.callback = callback;
		this.kitSelector = kitSelector;
		this.partSelector = partSelector;
		this.sdkSelector = sdkSelector;
		
		kitSelector.addListener(new IKitSelectorListener() {
			@Override
			public void entitySelected(IKit kit) {
				refreshSoon();
			}
		});
		
		partSelector.addListener(new IPartSelectorListener() {
			@Override
			public void entitySelected(IPart part) {
				refreshSoon();
			}
		});
		
		// The SDK selector may be null; every SDK step checks for this, so the handler can run
		// with only kit and part selectors.
		if (sdkSelector != null) {
			sdkSelector.addListener(new ISDKSelectorListener() {
				@Override
				public void entitySelected(ISDK sdk) {
					refreshSoon();
				}
			});
		}
		
		partSelector.setLabelProvider(new PartLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IPart) {
					IPart part = (IPart)element;
					IKit kit = KitPartSDKUIHandler.this.kitSelector.getSelectedEntity();
					// With no kit or the none kit selected, every part keeps its plain label.
					if (kit != null && !kit.isNoneKit()) {
						if (!ArrayUtils.contains(kit.getAllowedPartDescriptors(), part.getDescriptor())) {
							return MessageFormat.format(Messages.getString("KitPartSDKUIHandler.labelCompatibility"), part.getLabel());                     //$NON-NLS-1$
						}
					}
				}
				return super.getText(element);
			}
		});
	}
	
	/**
	 * Each selector listener ends up here; subclasses override it to refresh extra selectors
	 * before or after these steps.
	 */
	protected void refreshSoon() {
		refreshParts();
		refreshSdks();
		
		// Deferred so the part and SDK refreshes and their queued default picks are queued ahead
		// of applying the callback's IDs and notifying the callback.
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run () {
				updateSelectorSet();
				
				callback.updated();
			}
		});				
	}
	
	protected void updateSelectorSet() {
		doUpdateSelectorIfNeeded(Kit.manager(), kitSelector, callback.getCurrentKitId());		
		doUpdateSelectorIfNeeded(Part.manager(), partSelector, callback.getCurrentPartId());
		if (sdkSelector != null)
			doUpdateSelectorIfNeeded(SDK.manager(), sdkSelector, callback.getCurrentSdkId());
	}
	
	/**
	 * Selects the entity with the given ID in the selector if it differs from
	 * the current selection and is among the selector's filtered entities.
	 */
	protected <Descriptor extends IDescriptor, 
		Entity extends IDescriptorEntity<Descriptor>, 
		Manager extends IManager<Descriptor, Entity>, 
		ManagerListener extends IManagerListener<Descriptor, Entity>,
		SelectorListener extends ISelectorListener<Descriptor, Entity>> 
		void doUpdateSelectorIfNeeded(Manager manager, BaseSelectorComposite<Descriptor, Entity, ManagerListener, SelectorListener> selector, String currentId) {

		Entity ent = selector.getSelectedEntity();
		// True when exactly one of selection and ID is null, or both exist with different IDs. For
		// example, selection null and ID "a" gives false != true, so the lookup runs; selection
		// "a" and ID "a" changes nothing. A null ID never clears an existing selection.
		if ((ent != null) != (currentId != null) || ((ent != null && !ent.getId().equals(currentId)))){
			if (currentId != null) {
				Entity selected = manager.find(currentId);

				// An ID whose entity is not among the selector's filtered entities is ignored and
				// the current selection stays.
				if (ArrayUtils.contains(selector.getFilteredEntities(), selected)) {
					selector.setSelectedEntity(selected);
				}
			}
		}
	}
	
	private void refreshParts() {
		partSelector.refresh();
		
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run () {
				// Only an empty selection is filled, so an existing choice is kept.
				if (partSelector.getSelectedEntity() == null) {
					IPart[] parts = partSelector.getFilteredEntities();
					if (parts.length > 0) {
						IKit currentKit = kitSelector.getSelectedEntity();
						if (currentKit != null) {
							// Chooses the first filtered part, in list order, that the kit allows,
							// and falls back to the manager's default only if none qualifies. With
							// no kit selected, the part stays unselected.
							for (IPart part : parts) {
								if (ArrayUtils.contains(currentKit.getAllowedPartDescriptors(), part.getDescriptor())) {
									partSelector.setSelectedEntity(part);
									return;
								}
							}
							partSelector.setSelectedEntity(ManagerUtils.pickDefaultSelection(Part.manager(), parts));
						}
					}
				}
			}
		});				
	}
	
	private void refreshSdks() {
		if (sdkSelector == null)
			return;
		
		sdkSelector.refresh();
		
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run () {
				// The same empty-only default pick as for parts, but with no kit compatibility
				// check.
				if (sdkSelector.getSelectedEntity() == null) {
					ISDK[] sdks = sdkSelector.getFilteredEntities();
					if (sdks.length > 0) {
						sdkSelector.setSelectedEntity(ManagerUtils.pickDefaultSelection(SDK.manager(), sdks));
					}
				}
			}
		});				
	}
}
