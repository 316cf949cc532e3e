package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.tcf.core.IDevice;

/**
 * Allotment bookkeeping; entries are MCU IDs or the reserved entries below.
 */
public interface IDeviceAgentInternal {
  /**
   * Reserved id entries. 
   */
  String UNKNOWN_ENTRY = "(Unknown)";
  String DETECTION_ENTRY = "(Detection)"; 

  void addAllottedDevice(IDevice dev);

  /**
   * The String overloads take raw IDs, including the reserved entries.
   */
  void addAllottedDevice(String name);

  void removeAllottedDevice(IDevice dev);

  void removeAllottedDevice(String name);

  String[] getAllottedDevices();

  void clearAllottedDevices();
  /**
   * Determines if the only allotted entry is the unknown entry.
   * 
   * @return <b>true</b> if the agent is allotted only to the unknown entry
   */
  boolean isAllottedUnknown();

  /**
   * Tag the agent with an unknown entry.
   */
  void setPreAllotted();

}
