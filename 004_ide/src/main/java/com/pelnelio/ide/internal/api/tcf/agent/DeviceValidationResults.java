package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.StatusUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.part.core.PartUtils;
import com.pelnelio.ide.internal.api.tcf.agent.connection.DeviceConnectionClientUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates a device against criteria
 */
public class DeviceValidationResults {
	
	private static final String UNSUPPORTED_PART=
			"Part not recognized. Not all parts are currently supported in Simplicity Studio. Try updating to see if support has been added."; 
	private static final String UNSUPPORTED_KIT=
			"Kit not recognized. Not all kits are currently supported in Simplicity Studio. Try updating to see if support has been added."; 

	private DeviceDetectionParams params;
	private IDevice current;
	/**
	 * Cached result. The second constructor sets it early when the device is null or cannot be
	 * adapted, and createStatus is then never run.
	 */
	private IStatus status;
	/**
	 * Kits and parts are filled only as a side effect of createStatus, so they stay null until
	 * getStatus has run on an adaptable device.
	 */
	private IKitDescriptor[] detectedKits;
	private IPartDescriptor[] detectedParts;

	/**
	 * Validate a device against the constraints in the device selection parameters
	 */
	public DeviceValidationResults(DeviceDetectionParams params, IDevice current) {
		this.params = params;
		this.current = current;
	}

	/**
	 * Validate a device against the constraints in the device selection parameters. First verify that the
	 * device object can be adapted. 
	 */
	public DeviceValidationResults(DeviceDetectionParams params, com.pelnelio.foundation.device.IDevice current) {
		this.params = params;
		if (current == null) {
			status = Activator.reporter.newErrorStatus("No device selected");
		} else {
			this.current = current.getAdapter(IDevice.class);
			if (this.current == null) {
				// May be null if the device is not IDevice compatible
				status = Activator.reporter.newErrorStatus("This kind of device is not compatible with this operation");
			}
		}
	}
	
	/**
	 * Computed once. Later calls return the same status even if the params change.
	 */
	public IStatus getStatus() {
		if (status == null) {
			status = createStatus();
		}
		return status;
	}
	
	public IKitDescriptor[] getDetectedKits() {
		return detectedKits;
	}
	
	public IPartDescriptor[] getDetectedParts() {
		return detectedParts;
	}

	private IStatus createStatus() {
		if (current instanceof IDevice) {
			return createStatus(current);
		}
		// Reached when current is null, giving the message "Unknown device: null".
		return Activator.reporter.newWarningStatus("Unknown device: " + current);
	}
	

	/* Responsible for generating the error, status message for each condition:
	 * No MCU, No KIT, No device, incompatible part, incompatible kit, available
	 * parts, available kits, etc.
	 */
	private IStatus createStatus(IDevice device) {
		IDeviceKitContext kit = device.getKit();
		IDeviceMCUContext mcu = device.getMCU();
		if (kit != null) {
			detectedKits = KitUtils.getKitsFromContext(kit);
		} else {
			// Without a kit context, kits come from the device memento. This may be null, which
			// later branches read as "no kits detected".
			detectedKits = KitUtils.getKitsFromDeviceSelector(device.getMemento());
		}
		// Parts come from the MCU whenever one exists or there is no kit. Only a kit without an
		// MCU falls back to the kit's parts.
		if (kit == null || mcu != null) {
			IPartDescriptor part = PartUtils.getPartFromContext(mcu);
			if (part != null) {
				detectedParts = new IPartDescriptor[] { part };
			} else {
				// Empty rather than null, so the length checks in resolveKitCompatibility can read
				// it.
				detectedParts = new IPartDescriptor[0];
			}
		} else {
			detectedParts = KitUtils.getPartsFromContext(kit);
		}
		MultiStatus status = new MultiStatus("com.pelnelio.ide.tcf.agent", 0, null, null);
		
		if (mcu != null) {
			if (mcu != null && Boolean.TRUE.equals(mcu.getProperty("Locked"))) {
				// A locked device skips every other MCU check and only produces a warning.
				status.add(Activator.reporter.newWarningStatus("Device is locked"));
			} else if (params.isSelectKit()) {
				// we are more interested in the kit
				// first validate that the kits are compatible we should not return too early but add
				if (detectedKits != null && kit == null) {
					resolveKitCompatibility(status);						
				} else if (kit != null || params.isSelectMCU()) {
					// nothing to do here. No kits, but we are ok with the MCU
				} else {
					// This is still an MCU device selector, but no kit..
					return Activator.reporter.newErrorStatus("Please select a kit.");
				}
			} else if (params.isSelectMCU()) {
				// Check Indeterminate
				if (Boolean.TRUE.equals(mcu.getProperty("Indeterminate"))) {
					// This is bad - this typically means that an 8051 is in sleep mode or that the ARM is configured incorrectly...
					// Create a meaningful suggestion here
					String family = (String) mcu.getProperty("Family");
					String name = mcu.getName();
					String msg = "MCU cannot be detected: ";
					if ("8051".equals(family)) {
						if (name != null && name.toLowerCase().contains("sleep")) {
							msg += "firmware may have put the part in sleep mode impacting identification. Erase the device using the Flash Programmer or reprogram the device through a debug session using the IDE to allow the device to be identified again.";
						} else {
							msg += "try reconnecting the debug adapter and verifying the power mode on the board.";
						}
					} else if ("ARM".equals(family) && name != null && name.toLowerCase().contains("efm32") && kit != null) {
						String hint = "ensure the debug mode is set correctly for your setup through the Kit Manager tile";
						// check if it is a board with a switch
						if (kit.getName().toLowerCase().contains("starter kit")) {
							hint += " and that the switch is set to DBG or BAT (with a working battery installed)";
						}
						hint += ".";
						msg += hint;
					} else {
						msg += "reset all adapter and target cables before attempting any operations.";
					}
					// This is a warning or an error depending on allowIncompatible().
					addIncompatibleStatus(status, msg);
				} else if (Boolean.TRUE.equals(mcu.getProperty("Unsupported"))) {
					String msg = "MCU is not supported by the agent. Verify that your installation includes the latest available software using the Update Software feature.";
					status.add(Activator.reporter.newErrorStatus(msg));
				} else {
					// Here we must determine which parts are compatible and incompatible
					// Additionally, we must determine which parts or kits that are missing
					resolvePartCompatibility(status, mcu);
				}
			}
		} else if (params.isSelectMCU()) {
			// Returns at once when MCU selection is required but no MCU exists, so no later check
			// adds to it.
			return Activator.reporter.newErrorStatus("No MCU is detected on the device.");
		}
		if (kit != null) {
			// we are more interested in the kit
			// first validate that the kits are compatible we should not return too early but add
			if (params.isSelectKit()) {
				resolveKitCompatibility(status);						
			} else if (params.isSelectMCU() && mcu == null) {
				// This early return discards any statuses already collected above.
				return Activator.reporter.newErrorStatus("Please select an MCU.");
			}
		}

		if (params.getDeviceFilter() != null) {
			if (params.getDeviceFilter() != null && !params.getDeviceFilter().accept(device)) {
				// A device filter will be more important than incompatibility statuses
				if (status.getSeverity() == IStatus.WARNING) {
					// A collection holding only warnings is dropped so that the filter error
					// stands alone. Existing errors are kept.
					status = new MultiStatus("com.pelnelio.ide.tcf.agent", 0, null, null);
				}
				// Severities rank OK < INFO < WARNING < ERROR < CANCEL. The filter error is added
				// only when no error or cancel status is already present.
				if (status.getSeverity() < IStatus.ERROR) {
					status.add(Activator.reporter.newErrorStatus("The selected device is not compatible with this operation."));
				}
			}
		}
		if (params instanceof DeviceSelectionParams) {
			DeviceSelectionParams selParams = (DeviceSelectionParams) params;
			if (!selParams.isAllowSelectingBusyDevice()) {
				// Our own clients are checked first. The agent's "Connected" property is consulted
				// only when none of our clients is connected.
				if (DeviceConnectionClientUtils.anyClientsConnectedTo(device)) {
					status.add(Activator.reporter.newWarningStatus("The device is currently connected."));
				} else {
					// In the case of non-virtual devices we must check with the agent
					if (mcu != null) {
						if (Boolean.TRUE.equals(mcu.getProperty("Connected"))) {
							status.add(Activator.reporter.newWarningStatus("The device currently connected to another program."));
						}
					}
				}
			}
			if (selParams.isRemotePrevented()) {
				// A missing "Local" property counts as local. Only a value identical to
				// Boolean.FALSE rejects the device.
				if (Boolean.FALSE == device.getConnection().getProperties().get("Local")) {
					status.add(Activator.reporter.newErrorStatus("The selected device is not local."));
				}
			}
		}
		
		// No children gives OK, and a single child is returned unwrapped. Two or more are merged
		// with "; " between messages.
		if (status.getChildren().length == 0) {
			return Status.OK_STATUS;
		} else {
			if (status.getChildren().length == 1) {
				// Return the child only if there is only one
				return status.getChildren()[0];
			} else {
				return StatusUtils.mergeStatus(status, "; ", "", IStatus.WARNING);
			}
		}
	}

	// Checks the part detected on the MCU against the part filter and install level
	private void resolvePartCompatibility(MultiStatus status, IDeviceMCUContext mcu) {
		// The "installed" info is added only when no kits were detected, so kit messages take
		// precedence. An unrecognized part is an error unless the install level is ANY.
		ITypedFilter<IPartDescriptor> partFilter = params.getPartFilter();
		IPartDescriptor detectedPart = PartUtils.getPartFromContext(mcu);
		if (detectedPart != null) {
			if (partFilter != null && !partFilter.accept(detectedPart)) {
				// BAD. The part is not acceptable
				String msg = MessageFormat.format("The part {0} is not compatible with this operation", detectedPart.getLabel());
				addIncompatibleStatus(status, msg);
			} else {
				// Check whether the part should be available
				if (params.getPartInstallLevel() == DeviceDetectionParams.InstallationLevel.AVAILABLE) {
					if (detectedKits == null) {
						status.add(Activator.reporter.newInfoStatus(MessageFormat.format("Support for {0} is installed", detectedPart.getLabel())));
					}
				}
			}
		} else if (params.getPartInstallLevel() != DeviceDetectionParams.InstallationLevel.ANY) {
			status.add(Activator.reporter.newErrorStatus(UNSUPPORTED_PART));
		}
	}

	private void resolveKitCompatibility(MultiStatus status) {
		// We can only add errors related to the kits here
		// For now return error for all of them
		ITypedFilter<IKitDescriptor> kitFilter = params.getKitFilter();
		// Both lists empty means nothing was identified, so kit and part checks stop here.
		if (detectedKits.length == 0 && detectedParts.length == 0) {
			status.add(Activator.reporter.newErrorStatus("Hardware unknown"));
			return;
		}
		if (detectedKits != null) {
			IStatus kitStatus = null;
			// The first accepted kit ends the whole method. Part checks are skipped, and the
			// rejections of earlier kits are dropped.
			for (IKitDescriptor kit : detectedKits) {
				if (kitFilter == null || kitFilter.accept(kit)) {
					// Found an acceptable kit
					if (params.getKitInstallLevel() == DeviceDetectionParams.InstallationLevel.AVAILABLE) {
						status.add(Activator.reporter.newInfoStatus(MessageFormat.format("Support for {0} is installed", kit.getLabel())));
					}
					// Nothing more to add
					return;
				} else {
					// The kit was not acceptable
					String msg = MessageFormat.format("The kit {0} is not compatible with this operation", kit.getLabel());
					if (allowIncompatible()) {
						kitStatus = Activator.reporter.newWarningStatus(msg);
					} else {
						kitStatus = Activator.reporter.newErrorStatus(msg);
					}
				}
			}
			// Only the last rejected kit's message is reported.
			if (kitStatus != null) {
				// no kits were accepted
				status.add(kitStatus);
			}
		} else {
			// no kits were detected
			if (params.getKitInstallLevel() != DeviceDetectionParams.InstallationLevel.ANY) {
				// The message is "Hardware not recognized" when no parts were found, otherwise the
				// unsupported-kit text.
				status.add(Activator.reporter.newErrorStatus(detectedParts.length == 0 ? "Hardware not recognized" : UNSUPPORTED_KIT));
			}
		}

		// We don't have a kit match

		// Have to validate the parts
		ITypedFilter<IPartDescriptor> partFilter = params.getPartFilter();
		if (detectedParts.length > 0) {
			MultiStatus deviceStatus = new MultiStatus("com.pelnelio.ide.tcf.agent", 0, null, null);
			boolean allIncompatible = true;
			for (IPartDescriptor detectedPart : detectedParts) {
				if (partFilter != null && !partFilter.accept(detectedPart)) {
					// BAD. The part is not acceptable
					String msg = MessageFormat.format("The part {0} is not compatible with this operation", detectedPart.getLabel());
					addIncompatibleStatus(deviceStatus, msg);
				} else {
					// Check whether the part should be available
					allIncompatible = false;
					if (params.getPartInstallLevel() == DeviceDetectionParams.InstallationLevel.AVAILABLE) {
						if (detectedKits == null) {
							deviceStatus.add(Activator.reporter.newInfoStatus(MessageFormat.format("Support for {0} is installed", detectedPart.getLabel())));
						}
					}
				}
			}
			// If no part is acceptable, report the part statuses as they are
			if (allIncompatible) {
				// When every part is rejected, its errors are reported unchanged.
				status.addAll(deviceStatus);
			} else {
				// We'll turn errors into warnings unless they are the only errors
				for (IStatus subStatus : deviceStatus.getChildren()) {
					if (subStatus.getSeverity() == IStatus.ERROR) {
						status.add(Activator.reporter.newWarningStatus(subStatus.getMessage()));
					} else {
						status.add(subStatus);
					}
				}
			}
		}
	}
	
	private boolean allowIncompatible() {
		// Only DeviceSelectionParams can allow incompatible hardware. Plain detection params
		// always report incompatibility as an error.
		if (params instanceof DeviceSelectionParams) {
			if (((DeviceSelectionParams)params).isAllowIncompatible()) {
				return true;
			}
		}
		return false;
	}

	private void addIncompatibleStatus(MultiStatus deviceStatus, String msg) {
		if (allowIncompatible()) {
			deviceStatus.add(Activator.reporter.newWarningStatus(msg));
		} else {
			deviceStatus.add(Activator.reporter.newErrorStatus(msg));
		}
	}

}
