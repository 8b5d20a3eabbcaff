/*
 * Predicate base for Entry.listEntrys: accept returns true to keep an entry.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

public abstract class EntryFilter {
	public abstract boolean accept(Entry entry);
}
