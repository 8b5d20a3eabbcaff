/*
 * Model of a parsed Atom feed: the API client fills links through the @Key mapping, and
 * getNextLink takes the link whose rel is next as the address of the following page.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Atom feed; the link elements carry the URL of the next page.
 */
public class Feed {
	private static final String LinkRelNext = "next";

	@Key("link")
	public List<Link> links;

	/**
	 * Null when the feed has no further page.
	 */
	public String getNextLink() {
		return Link.find(links, LinkRelNext);
	}
}
