package com.pelnelio.ide.internal.project.core.migration.projects;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * A runnable operation   
 */
public interface IRunnableWithProgress {
    /**
     * Run this runnable with progress monitor
     * @param aMonitor progress monitor to update
     * @throws java.lang.reflect.InvocationTargetException
     * @throws InterruptedException 
     */
	public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException;
}
