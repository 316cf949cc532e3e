/*
 * Adds streaming commands to the base service: start with a remote port, read up to maxBytes as a
 * String, and stop, each reporting through a callback.
 */
package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

public interface ICPTStreamService extends IBaseSLSService {

    public interface DoneReadStream {
        void doneCommand(IToken token, Exception error, String data);
    }

    public static final String NAME = "CPTStreamService";

    public IToken startStreaming(int remote_port, IBaseSLSService.DoneCommand done);

    public IToken stopStreaming(IBaseSLSService.DoneCommand done);

    public IToken readStream(int maxBytes, DoneReadStream done);
}
