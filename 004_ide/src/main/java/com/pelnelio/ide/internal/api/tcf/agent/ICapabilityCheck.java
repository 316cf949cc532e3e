package com.pelnelio.ide.internal.api.tcf.agent;

import java.util.Map;

/**
 * This interface provides means for capability checks in device agent lookups.
 * Implementations must accept the boolean result of the capability query and
 * return a {@link Boolean} value which can be used by the caller to obtain the
 * vote.
 */
public interface ICapabilityCheck {

  public String getCapabilityId();

  public Map<String, Object> getProperties();

  /**
   * Returns the vote as a Boolean object, not a primitive.
   */
  public Boolean accept(boolean result);
}
