package com.pelnelio.ide.internal.api.tcf.agent;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.tcf.services.IDeviceContext;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Wraps FlashJobRunnable as an Eclipse Job, so flashing runs in the job framework.
 */
public class FlashJob extends Job
{
	private FlashJobRunnable runnable;

	/**
	 * Constructor
	 * @param session
	 *            - the session hosting the job
	 * @param context
	 *            - the context
	 * @param device
	 *            - the device to program
	 * @param flashImage
	 *            - the flash image
	 * @param options
	 *            - map for flash operation options
	 */
	public FlashJob(IDeviceAgentSession session, IDeviceContext context, IDevice device, IPath flashImage, Map<String, Object> options)
    {
		// Defaults to neither resetting nor resuming after programming.
		this(session, context, device, flashImage, options, false, false);
	}

    /**
     * Constructor
     * @param session
     *            - the session hosting the job
     * @param context
     *            - the MCU context
     * @param device
     *            - the device to program
     * @param flashImage
     *            - the flash image
     * @param options
     *            - options for the flash operation
     * @param reset
     *            - if <code>true</code>, reset after programming
     * @param run
     *            - if <code>true</code>, resume run control after programming
     */
	public FlashJob(IDeviceAgentSession session, IDeviceContext context, IDevice device,
			IPath flashImage, Map<String, Object> options, boolean reset, boolean run)
	{
		super("Programming Flash");

		// Only context, image and device are checked here. A null session or null options is
		// passed through unchecked.
		if ((context == null) || (flashImage == null) || (device == null))
		{
			throw new IllegalArgumentException();
		}

		runnable = new FlashJobRunnable(session, context, device, flashImage, options, reset, run);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The runnable's status is returned unchanged, including CANCEL_STATUS.
		return runnable.run(monitor);
	}
}
