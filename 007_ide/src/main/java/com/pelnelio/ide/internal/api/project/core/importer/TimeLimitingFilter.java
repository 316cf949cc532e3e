/*
 * Accepts a file only when its last-modified time is no earlier than the limit's date, so a time
 * exactly at the cutoff passes.
 */
package com.pelnelio.ide.internal.api.project.core.importer;

import com.pelnelio.ide.core.ITypedFilter;

import java.io.File;

/**
 * Implement a filter for limiting imports by their last updated timestamps.
 */
public class TimeLimitingFilter
	implements ITypedFilter<File>
{
    private TimeLimit limit;


    public TimeLimitingFilter(TimeLimit limit)
    {
		if (limit == null)
			throw new IllegalArgumentException();
    	this.limit = limit;
    }


    @Override
    public boolean accept(File file)
    {
        long modtime = file.lastModified();
        // A missing file reports 0 here, so it fails any cutoff after the epoch.
        if (modtime < limit.getDate().getTimeInMillis())
        {
            return false;
        }
        return true;
    }
}
