package com.pelnelio.ide.internal.api.project.core.importer;

import java.util.Calendar;

/**
 * Represent a specific, title-ed time setting capable of limiting project imports
 * based on time.
 * <p>This class only provides accessors and no mutators. 
 */
public class TimeLimit
{
	private String label;
	private Calendar date;
	
	/**
	 * The Calendar is kept by reference and getDate returns it, so changing that Calendar moves
	 * this limit.
	 */
	public TimeLimit(String label, Calendar date)
	{
		this.label = label;
		this.date = date;
	}
	
	@Override
	public String toString()
	{
		return label;
	}

	public Calendar getDate()
	{
		return date;
	}
}
