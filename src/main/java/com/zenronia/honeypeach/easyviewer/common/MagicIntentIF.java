package com.zenronia.honeypeach.easyviewer.common;

/**
 * Holds intent extra keys; only the URL key so far.
 */
public class MagicIntentIF {

	// Intent extra key holding the URL to open
	public static final String KeyURL		= "URL";
	
}
