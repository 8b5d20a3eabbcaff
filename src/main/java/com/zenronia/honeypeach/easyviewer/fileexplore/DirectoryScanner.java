package com.zenronia.honeypeach.easyviewer.fileexplore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zenronia.honeypeach.easyviewer.FileExploreActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that is responsible for scanning a directory for the contents and
 * submitting the results into the current Handler.
 */
public class DirectoryScanner extends Thread
{
	private static final int PROGRESS_STEPS = 50;

	private static final String TAG = "OIFM_DirScanner";

	private File currentDirectory;
	private Context context;
	private Handler handler;
	private long operationStartTime;
	private int direction;
	/**
	 * Polled between entries; once set, no result message is sent and references are dropped.
	 */
	public boolean cancel;

	public DirectoryScanner(File currentDirectory, Context context, Handler handler, int direction)
	{
		super("Directory Scanner");
		
		this.currentDirectory = currentDirectory;
		this.context = context;
		this.handler = handler;
		this.direction = direction;
	}

	/**
	 * Drops the Context and Handler so a finished or cancelled scan no longer holds them.
	 */
	private void clearData()
	{
		context = null;
		handler = null;
	}

	@Override
	public void run()
	{
		// list the directory's contents
		File[] toScan = currentDirectory.listFiles();
		
		// A cancel that arrives while listing the directory ends the scan before any message is
		// sent.
		if(cancel)
		{
			clearData();
		} else {
			
			// listFiles() returns null for a non-directory or an I/O error; the scan then reports
			// two empty lists.
			int files = toScan == null ? 0 : toScan.length;
			// Start time for the one-second delay in updateProgress.
			operationStartTime = SystemClock.uptimeMillis();
	
			// create different lists for directories and files
			List<FileItem> listDir = new ArrayList<FileItem>(files);
			List<FileItem> listFile = new ArrayList<FileItem>(files);
	
			// current progress
			int progress = 0;
	
			// separate the directories from the files
			if (toScan != null)
			{
	
				// go through all the files
				for (File f : toScan)
				{
					// is the user trying to cancel the operation?
					if (cancel)
					{
						clearData();
						return;
					}
	
					progress++;
	
					// update progress bar
					updateProgress(progress, files);
	
					// separate out
					if (f.isDirectory())
					{
						// The child count stays 0 when the folder cannot be listed.
						int folderItems = 0;
	
						File[] items = f.listFiles();
						if (items != null)
						{
							folderItems = items.length;
						}
	
						// add to the directories list
						listDir.add(new FileItem(f.getName(), FileItem.TypeFolder, folderItems));
					} else
					{
						// add to the files list
						listFile.add(new FileItem(f.getName(), FileItem.TypeFile, f.lastModified(),
							f.length()));
					}
				}
			}
	
			// sort both lists
			Collections.sort(listDir, new ICComparator());
			Collections.sort(listFile, new ICComparator());
	
			// update dir contents
			if (!cancel)
			{ // the user might have pressed cancel when the operation was
				// completing
				// create directory contents list
				DirectoryContents dc = new DirectoryContents();
				dc.listDir = listDir;
				dc.listFile = listFile;
	
				// create the message to send back to main thread
				Message msg = handler.obtainMessage(FileExploreActivity.MSG_SCAN_DIRECTORY_FINISHED);
				// arg1 returns the direction given to the constructor unchanged.
				msg.arg1 = direction;
				msg.obj = dc;
				
				// send the message
				msg.sendToTarget();
	
			}
	
			// clear data after finishing
			clearData();
		}
	}

	/**
	 * Sends MSG_SCAN_PROGRESS with arg1 as done and arg2 as total on every 50th entry, and only after
	 * one second. For example, 120 entries are checked at 50 and 100.
	 */
	private void updateProgress(int prog, int max)
	{
		// update progressbar every 50th step and only if longer than a second has passed since the operation started
		if (prog % PROGRESS_STEPS == 0)
		{
			long now = SystemClock.uptimeMillis();
			if (now - operationStartTime >= 1000)
			{
				Message msg = handler.obtainMessage(FileExploreActivity.MSG_SCAN_PROGRESS);
				msg.arg1 = prog;
				msg.arg2 = max;
				msg.sendToTarget();
			}
		}
	}
}
