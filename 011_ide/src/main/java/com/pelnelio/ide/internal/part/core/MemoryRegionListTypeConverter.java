/*
 * Converts a part's memory-region list property between a ';'-separated string of MemoryRegion
 * text forms and a List<MemoryRegion>. Failures in either direction are logged through the
 * plug-in's reporter rather than thrown.
 */
package com.pelnelio.ide.internal.part.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.ITypeConverter;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
 * The Class memory region list type converter.
 ***********************************************************************************/
public class MemoryRegionListTypeConverter implements ITypeConverter {

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#createFromString(com.pelnelio.ide.core.IType, java.lang.String, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public Object createFromString(IType type, String description,
			IDescriptor desc) throws IllegalArgumentException {

		List<MemoryRegion> regions = new ArrayList<MemoryRegion>(0);
		if( description == null ){
			// null is okay.  Partially defined memory regions list okay
			return regions;
		}

		// The first bad entry ends parsing, and the regions parsed before it are still returned.
		// For example, "a;bad;c" yields only a's region.
		try{
			// An empty description splits into one empty entry, which fails to match and is
			// logged, so the result is an empty list.
			for( String region : description.split(";") ){
				regions.add(MemoryRegion.fromString(region));
			}
		}
		catch(Exception e){
			Activator.reporter.logException(e);
		}

		return regions;
	}

	/* (non-Javadoc)
	 * @see com.pelnelio.ide.internal.api.core.ITypeConverter#convertToString(com.pelnelio.ide.core.IType, java.lang.Object, com.pelnelio.ide.core.IDescriptor)
	 */
	@Override
	public String convertToString(IType type, Object object, IDescriptor descriptor)
			throws IllegalArgumentException {

		StringBuilder regionList = new StringBuilder();

		// A null or non-list object fails inside this try and is logged, and the method then
		// returns "".
		try{
			@SuppressWarnings("unchecked")
			List<MemoryRegion> regions = (List<MemoryRegion>)object;
			for( MemoryRegion region : regions ){
				regionList.append(region.toString());
				regionList.append(";");
			}
		}
		catch(Exception e){
			Activator.reporter.logException(e);
		}

		if( regionList.length() == 0 ){
			return "";
		}

		// Drops the trailing ';' left by the loop, so regions A and B give "A;B".
		return regionList.substring(0, regionList.length()-1).toString();
	}

}
