package com.zenronia.honeypeach.gdocsaccess;

import static org.junit.Assert.assertEquals;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivide;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivideCreator;
import com.zenronia.honeypeach.gdocsaccess.util.GroupByDateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.TimeZone;

/** The date buckets of the online list, for fixed days. */
public class DateGroupingTest {
	private TimeZone saved;

	@Before
	public void utc() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	private static EnumMap<DateDivide, String> on(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, 10, 30, 0);
		return DateDivideCreator.getDateDivideMap(calendar);
	}

	private static String day(String date) {
		return date + "T00:00:00.000Z";
	}

	@Test
	public void bucketsStartAtTheirMidnightsAndEmptyOnesAreSkipped() {
		EnumMap<DateDivide, String> wednesday = on(2026, 12, 16);
		assertEquals(day("2026-12-16"), wednesday.get(DateDivide.TODAY));
		assertEquals(day("2026-12-15"), wednesday.get(DateDivide.YESTERDAY));
		assertEquals(day("2026-12-13"), wednesday.get(DateDivide.THISWEEK));
		assertEquals(day("2026-12-01"), wednesday.get(DateDivide.THISMONTH));
		assertEquals(day("2026-01-01"), wednesday.get(DateDivide.THISYEAR));
		assertEquals("0", wednesday.get(DateDivide.MOREEARLY));

		assertEquals("", on(2026, 12, 14).get(DateDivide.THISWEEK));
		EnumMap<DateDivide, String> weekOverMonthStart = on(2026, 7, 2);
		assertEquals(day("2026-06-28"), weekOverMonthStart.get(DateDivide.THISWEEK));
		assertEquals("", weekOverMonthStart.get(DateDivide.THISMONTH));
		assertEquals("", on(2026, 1, 1).get(DateDivide.THISYEAR));
	}

	private static Entry updated(String stamp) {
		Entry entry = new Entry();
		entry.updated = stamp;
		return entry;
	}

	@Test
	public void newestFirstEntriesFallIntoTheFirstBucketTheyReach() {
		List<Entry> entries = new ArrayList<Entry>();
		entries.add(updated("2026-12-14T09:00:00.000Z"));
		entries.add(updated("2026-12-13T10:00:00.000Z"));
		entries.add(updated("2026-12-12T10:00:00.000Z"));
		entries.add(null);
		entries.add(updated("2025-11-01T10:00:00.000Z"));
		EnumMap<DateDivide, List<Entry>> groups = GroupByDateHelper.GroupByDate(entries, on(2026, 12, 14));
		assertEquals(entries.get(0), groups.get(DateDivide.TODAY).get(0));
		assertEquals(entries.get(1), groups.get(DateDivide.YESTERDAY).get(0));
		assertEquals(0, groups.get(DateDivide.THISWEEK).size());
		assertEquals(entries.get(2), groups.get(DateDivide.THISMONTH).get(0));
		assertEquals(entries.get(4), groups.get(DateDivide.MOREEARLY).get(0));
		assertEquals(0, groups.get(DateDivide.THISYEAR).size());
	}
}
