/*
 * Holds the type and src attributes of an entry's content element, bound by @Key.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

public class Content {
	@Key("@type")
	public String type;
	
	@Key("@src")
	public String src;
}
