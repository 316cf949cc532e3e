// Stand-in for the device manager library's ManagedLocator (com.pelnelio.foundation): a locator declared in
// the extension point com.pelnelio.foundation.deviceSupport, as the DeviceLocatorManager runs it: a job
// that locates now and again every locator.repeatIntervalMs() while the locator is enabled.
package com.pelnelio.foundation.device.locator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

import com.pelnelio.foundation.device.DeviceManagerLog;
import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.settings.CoreDeviceLocatorTokens;

public class ManagedLocator {

	private final String id;
	private final String name;
	private final IDeviceLocator locator;
	private final Job job;

	ManagedLocator(String id, String name, IDeviceLocator locator, final DeviceLocatorManager locatorManager) {
		this.id = id;
		this.name = name;
		this.locator = locator;
		job = new Job("Locating devices: " + name) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (!locatorManager.isShutdown() && isEnabled()) {
					runOnce(locatorManager);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				int interval = locator.repeatIntervalMs();
				if (interval > 0 && isEnabled() && !locatorManager.isShutdown()) {
					job.schedule(interval);
				}
			}
		});
	}

	void runOnce(DeviceLocatorManager manager) {
		try {
			locator.locate(manager);
		} catch (RuntimeException e) {
			DeviceManagerLog.log("Locator " + id + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	void schedule() {
		job.schedule();
	}

	void stop() {
		job.cancel();
		locator.halt();
		locator.shutdown();
	}

	public String id() {
		return id;
	}

	public String name() {
		return name;
	}

	public IDeviceLocator locator() {
		return locator;
	}

	/** Reads CoreDeviceLocatorTokens.ENABLED in the locator's settings; enabled unless set to false. */
	public boolean isEnabled() {
		DeviceTokenMap settings = locator.settings();
		return settings == null || !Boolean.FALSE.equals(settings.get(CoreDeviceLocatorTokens.ENABLED));
	}

	public void setEnabled(boolean enabled) {
		DeviceTokenMap settings = locator.settings();
		if (settings != null) {
			settings.set(CoreDeviceLocatorTokens.ENABLED, enabled);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
