/*
 * Converts TCF context-tree nodes into device locator entries. createDeviceInfo builds a
 * debug-adapter entry from the transport, connection, adapter, kit and MCU contexts, and
 * createPortInfo builds a serial-port entry. Both key the entry by a DeviceIdentifier in a domain
 * that is looked up when the singleton is built. They fill the entry's property map through shared
 * setters, which skip missing values and log values of the wrong type, and then set a type and a
 * label derived from the stored properties. The static getters read the studio objects stored
 * under the two transient tokens.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.ember.workbench.kit_db.api.KitDb;
import com.pelnelio.foundation.device.IDeviceToken;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceDomain;
import com.pelnelio.foundation.device.locator.DeviceLabelResolver;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.properties.AdapterDeviceTokens;
import com.pelnelio.foundation.device.properties.CoreDeviceTokens;
import com.pelnelio.foundation.device.properties.HardwareDeviceTokens;
import com.pelnelio.foundation.device.properties.SerialDeviceTokens;
import com.pelnelio.foundation.device.properties.TcpipDeviceTokens;
import com.pelnelio.foundation.device.properties.UsbDeviceTokens;
import com.pelnelio.foundation.device.properties.types.CoreAdapterTypes;
import com.pelnelio.foundation.device.properties.types.CoreDeviceTypes;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.tcf.core.ISerialPort;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.Map;

public class TCFToDeviceConverter {

    /**
     * The instance is created at class load, and its constructor assigns the two static domains.
     */
    public static TCFToDeviceConverter INSTANCE = new TCFToDeviceConverter();
    /**
     * These two fields must stay without initializers. Static initialization runs in textual order
     * after INSTANCE, so an initializer here would overwrite the values the constructor just
     * stored.
     */
    public static IDeviceDomain adapterDeviceDomain;
    public static IDeviceDomain portDeviceDomain;

    private TCFToDeviceConverter() {
        adapterDeviceDomain = DeviceLocatorManager.instance().domain("com.pelnelio.studio.tcf.adapters");
        // A missing domain is only logged. Construction still finishes, and later identifiers are
        // built with whatever value the lookup returned.
        if (adapterDeviceDomain == null) {
            Activator.reporter.logError("No device domain found for com.pelnelio.studio.tcf.adapters");
        }
        portDeviceDomain = DeviceLocatorManager.instance().domain("com.pelnelio.studio.tcf.serialPorts");
        if (portDeviceDomain == null) {
            Activator.reporter.logError("No device domain found for com.pelnelio.studio.tcf.serialPorts");
        }
    }

    public TCFDeviceLocatorInfo createDeviceInfo(BaseTCFDeviceLocator locator, ITransportContext tc, IConnectionContext cnn,
            final IDebugAdapterContext ada, IDeviceKitContext kit, IDeviceMCUContext mcu)
    {
        // If the transport, connection or adapter is missing, the method returns null, so callers
        // must handle a null entry. The kit and MCU are optional.
        if(tc == null || cnn == null || ada == null){
            return null;
        }
        // The identifier depends only on the adapter domain and the adapter context's ID.
        DeviceIdentifier id = new DeviceIdentifier(adapterDeviceDomain, ada.getID());
        TCFDeviceLocatorInfo info = new TCFDeviceLocatorInfo(locator, id);
        Map<IDeviceToken, Object> props = info.properties();

        // Connectivity properties are written first, because the label chosen at the end reads
        // IS_USB and the host properties that this call stores.
        setCommonConnectivityProperties(tc, cnn, props);

        setPropertyStringFromContextString(props, TCFDeviceTokens.ADAPTER_ID, ada, "ID");
        setPropertyStringFromContextString(props, AdapterDeviceTokens.ADAPTER_NAME, ada, "Name");
        String type = (String)ada.getProperty("Type");
        // Matching is case-sensitive, and a Type that is missing or not one of the four names
        // leaves ADAPTER_TYPE unset.
        if ("EC3".equals(type)) {
            props.put(AdapterDeviceTokens.ADAPTER_TYPE, CoreAdapterTypes.PELNELIO_EC3);
        } else if ("UDA".equals(type)) {
            props.put(AdapterDeviceTokens.ADAPTER_TYPE, CoreAdapterTypes.PELNELIO_UDA);
        } else if ("Toolstick".equals(type)) {
            props.put(AdapterDeviceTokens.ADAPTER_TYPE, CoreAdapterTypes.PELNELIO_TOOLSTICK);
        } else if ("J-Link".equals(type)) {
            props.put(AdapterDeviceTokens.ADAPTER_TYPE, CoreAdapterTypes.SEGGER_JLINK);
        }

        // serial number can appear at these different locations.
        String sn = (String)ada.getProperty("SerialNumber");
        // The adapter's serial number wins, and the connection's value is the fallback. If both
        // are empty, nothing is stored; e.g. an empty adapter value with a connection value of 123
        // stores 123.
        if (TextUtils.isEmpty(sn)) {
            sn = (String)cnn.getProperty("SerialNumber");
            if (TextUtils.isEmpty(sn)) {
                sn = null;
            }
        }
        if (sn != null) {
            props.put(AdapterDeviceTokens.ADAPTER_SERIAL_NUMBER, sn);
        }

        // The locked and in-use flags are ORed over the kit and the MCU, so TRUE from either one
        // sets the flag. Any value that is not Boolean.TRUE counts as false.
        boolean hwLocked = false;
        boolean inUse = false;
        if(kit != null){
            hwLocked |= Boolean.TRUE.equals(kit.getProperty("Locked"));
            inUse |= Boolean.TRUE.equals(kit.getProperty("Connected"));

            setPropertyStringFromContextString(props, TCFDeviceTokens.KIT_ID, kit, "ID");
            setPropertyStringFromContextString(props, HardwareDeviceTokens.KIT_LABEL, kit, "Name");
            // The hardware KIT_ID prefers BoardName and falls back to Name. If both are null, it
            // stays unset.
            String kitID = (String) kit.getProperty("BoardName");
            if(kitID == null){
                kitID = (String) kit.getProperty("Name");
            }
            if(kitID != null){
                props.put(HardwareDeviceTokens.KIT_ID, kitID);
            }
            // MCU board details come from the MCU context but are stored only when a kit is also
            // present.
            if(mcu != null){
                setPropertyIntFromContextInt(props, TCFDeviceTokens.MCU_BOARD_ID, mcu, "MCUBoardID");
                setPropertyIntFromContextInt(props, TCFDeviceTokens.MCU_BOARD_VARIANT, mcu, "MCUBoardVariant");
                setPropertyStringFromContextString(props, TCFDeviceTokens.MCU_BOARD_NAME, mcu, "MCUBoardName");
            }
            // the module part is looked up from the kit's MCUBoardID
            Object mcuBoardId = kit.getProperty("MCUBoardID");
            if(mcuBoardId != null){
                // The kit's board ID is passed in its string form. When the lookup returns null,
                // no module part is stored.
                String modulePart = KitDb.instance().getModuleOnBoard(mcuBoardId.toString(), null, null);
                if(modulePart != null){
                    info.properties().put(TCFDeviceTokens.MCU_BOARD_MODULE_PART, modulePart);
                }
            }
        }

        if (mcu != null) {
            hwLocked |= Boolean.TRUE.equals(mcu.getProperty("Locked"));
            inUse |= Boolean.TRUE.equals(mcu.getProperty("Connected"));

            String mcuName = (String) mcu.getProperty("Name");
            String family = (String) mcu.getProperty("Family");
            String mcuId = (String) mcu.getProperty("ID");
            // A name equal to unknown, in any letter case, counts as absent for both the MCU ID
            // and the MCU label.
            if(mcuName != null && !mcuName.equalsIgnoreCase("unknown")){
                props.put(HardwareDeviceTokens.MCU_ID, mcuName);
                props.put(HardwareDeviceTokens.MCU_LABEL, mcuName);
            }
            if(mcuId != null && !mcuId.equalsIgnoreCase("unknown")){
                props.put(TCFDeviceTokens.MCU_ID, mcuId);
            }
            // The architecture is derived only when both the name and the family are known.
            if(mcuName != null && family != null && !mcuName.equalsIgnoreCase("unknown") && !family.equalsIgnoreCase("unknown")){
                props.put(HardwareDeviceTokens.MCU_ARCHITECTURE, DeviceUtils.convertArchitecture(family, mcuName));
            }

            String targetInterface = (String)mcu.getProperty("TargetInterface");
            // When the conversion returns null, TARGET_INTERFACE is left unset.
            HardwareDeviceTokens.TargetInterface intf = DeviceUtils.convertTargetInterface(targetInterface);
            if(intf != null){
                props.put(HardwareDeviceTokens.TARGET_INTERFACE, intf);
            }
        }

        // Both flags are always written, and both are false when neither a kit nor an MCU was
        // given.
        props.put(CoreDeviceTokens.HARDWARE_LOCKED, hwLocked);
        props.put(CoreDeviceTokens.IN_USE, inUse);
        if(!inUse){
            // When the adapter is not in use, any lock message is overwritten with null.
            props.put(CoreDeviceTokens.LOCK_MESSAGE, null);
        }
        props.put(CoreDeviceTokens.TYPE, CoreDeviceTypes.DEBUG_ADAPTER);
        // USB entries get a USB-style label with Unknown as the fallback text. Every other entry
        // gets the TCP label, including one with neither USB nor host data.
        if(Boolean.TRUE.equals(props.get(UsbDeviceTokens.IS_USB))){
            props.put(CoreDeviceTokens.LABEL, DeviceLabelResolver.createUsbDeviceLabel(props, "Unknown"));
        } else {
            props.put(CoreDeviceTokens.LABEL, DeviceLabelResolver.createTcpDeviceLabel(props));
        }
        return info;
    }

    /**
     * Writes the two IDs, USB descriptors for USB transports, locality, and TCP/IP details. The
     * USB and TCP/IP checks are independent, so one connection can be marked as both.
     */
    private void setCommonConnectivityProperties(ITransportContext tc, IConnectionContext cnn, Map<IDeviceToken, Object> props) {
        setPropertyStringFromContextString(props, TCFDeviceTokens.TRANSPORT_ID, tc, "ID");
        setPropertyStringFromContextString(props, TCFDeviceTokens.CONNECTION_ID, cnn, "ID");
        if (tc.isUSB()) {
            props.put(UsbDeviceTokens.IS_USB, true);
            // VID and PID arrive as hex strings; e.g. FF is stored as 255.
            setPropertyIntFromContextHexString(props, UsbDeviceTokens.USB_VID, cnn, "VID");
            setPropertyIntFromContextHexString(props, UsbDeviceTokens.USB_PID, cnn, "PID");
            setPropertyStringFromContextString(props, UsbDeviceTokens.USB_MANUFACTURER, cnn, "Manufacturer");
            setPropertyStringFromContextString(props, UsbDeviceTokens.USB_PRODUCT_NAME, cnn, "Product");
            setPropertyStringFromContextString(props, UsbDeviceTokens.USB_SERIAL_NUMBER, cnn, "SerialNumber");
            setPropertyIntFromContextInt(props, UsbDeviceTokens.USB_RELEASE_NUMBER, cnn, "Release");
        }
        // Only an explicit Boolean.FALSE marks the connection as remote. A null or any other value
        // counts as local.
        if(Boolean.FALSE.equals(cnn.getProperty("Local"))){
            props.put(CoreDeviceTokens.IS_LOCAL, false);
        } else {
            props.put(CoreDeviceTokens.IS_LOCAL, true);
        }
        // A non-empty host name or address marks the entry as TCP/IP, and each of the two is then
        // stored if present.
        if(!TextUtils.isEmpty((String)cnn.getProperty("HostName")) || !TextUtils.isEmpty((String)cnn.getProperty("Address"))){
            props.put(TcpipDeviceTokens.IS_TCP_IP, true);
            setPropertyStringFromContextString(props, TcpipDeviceTokens.HOST_NAME, cnn, "HostName");
            setPropertyStringFromContextString(props, TcpipDeviceTokens.IP_ADDRESS, cnn, "Address");
        }

    }

    /**
     * Unlike createDeviceInfo, this method does no null checks. The port, transport and connection
     * must all be non-null, because port.getID() and tc.isUSB() are called directly.
     */
    public TCFDeviceLocatorInfo createPortInfo(BaseTCFDeviceLocator locator,
            final ITransportContext tc, final IConnectionContext cnn, final ISerialPortContext port)
    {
        DeviceIdentifier id = new DeviceIdentifier(portDeviceDomain, port.getID());
        TCFDeviceLocatorInfo info = new TCFDeviceLocatorInfo(locator, id);
        Map<IDeviceToken, Object> props = info.properties();

        setPropertyStringFromContextString(props, TCFDeviceTokens.TRANSPORT_ID, tc, "ID");
        setPropertyStringFromContextString(props, TCFDeviceTokens.CONNECTION_ID, cnn, "ID");
        setCommonConnectivityProperties(tc, cnn, props);

        setPropertyStringFromContextString(props, TCFDeviceTokens.SERIAL_PORT_ID, port, "ID");
        setPropertyStringFromContextString(props, SerialDeviceTokens.PORT_NAME, port, "Name");
        setPropertyStringFromContextString(props, SerialDeviceTokens.PORT_PATH, port, "OSID");
        setPropertyStringFromContextString(props, SerialDeviceTokens.PORT_SERIAL_NUMBER, port, "SerialNumber");
        setPropertyStringFromContextString(props, SerialDeviceTokens.PORT_DEVICES, port, "Devices");
        // The label reads PORT_NAME and the host properties already stored, so it must be computed
        // after them.
        props.put(CoreDeviceTokens.LABEL, createPortLabel(info.properties()));
        props.put(CoreDeviceTokens.TYPE, CoreDeviceTypes.SERIAL_PORT);

        return info;
    }

    /**
     * A missing value or an empty string stores nothing. A value that is not a String or not valid
     * hex is caught and logged without being stored; e.g. zz is logged.
     */
    private void setPropertyIntFromContextHexString(Map<IDeviceToken, Object> props, IDeviceToken token, ISLSService.Context context, String key) {
        Object value = context.getProperty(key);
        if(value == null){
            return;
        }
        try {
            String str = (String) value;
            if(!TextUtils.isEmpty(str)){
                props.put(token, Integer.parseInt(str, 16));
            }
        } catch(Exception e){
            Activator.reporter.logError("Invalid property value for " + key + " from " + context.getID() + ": " + value);
        }
    }

    /**
     * Accepts any Number and stores its int value, truncating fractions; e.g. 2.9 becomes 2. A
     * value that is not a Number is logged and not stored.
     */
    private void setPropertyIntFromContextInt(Map<IDeviceToken, Object> props, IDeviceToken token, ISLSService.Context context, String key) {
        Object value = context.getProperty(key);
        if(value == null){
            return;
        }
        try {
            Number num = (Number) value;
            props.put(token, num.intValue());
        } catch(Exception e){
            Activator.reporter.logError("Invalid property value for " + key + " from " + context.getID() + ": " + value);
        }
    }

    /**
     * Unlike the two int setters, this one returns early for a null context. A value that is not a
     * String is logged and not stored.
     */
    private void setPropertyStringFromContextString(Map<IDeviceToken, Object> props, IDeviceToken token, ISLSService.Context context, String key) {
        if(context == null){
            return;
        }
        Object value = context.getProperty(key);
        if(value == null){
            return;
        }
        try {
            props.put(token, (String) value);
        } catch(Exception e){
            Activator.reporter.logError("Invalid property value for " + key + " from " + context.getID() + ": " + value);
        }
    }

    /**
     * Appends the host to the port name only when the host differs from it, preferring the host
     * name over the address. For example, port COM3 with host name lab1 gives COM3 on lab1, and a
     * host name equal to the port name falls through to the address.
     */
    String createPortLabel(Map<IDeviceToken, Object> properties) {
        String baseLabel = (String)properties.get(SerialDeviceTokens.PORT_NAME);
        String hostName = (String)properties.get(TcpipDeviceTokens.HOST_NAME);
        String address = (String)properties.get(TcpipDeviceTokens.IP_ADDRESS);
        String hostInfo = null;
        if(hostName != null && !baseLabel.equals(hostName)){
            hostInfo = hostName;
        } else if(address != null && !baseLabel.equals(address)){
            hostInfo = address;
        }
        if(hostInfo != null){
            return baseLabel + " on " + hostInfo;
        }
        return baseLabel;
    }

    /**
     * These four getters read the studio objects stored under the two transient tokens, from
     * either a locator entry or a foundation device. They return null when nothing is stored under
     * the key.
     */
    public static IDevice getConvertedDevice(IDeviceLocatorInfo info){
        return (IDevice)info.properties().get(TCFDeviceTokens.STUDIO_DEVICE);
    }

    public static ISerialPort getConvertedPort(IDeviceLocatorInfo info){
        return (ISerialPort)info.properties().get(TCFDeviceTokens.STUDIO_SERIAL_PORT);
    }

    public static IDevice getConvertedDevice(com.pelnelio.foundation.device.IDevice device){
        return (IDevice)device.properties().get(TCFDeviceTokens.STUDIO_DEVICE);
    }

    public static ISerialPort getConvertedPort(com.pelnelio.foundation.device.IDevice device){
        return (ISerialPort)device.properties().get(TCFDeviceTokens.STUDIO_SERIAL_PORT);
    }

}
