package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.core.IDescribable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * isApplicable, isProvided and invoke run on the UI thread, so slow work belongs in tryAutoSetup.
 * When priorities differ, the higher number wins.
 */
public interface ISetupTask extends IDescribable {

	/**
	 * try to setup tool paths automatically. This may be a long-running task.
	 * provide a progress monitor for the user when possible
	 */
	public void tryAutoSetup(IProgressMonitor monitor) throws CoreException;
	
	/**
	 * determine if this setup task is applicable to the environment.
	 * This should be a short operation as it is called from the UI thread.
	 */
	boolean isApplicable();
	
	/**
	 * return true when the user has provided a setting.
	 * This should be a short operation as it is called from the UI thread.
	 */
	boolean isProvided();
	
	/**
	 * invoke the setup task. This will be called from the UI thread.
	 * The implementation should not do much more than pop open a dialog
	 */
	void invoke(IProgressMonitor monitor) throws CoreException;

	/**
	 * returns a task priority (higher numbers have priority over lower numbers)
	 */
	int getPriority();
}
