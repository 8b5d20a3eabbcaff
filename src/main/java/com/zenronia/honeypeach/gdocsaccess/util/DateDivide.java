package com.zenronia.honeypeach.gdocsaccess.util;

/**
 * Order matters: GroupByDateHelper walks the values in declaration order.
 */
public enum DateDivide {
	
	/* from latest to oldest */
	TODAY,
	YESTERDAY,
	THISWEEK,
	THISMONTH,
	THISYEAR,
	MOREEARLY,
}
