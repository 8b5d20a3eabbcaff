/*
 * Atom link element whose rel and href attributes the API client maps through @Key. find returns
 * the href of the first link with the given rel.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

import java.util.List;

public class Link {
	@Key("@rel")
	public String rel;

	@Key("@href")
	public String href;

	/**
	 * Href of the first link whose rel matches; null for a null list or no match.
	 */
	public static String find(List<Link> links, String rel) {
		if(links != null) {
			for(Link link : links) {
				// Comparing from the argument skips links without a rel, but a null rel argument
				// throws.
				if(rel.equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}
}
