/*
 * Callbacks HexFile invokes once per decoded record, in file order; each may throw
 * HexFileException to stop parsing.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

public interface IHexFileVisitor {

	public void handleDataRecord(int address, byte[] data) throws HexFileException;

	public void handleEndOfFileRecord() throws HexFileException;

	public void handleAddressRecord(int recordType, int address) throws HexFileException;

	public void handleUnknownRecord(int recordType, int loadOffset, byte[] data) throws HexFileException;
}
