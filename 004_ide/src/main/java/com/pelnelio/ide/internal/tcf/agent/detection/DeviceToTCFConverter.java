/*
 * Turns a foundation device's token map into property maps for up to five TCF contexts (transport,
 * connection, debug adapter, kit and MCU). It then either publishes them to the shared context
 * tree or wraps them in a studio Device. createContexts chains the fill methods so that each
 * context's ParentID is the ID written by the fill before it. publishContexts hands each map to
 * the session executor and tracks the work on an ICompletion. updatePreservedProperties reuses the
 * persistent kit and MCU fills to refresh contexts that already exist.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.DeviceTokenMap;
import com.pelnelio.foundation.device.IDevice;
import com.pelnelio.foundation.device.properties.AdapterDeviceTokens;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.TcpipDeviceTokens;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreAdapterTypes;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.agent.ICompletion;
import com.pelnelio.ide.internal.api.tcf.agent.IDeviceAgentSession;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IContextTree;
import com.pelnelio.ide.internal.api.tcf.core.Device;
import com.pelnelio.ide.internal.api.tcf.services.ConnectivityProxy;
import com.pelnelio.ide.internal.api.tcf.services.DebugAdapterProxy;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.internal.tcf.agent.Completion;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.core.runtime.CoreException;

/**
 * Publishes a device as TCF Contexts in the top level context tree.
 */
public class DeviceToTCFConverter {

    /**
     * Single shared instance; the constructor is private, so callers always go through this field.
     */
    static public final DeviceToTCFConverter INSTANCE = new DeviceToTCFConverter();

    private DeviceToTCFConverter() {
    }

    public void publishDevice(IDeviceAgentSession session, IDevice device) throws CoreException {
        if (device == null)
            return;

        // A fresh completion for each call. publishContexts increments it once per submitted
        // context and decrements it once per task that finishes or is rejected. It decrements once
        // more in its finally block, or on its early return when no contexts were built.
        ICompletion completion = new Completion();
        publishContexts(session, device, completion);
    }

    /**
     * Re-publishes part of an already converted device's context chain, taken from the contexts
     * the studio device holds rather than rebuilt from tokens.
     */
    public void publishDeviceForRefresh(IDeviceAgentSession session, IDevice device) throws CoreException {
        if (device == null)
            return;

        com.pelnelio.ide.internal.api.tcf.core.IDevice studioDevice = DeviceUtils.toStudio(device);
        if (studioDevice == null) // If this occurs, should reject the request
            throw Activator.reporter.newCoreException("Cannot use this device here");

        ISLSService.Context[] contexts = studioDevice.getContexts();
        if (contexts.length == 0)
            return;

        // Finds the first debug-adapter context, and the sublist stops before it. For an array
        // ordered transport, connection, adapter, kit, MCU, only transport and connection are
        // published. With no adapter context, idx ends equal to the length and the whole array is
        // published.
        int idx = 0;
        for (; idx < contexts.length; idx++) {
            if (contexts[idx] instanceof IDebugAdapterContext)
                break;
        }
        List<ISLSService.Context> path = Arrays.asList(contexts).subList(0, idx);
        IContextTree.INSTANCE.publishTreePath(session.getChannel(), path.toArray(new ISLSService.Context[path.size()]), true);
    }

    /**
     * Builds the contexts from the device tokens and wraps them without publishing. A missing
     * transport, connection or adapter map yields null. For example, a debug-adapter device that
     * is neither TCP/IP nor USB gets only a transport map holding Service, so this returns null.
     * Kit and MCU are optional and passed as null when absent.
     */
    public com.pelnelio.ide.internal.api.tcf.core.IDevice wrapDevice(IDevice device) {

        Map<Class<? extends ISLSService.Context>, Map<String, Object>> contexts = createContexts(device);
        if (contexts == null)
            return null;

        Map<String, Object> tcProps = contexts.get(ITransportContext.class);
        if (tcProps == null)
            return null;

        Map<String, Object> cnnProps = contexts.get(IConnectionContext.class);
        if (cnnProps == null)
            return null;

        Map<String, Object> adaProps = contexts.get(IDebugAdapterContext.class);
        if (adaProps == null)
            return null;

        ITransportContext transportContext = new ConnectivityProxy.TransportContext(tcProps);
        IConnectionContext connectionContext = new ConnectivityProxy.ConnectionContext(cnnProps);
        IDebugAdapterContext adapterContext = new DebugAdapterProxy.DebugAdapterContext(adaProps);

        IDeviceKitContext kit = null;
        Map<String, Object> kitProps = contexts.get(IDeviceKitContext.class);
        if (kitProps != null) {
            kit = new DeviceKitContext(kitProps);
        }

        IDeviceMCUContext mcu = null;
        Map<String, Object> mcuProps = contexts.get(IDeviceMCUContext.class);
        if (mcuProps != null) {
            mcu = new DeviceMCUContext(mcuProps);
        }
        return new Device(device, transportContext, connectionContext, adapterContext, kit, mcu);
    }

    /**
     * Submits one task per context map to the session executor. Each task looks up the TCF service
     * named by the map's Service entry and adds or changes the context in the tree, on the
     * executor's thread rather than the caller's.
     */
    protected void publishContexts(final IDeviceAgentSession session, IDevice device, final ICompletion completion) {
        Map<Class<? extends ISLSService.Context>, Map<String, Object>> contexts = createContexts(device);
        if (contexts == null) {
            completion.decrement();
            return;
        }

        // The tree is attached for the submission loop and detached in finally, which runs once
        // every task is submitted, not once they have all run.
        IContextTree.INSTANCE.attach(session);
        try {
            // Iteration follows the LinkedHashMap insertion order, so each parent context is
            // submitted before its children.
            for (final Map<String, Object> contextProps : contexts.values()) {
                final String serviceName = (String) contextProps.get("Service"); //$NON-NLS-1$
                // Incremented before submit, so the task's own decrement can never come before its
                // increment.
                completion.increment();
                try {
                    session.getExecutor().submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            ISLSService service = (ISLSService) session.getTCFService(serviceName);
                            IContextTree.INSTANCE.addOrChangeContext(service, contextProps);
                            completion.decrement();
                            return null;
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // Executor already shutdown (ok)
                    completion.decrement();
                }
            }
        } finally {
            // Also runs if submit throws something other than a rejection, so the final decrement
            // and the detach are not skipped.
            completion.decrement();
            IContextTree.INSTANCE.detach(session);
        }
    }

    /**
     * Fills the maps in dependency order, keyed by context interface. The connection fill reads
     * the transport ID and the adapter fill reads the connection ID, so this order must be kept.
     * An empty map is left out, and kit and MCU are only built when an adapter map exists.
     */
    protected Map<Class<? extends ISLSService.Context>, Map<String, Object>> createContexts(IDevice device) {
        Map<Class<? extends ISLSService.Context>, Map<String, Object>> ctxs = new LinkedHashMap<Class<? extends ISLSService.Context>, Map<String, Object>>();

        Map<String, Object> transportProperties = new HashMap<String, Object>();
        fillTransportContextProperties(transportProperties, device);
        if (!transportProperties.isEmpty()) {
            ctxs.put(ITransportContext.class, transportProperties);
        }

        Map<String, Object> connectionProperties = new HashMap<String, Object>();
        fillConnectionContextProperties(connectionProperties, transportProperties, device);
        if (!connectionProperties.isEmpty()) {
            ctxs.put(IConnectionContext.class, connectionProperties);
        }

        Map<String, Object> adapterProperties = new HashMap<String, Object>();
        fillAdapterContextProperties(adapterProperties, connectionProperties, device);
        if (!adapterProperties.isEmpty()) {
            ctxs.put(IDebugAdapterContext.class, adapterProperties);

            // Read here because the kit and MCU fills add no ID of their own; their IDs are
            // assigned below from this one.
            String debugAdapterId = (String) adapterProperties.get("ID"); //$NON-NLS-1$

            Map<String, Object> kitProperties = new HashMap<String, Object>();
            fillKitContextProperties(kitProperties, device);
            // The fills in this class always add Service and Type, so the kit and MCU maps are
            // non-empty whenever this branch runs.
            if (!kitProperties.isEmpty()) {
                ctxs.put(IDeviceKitContext.class, kitProperties);
            }

            Map<String, Object> mcuProperties = new HashMap<String, Object>();
            fillMCUContextProperties(mcuProperties, adapterProperties, device);
            // Both maps are already stored in ctxs, so the ID and ParentID added below land in the
            // same objects.
            if (!mcuProperties.isEmpty()) {
                ctxs.put(IDeviceMCUContext.class, mcuProperties);
            }

            // Correct contexts hierarchy
            if (!mcuProperties.isEmpty()) {
                String kitId = null;
                if (!kitProperties.isEmpty()) {
                    // Example: adapter ID usb.123.adapter gives kit usb.123.adapter.kit, parented
                    // to the adapter, and MCU usb.123.adapter.kit.mcu, parented to the kit.
                    kitId = debugAdapterId + ".kit"; //$NON-NLS-1$
                    kitProperties.put("ParentID", debugAdapterId); //$NON-NLS-1$
                    kitProperties.put("ID", kitId); //$NON-NLS-1$

                    String mcuId = kitId + ".mcu"; //$NON-NLS-1$
                    mcuProperties.put("ParentID", kitId); //$NON-NLS-1$
                    mcuProperties.put("ID", mcuId); //$NON-NLS-1$
                } else {
                    // kitId is always null in this branch, so the MCU ID derives from the adapter
                    // ID, e.g. usb.123.adapter.mcu, with the adapter as parent.
                    String mcuId = (kitId != null ? kitId : debugAdapterId) + ".mcu"; //$NON-NLS-1$
                    mcuProperties.put("ParentID", debugAdapterId); //$NON-NLS-1$
                    mcuProperties.put("ID", mcuId); //$NON-NLS-1$
                }
            }
        }
        return ctxs;
    }

    /**
     * Only debug-adapter devices get a transport context, and the type is compared by reference.
     * TCP/IP is checked first, so a device flagged as both TCP/IP and USB becomes tcpip. Either
     * transport hangs under the fixed parent root.
     */
    protected void fillTransportContextProperties(Map<String, Object> transportProperties, IDevice device) {
        DeviceTokenMap map = device.properties();

        // Current support only provided for debug-adapter targets.
        if (map.get(CoreDeviceTokens.TYPE) != CoreDeviceTypes.DEBUG_ADAPTER)
            return;

        if (Boolean.TRUE.equals(map.get(TcpipDeviceTokens.IS_TCP_IP))) {
            transportProperties.put("ID", "tcpip"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("ParentID", "root"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("Name", "TCP/IP"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("Type", "tcpip"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("ID", "tcpip"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (Boolean.TRUE.equals(map.get(UsbDeviceTokens.IS_USB))) {
            transportProperties.put("ID", "usb"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("ParentID", "root"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("Name", "USB"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("Type", "usb"); //$NON-NLS-1$ //$NON-NLS-2$
            transportProperties.put("ID", "usb"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Added once the type check passes even when neither transport flag is set, so such a
        // device still yields a non-empty transport map without an ID.
        transportProperties.put("Service", "Connectivity"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void fillConnectionContextProperties(Map<String, Object> connectionProperties,
            Map<String, Object> transportProperties, IDevice device) {
        DeviceTokenMap map = device.properties();
        String uniqueID = "connection"; //$NON-NLS-1$

        // A device that is neither TCP/IP nor USB returns with an empty map, which createContexts
        // treats as having no connection.
        if (Boolean.TRUE.equals(map.get(TcpipDeviceTokens.IS_TCP_IP))) {
            Object host = map.get(TcpipDeviceTokens.HOST_NAME);
            connectionProperties.put("HostName", host); //$NON-NLS-1$

            Object ipAddr = map.get(TcpipDeviceTokens.IP_ADDRESS);

            connectionProperties.put("Address", ipAddr); //$NON-NLS-1$

            if (ipAddr != null) {
                uniqueID = ipAddr.toString();
                uniqueID = uniqueID.replace('.', '_');
            }
        } else if (Boolean.TRUE.equals(map.get(UsbDeviceTokens.IS_USB))) {
            Integer pid = (Integer) map.get(UsbDeviceTokens.USB_PID);
            if (pid != null) {
                // PID and VID are stored as lowercase hex without padding, e.g. 255 becomes ff. A
                // missing value leaves its key out, unlike the other USB fields, which are stored
                // even when null.
                connectionProperties.put("PID", Integer.toHexString(pid)); //$NON-NLS-1$
            }
            Integer vid = (Integer) map.get(UsbDeviceTokens.USB_VID);
            if (vid != null) {
                connectionProperties.put("VID", Integer.toHexString(vid)); //$NON-NLS-1$
            }
            connectionProperties.put("Manufacturer", map.get(UsbDeviceTokens.USB_MANUFACTURER)); //$NON-NLS-1$
            connectionProperties.put("Product", map.get(UsbDeviceTokens.USB_PRODUCT_NAME)); //$NON-NLS-1$
            Object serialNumber = map.get(UsbDeviceTokens.USB_SERIAL_NUMBER);
            connectionProperties.put("SerialNumber", serialNumber); //$NON-NLS-1$
            connectionProperties.put("Release", map.get(UsbDeviceTokens.USB_RELEASE_NUMBER)); //$NON-NLS-1$

            if (serialNumber != null) {
                uniqueID = serialNumber.toString();
            }
        } else
            return;

        // Local is always a Boolean, false when the token is missing.
        connectionProperties.put("Local", Boolean.TRUE.equals(map.get(CoreDeviceTokens.IS_LOCAL))); //$NON-NLS-1$

        // Vendor is set only for the four adapter types tested here; any other type gets no Vendor
        // key.
        Object adapterType = map.get(AdapterDeviceTokens.ADAPTER_TYPE);
        if (CoreAdapterTypes.SEGGER_JLINK.equals(adapterType)) {
            connectionProperties.put("Vendor", "Segger"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (CoreAdapterTypes.PELNELIO_EC3.equals(adapterType) || CoreAdapterTypes.PELNELIO_UDA.equals(adapterType)
                || CoreAdapterTypes.PELNELIO_TOOLSTICK.equals(adapterType)) {
            connectionProperties.put("Vendor", "Silicon Labs"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        connectionProperties.put("Service", "Connectivity"); //$NON-NLS-1$ //$NON-NLS-2$
        connectionProperties.put("Services", Arrays.asList(new String[] { "DebugAdapter" })); //$NON-NLS-1$ //$NON-NLS-2$

        // Reads the ID written by fillTransportContextProperties, so that fill must run first.
        String parentID = (String) transportProperties.get("ID"); //$NON-NLS-1$
        connectionProperties.put("ParentID", parentID); //$NON-NLS-1$
        connectionProperties.put("ID", parentID + "." + uniqueID); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns with an empty map when the connection has no ID, which also keeps kit and MCU out in
     * createContexts. Type is set only for the four known adapter types.
     */
    protected void fillAdapterContextProperties(Map<String, Object> adapterProperties,
            Map<String, Object> connectionProperties, IDevice device) {

        DeviceTokenMap map = device.properties();

        String connectionID = (String) connectionProperties.get("ID"); //$NON-NLS-1$
        if (connectionID == null)
            return;

        String id = connectionID + "."; //$NON-NLS-1$
        String name = null;
        String sn = null;
        String uniqueID = null;

        Object adapterType = map.get(AdapterDeviceTokens.ADAPTER_TYPE);
        if (CoreAdapterTypes.SEGGER_JLINK.equals(adapterType)) {
            adapterProperties.put("Type", "J-Link"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (CoreAdapterTypes.PELNELIO_EC3.equals(adapterType)) {
            adapterProperties.put("Type", "EC3"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (CoreAdapterTypes.PELNELIO_UDA.equals(adapterType)) {
            adapterProperties.put("Type", "UDA"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (CoreAdapterTypes.PELNELIO_TOOLSTICK.equals(adapterType)) {
            adapterProperties.put("Type", "Toolstick"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Name falls back to the device label when no nickname token is set.
        name = (String) map.get(AdapterDeviceTokens.ADAPTER_NICKNAME);
        if (name == null)
            name = device.label();

        sn = (String) map.get(AdapterDeviceTokens.ADAPTER_SERIAL_NUMBER);
        if (sn != null) {
            adapterProperties.put("SerialNumber", sn); //$NON-NLS-1$

            // Only use sn when parent context does not contain it
            if (!connectionID.contains(sn)) {
                // contains is a substring test. For USB, connection usb.123 already holds serial
                // 123, so the adapter becomes usb.123.adapter. For TCP/IP, tcpip.10_0_0_7 with
                // serial 456 becomes tcpip.10_0_0_7.456.
                uniqueID = sn;
            }
        }

        String connAddr = (String) connectionProperties.get("Address"); //$NON-NLS-1$
        if (name != null && connAddr != null && connAddr.length() > 0) {
            String addrSuffix = " (" + connAddr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            if (name.endsWith(addrSuffix)) {
                name = name.substring(0, name.length() - addrSuffix.length());
            }
        }

        adapterProperties.put("Name", name); //$NON-NLS-1$

        // Without a serial number that adds something new, the unique part falls back to adapter.
        if (uniqueID == null) {
            uniqueID = "adapter"; //$NON-NLS-1$
        }
        id += uniqueID;
        adapterProperties.put("Service", "DebugAdapter"); //$NON-NLS-1$ //$NON-NLS-2$
        adapterProperties.put("ParentID", connectionID); //$NON-NLS-1$
        adapterProperties.put("ID", id); //$NON-NLS-1$
    }

	protected void fillKitContextProperties(Map<String, Object> kitProperties, IDevice device) {
        DeviceTokenMap map = device.properties();

        // Copies the IN_USE token as is, so Connected may be null.
        kitProperties.put("Connected", map.get(CoreDeviceTokens.IN_USE)); //$NON-NLS-1$

        fillPersistentKitContextProperties(kitProperties, map);

        kitProperties.put("Service", "DeviceSupport"); //$NON-NLS-1$ //$NON-NLS-2$
        kitProperties.put("Type", "kit"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Holds the kit fields that updatePreservedProperties also refreshes. It only puts keys and
     * never removes them. On a refresh, Name and the three board keys are always overwritten,
     * while a Family missing from the new tokens keeps its old value.
     */
    protected void fillPersistentKitContextProperties(Map<String, Object> kitProperties, DeviceTokenMap map) {
        String kitName = (String) map.get(HardwareDeviceTokens.KIT_LABEL);
        if (kitName == null) {
            kitName = (String) map.get(HardwareDeviceTokens.KIT_ID);
        }

        if (kitName != null) {
            kitProperties.put("Name", kitName); //$NON-NLS-1$
        } else {
            kitProperties.put("Name", "Unknown"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        HardwareDeviceTokens.ArchitectureType architecture = (HardwareDeviceTokens.ArchitectureType) map.get(HardwareDeviceTokens.KIT_ARCHITECTURE);
        if (architecture != null) {
            kitProperties.put("Family", DeviceUtils.convertArchitecture(architecture)); //$NON-NLS-1$
        }

        // The board values come from TCFDeviceTokens entries and are stored even when null.
        kitProperties.put("MCUBoardID", map.get(TCFDeviceTokens.MCU_BOARD_ID)); //$NON-NLS-1$
        kitProperties.put("MCUBoardName", map.get(TCFDeviceTokens.MCU_BOARD_NAME)); //$NON-NLS-1$
        kitProperties.put("MCUBoardVariant", map.get(TCFDeviceTokens.MCU_BOARD_VARIANT)); //$NON-NLS-1$
    }

    protected void fillMCUContextProperties(Map<String, Object> mcuProperties,
            Map<String, Object> adapterProperties, IDevice device) {
        DeviceTokenMap map = device.properties();

        fillPersistentMCUContextProperties(mcuProperties, map);

        // Locked is always a Boolean, false when the token is missing, while Connected keeps the
        // raw IN_USE value.
        mcuProperties.put("Locked", Boolean.TRUE.equals(map.get(CoreDeviceTokens.HARDWARE_LOCKED))); //$NON-NLS-1$

        mcuProperties.put("Connected", device.properties().get(CoreDeviceTokens.IN_USE)); //$NON-NLS-1$

        mcuProperties.put("Service", "DeviceSupport"); //$NON-NLS-1$ //$NON-NLS-2$
        mcuProperties.put("Type", "MCU"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Indeterminate is true only when both the MCU label and the MCU ID are missing and Name falls
     * back to Unknown. Family and TargetInterface are added only when their tokens are set, so a
     * refresh keeps old values for them.
     */
    protected void fillPersistentMCUContextProperties(Map<String, Object> mcuProperties, DeviceTokenMap map) {
        String mcuName = (String) map.get(HardwareDeviceTokens.MCU_LABEL);
        if (mcuName == null) {
            mcuName = (String) map.get(HardwareDeviceTokens.MCU_ID);
        }

        if (mcuName != null) {
            mcuProperties.put("Name", mcuName); //$NON-NLS-1$
            mcuProperties.put("Indeterminate", false); //$NON-NLS-1$
        } else {
            mcuProperties.put("Name", "Unknown"); //$NON-NLS-1$ //$NON-NLS-2$
            mcuProperties.put("Indeterminate", true); //$NON-NLS-1$
        }

        HardwareDeviceTokens.ArchitectureType architecture = (HardwareDeviceTokens.ArchitectureType) map.get(HardwareDeviceTokens.MCU_ARCHITECTURE);
        if (architecture != null) {
            mcuProperties.put("Family", DeviceUtils.convertArchitecture(architecture)); //$NON-NLS-1$
        }

        HardwareDeviceTokens.TargetInterface targetInterface = (HardwareDeviceTokens.TargetInterface) map.get(HardwareDeviceTokens.TARGET_INTERFACE);
        if (targetInterface != null) {
            mcuProperties.put("TargetInterface", DeviceUtils.convertTargetInterface(targetInterface)); //$NON-NLS-1$
        }
    }

    /**
     * Refreshes the persistent kit and MCU fields of contexts already built, from a new token map,
     * by writing into the maps their getProperties returns. A null kit or MCU is skipped. IDs and
     * ParentIDs are not touched, since the persistent fills never set them.
     */
    public void updatePreservedProperties(
            DeviceTokenMap props,
            ITransportContext transport,
            IConnectionContext connection,
            IDebugAdapterContext adapter,
            IDeviceKitContext kit,
            IDeviceMCUContext mcu)
    {

        if (kit != null) {
            fillPersistentKitContextProperties(kit.getProperties(), props);
        }

        if (mcu != null) {
            fillPersistentMCUContextProperties(mcu.getProperties(), props);
        }
    }
}
