/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenronia.honeypeach.easyviewer;

public class GDocsListActivity
{
}
