// Stand-in for com.ember.workbench.util.Time.
package com.ember.workbench.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Time {

	private Time() {
	}

	/** Local time of day with milliseconds, e.g. "14:03:27.512". */
	public static String formatMillisecondDayTime(long millis) {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(millis)); //$NON-NLS-1$
	}
}
