/*
 * Creates daemon threads, all named with the given label, so they never keep the JVM alive;
 * created recognizes such threads by that name prefix.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import java.util.concurrent.ThreadFactory;

public class DeviceDetectorThreadFactory implements ThreadFactory {
  private String label;

  public DeviceDetectorThreadFactory(String label) {
    this.label = label;
  }

  @Override
  public Thread newThread(Runnable r) {
    final Thread t = new Thread(r, label);
    t.setDaemon(true);
    return t;
  }

  public boolean created(Thread thread) {
    return thread.getName().startsWith(label);
  }
}
