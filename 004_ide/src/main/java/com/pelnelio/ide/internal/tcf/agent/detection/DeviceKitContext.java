/*
 * Represents a kit device context that holds its MCU contexts, with type and family taken from a
 * wrapped device context. The map constructor builds that device from the same properties, while
 * the other constructor takes an existing device and its MCUs. getMCUs never returns null: if the
 * MCUs are unset, it returns a shared empty array, so callers can read its length without a null
 * check.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.ide.internal.api.tcf.services.BaseContext;
import com.pelnelio.ide.internal.api.tcf.services.DeviceSupportProxy;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.Map;

public class DeviceKitContext extends BaseContext implements IDeviceKitContext {

  private static IDeviceMCUContext[] NO_MCUS = new IDeviceMCUContext[0];

  private IDeviceMCUContext[] mcus;
  private IDeviceContext device;

  public DeviceKitContext(Map<String, Object> props) {
    super(props);
    device = new DeviceSupportProxy.DeviceContext(props);
  }

  public DeviceKitContext(IDeviceContext device, IDeviceMCUContext[] mcus) {
    super(device.getProperties());
    this.device = device;
    this.mcus = mcus;
  }

  @Override
  public IDeviceMCUContext[] getMCUs() {
    return mcus != null ? mcus : NO_MCUS;
  }

  public void setMCUs(IDeviceMCUContext[] mcus) {
    this.mcus = mcus;
  }

  public String getType() {
    return device.getType();
  }

  @Override
  public String getFamily() {
    return device.getFamily();
  }

}
