package com.pelnelio.ide.internal.project.core.migration.projects;

/**
 * 
 * This object is associated to a thread and receive
 * notification when the associated thread is starting or finishing
 */
public interface IThreadListener {
	/**
	 * Called at both start and finish, and the call alone does not say which.
	 */
	public void threadChange(Thread thread);	
}
