/*
 * Finds currently detected devices that satisfy selection parameters or a stored memento. Each
 * lookup reads the device list from IDetectionManager.INSTANCE afresh. The parameter-based lookups
 * judge every device through a new DeviceValidationResults and count it as a match when its status
 * is OK. The single-device lookup also consults the memento held by
 * DeviceSelectorManager.INSTANCE.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDetectableMemento;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.IDeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public final class DeviceMatchingUtils {
	
	private DeviceMatchingUtils() {
	}
	
	/**
	 * A null kit or part disables that check, so findCompatibleDevice(null, null) considers every
	 * detected device.
	 */
	public static IDevice findCompatibleDevice(final IKitDescriptor forKit, final IPartDescriptor forPart) {
		DeviceSelectionParams params = DeviceSelectionParams.createSelectionParams()
			.withPartFilter(new ITypedFilter<IPartDescriptor>() {
				public boolean accept(IPartDescriptor part) {
					if (forPart != null && !forPart.equals(part)) {
						return false;
					}
					return true;
				}
			}).withKitFilter(new ITypedFilter<IKitDescriptor>() {
				public boolean accept(IKitDescriptor kit) {
					if (forKit != null && !forKit.equals(kit)) {
						return false;
					}
					return true;
				}
			});
		return findCompatibleDevice(params);
	}
	
	/**
	 * Null arrays disable the corresponding check, just as null descriptors do in the
	 * single-device overload.
	 */
	public static IDevice[] findCompatibleDevices(final IKitDescriptor[] forKits, final IPartDescriptor[] forParts) {
		DeviceSelectionParams params = DeviceSelectionParams.createSelectionParams()
			.withPartFilter(new ITypedFilter<IPartDescriptor>() {
				public boolean accept(IPartDescriptor part) {
					if (forParts != null && !ArrayUtils.contains(forParts, part)) {
						return false;
					}
					return true;
				}
			}).withKitFilter(new ITypedFilter<IKitDescriptor>() {
				public boolean accept(IKitDescriptor kit) {
					if (forKits != null && !ArrayUtils.contains(forKits, kit)) {
						return false;
					}
					return true;
				}
			});
		return findCompatibleDevices(params);
	}

	/**
	 * With autoPickDevice on, an OK device that matches the stored selection is returned at once.
	 * Otherwise silentPickSingleDevice returns the first OK device; without it, a device is
	 * returned only if exactly one is OK. For example, two OK devices and no stored match give
	 * null unless silent pick is set.
	 */
	public static IDevice findCompatibleDevice(DeviceSelectionParams selParams) {
		if (selParams == null) {
			return null;
		}
		IDevice[] infos = IDetectionManager.INSTANCE.getCurrentDevices();
		int matches = 0;
		IDevice firstMatch = null;
		IDeviceMemento selectedDevice = DeviceSelectorManager.INSTANCE.getSelectedDevice();
		for (IDevice info : infos) {
			DeviceValidationResults results = new DeviceValidationResults(selParams, info);
			if (results.getStatus().isOK()) {
				matches++;
				if (firstMatch == null) {
					firstMatch = info;
				}
				if (selParams.isAutoPickDevice()) {
					if (selectedDevice != null && selectedDevice.matches(info)) {
						return info;
					}
				}
			}
		}
		if (selParams.isSilentPickSingleDevice()) {
			if (firstMatch != null) {
				return firstMatch;
			}
		}
		else if (matches == 1) {
			return firstMatch;
		}
		return null;
	}

	/**
	 * Lists OK devices before WARNING ones: the first OK device goes to index 0, each later one is
	 * inserted at index 1, and warnings are appended. For A (OK), W (warning), B (OK), C (OK) in
	 * detection order the result is A, C, B, W. Other severities are left out.
	 */
	public static IDevice[] findCompatibleDevices(DeviceSelectionParams selParams) {
		if (selParams == null) {
			return new IDevice[0];
		}
		List<IDevice> matches = new ArrayList<IDevice>();
		IDevice[] infos = IDetectionManager.INSTANCE.getCurrentDevices();
		IDevice firstMatch = null;
		for (IDevice info : infos) {
			DeviceValidationResults results = new DeviceValidationResults(selParams, info);
			if (results.getStatus().isOK()) {
				if (firstMatch == null) {
					firstMatch = info;
					matches.add(0, info);
				}
				else {
					matches.add(1, info);
				}
			}
			else if (results.getStatus().getSeverity() == IStatus.WARNING) {
				matches.add(info);
			}
		}
		return matches.toArray(new IDevice[matches.size()]);
	}

	public static IDevice getCurrentDeviceFor(IDeviceMemento deviceInfo) {
		if (deviceInfo == null) {
			return null;
		}
		IDevice[] infos = IDetectionManager.INSTANCE.getCurrentDevices();
		for (IDevice info : infos) {
			if (deviceInfo.matches(info)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Unlike getCurrentDeviceFor, collects every matching device in detection order; a null
	 * memento gives an empty array.
	 */
	public static IDevice[] getCurrentDevicesFor(IDetectableMemento deviceInfo) {
		if (deviceInfo == null) {
			return new IDevice[0];
		}
		List<IDevice> matches = new ArrayList<IDevice>(1);
		IDevice[] infos = IDetectionManager.INSTANCE.getCurrentDevices();
		for (IDevice info : infos) {
			if (deviceInfo.matches(info)) {
				matches.add(info);
			}
		}
		return matches.toArray(new IDevice[matches.size()]);
	}

	/**
	 * A null memento yields null, as does a memento with no currently detected match.
	 */
	public static IDevice ensureCurrentDevice(IDeviceMemento deviceMemento) throws CoreException {
		if (deviceMemento == null) {
			return null;
		}
		return getCurrentDeviceFor(deviceMemento);
	}
}
