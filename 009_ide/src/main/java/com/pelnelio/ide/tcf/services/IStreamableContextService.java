package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Interface for services to connect streams on their channel.
 * 
 */
public interface IStreamableContextService extends ISLSService {

    /**
     * Callback for getSupportedStreamTypes(); each returned string is a streamType value for
     * connectStream().
     */
    public interface DoneGetStreamTypes {
        public void doneGetStreamTypes(IToken token, Exception err, String[] streamTypes);
    }

    /**
     * Callback for connectStream(); the id it returns is the streamID to pass to
     * disconnectStream() later.
     */
    public interface DoneConnectStream {
        /**
         * Invoked when stream is connected
         * 
         * @param token
         *            - protocol operation handle.
         * @param err
         *            - error description if operation failed, null if operation succeeded.
         * @param inputStreamId
         *            - the ID of the stream that carries data from the context.
         * @param outputStreamId
         *            - the ID of the stream that carries data to the context.
         */
        public void doneConnectStream(IToken token, Exception err, String inputStreamId, String outputStreamId);
    }

    /**
     * Keys for the connectStream() options map; they set the rates at which the connected stream
     * is read and written.
     */
    public static final String OPTION_READ_RATE  = "readRate";

    public static final String OPTION_WRITE_RATE = "writeRate";

    /**
     * Gets service stream types supported by service.
     * 
     * @param parentID
     *            - context of the service
     * @param done
     *            - callback
     */
    public IToken getSupportedStreamTypes(String parentID, DoneGetStreamTypes done);

    /**
     * Connects stream to specified service
     * 
     * @param contextID
     *            ID of the service context.
     * @param streamType
     *            type of the stream.
     * @param options
     *            option map for configuring the stream.
     * @param done
     *            callback.
     */
    public IToken connectStream(String contextID, String streamType, Map<String, Object> options,
            DoneConnectStream done);

    /**
     * Disconnects the stream with specified ID from the service with ID <code>parentID</code>.
     * 
     * @param parentID
     *            ID of the service context.
     * @param streamID
     *            - the ID of the stream.
     * @param done
     *            - callback.
     */
    public IToken disconnectStream(String parentID, String streamID, DoneCommand done);
}
