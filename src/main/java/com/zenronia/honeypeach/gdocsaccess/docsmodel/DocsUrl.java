/*
 * Wraps a documents-list address in the API client's GoogleUrl so that parameters can be added
 * before a request. One factory takes any address; the other uses the fixed default private-full
 * feed.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.googleapis.GoogleUrl;

/**
 * URL of a documents list request. The query of the given URL is parsed into its parameters, so
 * interceptors can add more before the request is sent.
 */
public class DocsUrl extends GoogleUrl {
	private static final String DefaultPrivateFull = "https://docs.google.com/feeds/default/private/full";

	public DocsUrl(String encodedUrl) {
		super(encodedUrl);
	}

	public static DocsUrl fromURL(String url) {
		return new DocsUrl(url);
	}

	public static DocsUrl forDefaultPrivateFull() {
		return new DocsUrl(DefaultPrivateFull);
	}
}
