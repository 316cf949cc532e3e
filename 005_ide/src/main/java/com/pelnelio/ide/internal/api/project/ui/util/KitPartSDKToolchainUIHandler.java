package com.pelnelio.ide.internal.api.project.ui.util;

import com.pelnelio.ide.internal.api.core.manager.IDescriptorEntity;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;
import com.pelnelio.ide.internal.api.toolchain.ui.IToolchainSelectorListener;
import com.pelnelio.ide.internal.api.toolchain.ui.ToolchainSelectorComposite;
import com.pelnelio.ide.internal.api.ui.BaseSelectorComposite;

import org.eclipse.swt.widgets.Shell;

/**
 *	Extends KitPartSDKUIHandler to also maintain a toolchain selector.
 */
public class KitPartSDKToolchainUIHandler extends KitPartSDKUIHandler {
	private ToolchainSelectorComposite tcSelector;
	/**
	 * Kept here with the toolchain callback type, because the base class field is private and only
	 * offers kit, part and SDK IDs.
	 */
	private IKitPartSDKToolchainUICallback callback;
	
	/**
	 * Creates a new instance of KitPartSDKToolchainUIHandler.
	 * 
	 * @param shell The parent shell of the UI.
	 * @param callback Is used for callbacks from this class.
	 * @param kitSelector Is the Kit selector UI control to be maintained by 
	 * 					  this class.
	 * @param partSelector Is the Part selector UI control to be maintained by 
	 * 					   this class.
	 * @param sdkSelector Is the SDK selector UI control to be maintained by 
	 * 					  this class.
	 * @param tcSelector Is the toolchain selector UI control to be maintained
	 * 					 by this class.
	 */
	public KitPartSDKToolchainUIHandler(Shell shell, IKitPartSDKToolchainUICallback callback, KitSelectorComposite kitSelector,
		PartSelectorComposite partSelector, SDKSelectorComposite sdkSelector,
		ToolchainSelectorComposite tcSelector)
	{
		super(shell, callback, kitSelector, partSelector, sdkSelector);
		
		this.callback = callback;
		this.tcSelector = tcSelector;
		
		tcSelector.addListener(new IToolchainSelectorListener() {
			@Override
			public void entitySelected(IToolchain entity) {
				refreshSoon();
			}
		});

	}
	
	/**
	 * Toolchains are refreshed first, so their default-pick task is queued before the base class's
	 * part, SDK and update tasks. asyncExec runs these tasks in order, so callback.updated sees a
	 * toolchain already filled in.
	 */
	@Override
	protected void refreshSoon() {
		refreshToolchains();
		super.refreshSoon();
	}
	
	@Override
	protected void updateSelectorSet() {
		super.updateSelectorSet();
		
		// Runs after kit, part and SDK have been synced from the callback.
		doUpdateSelectorIfNeeded(Toolchain.manager(), tcSelector, callback.getCurrentToolchainId());
	}
	
	private void refreshToolchains() {
		tcSelector.refresh();
		
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run () {
				// Only an empty selection is filled in; an existing choice is never replaced. With
				// no filtered toolchains, nothing is selected.
				if (tcSelector.getSelectedEntity() == null) {
					IToolchain[] toolchains = tcSelector.getFilteredEntities();
					if (toolchains.length > 0)
						tcSelector.setSelectedEntity(ManagerUtils.pickDefaultSelection(Toolchain.manager(), toolchains));
				}
			}
		});				
	}
}
