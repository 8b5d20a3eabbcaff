/*
 * Computes, for a given moment, the start of each DateDivide bucket as a UTC string in the same
 * pattern Entry.updated uses, so GroupByDateHelper can compare them as strings. Boundaries run
 * newest to oldest: today's midnight, yesterday's, the Sunday that starts this week, the first of
 * the month and January 1st. A bucket whose start is already covered by a newer one gets "", and
 * MOREEARLY gets "0", which any digit-led date string compares at or above.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.TimeZone;

public class DateDivideCreator {
	private static final String DateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final long MillisOfDay = (long) 24 * 3600 * 1000;
	
	/**
	 * Uses the current time in the default time zone.
	 */
	public static EnumMap<DateDivide, String> getDateDivideMap() {
		Calendar curCalendar = Calendar.getInstance();
		return getDateDivideMap(curCalendar);
	}
	
	public static EnumMap<DateDivide, String> getDateDivideMap(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
		int dayofyear = calendar.get(Calendar.DAY_OF_YEAR);
		
		EnumMap<DateDivide, String> dateDivideMap = new EnumMap<DateDivide, String>(DateDivide.class);
		
		Calendar todayCal = Calendar.getInstance();
		// Midnight of the calendar's day in the default time zone; month is Calendar's 0-based
		// value passed straight back.
		todayCal.set(year, month, dayofmonth, 0, 0, 0);
		todayCal.set(Calendar.MILLISECOND, 0);
		
		Calendar yesterdayCal = Calendar.getInstance();
		yesterdayCal.setTimeInMillis(todayCal.getTimeInMillis() - MillisOfDay);
		
		Calendar thisWeekCal = Calendar.getInstance();
		// On Sunday (1) the week start is today and on Monday (2) it is yesterday, both already
		// buckets, so THISWEEK stays empty; otherwise step back dayofweek-1 days, e.g. Wednesday
		// (4) goes back three days to Sunday midnight.
		if(dayofweek <= 2) {
			thisWeekCal = null;
		} else {
			thisWeekCal.setTimeInMillis(todayCal.getTimeInMillis() - (dayofweek-1)*MillisOfDay) ; // dayofweek: Sun-Mon-Tue-Wed-Thu-Fri-Sat = 1-2-3-4-5-6-7
		}
		
		Calendar thisMonthCal = Calendar.getInstance();
		thisMonthCal.set(year, month, 1, 0, 0, 0); //set to 1th day
		thisMonthCal.set(Calendar.MILLISECOND, 0);
		// Drop the month start when the newest earlier bucket already reaches it: the week start
		// if there is one, else yesterday; e.g. on the 2nd, yesterday is the 1st, so THISMONTH is
		// empty.
		if(thisWeekCal != null) {
			if(thisWeekCal.getTimeInMillis() - thisMonthCal.getTimeInMillis() <= 0) {
				thisMonthCal = null;
			}
		} else {
			if(yesterdayCal.getTimeInMillis() - thisMonthCal.getTimeInMillis() <= 0) {		
				// equals <= 0. means that this month has only today item.
				thisMonthCal = null;
			}
		}
		
		Calendar thisYearCal = Calendar.getInstance();
		thisYearCal.set(year, 0, 1, 0, 0, 0); // set to Jan 1th
		thisYearCal.set(Calendar.MILLISECOND, 0);
		long thisYearMillis = thisYearCal.getTimeInMillis();
		
		// January 1st is already covered on the year's first two days by TODAY or YESTERDAY, and
		// otherwise when the week or month start reaches it, as in January; then THISYEAR is
		// empty.
		if(dayofyear <= 2) {
			thisYearCal = null;
		} else {
			if(thisWeekCal != null && thisWeekCal.getTimeInMillis() - thisYearMillis <= 0) {
				thisYearCal = null;
			} else {
				if(thisMonthCal != null && thisMonthCal.getTimeInMillis() - thisYearMillis <= 0) {
					thisYearCal = null;
				}
			}
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
		// Formatting in UTC turns each local midnight into its UTC instant, matching the feed's
		// Z-suffixed times.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		dateDivideMap.put(DateDivide.TODAY, sdf.format(todayCal.getTime()));
		dateDivideMap.put(DateDivide.YESTERDAY, sdf.format(yesterdayCal.getTime()));
		if(thisWeekCal == null) {
			dateDivideMap.put(DateDivide.THISWEEK, "");
		} else {
			dateDivideMap.put(DateDivide.THISWEEK, sdf.format(thisWeekCal.getTime()));
		}
		if(thisMonthCal == null) {
			dateDivideMap.put(DateDivide.THISMONTH, "");
		} else {
			dateDivideMap.put(DateDivide.THISMONTH, sdf.format(thisMonthCal.getTime()));
		}
		if(thisYearCal == null) {
			dateDivideMap.put(DateDivide.THISYEAR, "");
		} else {
			dateDivideMap.put(DateDivide.THISYEAR, sdf.format(thisYearCal.getTime()));
		}
		// Fallback boundary for everything older.
		dateDivideMap.put(DateDivide.MOREEARLY, "0");
		return dateDivideMap;
	}
}
