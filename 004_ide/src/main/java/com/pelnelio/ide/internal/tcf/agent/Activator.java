/*
 * Starts and stops the bundle's TCF agent services. start stores the bundle context and a status
 * reporter, registers the device debug registry with the extension registry and starts it, and
 * hooks AdapterConnectConfigurator into connect sequences. It then forces creation of the
 * detection manager singleton and starts the agent manager. stop runs roughly in reverse: it
 * disposes detection, disconnects every active session, shuts down peers and extensions, disposes
 * the sessions, stops the agent manager and clears the stored context.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.core.extensions.ExtensionManagerRegistry;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSessionManager;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.tcf.agent.detection.DetectionManager;
import com.pelnelio.ide.internal.tcf.agent.launching.ITCFPeerManager;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String ID="com.pelnelio.ide.tcf.agent";
	
    private static BundleContext context;

    public static StatusReporter reporter;
    
    private static ExtensionManagerRegistry extRegistry = new ExtensionManagerRegistry(); 

    public static BundleContext getContext() {
        return context;
    }

    public void start(BundleContext bundleContext) throws Exception {
        context = bundleContext;
        reporter = new StatusReporter(bundleContext.getBundle());
        
        extRegistry.add((DeviceDebugRegistry) DeviceDebugRegistry.INSTANCE);
        extRegistry.startup();
        
        // Registered so connect sequences can call AdapterConnectConfigurator to add
        // adapter-specific connect options.
        IDeviceAgentSessionManager.INSTANCE.addConnectSequenceListener(new AdapterConnectConfigurator());
        
        // init
        IDetectionManager.INSTANCE.hashCode();
        
        DeviceAgentManager.INSTANCE.startup();
    }

    public void stop(BundleContext bundleContext) throws Exception {
    	// kill any ongoing detections
        ((DetectionManager)IDetectionManager.INSTANCE).dispose();
        
        // stop all sessions
        for (IDeviceAgentSession sess : IDeviceAgentSessionManager.INSTANCE.getActiveSessions()) {
        	// A failed disconnect is only printed, so the loop goes on to the remaining sessions
        	// and the later shutdown steps still run.
        	try {
				sess.disconnectAll();
			} catch (CoreException e) {
				e.printStackTrace();
			}
        }

        // stop the locally launched agents
        ITCFPeerManager.INSTANCE.shutdown();

        extRegistry.shutdown();
        
        // clean up any resource
        for (IDeviceAgentSession sess : IDeviceAgentSessionManager.INSTANCE.getActiveSessions()) {
        	IDeviceAgentSessionManager.INSTANCE.disposeSession(sess);
        }
        
        DeviceAgentManager.INSTANCE.shutdown();
        
        // Cleared last, so getContext returns null once the bundle has stopped.
        Activator.context = null;
    }

}
