package com.zenronia.honeypeach.easyviewer.model;

public class DocCreateOption {
	/**
	 * Maximum of threads;
	 */
	public int mMaxThread = 5;
}
