/*
 * Disconnects from one stream by id through IStreams. Run sends the request, and
 * StreamsDisconnectCallback completes this task with null or with the reported error.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.services.IStreams;
import org.eclipse.tcf.util.TCFTask;

class StreamsDisconnectTask extends TCFTask<Void> {

  final TCFTaskFactory factory;
  private final IStreams streams;
  private final String streamId;

  StreamsDisconnectTask(TCFTaskFactory factory, IStreams streams, String streamId) {
    super();
    this.factory = factory;
    this.streams = streams;
    this.streamId = streamId;
  }

  public void run() {
    streams.disconnect(streamId, new StreamsDisconnectCallback(this));
  }
}
