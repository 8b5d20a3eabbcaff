/*
 * Entry type for document-list feeds, adding nothing to Entry.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

public class DocumentListEntry extends Entry {

}
