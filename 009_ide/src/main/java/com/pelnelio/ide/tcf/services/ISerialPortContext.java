package com.pelnelio.ide.tcf.services;

/**
 * Base interface for contexts in the serial port Locator service. 
 * 
 */
public interface ISerialPortContext extends ISLSService.Context {
    
    /**
     * Gets the ID of the operating system which provides the port.
     */
    public static final String PROP_OS_ID = "OSID";

    /**
     * Serial number of the port.
     */
    public static final String PROP_SERIALNUMBER = "SerialNumber";

    /**
     * Gets the isCp210x property.
     */
    public static final String PROP_IS_CP210x = "isCp210x";
    
    /**
     * Devices corresponding to this Port.
     */
    public static final String PROP_DEVICES = "Devices";

}
