package com.pelnelio.ide.internal.api.tcf.agent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** An interface wrapper provided for framework users to create an ad-hoc job instance. */
public interface IJobRunnable {

	String getJobName();

	/**
	 * Performs the job's work and returns its resulting status.
	 */
	IStatus run(IProgressMonitor monitor);
}
