/*
 * Describes the CRC-16 algorithm under this class's name and hands out fresh CRC16ChecksumState
 * objects, whose checksums are two bytes wide.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import com.pelnelio.ide.internal.api.core.BaseDescribable;

public class CRC16ChecksumAlgorithm extends BaseDescribable implements IChecksumAlgorithm {

	public CRC16ChecksumAlgorithm() {
		super(CRC16ChecksumAlgorithm.class.getName(), "CRC-16", "CRC-16 checksum");
	}

	public IChecksumState createState() {
		return new CRC16ChecksumState();
	}

	public int getChecksumSize() {
		return 2;
	}
}
