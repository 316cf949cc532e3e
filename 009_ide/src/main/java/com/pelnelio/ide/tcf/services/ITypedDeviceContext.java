package com.pelnelio.ide.tcf.services;

/**
 * Base interface for service contexts that have a specific type (e.g. Thunderboard, EFM32GG, etc...). 
 * 
 */
public interface ITypedDeviceContext extends IDeviceContext {
}
