/*
 * Feeds every byte of an array or range, as an unsigned 0..255 value, to append(int).
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

public abstract class BaseChecksumState implements IChecksumState {

	public void append(byte[] data) {
		append(data, 0, data.length);
	}

	public void append(byte[] data, int offset, int length) {
		while (length-- > 0)
			append(data[offset++] & 0xff);
	}
}
