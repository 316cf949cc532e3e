/*
 * Completes a StreamsSubscribeTask when the subscribe reply arrives: success gives a null result,
 * because subscribe returns no value, and an error fails the task.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IStreams;

/** TCF callback handler that completes a StreamsSubscribe task
  */
class StreamsSubscribeCallback implements IStreams.DoneSubscribe {

  final StreamsSubscribeTask task;

  StreamsSubscribeCallback(StreamsSubscribeTask task) {
    this.task = task;
  }
  
  public void doneSubscribe(IToken token, Exception error) {
    if (error == null) {
      task.done(null);
    } else {
      task.error(error);
    }
  }
}
