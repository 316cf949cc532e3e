/*
 * Declares a script module, named swt at version 0, that runs runnables synchronously or
 * asynchronously and shows messages or errors with titles.
 */
package com.pelnelio.ide.ui.scripting;

import com.pelnelio.ide.internal.api.scripting.core.IScriptModule;

public interface ISLSSWTModule extends IScriptModule {
	public static final String NAME = "swt";
	public static final int VERSION = 0;

	public void syncExec(Runnable runnable);
	
	public void asyncExec(Runnable runnable);
	
	public void showMessage(String msg, String title);
	
	public void showError(String msg, String title, Object exception) throws Throwable;
}
