/*
 * Completes a StreamsConnectTask when the streams connect reply arrives: success gives a null
 * result, because connect returns no value, and an error fails the task.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IStreams;

/** TCF callback handler that completes a StreamsConnect task
  */
class StreamsConnectCallback implements IStreams.DoneConnect {

  final StreamsConnectTask task;

  StreamsConnectCallback(StreamsConnectTask task) {
    this.task = task;
  }
  
  public void doneConnect(IToken token, Exception error) {
    if (error == null) {
      task.done(null);
    } else {
      task.error(error);
    }
  }
}
