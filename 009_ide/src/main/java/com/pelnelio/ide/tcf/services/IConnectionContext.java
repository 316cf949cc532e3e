/*
 * Connection context that exposes a local flag and integer VID and PID values.
 */
package com.pelnelio.ide.tcf.services;

public interface IConnectionContext extends ISLSService.Context {

   boolean isLocal();

   int getVID();

   int getPID();
}
