package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IService;

/**
 * Provides reports describing errors, for example when a port is disconnected.
 * 
 */
public interface IStatusService extends IService {

    /**
     * Name under which this service is registered and looked up on a TCF channel.
     */
    static final String NAME = "StatusService";

    /**
     * Receives error reports, for example when a port is disconnected.
     */
    public interface StatusListener {
        /**
         * Called when an error is reported.
         * 
         * @param report
         *            - the error report.
         */
        public void error(IErrorReport report);
    }

    public void addListener(StatusListener listener);

    public void removeListener(StatusListener listener);
}
