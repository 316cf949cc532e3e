package com.pelnelio.ide.internal.api.part.core;

/**
 * Interface specifying a memory region. Normally a flash or ram region. 
 */
public interface IMemoryRegion {

	/** static bit constants for describing the allowed access
	 * bit0=r/bit1=w/bit2=x): */
	public final static int READ = 1<<0;
	/**
	 * Flags combine by OR into the mask that getAccess returns. For example, READ|EXECUTE is 1|4 =
	 * 5, and all three together give 7.
	 */
	public final static int WRITE = 1<<1;
	public final static int EXECUTE = 1<<2;

	/** returns the base address of the region */
	public long getAddress();

	/** returns the size of the region in bytes */
	public long getSize();

	/** returns a symbolic name of the region for the toolchain.
	 * 
	 * The name is the one that every file with memory regions uses.
	 * Keep in mind that every toolchain / connection / file has its own 
	 * symbolic names.
	 * 
	 *  Examples:
	 *  RAM0, RAM1, BOOT, Vectors, ...
	 */
	public String getName();

	/** returns the allowed access for the region */
	public int getAccess();
}
