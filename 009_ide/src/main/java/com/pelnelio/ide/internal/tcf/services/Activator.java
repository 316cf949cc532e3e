/*
 * Registers a TCF channel-open listener when the bundle starts and removes it when the bundle
 * stops. For each newly opened channel, the listener attaches a client proxy for every listed
 * service name the peer advertises. Both adding and removing the listener are queued with
 * Protocol.invokeLater, so the channelOpenListener field is only touched on the TCF dispatch
 * thread. The static context and reporter are set by start, and stop clears only the context.
 */
package com.pelnelio.ide.internal.tcf.services;

import com.pelnelio.ide.internal.api.core.StatusReporter;
import com.pelnelio.ide.internal.api.tcf.services.CPTStreamService;
import com.pelnelio.ide.internal.api.tcf.services.ConnectivityProxy;
import com.pelnelio.ide.internal.api.tcf.services.DebugAdapterProxy;
import com.pelnelio.ide.internal.api.tcf.services.DetectionProxy;
import com.pelnelio.ide.internal.api.tcf.services.DeviceSupportProxy;
import com.pelnelio.ide.internal.api.tcf.services.EmuComProxy;
import com.pelnelio.ide.internal.api.tcf.services.EnergyProfilerProxy;
import com.pelnelio.ide.internal.api.tcf.services.FlashSupportProxy;
import com.pelnelio.ide.internal.api.tcf.services.SerialProxy;
import com.pelnelio.ide.internal.api.tcf.services.StatusServiceProxy;
import com.pelnelio.ide.tcf.services.ICPTStreamService;
import com.pelnelio.ide.tcf.services.IConnectivity;
import com.pelnelio.ide.tcf.services.IDebugAdapter;
import com.pelnelio.ide.tcf.services.IDetection;
import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.ide.tcf.services.IEmuCom;
import com.pelnelio.ide.tcf.services.IEnergyProfiler;
import com.pelnelio.ide.tcf.services.IFlashSupport;
import com.pelnelio.ide.tcf.services.ISerial;
import com.pelnelio.ide.tcf.services.IStatusService;

import org.eclipse.cdt.debug.edc.tcf.extension.services.CapabilityQueryProxy;
import org.eclipse.cdt.debug.edc.tcf.extension.services.ICapabilityQuery;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * TCF services activator
 *
 */
public class Activator implements BundleActivator {

	/**
	 * Set in start and cleared in stop, so getContext returns null before the first start and
	 * after stop.
	 */
	static private BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/**
	 * Recreated from the bundle on every start and not cleared by stop, so it keeps its last value
	 * after the bundle stops.
	 */
	public static StatusReporter reporter;

	/**
	 * Channel-open listener added on the TCF dispatch thread; read and cleared there too.
	 */
	private Protocol.ChannelOpenListener channelOpenListener;
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		reporter = new StatusReporter(bundleContext.getBundle());
		// Registration is only queued here, so a channel whose open event fires before the queued
		// runnable runs gets no proxies from this activator.
		installAdditionalServiceProxies();
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Removal is queued rather than done inline so the field and the listener list stay on the
		// dispatch thread. Because the field is nulled after removal, a repeated stop finds null
		// and does nothing.
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (channelOpenListener != null) {
					Protocol.removeChannelOpenListener(channelOpenListener);
					channelOpenListener = null;
				}
			}
		});
		// Cleared at once, before the queued removal runs, so a channel opening in between can
		// still get proxies while getContext already returns null.
		Activator.context = null;
	}

	/**
	 * Installs proxies for the remote services offered by each channel that opens.
	 */
	private void installAdditionalServiceProxies() {
		
		Protocol.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Storing the listener in the field inside the call keeps the exact instance that
				// stop must later pass to removeChannelOpenListener.
				Protocol.addChannelOpenListener(channelOpenListener = new Protocol.ChannelOpenListener() {
					@Override
					public void onChannelOpen(IChannel channel) {
						// Each check is independent, and a proxy is set only for a service name
						// the peer lists. A channel offering only Serial and Detection therefore
						// gets just those two proxies.
						if (channel.getRemoteService("Connectivity") != null)
							channel.setServiceProxy(IConnectivity.class, new ConnectivityProxy(channel));

						if (channel.getRemoteService("DebugAdapter") != null)
							channel.setServiceProxy(IDebugAdapter.class, new DebugAdapterProxy(channel));

						if (channel.getRemoteService("DeviceSupport") != null)
							channel.setServiceProxy(IDeviceSupport.class, new DeviceSupportProxy(channel));

						if (channel.getRemoteService("CPTStreamService") != null)
							channel.setServiceProxy(ICPTStreamService.class, new CPTStreamService(channel));

						if (channel.getRemoteService("FlashSupport") != null)
							channel.setServiceProxy(IFlashSupport.class, new FlashSupportProxy(channel));

						if (channel.getRemoteService("StatusService") != null)
							channel.setServiceProxy(IStatusService.class, new StatusServiceProxy(channel));

						if (channel.getRemoteService("EnergyProfiler") != null)
							channel.setServiceProxy(IEnergyProfiler.class, new EnergyProfilerProxy(channel));

						if (channel.getRemoteService("Serial") != null)
							channel.setServiceProxy(ISerial.class, new SerialProxy(channel));

						if (channel.getRemoteService("Detection") != null)
							channel.setServiceProxy(IDetection.class, new DetectionProxy(channel));

						if (channel.getRemoteService("EmuCom") != null)
							channel.setServiceProxy(IEmuCom.class, new EmuComProxy(channel));

						// CapabilityQuery is handled differently from the others: a proxy is
						// created only when the object found under that name is not already an
						// ICapabilityQuery.
						IService remoteService = channel.getRemoteService("CapabilityQuery");
						if ((remoteService != null) && !(remoteService instanceof ICapabilityQuery))
							channel.setServiceProxy(ICapabilityQuery.class, new CapabilityQueryProxy(channel));
					}
				});
			}		
		});
	}
}
