/*
 * Extends the detection options with choices for picking a device. These cover auto-picking the
 * stored selection, picking silently when matches exist, allowing incompatible or busy devices,
 * and requiring or preventing remote devices. Every inherited setter is overridden only to narrow
 * the return type, so a chain started from createSelectionParams() keeps returning
 * DeviceSelectionParams. Defaults are autoPickDevice true, the other flags false and remote
 * selection unset.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

public class DeviceSelectionParams extends DeviceDetectionParams {

	private boolean autoPickDevice = true;
	private boolean allowIncompatible;
	private boolean allowBusy;
	private boolean silentPickSingleDevice;
	/**
	 * Three-state: null means unset, which the remote getters treat the same as true.
	 */
	private Boolean remoteSelection;

	public static DeviceSelectionParams createSelectionParams() {
		return new DeviceSelectionParams();
	}

	public DeviceSelectionParams autoPickDevice(boolean autoPickDevice) {
		this.autoPickDevice = autoPickDevice;
		return this;
	}
	
	public DeviceSelectionParams silentPickSingleDevice(boolean silentPickSingleDevice) {
		this.silentPickSingleDevice = silentPickSingleDevice;
		return this;
	}

	public DeviceSelectionParams allowSelectingIncompatibleDevice(boolean allowIncompatible) {
		this.allowIncompatible = allowIncompatible;
		return this;
	}
	
	public DeviceSelectionParams allowSelectingBusyDevice(boolean allowBusy) {
		this.allowBusy = allowBusy;
		return this;
	}
	
	/**
	 * Pass null to leave remote use unset, or TRUE or FALSE to decide it explicitly; only FALSE
	 * changes what the remote getters answer.
	 */
	public DeviceSelectionParams useRemoteDevices(Boolean remoteSelection) {
		this.remoteSelection = remoteSelection;
		return this;
	}

	/**
	 * Object.clone keeps the runtime class, so the cast of the clone succeeds.
	 */
	public DeviceSelectionParams copy() {
		return (DeviceSelectionParams) super.copy();
	}

	public boolean isAutoPickDevice() {
		return autoPickDevice;
	}
	
	public boolean isSilentPickSingleDevice() {
		return silentPickSingleDevice;
	}

	public boolean isAllowIncompatible() {
		return allowIncompatible;
	}

	public boolean isAllowSelectingBusyDevice() {
		return allowBusy;
	}

	/**
	 * Returns false only after useRemoteDevices(false); both null and true give true. The unboxing
	 * comparison runs only after the null check, so an unset field cannot throw.
	 */
	public boolean isRemoteRequired() {
		if (remoteSelection != null && remoteSelection == false) {
			return false;
		}
		return true;
	}

	/**
	 * Always the negation of isRemoteRequired: true only when remote selection was explicitly set
	 * to false.
	 */
	public boolean isRemotePrevented() {
		if (remoteSelection != null && remoteSelection == false) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each override calls the superclass setter, which returns this, so the downcast holds for
	 * instances of this class.
	 */
	@Override
	public DeviceSelectionParams selectKit(boolean selectKit) {
		return (DeviceSelectionParams) super.selectKit(selectKit);
	}

	@Override
	public DeviceSelectionParams selectMCU(boolean selectPart) {
		return (DeviceSelectionParams) super.selectMCU(selectPart);
	}

	public DeviceSelectionParams requireKitInstallLevel(InstallationLevel kitInstallLevel) {
		return (DeviceSelectionParams) super.requireKitInstallLevel(kitInstallLevel);
	}

	@Override
	public DeviceSelectionParams requirePartInstallLevel(InstallationLevel partInstallLevel) {
		return (DeviceSelectionParams) super.requirePartInstallLevel(partInstallLevel);
	}

	@Override
	public DeviceSelectionParams withDeviceFilter(ITypedFilter<IDevice> filter) {
		return (DeviceSelectionParams) super.withDeviceFilter(filter);
	}

	@Override
	public DeviceSelectionParams withDeviceFilter(IDeviceMemento memento) {
		return (DeviceSelectionParams) super.withDeviceFilter(memento);
	}

	
	@Override
	public DeviceSelectionParams withDeviceFilter(IDevice contextInfo) {
		return (DeviceSelectionParams) super.withDeviceFilter(contextInfo);
	}

	@Override
	public DeviceSelectionParams withKitFilter(ITypedFilter<IKitDescriptor> filter) {
		return (DeviceSelectionParams) super.withKitFilter(filter);
	}

	@Override
	public DeviceSelectionParams withKitFilter(IKitDescriptor... kits) {
		return (DeviceSelectionParams) super.withKitFilter(kits);
	}

	/**
	 * An empty parts list leaves the inherited part filter unchanged, as in the superclass.
	 */
	@Override
	public DeviceSelectionParams withPartFilter(IPartDescriptor... parts) {
		return (DeviceSelectionParams) super.withPartFilter(parts);
	}

	@Override
	public DeviceSelectionParams withPartFilter(ITypedFilter<IPartDescriptor> filter) {
		return (DeviceSelectionParams) super.withPartFilter(filter);
	}

	@Override
	public DeviceSelectionParams autoEnableSelected(boolean autoEnableSelected) {
		return (DeviceSelectionParams) super.autoEnableSelected(autoEnableSelected);
	}

	@Override
	public DeviceSelectionParams instructions(String instructions) {
		return (DeviceSelectionParams) super.instructions(instructions);
	}

	@Override
	public DeviceSelectionParams saveSelectedDevice(boolean saveSelected) {
		return (DeviceSelectionParams) super.saveSelectedDevice(saveSelected);
	}
}
