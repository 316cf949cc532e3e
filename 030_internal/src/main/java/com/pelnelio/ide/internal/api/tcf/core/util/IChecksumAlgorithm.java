/*
 * A describable checksum kind that creates running states and gives its width in bytes.
 */
package com.pelnelio.ide.internal.api.tcf.core.util;

import com.pelnelio.ide.core.IDescribable;

public interface IChecksumAlgorithm extends IDescribable {
	public IChecksumState createState();
	public int getChecksumSize();
}
