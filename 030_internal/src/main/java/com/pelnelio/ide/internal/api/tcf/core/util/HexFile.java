/*
 * Reads a text stream of ':' hex records line by line, decodes and checks each record, and reports
 * it to a visitor. parse skips empty lines and hands the rest to parseRecord. parseRecord converts
 * the hex digits to bytes, verifies the checksum, splits out length, offset, type and data, then
 * dispatches on the type. Address records of types 2 and 4 set baseAddress, which is added to the
 * offsets of later data records in the same parse. A malformed line stops parsing with a
 * HexFileException naming its line number.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HexFile {
	private static final String hexString = "0123456789ABCDEF";

	private BufferedReader in;
	private int baseAddress;

	public HexFile(InputStream in) {
		this.in = new BufferedReader(new InputStreamReader(in));
	}

	public void close() {
		try {
			in.close();
		} catch(IOException e) { /* Do nothing */ }
	}

	public void parse(IHexFileVisitor visitor) throws HexFileException {
		try {
			in.reset();
		} catch(IOException e) { /* Do nothing */ }
		// Each parse starts with no address extension, so data offsets stay unchanged until an
		// address record appears.
		baseAddress = 0;

		int lineNo = 1;
		String line;
		while(true) {
			try {
				line = in.readLine();
				if(line == null) break;
			} catch(IOException e) {
				throw new HexFileException("failed to read line " + lineNo, e);
			}
			if(line.isEmpty()) { ++lineNo; continue; }     // silently skip empty lines
			parseRecord(lineNo, line, visitor);
			++lineNo;
		}
	}

	private void parseRecord(int lineNo, String line, IHexFileVisitor visitor) throws HexFileException {
		if(line.charAt(0) != ':')
			throw new HexFileException("did not find record mark ':' on line " + lineNo + ": " + line);

		byte[] lineBytes = convertBytes(lineNo, line);
		int pos = 0;
		byte chksum = 0;
		// A valid record's bytes, checksum byte included, sum to zero modulo 256: for :00000001FF
		// the bytes 00 00 00 01 FF sum to 0x100, so the negated byte sum is 0.
		for(byte b : lineBytes) chksum += -(b & 0xff);
		if(chksum != 0)
			throw new HexFileException("checksum failure (" + Integer.toHexString(chksum & 0xff)
					+ " != 0) on line " + lineNo + ": " + line);

		int reclen   = lineBytes[pos++] & 0xff;
		int loadOffset  = readShort(lineBytes, pos) & 0xffff;
		pos += 2;
		int recTyp   = lineBytes[pos++];
		byte[] data = new byte[reclen];
		for(int i = 0; i < reclen; ++i) {
			data[i] = lineBytes[pos++];
			chksum += -(data[i] & 0xff);
		}
		switch(recTyp) {
		case 0x00:
			visitor.handleDataRecord(baseAddress + loadOffset, data);
			break;
		case 0x01:
			visitor.handleEndOfFileRecord();
			break;
		case 0x02: case 0x04:
			if(data.length != 2)
				throw new HexFileException("expected two bytes for address types 4/2, got " + data.length
						+ " on line " + lineNo + ": " + line);
			int addr = readShort(data, 0);
			// Type 2 shifts by 4 and type 4 by 16: data 0x0800 in a type 4 record gives
			// baseAddress 0x08000000, so a later data record at offset 0x0010 is reported at
			// 0x08000010.
			if(recTyp == 0x02) baseAddress = addr <<  4;
			else               baseAddress = addr << 16;
			visitor.handleAddressRecord(recTyp, addr);
			break;
		case 0x03: case 0x05:
			if(data.length != 4)
				throw new HexFileException("expected four bytes for address types 5/3, got " + data.length
						+ " on line " + lineNo + ": " + line);
			addr = readInt(data, 0);
			visitor.handleAddressRecord(recTyp, addr);
			break;
		default:
			visitor.handleUnknownRecord(recTyp, loadOffset, data);
		}
	}

	private byte[] convertBytes(int lineNo, String line) throws HexFileException {
		// Skips the leading ':' and reads digit pairs from index 1: :00000001FF has 11 characters
		// and yields 5 bytes.
		byte[] bytes = new byte[(line.length() - 1) / 2];
		int pos = 0;
		int h, l;
		for(int i = 1; i < line.length() - 1; i += 2) {
			h = hexString.indexOf(Character.toUpperCase(line.charAt(i)));
			l = hexString.indexOf(Character.toUpperCase(line.charAt(i + 1)));
			if((h | l) < 0)
				throw new HexFileException("malformed hex byte at position " + i
						+ " on line " + lineNo + ": " + line);
			bytes[pos++] = (byte) (h << 4 | l);
		}
		return bytes;
	}

	private int readShort(byte[] data, int pos) {
		return (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff);
	}

	private int readInt(byte[] data, int pos) {
		return readShort(data, pos) << 16 | readShort(data, pos + 2);
	}
}
