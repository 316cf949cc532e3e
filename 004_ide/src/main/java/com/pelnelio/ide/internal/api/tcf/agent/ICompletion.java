package com.pelnelio.ide.internal.api.tcf.agent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Interface for a barrier which allows to wait for completion.
 * A completion object holds a reference count which is incremented and decremented
 * within code sections where execution can be asynchronous. For the completion
 * the related completion object is signaled. From code, it is possible to block
 * and wait until the completion has been signaled.
 */
public interface ICompletion {

  public abstract ICompletion runWhenCompleted(final Runnable runnable);

  /**
   * Must balance increment; the completion is signaled through this reference count.
   */
  public abstract void decrement();

  public abstract void increment();

  public abstract boolean isCompleted();

  /**
   * Waits at most timeout in unit and throws TimeoutException if the completion is not signaled by
   * then.
   */
  public abstract void await(int timeout, TimeUnit unit) throws TimeoutException;

}
