/*
 * Walks a folder tree depth first and posts one message for each folder that holds matching files.
 * A final message follows the walk unless it was cancelled. listFilesAsArrayAsyc drives the
 * recursive listFolder, and cancelAsyc may be called from another thread, which is why the flag is
 * volatile. A folder's matches are sent, in sorted order, before any of its subfolders are walked.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import android.os.Handler;

import com.zenronia.honeypeach.easyviewer.FileExploreActivity;
import com.zenronia.honeypeach.easyviewer.fileexplore.FilterTypeItems;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks a folder tree for files that any of the given filters accepts. Each folder holding matches
 * is reported on its own as MSG_FILTER_PART_FINISHED, the end of the walk as
 * MSG_FILTER_ALL_FINISHED.
 */
public class FileSuperUtils {
	private Handler handler;
	private int filterType;
	/**
	 * Checked before each folder and file, so a cancelled walk stops soon and reports nothing more.
	 */
	private volatile boolean cancel;

	public FileSuperUtils(Handler handler, int filterType) {
		this.handler = handler;
		this.filterType = filterType;
	}

	/**
	 * Runs on the calling thread. A negative depth walks the whole tree; 0 looks at dir alone.
	 */
	public void listFilesAsArrayAsyc(File dir, FilenameFilter[] filters, int depth) {
		listFolder(dir, filters, depth);
		if (!cancel) {
			handler.sendMessage(handler.obtainMessage(FileExploreActivity.MSG_FILTER_ALL_FINISHED));
		}
	}

	public void cancelAsyc() {
		cancel = true;
	}

	private void listFolder(File dir, FilenameFilter[] filters, int depth) {
		// listFiles gives null for a path that isn't a folder or can't be read; such a folder is
		// skipped without a message.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		// File compares by path name, so matches and subfolders come out in name order.
		Arrays.sort(children);
		List<File> matches = new ArrayList<File>();
		List<File> folders = new ArrayList<File>();
		for (File child : children) {
			if (cancel) {
				return;
			}
			if (child.isDirectory()) {
				folders.add(child);
			} else if (accepts(filters, dir, child.getName())) {
				matches.add(child);
			}
		}
		// A folder without matches sends nothing, even if its subfolders have some.
		if (matches.size() > 0) {
			FilterTypeItems items = new FilterTypeItems();
			items.filterType = filterType;
			items.parent = dir;
			items.items = matches;
			handler.sendMessage(handler.obtainMessage(FileExploreActivity.MSG_FILTER_PART_FINISHED, items));
		}
		// Each level lowers depth by one: 1 walks dir and its direct subfolders, and a negative
		// depth never reaches 0, so it walks the whole tree.
		if (depth != 0) {
			for (File folder : folders) {
				if (cancel) {
					return;
				}
				listFolder(folder, filters, depth - 1);
			}
		}
	}

	/**
	 * True if any filter accepts the name; an empty filter array accepts nothing.
	 */
	private static boolean accepts(FilenameFilter[] filters, File dir, String name) {
		for (FilenameFilter filter : filters) {
			if (filter.accept(dir, name)) {
				return true;
			}
		}
		return false;
	}
}
