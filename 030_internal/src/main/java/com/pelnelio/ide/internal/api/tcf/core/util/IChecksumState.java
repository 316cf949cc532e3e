/*
 * A resettable running checksum, fed single bytes or byte ranges, whose current value is read as a
 * BigInteger.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import java.math.BigInteger;

public interface IChecksumState {
	public void reset();
	public void append(int value);
	public void append(byte[] data);
	public void append(byte[] data, int offset, int length);
	public BigInteger getChecksum();
}
