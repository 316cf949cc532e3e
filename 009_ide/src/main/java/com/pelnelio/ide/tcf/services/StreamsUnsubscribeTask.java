/*
 * Removes a listener from one stream type through IStreams. Run sends the same pair used to
 * subscribe, and StreamsUnsubscribeCallback completes this task with null on success or with the
 * reported error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IStreams;
import org.eclipse.tcf.util.TCFTask;

class StreamsUnsubscribeTask extends TCFTask<Void> {

  final TCFTaskFactory factory;
  private final IStreams streams;
  private final String streamType;
  private final IStreams.StreamsListener listener;

  StreamsUnsubscribeTask(TCFTaskFactory factory, IStreams streams, String streamType, IStreams.StreamsListener listener) {
    super();
    this.factory = factory;
    this.streams = streams;
    this.streamType = streamType;
    this.listener = listener;
  }

  public void run() {
    streams.unsubscribe(streamType, listener, new StreamsUnsubscribeCallback(this));
  }
}
