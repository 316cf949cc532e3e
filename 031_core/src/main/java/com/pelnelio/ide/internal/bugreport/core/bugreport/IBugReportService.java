/*
 * Represents one bug report submission. It holds the description, account credentials and a
 * controller object, and execute runs the submission under a progress monitor and reports the
 * outcome as an IStatus.
 */
package com.pelnelio.ide.internal.bugreport.core.bugreport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IBugReportService {

	public void setDescription(String desc);
	public String getDescription();
	public void setController(Object controller);
	public void setUserAccount(String u, String p);
	public String getPassword();
	public String getUsername();
	public IStatus execute(IProgressMonitor monitor);
	
}
