// Stand-in for com.ember.workbench.application.ICommanderExternalFlash: an external (SPI) flash programmer,
// contributed as flashCmdr to the extension point com.ember.studio.flash.commander.studioFlashCmdr.
package com.ember.workbench.application;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ember.workbench.capability.ICapabilityFeedback;
import com.pelnelio.foundation.device.IDevice;

public interface ICommanderExternalFlash {

	boolean isSupportedDevice(String deviceName);

	IStatus writeExternalFlash(IDevice device, String deviceName, String serialNumber, String bootloaderPath,
			String imagePath, ICapabilityFeedback feedback, IProgressMonitor monitor);

	IStatus eraseExternalFlash(IDevice device, String deviceName, String serialNumber, String startAddress,
			String endAddress, ICapabilityFeedback feedback, IProgressMonitor monitor);
}
