/*
 * Adds an SDK selector below the inherited kit and part selectors and keeps the wizard's writeable
 * project descriptor in step with the chosen SDK. The SDK list is filtered by the selected part's
 * compatibility and by an optional filter over the kit, part and SDK together. Page completeness
 * is derived from the kit, part and SDK ids stored in the descriptor. loadPrefs and savePrefs read
 * and write the SDK manager's default selection, and setVisible applies a default SDK id given by
 * setDefaultSdkId once, the next time the page is shown.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards.pages;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKUIHandler;
import com.pelnelio.ide.internal.api.project.ui.wizards.ProjectSetupTypeInfo;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKSelectorListener;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.ui.SLSUIConstants;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The first part of the project setup wizard.
 * <p>
 */
public class KitPartAndSDKPage extends KitAndPartPage {

	private SDKSelectorComposite sdkSelector;
	private ITypedFilter<ProjectSetupTypeInfo> sdkFilter;
	/**
	 * When false, the filter hides the NONE SDK entry, and a null or NONE SDK id makes the page
	 * incomplete.
	 */
	private boolean allowNoneSDK = true;

	// Used to control the SDK selection remotely
	private String defaultSdkId;

	/**
	 * The no-argument constructor runs first, so the title and description given here replace its
	 * defaults.
	 */
	public KitPartAndSDKPage(String title, String desc, boolean allowNoneKit, boolean allowNoneSDK){
		this();
		this.allowNoneKit = allowNoneKit;
		this.allowNoneSDK = allowNoneSDK;
		setTitle(title);
		setDescription(desc);
	}

	public KitPartAndSDKPage() {
		super("kitPartAndSDKSelectionPage");

		setTitle(Messages.getString("KitPartAndSDKPage.titleProjectSetup"));
		setDescription(Messages.getString("KitPartAndSDKPage.textSelectKitPartSDK"));
		setImageDescriptor(Activator.getImageDescriptor("icons/wizban/banner_new_mcu_project_75x66.png")); //$NON-NLS-1$
	}

	@Override
	protected void createInnerControls(Composite composite) {
		super.createInnerControls(composite);
		createSDKSelector(composite);
	}

	@Override
	protected void loadPrefs() {
		super.loadPrefs();

		// The default SDK is picked for the part id already in the descriptor; sdkSelector must
		// exist, so createInnerControls has to run before this.
		sdkSelector.setSelectedEntity(ManagerUtils.pickDefaultSelectionForPart(SDK.manager(), getProjectWizard().getWriteableProjectDescriptor().getPartId()));
	}

	@Override
	protected void savePrefs() {
		super.savePrefs();

		// Stores the current selection as the manager default, which loadPrefs reads back on the
		// next run.
		SDK.manager().setDefaultSelection(sdkSelector.getSelectedEntity());
	}

	protected void createSDKSelector(Composite parent) {
		sdkSelector = new SDKSelectorComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sdkSelector);

		// Apply a filter to only include compatible SDKS
		sdkSelector.setFilter(new ITypedFilter<ISDK>() {
			@Override
			public boolean accept(ISDK object) {
				// Checks run in order: NONE is rejected when not allowed, then anything passes
				// while no part is selected, then the optional filter, then part compatibility.
				if (!allowNoneSDK && object.getId().equals(ISDKManager.NONE_SDK_ID)) {
					return false;
				}

				IPart part = partSelector.getSelectedEntity();
				if (part == null) {
					return true;
				}

				// Get sdk filters if any and filter with them.
				if (sdkFilter != null) {
					ProjectSetupTypeInfo info = new ProjectSetupTypeInfo(kitSelector.getSelectedEntity(), partSelector.getSelectedEntity(), object);
					if (!sdkFilter.accept(info)) {
						return false;
					}
				}

				return PartCompatibility.from(object.getDescriptor()).isCompatibleWith(part);
			}
		});
	}

	@Override
	protected void setupEvents() {
		super.setupEvents();

		sdkSelector.addListener(new ISDKSelectorListener() {
			@Override
			public void entitySelected(ISDK entity) {
				// A null selection clears the SDK id in the descriptor.
				getProjectWizard().getWriteableProjectDescriptor().setSdkId(entity != null ? entity.getId() : null);
			}
		});

		IKitPartSDKUICallback kitPartSdkCB = new IKitPartSDKUICallback() {
			@Override
			public void updated() {
				updatePageState();
			}

			@Override
			public String getCurrentSdkId() {
				return getProjectWizard().getWriteableProjectDescriptor().getSdkId();
			}

			@Override
			public String getCurrentPartId() {
				return getProjectWizard().getWriteableProjectDescriptor().getPartId();
			}

			@Override
			public String getCurrentKitId() {
				return getProjectWizard().getWriteableProjectDescriptor().getKitId();
			}
		};
		// The callback lets the handler trigger updatePageState and read the current kit, part and
		// SDK ids from the descriptor.
		new KitPartSDKUIHandler(getShell(), kitPartSdkCB, kitSelector, partSelector, sdkSelector);
	}

	/**
	 * Updates the page complete status and error message. Additionally updates controls that reflect
	 * the page complete state.
	 */
	@Override
	protected void updatePageState() {

		String kitId = getProjectWizard().getWriteableProjectDescriptor().getKitId();
		String sdkId = getProjectWizard().getWriteableProjectDescriptor().getSdkId();
		// && binds tighter than ||, so allowNoneKit alone makes the kit valid. For example, a null
		// kitId with allowNoneKit true still gives true.
		boolean validKitSelected = kitId != null && !"com.pelnelio.ide.kit.none".equals(kitId) || allowNoneKit;
		boolean validSDKSelected = sdkId != null && !ISDKManager.NONE_SDK_ID.equals(sdkId) || allowNoneSDK;
		boolean validPartSelected = getProjectWizard().getWriteableProjectDescriptor().getPartId() != null;

		// Update kit and part compatibility
		super.updatePageState();

		// Set after the superclass update, so this combined result comes after anything the
		// superclass sets.
		setPageComplete(validKitSelected && validPartSelected && validSDKSelected);

		// Get a better message
		if (!validSDKSelected) {
			// The message depends on the cause. If the selector lists SDKs, the user only has to
			// pick one. If the manager has SDKs but none pass the filter, none are compatible. If
			// the manager has no SDKs at all, the message includes the manage-SDKs link label.
			if (sdkSelector.getEntityCount() > 0) {
				setErrorMessage(Messages.getString("KitPartAndSDKPage.textSelectSDK"));
			} else if (SDK.manager().getAll().length > 0) {
				setErrorMessage(Messages.getString("KitPartAndSDKPage.textNoCompatibleSDK"));
			} else {
				setErrorMessage(MessageFormat.format(Messages.getString("KitPartAndSDKPage.NoSDKAvailable"), SLSUIConstants.LINK_LABEL_MANAGE_SDKS));
			}
		}

	}

	public void setSdkFilter(ITypedFilter<ProjectSetupTypeInfo> sdkFilter) {
		this.sdkFilter = sdkFilter;
	}

	/**
	 * Tell the UI the SDK id to default to.
	 * @param defId
	 */
	public void setDefaultSdkId(String defId){
		defaultSdkId=defId;
	}

	/**
	 * Standard SWT method called upon visibility change
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible && defaultSdkId!=null){
			// The id is cleared after use, so later times the page is shown do not override the
			// user's choice.
			sdkSelector.setSelectedEntity(SDK.manager().find(defaultSdkId));
			defaultSdkId=null;
		}
		super.setVisible(visible);
	}
}
