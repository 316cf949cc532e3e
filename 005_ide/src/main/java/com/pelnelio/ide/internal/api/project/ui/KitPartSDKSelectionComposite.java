/*
 * Stacks kit, part and SDK selectors above an explanatory label, and tracks both the values that a
 * set of build configurations share ("current") and the user's pending choice ("new").
 * setConfiguration must run before the selections mean anything: it works out the shared values,
 * installs filters that chain toolchain to kit to part to SDK, and selects the shared values.
 * Selector listeners record pending choices, while a KitPartSDKUIHandler calls back to recompute
 * the status, which is passed on to the IStatusListener. applyChanges writes the pending values to
 * the project and then makes them the current ones.
 */
package com.pelnelio.ide.internal.api.project.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.kit.core.IKit;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.kit.ui.IKitSelectorListener;
import com.pelnelio.ide.internal.api.kit.ui.KitSelectorComposite;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.part.ui.IPartSelectorListener;
import com.pelnelio.ide.internal.api.part.ui.PartSelectorComposite;
import com.pelnelio.ide.internal.api.project.core.IBuildConfiguration;
import com.pelnelio.ide.internal.api.project.core.IProjectHandle;
import com.pelnelio.ide.internal.api.project.core.engine.ProjectModelUtils;
import com.pelnelio.ide.internal.api.project.ui.util.IKitPartSDKUICallback;
import com.pelnelio.ide.internal.api.project.ui.util.KitPartSDKUIHandler;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKManager;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.sdk.ui.ISDKSelectorListener;
import com.pelnelio.ide.internal.api.sdk.ui.SDKSelectorComposite;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchain;
import com.pelnelio.ide.internal.api.ui.LayoutUtils;
import com.pelnelio.ide.internal.project.ui.Activator;
import com.pelnelio.ide.internal.project.ui.internationalization.Messages;
import com.pelnelio.ide.part.core.IPart;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class KitPartSDKSelectionComposite extends Composite {
	private KitSelectorComposite kitSelector;
	private PartSelectorComposite partSelector;
	private SDKSelectorComposite sdkSelector;

	/**
	 * Pending selections. Selector listeners and setConfiguration set them, and the filters,
	 * getPart, getSDK and applyChanges read them.
	 */
	protected IKit newKit;
	protected IPart newPart;
	protected ISDK newSDK;

	/**
	 * Values shared by every configuration passed to setConfiguration, or null when the
	 * configurations differ; applyChanges replaces them with the pending values.
	 */
	private IKit currentKit;
	private IPart currentPart;
	private ISDK currentSDK;

	private IStatus status = Status.OK_STATUS;
	private IStatusListener statusListener;

	private IToolchain currentToolchain;

	private Label explMsg;

	/**
	 * Set when a "none" placeholder replaced a value that could not be read. Cleared when the user
	 * selects an entity, or by updateStatus once the pending value differs from the placeholder.
	 */
	private boolean hasInvalidKit = false;
	private boolean hasInvalidPart = false;
	private boolean hasInvalidSDK = false;
	private IKitSelectorListener kitSelectorListener;
	private IPartSelectorListener partSelectorListener;
	private ISDKSelectorListener sdkSelectorListener;

	public KitPartSDKSelectionComposite(Composite parent, boolean bordered, IStatusListener statusListener) {
		super(parent, (bordered ? SWT.BORDER : SWT.NONE));		
		this.statusListener = statusListener;
		GridLayoutFactory.fillDefaults().applyTo(this);
		createUI(this);
		setupEvents();
	}

	protected void createUI(Composite comp) {

		kitSelector = new KitSelectorComposite(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(kitSelector);

		partSelector = new PartSelectorComposite(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(partSelector);

		sdkSelector = new SDKSelectorComposite(comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sdkSelector);

		this.explMsg = new Label(comp, SWT.WRAP);
		String msg = "\n\n" + Messages.getString("KitPartSDKSelectionComposite.textAllowedPartLimited") + 
				Messages.getString("KitPartSDKSelectionComposite.textManageConfigurations");
		explMsg.setText(msg);
		
		LayoutUtils.createIndented(explMsg).grab(true, false).applyTo(explMsg);
	}

	protected void setupEvents() {
		this.kitSelectorListener = new IKitSelectorListener() {			
			@Override
			public void entitySelected(IKit entity) {				
				hasInvalidKit = false; 
				newKit = entity; 				
			}
		}; 
		kitSelector.addListener(kitSelectorListener);

		this.partSelectorListener = new IPartSelectorListener() {			
			@Override
			public void entitySelected(IPart entity) {
				hasInvalidPart = false; //Setting a valid part
				newPart = entity; 
			}
		}; 
		partSelector.addListener(partSelectorListener);
		
		this.sdkSelectorListener = new ISDKSelectorListener() {
			
			@Override
			public void entitySelected(ISDK entity) {
				hasInvalidSDK = false;
				newSDK = entity; // Setting a valid sdk
			}
		};
		sdkSelector.addListener(sdkSelectorListener);
		
		
		final IKitPartSDKUICallback callback = new IKitPartSDKUICallback() {
			@Override
			public void updated() {
				updateStatus();
			}

			@Override
			public String getCurrentSdkId() {
				// Each id getter prefers the pending value, falls back to the current one and
				// gives null when neither is set.
				return newSDK!=null? newSDK.getId(): currentSDK!=null? currentSDK.getId(): null; 
			}

			@Override
			public String getCurrentPartId() {
				return newPart!=null? newPart.getId(): currentPart!=null? currentPart.getId(): null; 
			}

			@Override
			public String getCurrentKitId() {
				return newKit!=null? newKit.getId(): currentKit!=null? currentKit.getId(): null;
			}
			
		};
		
		// The handler receives the callback and the three selectors; this class keeps no reference
		// to it.
		new KitPartSDKUIHandler(getShell(), callback, kitSelector, partSelector, sdkSelector);
	}

	/**
	 * Fills each of kit, part and SDK that is still null with its manager's "none" entry and flags
	 * it invalid. If that lookup throws, the value stays null and the flag is left as it was.
	 * Because it checks all three, a failure reading the part can also replace an unset kit or
	 * SDK.
	 */
	public void setEntityToNoneOnException(){
		if (currentKit == null) {
			try {
				currentKit = Kit.manager().get("com.pelnelio.ide.kit.none"); //$NON-NLS-1$
				hasInvalidKit = true;
			} catch (CoreException e) {
				currentKit = null;
			}
		}
		if (currentPart == null) {
			try {
				currentPart = Part.manager().get("com.pelnelio.mcu.none"); //$NON-NLS-1$
				hasInvalidPart = true;
			} catch (CoreException e) {
				currentPart = null;
			}
		}
		if (currentSDK == null) {
			try {
				currentSDK = SDK.manager().get(ISDKManager.NONE_SDK_ID);
				hasInvalidSDK = true;
			} catch (CoreException e) {
				currentSDK = null;
			}
		}
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		kitSelector.setBackground(color);
		partSelector.setBackground(color);
		sdkSelector.setBackground(color);
		explMsg.setBackground(color);
	}

	public void setConfiguration(IProjectHandle handle, IBuildConfiguration[] confs) {
		currentKit = null;
		currentPart = null;
		currentSDK = null;
		currentToolchain = null;
		setStatus(Status.OK_STATUS);
		
		// Collects read errors from all configurations; a MultiStatus with no children has OK
		// severity.
		MultiStatus mstat = new MultiStatus("com.pelnelio.ide.project.ui", 0, "", null); //$NON-NLS-1$
		boolean kitMixed = false;
		boolean partMixed = false;
		boolean sdkMixed = false;
		for (IBuildConfiguration conf : confs) {
			try {
				IToolchain toolchain = conf.getToolchain();
				// The toolchain comes from the first configuration that returns a non-null one
				// without throwing.
				if (currentToolchain == null) {
					currentToolchain = toolchain;
				}
			} catch (CoreException e) {
				mstat.add(e.getStatus());
			}
			try {
				IKit kit = conf.getKit();
				// The first configuration sets the shared value. A later one with a different
				// instance (an identity comparison) clears it and marks it mixed for good; for
				// example, kits A, A, B end with a null kit.
				if (currentKit== null && !kitMixed){
					currentKit = kit;
				}else {
					if (kit!= currentKit){
						currentKit = null;
						kitMixed = true;
					}
				}
			} catch (CoreException e) {
				mstat.add(e.getStatus());
				this.setEntityToNoneOnException();
			}
			try {
				IPart part = conf.getPart();
				if (currentPart == null && !partMixed){
					currentPart = part;
				} else {
					if (part!= currentPart){
						currentPart = null;
						partMixed = true;
					}					
				}
			} catch (CoreException e) {
				mstat.add(e.getStatus());
				this.setEntityToNoneOnException();
			}
			try {
				ISDK sdk = conf.getSdk();
				if (currentSDK == null && !sdkMixed) {
					currentSDK = sdk;
				} else {
					if (sdk != currentSDK) {
						currentSDK = null;
						sdkMixed = true;
					}
				}
			} catch (CoreException e) {	
				mstat.add(e.getStatus());
				this.setEntityToNoneOnException();
			} 
		}
		setStatus (mstat);

		// Filter out kits not matching current toolchain.
		kitSelector.setFilter(new ITypedFilter<IKit>() {
			@Override
			public boolean accept(IKit entity) {		
				return KitCompatibility.from(currentToolchain).isCompatibleWith(entity);
			}			
		});
		
		partSelector.setFilter(new ITypedFilter<IPart>() {
			@Override
			public boolean accept(IPart entity) {
				
				if (newKit!=null && !newKit.isNoneKit())
					if (!PartCompatibility.from(newKit).isCompatibleWith(entity))
						return false;				
				return PartCompatibility.from(currentToolchain).isCompatibleWith(entity);
			}			
		});
				
		sdkSelector.setFilter(new ITypedFilter<ISDK>() {
			@Override
			public boolean accept(ISDK entity) {
				if (newPart!=null) 
					return PartCompatibility.from(entity).isCompatibleWith(newPart);

				return true;
			}			
		});

		kitSelector.setSelectedEntity(currentKit);
		partSelector.setSelectedEntity(currentPart);
		sdkSelector.setSelectedEntity(currentSDK);		
		
		// Pending values are reset to the shared ones after selecting, replacing any value the
		// selector listeners recorded during setSelectedEntity; mixed values therefore leave the
		// pending values null.
		this.newKit = currentKit;
		this.newPart = currentPart;
		this.newSDK = currentSDK;
		
		updateStatus();
	}

	private void updateStatus() {
		
		// A flag survives only while both values exist and have the same id. For example, choosing
		// a different part clears hasInvalidPart.
		hasInvalidKit = hasInvalidKit && currentKit != null && newKit != null && currentKit.getId().equals(newKit.getId());
		hasInvalidPart = hasInvalidPart && currentPart != null && newPart != null && currentPart.getId().equals(newPart.getId());
		hasInvalidSDK = hasInvalidSDK && currentSDK != null && newSDK != null && currentSDK.getId().equals(newSDK.getId());
		
		// Only the first failing check is reported: an empty kit, part or SDK list comes first,
		// then the invalid flags in the same order.
		if (kitSelector.getEntityCount() == 0) {
			setStatus(Activator.reporter.newErrorStatus("No kits are available.  Click \"Manage kits...\" to enable a kit.", null)); //$NON-NLS-1$
		} else if (partSelector.getEntityCount() == 0) {
			setStatus(Activator.reporter.newErrorStatus("No parts are available or compatible with the kit and toolchain.  Click \"Manage parts...\" to enable a part.",null)); //$NON-NLS-1$
		} else if (sdkSelector.getEntityCount() == 0) {
			setStatus(Activator.reporter.newErrorStatus("No SDKs are available or compatible with the part and toolchain.  Click \"Manage SDKs...\" to enable an SDK",null)); //$NON-NLS-1$
		} else if (hasInvalidKit) {
			setStatus(Activator.reporter.newErrorStatus("No matching kit available. Select compatible kit or click \"Manage kits...\" to enable kit.", null)); //$NON-NLS-1$
		} else if (hasInvalidPart) {
			setStatus(Activator.reporter.newErrorStatus("No matching part available. Select compatible part for kit and toolchain, or click \"Manage parts...\" to set part.", null)); //$NON-NLS-1$
		} else if (hasInvalidSDK) {
			setStatus(Activator.reporter.newErrorStatus("No matching SDK available. Select compatible SDK for part and toolchain, or  click \"Manage SDKs...\" to set up SDK.", null)); //$NON-NLS-1$
		} else {
			setStatus(Status.OK_STATUS);
		}
	}
	
	
	/**
	 * Notifies the listener on every call, even when the status has not changed.
	 */
	private void setStatus(IStatus newStatus) {
		status = newStatus;

		if (statusListener != null) {
			statusListener.statusChanged(status);
		}
	}
	
	/**
	 * Apply the kit, part and sdk selections to the build configurations
	 */
	public void applyChanges(IProjectHandle project, IBuildConfiguration[] confs) throws CoreException {

		// The metadata edit starts before the model update, and project.update() follows. An
		// exception from any of these steps propagates before the current values change.
		project.editMetadata();
		ProjectModelUtils.updateKitPartAndSDK(project, confs, newKit, newPart, newSDK);
		project.update();
		// Set current to new after updating configuration. If update fails user should be able to adjust dialog and reapply.
		currentPart = newPart;
		currentSDK = newSDK;
		currentKit = newKit;
	}

	/**
	 * Restores the selectors to the current values; the pending values follow only through the
	 * selector listeners.
	 */
	public void resetDefaults() {
		sdkSelector.setSelectedEntity(currentSDK);
		partSelector.setSelectedEntity(currentPart);
		kitSelector.setSelectedEntity(currentKit);
	}
	
	public boolean hasChanges(){
		// Compares instances, not ids; right after setConfiguration or applyChanges it returns
		// false.
		if ((currentPart == newPart) && (currentSDK == newSDK) && (currentKit == newKit))
			return false;
		return true;
	}

	public IPart getPart() {
		return newPart;
	}

	public ISDK getSDK() {
		return newSDK;
	}

	public IStatus getStatus() {
		return status;
	}
	
	/**
	 * Only the three selector listeners are removed; the handler built in setupEvents is not
	 * touched.
	 */
	public void removeSelectorListeners(){
		if (kitSelectorListener!= null)
			kitSelector.removeListener(kitSelectorListener);
		if (partSelectorListener!= null)
			partSelector.removeListener(partSelectorListener);
		if (sdkSelectorListener!= null)
			sdkSelector.removeListener(sdkSelectorListener);
		
	}
	
	public void addSelectorListeners(){
		if (kitSelectorListener!= null)
			kitSelector.addListener(kitSelectorListener);
		if (partSelectorListener!= null)
			partSelector.addListener(partSelectorListener);
		if (sdkSelectorListener!= null)
			sdkSelector.addListener(sdkSelectorListener);
		
	}
	
}
