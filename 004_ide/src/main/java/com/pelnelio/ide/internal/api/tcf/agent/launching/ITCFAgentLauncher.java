package com.pelnelio.ide.internal.api.tcf.agent.launching;

import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Lifecycle is isLaunchable, then launch, then isLaunched; shutdown must tolerate repeated calls.
 */
public interface ITCFAgentLauncher {

	 /**
	  * launch also accepts null in place of this launcher and may then create its own.
	  */
	 IProcessLauncher createProcessLauncher() throws CoreException;
	 
	 String getPeerName();
	 
	 List<String> getServiceNames();
	 
	 Map<String, String> getPeerAttributes();
	 
	 /**
	  * Checks whether this TCFAgent context is launchable.
	  * 
	  * @return
	  */
	 boolean isLaunchable();
	 
	 /**
	  * Launch the agent and return its {@link IProcessMonitor}.
	  * <p>
	  * May return <code>null</code> to indicate that a process could
	  * not be launched or monitored for some reason, but this
	  * agent is nonetheless available.
	  * 
	  * @param launcher the {@link IProcessLauncher} instance or <code>null</code>
	  * to indicate that a new launcher may be created by the implementation.
	  * @return process monitor or <code>null</code>
	  * @throws Exception if an exception occurred while trying to launch the
	  * process or it cannot be launched for some reason
	  */
	 IProcessMonitor launch(IProcessLauncher launcher) throws Exception;
	 
	 /**
	  * Returns <code>true</code> if the launcher has been launched, <code>false</code>
	  * otherwise.
	  * 
	  * @return
	  */
	 boolean isLaunched();
	 
	 /**
	  * Attempts to shutdown the agent.
	  * <p>
	  * This implementation should be idempotent and assume that
	  * it may be called multiple times.
	  * 
	  * @throws Exception if the agent could not be shutdown successfully
	  */
	 void shutdown() throws Exception;
}
