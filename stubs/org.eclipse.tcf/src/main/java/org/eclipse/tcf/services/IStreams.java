/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the Streams service.
 * Wire: subscribe type -> error; unsubscribe type -> error; read id size -> data, error, lost_size, eos;
 * write id size data -> error; connect id -> error; disconnect id -> error.
 * Events: created type id context_id; disposed type id.
 */
package org.eclipse.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

public interface IStreams extends IService {

    String NAME = "Streams";

    IToken subscribe(String stream_type, StreamsListener listener, DoneSubscribe done);

    IToken unsubscribe(String stream_type, StreamsListener listener, DoneUnsubscribe done);

    IToken read(String stream_id, int size, DoneRead done);

    IToken write(String stream_id, byte[] buf, int offset, int size, DoneWrite done);

    IToken connect(String stream_id, DoneConnect done);

    IToken disconnect(String stream_id, DoneDisconnect done);

    interface StreamsListener {
        void created(String stream_type, String stream_id, String context_id);

        void disposed(String stream_type, String stream_id);
    }

    interface DoneSubscribe {
        void doneSubscribe(IToken token, Exception error);
    }

    interface DoneUnsubscribe {
        void doneUnsubscribe(IToken token, Exception error);
    }

    interface DoneRead {
        void doneRead(IToken token, Exception error, int lost_size, byte[] data, boolean eos);
    }

    interface DoneWrite {
        void doneWrite(IToken token, Exception error);
    }

    interface DoneConnect {
        void doneConnect(IToken token, Exception error);
    }

    interface DoneDisconnect {
        void doneDisconnect(IToken token, Exception error);
    }
}
