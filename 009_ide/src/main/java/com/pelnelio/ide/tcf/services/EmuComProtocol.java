/*
 * Lists the EmuCom socket protocols, each with a fixed integer id: NONE is 0 and EMDLL is 1.
 */
package com.pelnelio.ide.tcf.services;

public enum  EmuComProtocol {
	NONE(0),
	EMDLL(1);
	
	private int id;
	private EmuComProtocol(int id){
		this.id = id;
	}
	
	public int id(){
		return id;
	}
}
