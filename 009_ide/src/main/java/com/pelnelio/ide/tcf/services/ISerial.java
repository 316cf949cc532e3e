package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IToken;

public interface ISerial extends ISLSService {

    /**
     * Name under which this service is registered and looked up on a TCF channel.
     */
    static final String NAME = "Serial";
    /**
     * stream type data is transmitted over
     */
    static final String STREAM_TYPE_SERIAL = "com.pelnelio.serial";
    // -- options for requesting port

    static final String OPTION_BAUD_RATE = "baudRate";
    static final String OPTION_DATA_BITS = "dataBits";
    /**
     * The value for this key is one of the PARITY_ constants below.
     */
    static final String OPTION_PARITY    = "parity";

    // -- Parity values

    static final String PARITY_NONE  = "none";
    static final String PARITY_EVEN  = "even";
    static final String PARITY_ODD   = "odd";
    static final String PARITY_MARK  = "mark";
    static final String PARITY_SPACE = "space";

    static final String OPTION_STOP_BITS     = "stopBits";
    /**
     * Stop-bit values are strings so that 1.5 can be given; pass one as the OPTION_STOP_BITS
     * value.
     */
    static final String STOP_ONE             = "1";
    static final String STOP_ONE_PT_FIVE     = "1.5";
    static final String STOP_TWO             = "2";
    
    /**
     * Further keys for the openPort() options map.
     */
    static final String OPTION_PORT_READ_RATE = "portReadRate";
    static final String OPTION_PORT_WRITE_RATE = "portWriteRate";

    /**
     * Callback for openPort(); inputStreamId and outputStreamId are the IDs of the streams that carry the
     * port's incoming and outgoing data.
     */
    public interface DoneOpenCommand {
        public void doneOpenCommand(IToken token, Exception error, String inputStreamId, String outputStreamId);
    }

    /**
     * Listener for SerialService events.
     */
    public interface SerialListener extends ISLSService.EventListener {
        /**
         * Called when an error is encountered.
         * 
         * @param report
         *            - the error report.
         */
        public void error(IErrorReport report);
    }

    /**
     * Opens port with specified id.
     * 
     * @param portID
     *            - ID of port to open.
     * @param options
     *            - Options for open port.
     * @param done
     *            - callback.
     * @return pending command handle.
     */
    public IToken openPort(String portID, Map<String, Object> options, DoneOpenCommand done);

    /**
     * Closes port with specified id.
     * 
     * @param portID
     *            - ID of port to close.
     * @param done
     *            - callback.
     * @return pending command handle.
     */
    public IToken closePort(String portID, DoneCommand done);

    /**
     * Overload taking a SerialListener, which adds error(IErrorReport) to the context added,
     * changed and removed events.
     */
    public void addListener(SerialListener listener);

    public void removeListener(SerialListener listener);
}
