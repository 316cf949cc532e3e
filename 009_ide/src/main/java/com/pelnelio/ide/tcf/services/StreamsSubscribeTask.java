/*
 * Subscribes a listener to one stream type through IStreams. Run sends the listener and type
 * together, and StreamsSubscribeCallback completes this task with null on success or with the
 * reported error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IStreams;
import org.eclipse.tcf.util.TCFTask;

class StreamsSubscribeTask extends TCFTask<Void> {

  final TCFTaskFactory factory;
  private final IStreams streams;
  private final String streamType;
  private final IStreams.StreamsListener listener;

  StreamsSubscribeTask(TCFTaskFactory factory, IStreams streams, String streamType, IStreams.StreamsListener listener) {
    super();
    this.factory = factory;
    this.streams = streams;
    this.streamType = streamType;
    this.listener = listener;
  }

  public void run() {
    streams.subscribe(streamType, listener, new StreamsSubscribeCallback(this));
  }
}
