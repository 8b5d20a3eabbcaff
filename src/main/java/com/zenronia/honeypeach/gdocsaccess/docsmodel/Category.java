/*
 * Binds a feed category's scheme, term and label attributes, and looks up a label by term.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

import java.util.List;

public class Category {
	@Key("@scheme")
	public String scheme;
	
	@Key("@term")
	public String term;
	
	@Key("@label")
	public String label;
	
	/**
	 * Returns the label of the first category whose term matches, or null for a null list or no
	 * match; term must be non-null.
	 */
	public static String findLabel(List<Category> categorys, String term) {
		if(categorys != null) {
			for(Category c : categorys) {
				if(term.equals(c.term)) {
					return c.label;
				}
			}
		}
		return null;
	}
}
