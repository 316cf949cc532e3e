/*
 * Holds the options for a device detection request as a fluent builder. create() starts from
 * defaults, each setter stores one value and returns this for chaining, and the getters expose the
 * values to whatever performs detection. Kit and part install levels default to ANY, auto-enabling
 * and saving the selection default to true, and the filters are null until set. copy() makes a
 * shallow clone, so copies share their filter objects.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

public class DeviceDetectionParams implements Cloneable {
	public enum InstallationLevel {
		ANY,
		AVAILABLE, // Does not have to be enabled
		ENABLED
	}
	
	private boolean selectKit;
	private boolean selectMCU;
	private InstallationLevel kitInstallLevel = InstallationLevel.ANY;
	private InstallationLevel partInstallLevel = InstallationLevel.ANY;
	private ITypedFilter<IDevice> deviceFilter;
	private ITypedFilter<IKitDescriptor> kitFilter;
	private ITypedFilter<IPartDescriptor> partFilter;
	private boolean autoEnableSelected = true;
	private String instructions;
	private boolean saveSelectedDevice = true;

	public static DeviceDetectionParams create() {
		return new DeviceDetectionParams();
	}

	public DeviceDetectionParams selectKit(boolean selectKit) {
		this.selectKit = selectKit;
		return this;
	}
	
	public DeviceDetectionParams selectMCU(boolean selectMCU) {
		this.selectMCU = selectMCU;
		return this;
	}
	
	public DeviceDetectionParams requireKitInstallLevel(InstallationLevel kitInstallLevel) {
		this.kitInstallLevel = kitInstallLevel;
		return this;
	}

	public DeviceDetectionParams requirePartInstallLevel(InstallationLevel partInstallLevel) {
		this.partInstallLevel = partInstallLevel;
		return this;
	}

	public DeviceDetectionParams withDeviceFilter(ITypedFilter<IDevice> filter) {
		this.deviceFilter = filter;
		return this;
	}


	/**
	 * Wraps the memento in a filter that accepts a device whose getMemento() equals it, replacing
	 * any earlier device filter.
	 */
	public DeviceDetectionParams withDeviceFilter(final IDeviceMemento memento) {
		return withDeviceFilter(new ITypedFilter<IDevice>() {
			public boolean accept(IDevice info) {
				return info.getMemento().equals(memento);
			}
		});
	}
	
	/**
	 * Accepts only devices equal to the given one by equals; like the other overloads, it replaces
	 * any earlier device filter.
	 */
	public DeviceDetectionParams withDeviceFilter(final IDevice device) {
		return withDeviceFilter(new ITypedFilter<IDevice>() {
			public boolean accept(IDevice info) {
				return info.equals(device);
			}
		});
	}

	public DeviceDetectionParams withKitFilter(ITypedFilter<IKitDescriptor> filter) {
		this.kitFilter = filter;
		return this;
	}

	/**
	 * With no kits the call returns without touching kitFilter, so an earlier filter stays in
	 * place rather than being cleared. The filter keeps the varargs array itself, so later changes
	 * to an array passed by the caller change what is accepted.
	 */
	public DeviceDetectionParams withKitFilter(final IKitDescriptor... kits) {
		if (kits.length == 0) {
			return this;
		}
		return withKitFilter(new ITypedFilter<IKitDescriptor>() {
			public boolean accept(IKitDescriptor kit) {
				return ArrayUtils.contains(kits, kit);
			}
		});
	}

	public DeviceDetectionParams withPartFilter(ITypedFilter<IPartDescriptor> filter) {
		this.partFilter = filter;
		return this;
	}

	/**
	 * Same rule as the kit overload: an empty list leaves partFilter unchanged, and the array is
	 * kept by reference.
	 */
	public DeviceDetectionParams withPartFilter(final IPartDescriptor... parts) {
		if (parts.length == 0) {
			return this;
		}
		return withPartFilter(new ITypedFilter<IPartDescriptor>() {
			public boolean accept(IPartDescriptor part) {
				return ArrayUtils.contains(parts, part);
			}
		});
	}

	public DeviceDetectionParams autoEnableSelected(boolean autoEnableSelected) {
		this.autoEnableSelected = autoEnableSelected;
		return this;
	}
	
	public DeviceDetectionParams instructions(String instructions) {
		this.instructions = instructions;
		return this;
	}

	public DeviceDetectionParams saveSelectedDevice(boolean saveSelected) {
		this.saveSelectedDevice = saveSelected;
		return this;
	}

	/**
	 * Object.clone copies fields one by one, so the copy shares the filter objects with this
	 * instance, while setting a new filter on the copy leaves the original untouched. Because the
	 * class implements Cloneable, clone does not throw here; the catch would hand back this same
	 * instance.
	 */
	public DeviceDetectionParams copy() {
		try {
			// No further copies of referenced objects need to be created.
			return (DeviceDetectionParams) clone();
		}
		catch (CloneNotSupportedException e) {
		}
		return this;
	}

	public boolean isSelectKit() {
		return selectKit;
	}

	public boolean isSelectMCU() {
		return selectMCU;
	}
	
	public InstallationLevel getKitInstallLevel() {
		return kitInstallLevel;
	}

	public InstallationLevel getPartInstallLevel() {
		return partInstallLevel;
	}

	public ITypedFilter<IDevice> getDeviceFilter() {
		return deviceFilter;
	}
	
	public ITypedFilter<IKitDescriptor> getKitFilter() {
		return kitFilter;
	}

	public ITypedFilter<IPartDescriptor> getPartFilter() {
		return partFilter;
	}

	public boolean isAutoEnableSelected() {
		return autoEnableSelected;
	}

	public boolean isSaveSelectedDevice() {
		return saveSelectedDevice;
	}

	/**
	 * Falls back to a fixed prompt when instructions were never set or were set to null.
	 */
	public String getInstructions() {
		return instructions == null ? "Select a device below." : instructions;
	}

}
