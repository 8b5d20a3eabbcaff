/*
 * Holds a debug flag fixed at false and an enableLogging method with an empty body.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

public class Debug {
	public static final boolean ENABLED = false;

	public static void enableLogging() {
	}
}
