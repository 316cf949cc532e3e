/*
 * Describes the CRC-32 algorithm under this class's name and hands out fresh CRC32ChecksumState
 * objects, whose checksums are four bytes wide.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import com.pelnelio.ide.internal.api.core.BaseDescribable;

public class CRC32ChecksumAlgorithm extends BaseDescribable implements IChecksumAlgorithm {

	public CRC32ChecksumAlgorithm() {
		super(CRC32ChecksumAlgorithm.class.getName(), "CRC-32", "CRC-32 checksum");
	}

	public IChecksumState createState() {
		return new CRC32ChecksumState();
	}

	public int getChecksumSize() {
		return 4;
	}
}
