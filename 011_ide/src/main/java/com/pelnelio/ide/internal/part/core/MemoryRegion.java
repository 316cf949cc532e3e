/*
 * Holds a named memory region's address, size and access bits, and converts it to and from a
 * single text line such as "name=boot,addr=1000,size=400,access=rx". toString writes the address
 * and size as bare hex and the access as letters. fromString parses that same form back, so the
 * two round-trip.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.internal.api.part.core.IMemoryRegion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***********************************************************************************
 * The memory region implementation. Provides basic part
 * information as in address/size/access...
 ***********************************************************************************/
public class MemoryRegion implements IMemoryRegion {

	private String name;
	private long address;
	private long size;
	private int access;

	public MemoryRegion(String name, long address, long size, int access) {
		this.name = name;
		this.address = address;
		this.size = size;
		this.access = access;
	}

	@Override
	public int getAccess() {
		return this.access;
	}

	@Override
	public long getAddress() {
		return this.address;
	}

	@Override
	public long getSize() {
		return this.size;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String toString(){
		return new StringBuilder()
		.append("name=").append(this.name)
		.append(",addr=").append(Long.toHexString(this.address))
		.append(",size=").append(Long.toHexString(this.size))
		.append(",access=").append(accessString())
		.toString();
	}

	public static MemoryRegion fromString(String s) throws Exception{
		// The four fields must appear in this order. Each group is greedy, so a name that itself
		// contains ",addr=" is split at the last such marker.
		Pattern p = Pattern.compile("name=(.*),addr=(.*),size=(.*),access=(.*)");
		Matcher m = p.matcher(s);

		if( m.matches() ){
			String name = m.group(1);
			// Bad hex digits, or a value above Long.MAX_VALUE, throw NumberFormatException out of
			// fromString.
			long addr = parseHex(m.group(2));
			long size = parseHex(m.group(3));
			int access = fromAccessString(m.group(4));

			return new MemoryRegion(name, addr, size, access);
		}
		else{
			throw new Exception( "Invalid memory region format: " + s);
		}
	}

	// accepts hex digits with or without a leading "0x"
	private static long parseHex(String s){
		String digits = s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s;
		return Long.parseLong(digits, 16);
	}

	// access bits: 1 = read, 2 = write, 4 = execute
	private String accessString(){
		String access = "";

		if( (this.access & READ) != 0 ){
			access += "r";
		}

		if( (this.access & WRITE) != 0 ){
			access += "w";
		}

		if( (this.access & EXECUTE) != 0 ){
			access += "x";
		}

		return access;
	}

	/**
	 * Each letter is tested with contains, so order, repeats and other characters don't matter.
	 * For example, "xr" gives READ|EXECUTE, and an empty string gives 0.
	 */
	private static int fromAccessString(String s) {
		int access = 0;

		if( s.contains("r") ){
			access |= READ;
		}

		if( s.contains("w") ){
			access |= WRITE;
		}

		if( s.contains("x") ){
			access |= EXECUTE;
		}

		return access;
	}
}
