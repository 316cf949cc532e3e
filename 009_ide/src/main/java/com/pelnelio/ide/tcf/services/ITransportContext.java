package com.pelnelio.ide.tcf.services;

/**
 * Base interface for service contexts based on transports (serial, can, etc...). 
 * 
 */
public interface ITransportContext extends ISLSService.Context {

    /**
     * Returns true or false indicating if the transport is based on USB
     */
    public boolean isUSB();

}
