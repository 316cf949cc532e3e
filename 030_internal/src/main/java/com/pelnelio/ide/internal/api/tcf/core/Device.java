/*
 * Wraps a foundation device together with up to five optional TCF contexts: transport, connection,
 * debug adapter, kit and MCU. Only the foundation device is required. Identity (getId, equals,
 * hashCode) comes from tcfId, which prefers an adapter-domain locator id, then a
 * serial-port-domain one, then the device's first id. getMemento builds a DeviceMemento from the
 * contexts once and caches it. improvesOn and equalProperties compare two Devices context by
 * context, always in the order transport, connection, adapter, kit, MCU.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.foundation.device.DeviceManager;
import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.foundation.device.identifier.IDeviceDomain;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.ArrayList;
import java.util.List;

public class Device  implements IDevice {

    /**
     * Domain ids looked up through DeviceLocatorManager in tcfId; the adapter domain is always
     * tried before the port domain.
     */
    public static final String TCF_PORT_DOMAIN_ID = "com.pelnelio.studio.tcf.serialPorts";
    public static final String TCF_ADAPTER_DOMAIN_ID = "com.pelnelio.studio.tcf.adapters";

    private final ITransportContext transport;
    private final IConnectionContext connection;
    private final IDebugAdapterContext adapter;
    private final IDeviceKitContext kit;
    private final IDeviceMCUContext mcu;
    /**
     * Left null until the first getMemento call, then reused for the life of this object.
     */
    private IDeviceMemento memento;
    private final com.pelnelio.foundation.device.IDevice device;
    /**
     * Static, so shared by every Device; each domain is resolved on the first tcfId call that
     * reaches it and cached here.
     */
    private static IDeviceDomain domainPort;
    private static IDeviceDomain domainAdapter;

    public Device(com.pelnelio.foundation.device.IDevice device, ITransportContext tc, IConnectionContext cnn, IDebugAdapterContext ada, 
                  IDeviceKitContext kit, IDeviceMCUContext mcu) {
        // Only the foundation device is checked; each context argument may be null, and the other
        // methods test for null before using one.
        if(device == null) {
            throw new IllegalArgumentException();
        }
        this.device = device;
        this.transport  = tc;
        this.adapter    = ada;
        this.connection = cnn;
        this.kit        = kit;
        this.mcu        = mcu;
    }
    
	@Override
	public String toString() {
	    return "Device ["
	            + "id="
	            + tcfId(device).toString()
	            + ", transport="
	            + (transport != null ? transport.getID() : null)
	            + ", connection="
	            + (connection != null ? connection.getID() : null)
	            + ", adapter="
	            + (adapter != null ? adapter.getID() : null)
	            + ", kit="
	            + (kit != null ? kit.getID() : null)
	            + ", mcu="
	            + (mcu != null ? mcu.getID() : null)
	            + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from getId alone so it agrees with equals: two Devices with the same tcf id but
		// different contexts are equal and hash alike.
		result = prime * result + getId().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so this equals check also guarantees that the cast in
		// equalProperties succeeds.
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	@Override
	public String getId() {
	    return tcfId(device).toString();
	}

	@Override
	public com.pelnelio.foundation.device.IDevice getDevice() {
	    return device;
	}
	
	@Override
	public String getLabel() {
		// The first call builds the memento, which copies device.label() at that moment.
		return this.getMemento().getLabel();
	}

	@Override
    public com.pelnelio.ide.tcf.services.ISLSService.Context[] getContexts() {
		// Null contexts are skipped and order is fixed, so the array holds 0 to 5 entries; with
		// only transport and MCU set it is [transport, mcu].
		List<ISLSService.Context>ctxs=new ArrayList<ISLSService.Context>();
		if(transport != null) {
			ctxs.add(transport);
		}
		if(connection != null) {
			ctxs.add(connection);
		}
		if(adapter != null) {
			ctxs.add(adapter);
		}
		if(kit != null) {
			ctxs.add(kit);
		}
		if(mcu != null) {
			ctxs.add(mcu);
		}
		return ctxs.toArray(new ISLSService.Context[ctxs.size()]);
	}

	@Override
    public ITransportContext getTransport() {
        return transport;
    }

    @Override
    public IConnectionContext getConnection() {
        return connection;
    }

    @Override
    public IDebugAdapterContext getDebugAdapter() {
        return adapter;
    }

    @Override
    public IDeviceKitContext getKit() {
        return kit;
    }

    @Override
    public IDeviceMCUContext getMCU() {
        return mcu;
    }

    /**
     * Resolution order is adapter-domain locator, then port-domain locator, then dev.ids()[0]; the
     * first locator found wins, so a device known in both domains gets its adapter id.
     */
    public static DeviceIdentifier tcfId(com.pelnelio.foundation.device.IDevice dev) {
        if(domainAdapter == null) {
            domainAdapter = DeviceLocatorManager.instance().domain(TCF_ADAPTER_DOMAIN_ID);
        }
        IDeviceLocatorInfo info = DeviceManager.locatorFromDomain(dev, domainAdapter);
        if(info != null) {
            return info.id();
        }
        if(domainPort == null) {
            domainPort = DeviceLocatorManager.instance().domain(TCF_PORT_DOMAIN_ID);
        }
        info = DeviceManager.locatorFromDomain(dev, domainPort);
        if(info != null) {
            return info.id();
        }
        // Fallback when neither TCF domain has a locator for the device.
        return dev.ids()[0];
    }
    
    @Override
    public IDeviceMemento getMemento() {
        // Contexts are applied in the order kit, MCU, transport, connection, adapter; the memento
        // is fresh, so applyMCUContext always records the MCU name.
        if(memento == null) {
            DeviceMemento info = new DeviceMemento(tcfId(this.getDevice()));
            info.setLabel(this.getDevice().label());
            info.applyKitContext(this.kit);
            info.applyMCUContext(this.mcu);
            info.applyTransportContext(this.transport);
            info.applyConnectionContext(this.connection);
            info.applyAdapter(this.adapter);
            memento = info;
        }
        return memento;
    }

    @Override
    /**
     * @param other
     * @return true if this device offers more information than the other
     * (assuming that the device is this device and other is similar, but
     * not with all properties being set
     */
    public boolean improvesOn(IDetectable other) {
	if( !(other instanceof IDevice)) {
	    return false;
	}
	return improvesOn((IDevice)other);
    }

    @Override
    public boolean improvesOn(IDevice conn) {
	// Only another Device can be compared; any other IDevice gives false.
	if( !(conn instanceof Device)) {
	    return false;
	}
	Device other = (Device) conn;
	// Per context: present only on other gives false; present only here gives true; present on
	// both with different getID gives false; equal ids or both absent moves on. Example: both have
	// transport T1, only this has a connection, so the result is true.
	if(transport == null && other.transport != null) {
	    return false;
	}
	if(transport != null && other.transport == null) {
	    return true;
	}
	if(transport != null && !transport.getID().equals(other.transport.getID())) {
	    return false;
	}
	
	if(connection == null && other.connection != null) {
	    return false;
	}
	if(connection != null && other.connection == null) {
	    return true;
	}
	if(connection != null && !connection.getID().equals(other.connection.getID())) {
	    return false;
	}
	
	if(adapter == null && other.adapter != null) {
	    return false;
	}
	if(adapter != null && other.adapter == null) {
	    return true;
	}
	if(adapter != null && !adapter.getID().equals(other.adapter.getID())) {
	    return false;
	}
	
	if(kit == null && other.kit != null) {
	    return false;
	}
	if(kit != null && other.kit == null) {
	    return true;
	}
	if(kit != null && !kit.getID().equals(other.kit.getID())) {
	    return false;
	}
	
	// The last step returns true only when this alone has an MCU; a device whose every context
	// ties with the other does not improve on it.
	if(mcu == null && other.mcu != null) {
	    return false;
	}
	if(mcu != null && other.mcu == null) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean equalProperties(IDetectable other_) {
        // Equal ids and class are required first; after that the cast below cannot fail.
        if(!this.equals(other_)) {
            return false;
        }
        Device other = (Device) other_;
        // Only contexts present on this side are compared, so a context that only other has does
        // not cause a false result.
        if(this.transport != null && !equalProperties(this.transport, other.transport)) {
            return false;
        }
        if(this.connection != null && !equalProperties(this.connection, other.connection)) {
            return false;
        }
        if(this.adapter != null && !equalProperties(this.adapter, other.adapter)) {
            return false;
        }
        if(this.kit != null && !equalProperties(this.kit, other.kit)) {
            return false;
        }
        if(this.mcu != null && !equalProperties(this.mcu, other.mcu)) {
            return false;
        }
        return true;
    }

    private boolean equalProperties(ISLSService.Context c1, ISLSService.Context c2) {
        // A missing counterpart counts as different; otherwise the two property collections are
        // compared with equals.
        return c2 != null && c1.getProperties().equals(c2.getProperties());
    }

}
