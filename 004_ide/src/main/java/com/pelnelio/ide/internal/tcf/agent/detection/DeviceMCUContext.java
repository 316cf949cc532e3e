/*
 * Represents an MCU device context that may belong to a kit, with type and family taken from a
 * wrapped device context. The kit link is optional and can be set after construction with
 * setKitContext. getDebugAdapterID returns the kit's parent ID when a kit is attached, and
 * otherwise this context's own parent ID, so an MCU on a kit reports the same ID as its kit.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.services.BaseContext;
import com.pelnelio.ide.internal.api.tcf.services.DeviceSupportProxy;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.Map;

public class DeviceMCUContext extends BaseContext implements IDeviceMCUContext {
  private IDeviceContext device;
  private IDeviceKitContext kit;

  public DeviceMCUContext(Map<String, Object> props) {
    super(props);
    device = new DeviceSupportProxy.DeviceContext(props);
  }

  public DeviceMCUContext(IDeviceContext device, IDeviceKitContext kit) {
    super(device.getProperties());
    this.device = device;
    this.kit = kit;
  }

  public String getDebugAdapterID() {
    return kit != null ? kit.getParentID() : getParentID();
  }

  public IDeviceKitContext getKitContext() {
    return kit;
  }

  public void setKitContext(DeviceKitContext kit) {
    this.kit = kit;
  }

  @Override
  public String getType() {
    return device.getType();
  }

  @Override
  public String getFamily() {
    return device.getFamily();
  }
}
