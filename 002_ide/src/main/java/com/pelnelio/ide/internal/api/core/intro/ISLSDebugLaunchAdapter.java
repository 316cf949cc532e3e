/*
 * Declares a debug launch adapter with methods to attach and detach a listener with three
 * callbacks (active, finished, failed) and to test a launch against a project name.
 */
package com.pelnelio.ide.internal.api.core.intro;

public interface ISLSDebugLaunchAdapter {

	public static interface ISLSDebugLaunchListener {

		void debuggingActive();
		void debuggingFinished();
		void debuggingFailed();
	}

	void addListenerAndFire(ISLSDebugLaunchListener listener);

	void fireAndRemoveListener(ISLSDebugLaunchListener listener);

	void removeListener(ISLSDebugLaunchListener listener);

	boolean isLaunchForProject(String projectName);
}
