/*
 * Constants for an intent extra key naming the entry type, with its local-proxy value.
 */
package com.zenronia.honeypeach.easyviewer.common;

public class EntryTypeIF {
	public static final String KeyEntryType = "EntryType";
	public static final int ValueEntryTypeLocalProxy = 1;
}
