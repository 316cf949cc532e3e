package com.pelnelio.ide.internal.api.tcf.agent;

/** Base implementation of {@link IJobRunnable} that holds the job name. */
public abstract class JobRunnable implements IJobRunnable {

	/**
	 * Protected and non-final, so subclasses may change the job name later.
	 */
	protected String jobName;

	public JobRunnable(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public String getJobName() {
		return jobName;
	}
}
