/*
 * Computes seven cutoff instants once, in the constructor, all anchored to local midnight of the
 * day the object is built, and wraps each in a labeled TimeLimit. stockTimeRanges lists all seven,
 * and two of them also have their own getters. The values never roll forward, so a long-lived
 * instance keeps its original cutoffs.
 */
package com.pelnelio.ide.internal.api.project.core.importer;

import java.util.Calendar;

/**
 * Provide a set of stock time limits for limiting imports based on when projects were last touched.
 */
public class TimeLimitingInfo
{
	private Calendar today;
	private Calendar pastWeek;
	private Calendar twoWeeks;
	private Calendar thisMonth;
	private Calendar threeMonths;
	private Calendar aYear;
	private Calendar anytime;
	
	private TimeLimit todayLimit;
	private TimeLimit pastWeekLimit;
	private TimeLimit twoWeeksLimit;
	private TimeLimit thisMonthLimit;
	private TimeLimit threeMonthLimit;
	private TimeLimit thisYearLimit;
	private TimeLimit anytimeLimit;
	public final TimeLimit[] stockTimeRanges;


	public TimeLimitingInfo()
	{
		// Truncating to 00:00:00.000 makes the today limit cover the whole current day, and every
		// other cutoff inherits this midnight.
		today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		
		pastWeek = Calendar.getInstance();
		pastWeek.setTime(today.getTime());
		pastWeek.add(Calendar.DAY_OF_YEAR, -7);
		
		twoWeeks = Calendar.getInstance();
		twoWeeks.setTime(pastWeek.getTime());
		twoWeeks.add(Calendar.DAY_OF_YEAR, -7);
		
		thisMonth = Calendar.getInstance();
		// The month start comes from pastWeek, not today. On day 20 of a month, pastWeek is day 13
		// and this gives day 1 of the same month. On day 5, pastWeek falls in the prior month, so
		// the limit becomes day 1 of that prior month.
		thisMonth.setTime(pastWeek.getTime());
		thisMonth.set(Calendar.DAY_OF_MONTH, 1);
		
		threeMonths = Calendar.getInstance();
		threeMonths.setTime(thisMonth.getTime());
		threeMonths.add(Calendar.MONTH, -3);
		
		aYear = Calendar.getInstance();
		aYear.setTime(thisMonth.getTime());
		aYear.add(Calendar.YEAR, -1);
		
		anytime = Calendar.getInstance();
		// clear() leaves every field unset, so this limit resolves to the calendar's
		// start-of-epoch instant.
		anytime.clear();

		todayLimit = new TimeLimit("today", today);
		pastWeekLimit = new TimeLimit("within the past week", pastWeek);
		twoWeeksLimit = new TimeLimit("within the past two weeks", twoWeeks);
		thisMonthLimit = new TimeLimit("within the past month", thisMonth);
		threeMonthLimit = new TimeLimit("within the past three months", threeMonths);
		thisYearLimit = new TimeLimit("within the past year", aYear);
		anytimeLimit = new TimeLimit("at any time", anytime);

		stockTimeRanges = new TimeLimit[]{ todayLimit,
			pastWeekLimit,
			twoWeeksLimit,
			thisMonthLimit,
			threeMonthLimit,
			thisYearLimit,
			anytimeLimit,
		};
	}


	public TimeLimit getThisMonth()
	{
		return thisMonthLimit;
	}

	public TimeLimit getAnytimeLimit()
	{
		return anytimeLimit;
	}


}
