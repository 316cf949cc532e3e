/*
 * Completes a StreamsUnsubscribeTask when the unsubscribe reply arrives: success gives a null
 * result, because unsubscribe returns no value, and an error fails the task.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IStreams;

/** TCF callback handler that completes a StreamsUnsubscribe task
  */
class StreamsUnsubscribeCallback implements IStreams.DoneUnsubscribe {

  final StreamsUnsubscribeTask task;

  StreamsUnsubscribeCallback(StreamsUnsubscribeTask task) {
    this.task = task;
  }
  
  public void doneUnsubscribe(IToken token, Exception error) {
    if (error == null) {
      task.done(null);
    } else {
      task.error(error);
    }
  }
}
