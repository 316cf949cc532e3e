/*
 * Marker subtype of ISLSService.Context that declares no members of its own.
 */
package com.pelnelio.ide.tcf.services;

public interface IDebugAdapterContext extends ISLSService.Context {
}
