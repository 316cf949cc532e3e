/*
 * Programs a device's flash through an external flasher instead of the base flash path.
 * doFlashOperation reads the MCU name and USB serial number from the device and passes them, with
 * the bootloader and image paths, to the flasher. A non-OK result becomes a CoreException.
 * ProgressFeedback forwards the flasher's remaining-percentage reports to the monitor and answers
 * its cancel checks.
 */
package com.pelnelio.ide.internal.api.tcf.agent;

import com.ember.workbench.application.ICommanderExternalFlash;
import com.ember.workbench.capability.ICapabilityFeedback;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Flash job that uses an external flasher
 */
public class ExternalFlashJobRunnable extends FlashJobRunnable {

	private ICommanderExternalFlash externalFlasher;
	private String bootloaderPath;

	/**
	 * Constructor that will use an external programmer for programming
	 */
	public ExternalFlashJobRunnable(IDeviceAgentSession session, IDeviceContext context, IDevice device, IPath flashImage, Map<String, Object> options, boolean reset, boolean run, ICommanderExternalFlash externalFlash, String bootloaderPath) {
		super(session, context, device, flashImage, options, reset, run);
		this.externalFlasher = externalFlash;
		this.bootloaderPath = bootloaderPath;
	}
	
	@Override
	protected void doFlashOperation(Map<String, Object> options, IProgressMonitor pm) throws CoreException {
		
		// The task is sized at 100 units so that the flasher's percentage reports map straight
		// onto monitor work.
		pm.beginTask("Copying " + flashImage + " to " + context.getName(), 100);
		try {
			String deviceName = device.getMCU().getName();
			// The second argument is used when the property is absent, so the serial number passed
			// on is never null.
			Object serialNum = device.getDevice().properties().get(UsbDeviceTokens.USB_SERIAL_NUMBER, ""); //$NON-NLS-1$
			IStatus status = externalFlasher.writeExternalFlash(device.getDevice(), deviceName, serialNum.toString(), bootloaderPath, flashImage.toOSString(), new ProgressFeedback(pm), pm);
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		} catch (Throwable e) {
			// Every failure, including the status thrown above, is logged and rewrapped with its
			// cause, unless the user cancelled, in which case a cancel status is raised instead.
			if (!pm.isCanceled()) {
				String msg = "Failed to program flash";
				Throwable cause = e;
				if (e.getCause() != null) cause = e.getCause();
				Activator.reporter.logError(msg, cause);
				throw Activator.reporter.newCoreException(msg, cause);
			} else {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		} finally {
			pm.done();
		}
	}

	public class ProgressFeedback implements ICapabilityFeedback {
		private IProgressMonitor pm;
		/**
		 * Starts at 100 so each report adds only the drop since the last one; reports of 80 then
		 * 50 add 20 and then 30 units.
		 */
		private Integer lastPercentageLeft;
		
		public  ProgressFeedback(IProgressMonitor pm) {
			this.lastPercentageLeft = 100;
			this.pm = pm;
		}
		
		@Override
		public void progress(int percentageLeft) {
			// The difference and the update happen together, so two concurrent reports cannot both
			// count the same drop.
			synchronized (this) {
				pm.worked(lastPercentageLeft - percentageLeft);
				lastPercentageLeft = percentageLeft;
			}
		}

		@Override
		public boolean cancelRequest() {
			return pm.isCanceled();
		}
		
	}

}
