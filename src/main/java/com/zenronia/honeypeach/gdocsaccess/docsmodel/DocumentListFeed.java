/*
 * Feed whose entry elements bind into docs, which starts as an empty list.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFeed extends Feed {
	@Key("entry")
	public List<DocumentListEntry> docs = new ArrayList<DocumentListEntry>();

}
