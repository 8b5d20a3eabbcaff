/*
 * Lists files on external storage and sends a chosen document to an upload thread; when the upload
 * succeeds, the returned resource id opens a viewer activity. There are two list modes. Normal
 * mode scans one directory at a time. Filter mode searches from the storage root and lists
 * matching files in groups, each under a folder separator row. Background work (the directory
 * scanner, FilterThread and LocalUploadThread) gets currentHandler, whose cases update the list,
 * progress views and dialogs. Browsing starts only after an account name is known, either at
 * onCreate or after the account activity returns, and the uploaded resource is deleted once the
 * viewer returns.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.admob.AdMobMgr;
import com.zenronia.honeypeach.easyviewer.common.FetchTargetIntentIF;
import com.zenronia.honeypeach.easyviewer.fileexplore.DirectoryContents;
import com.zenronia.honeypeach.easyviewer.fileexplore.DirectoryScanner;
import com.zenronia.honeypeach.easyviewer.fileexplore.FileItem;
import com.zenronia.honeypeach.easyviewer.fileexplore.FileItemListAdapter;
import com.zenronia.honeypeach.easyviewer.fileexplore.FilterTypeItems;
import com.zenronia.honeypeach.easyviewer.fileexplore.FolderNameSeparator;
import com.zenronia.honeypeach.easyviewer.fileexplore.LocalUploadThread;
import com.zenronia.honeypeach.easyviewer.fileexplore.UploadTaskMessage;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.AiFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.DocFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.DocxFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.DxfFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.FileSuperUtils;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.FileUtils;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.PdfFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.PptFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.PptxFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.PsdFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.XlsFileFilter;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.XlsxFileFilter;
import com.zenronia.honeypeach.easyviewer.model.FileHelper;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class FileExploreActivity extends ListActivity {
	/**
	 * Direction values travel from browseTo through refreshList and the scanner back to
	 * showDirectoryContents, where only Direction_Back makes it reselect the folder just left.
	 */
	private static final int Direction_Forword = 0;
	private static final int Direction_Back = 1;
	 
	/**
	 * Normal shows one directory and resolves taps against currentDirectory; Filter shows grouped
	 * search results and resolves taps against the separator row above them.
	 */
	private static final int BrowserLayer_Normal = 0;
	private static final int BrowserLayer_Filter = 1;
	
	/**
	 * Both the starting folder and the root of every filter search; it is fixed once when the
	 * class loads.
	 */
	private static final File START_DIR_FILE = new File(Environment.getExternalStorageDirectory().toString());
	
	/**
	 * Backing list for the current adapter; it is cleared and refilled in place, and in filter
	 * mode mFilterListAdapter is built over this same list.
	 */
	private ArrayList<FileItem> directoryEntries = new ArrayList<FileItem>();
	private List<FileItem> mListDir = new ArrayList<FileItem>();
	private List<FileItem> mListFile = new ArrayList<FileItem>();
	/**
	 * An empty path until the first browseTo replaces it; that first call then stores this
	 * placeholder as mPreviousDirectory.
	 */
	private File currentDirectory = new File("");
	/**
	 * Directory left by the last browseTo, used after going up a level to put the selection back
	 * on the child folder.
	 */
	private File mPreviousDirectory;
	private TextView mTopStatusBarText;
	private TextView mEmptyText;
	private ProgressBar mProgressBar;
	
	/**
	 * Codes read by currentHandler, which also switches on
	 * UploadTaskMessage.MSG_UPLOADTASK_FINISHED; a duplicate value among these cases would not
	 * compile.
	 */
	public static final int MSG_SCAN_DIRECTORY_FINISHED = 1;
	public static final int MSG_SCAN_PROGRESS = 2;
	public static final int MSG_FILTER_PART_FINISHED = 3;
	public static final int MSG_FILTER_ALL_FINISHED = 4;
	
	// Dialog Ids
	private static final int DIALOGID_UPLOADING = 1;
	/**
	 * This class calls onCreateDialog directly instead of showDialog, so each use builds a new
	 * dialog that the activity does not manage.
	 */
	private static final int DIALOGID_UPLOAD_FAILED = 2;
	private static final int DIALOGID_FILESIZE_CONFIRM = 3;
	
	/**
	 * Request codes that let onActivityResult tell the account picker's result from the viewer's
	 * result.
	 */
	private static final int REQUEST_AUTHENTICATE = 0;
	private static final int REQUEST_STARTDOCSVIEW = 2;
	
	/**
	 * Number of folders entered by tapping. Back goes up while it is positive and shows the exit
	 * hint at zero. Example: tapping into A and then B gives 2, two Backs return to the start
	 * folder, and the third Back shows the hint.
	 */
	private int mStepsBack;
	int mBrowserLayer;
	int mFilterStatus; 

	/**
	 * Scanner still running, if any; refreshList sets its cancel flag before starting a new one,
	 * and showDirectoryContents drops it once its result arrives.
	 */
	private DirectoryScanner mDirectoryScanner;
	
	// action bar button
	private ImageView ivActionFilterBy;
	private ImageView ivActionSortBy;
	private ImageView ivActionSortBySep;
	
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; openFile asks for confirmation only above this size.
	 */
	private static final long FILESIZE_LIMIT = (5 * 1024 * 1024); // 5 MB

	/**
	 * Apart from FilterStatusNone, these values are the row indexes into filterIFTable (0 to 5),
	 * so their order has to match the table's rows.
	 */
	private static final int FilterStatusNone = -1;
	private static final int FilterStatusAllSupport = 0;
    private static final int FilterStatusPdf = 1;
    private static final int FilterStatusWord = 2;
    private static final int FilterStatusPowerPoint = 3;
    private static final int FilterStatusExcel = 4;
    private static final int FilterStatusSupportedImages = 5;
	
	/**
	 * Set to Executing by refreshList and actionFilter and back to Idle when the scan or filter
	 * finishes; the filter button ignores taps while it is Executing.
	 */
	private static final int ExecuteStatusIdle = 0;
	private static final int ExecuteStatusExecuting = 1;
	int mExecuteStatus;
	
	FileItemListAdapter mFilterListAdapter;
	
	/**
	 * Kept so the item handlers can dismiss the popup; a new popup is built on each tap of the
	 * filter button.
	 */
	QuickAction filterQuickAction = null;
	QuickAction sortQuickAction = null;

    DocsClient client;
    GDocsProxy docsProxy;
	ProgressDialog mProgressDialog;
    LocalUploadThread mUploadThread;
    /**
     * File waiting on the size confirmation dialog; its Yes button opens this file.
     */
    File savedDelayFile;
    
    String accountName; 
    /**
     * A first Back at the top level shows the hint and sets this flag, and a second Back passes
     * the key to the superclass; browsing, filtering, opening a file or answering No clears it.
     */
    boolean bShowedExitHint;
    
    /**
     * Resource id of the last successful upload, deleted once the viewer returns; opening another
     * file or a failed upload resets it to null.
     */
    String mDelResID;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fileexplore_list);
        // show AD view
		AdMobMgr.showAds(this, R.id.felist_adview, "");
        mTopStatusBarText = (TextView)findViewById(R.id.fel_status_text);
        mEmptyText = (TextView)findViewById(R.id.fel_empty_text);
        mProgressBar = (ProgressBar)findViewById(R.id.fel_scan_progress);
        //progress bar create by dialog
        mProgressDialog = null;
        mUploadThread = null;
        // The list gets focus and touch focus here so key input reaches it before any rows load.
        getListView().setOnCreateContextMenuListener(this);
        getListView().setEmptyView(findViewById(R.id.fel_empty));
        getListView().setTextFilterEnabled(true);
        getListView().requestFocus();
        getListView().requestFocusFromTouch();
        createTopActionBar();
        // Starts in normal mode at depth zero, idle, with no filter, no pending file and no exit
        // hint shown.
        mStepsBack = 0;
        mBrowserLayer = BrowserLayer_Normal;
        mFilterStatus = FilterStatusNone;
        mExecuteStatus = ExecuteStatusIdle;
        bShowedExitHint = false;
        savedDelayFile = null;
        FileHelper.confirmAppFolder();
	    docsProxy = new GDocsProxy(this);
    	client = docsProxy.getDocsClientInstance();
    	accountName = docsProxy.getCurrentAccountName();
        // With a known account, browsing starts at once; otherwise the account picker runs, and
        // browsing starts in onActivityResult.
        if (accountName != null) {
        	browseTo(START_DIR_FILE, Direction_Forword);
        } else {
        	// 调用 Google 账户选择对话框
        	Intent intent = new Intent();
        	intent.setClass(this, GoogleAccountActivity.class);
        	startActivityForResult(intent, REQUEST_AUTHENTICATE);
        }
    }
    
    /**
     * Maps a tapped row to a file. Separator rows are ignored. In filter mode the folder comes
     * from the nearest separator above the row; otherwise it comes from currentDirectory.
     * Directories are browsed into and files go to openFile through browseTo.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FileItemListAdapter adapter = (FileItemListAdapter)getListAdapter();
        if (adapter != null) {
        	FileItem fileItem = (FileItem)adapter.getItem(position);
        	if (!fileItem.isSeparator) {
        		String file = fileItem.name;
        		String curdir;
        		if (mBrowserLayer != BrowserLayer_Normal) {
        			// search up its folder separator
        			curdir = null;
        			// Walks upward from the row above the tap. Example: with rows [separator
        			// "/x/docs", a.pdf, b.pdf], tapping position 2 checks 1 and then 0, and takes
        			// "/x/docs".
        			for (int i=position-1; i>=0; i--) {
        				FileItem tryItem = (FileItem)adapter.getItem(i);
        				if (tryItem.isSeparator) {
        					curdir = tryItem.feSeparator.getSeparatorText();
        					break;
        				}
        			}        			
        		} else {
        			curdir = currentDirectory.getAbsolutePath();
        		}
        		// If no separator lies above the row, curdir stays null and the tap does nothing.
        		if (curdir != null) {
        			File clickedFile = FileUtils.getFile(curdir, file);
        			if (clickedFile != null) {
        				if (clickedFile.isDirectory()) {
        					// Only entering a folder adds a step, so Back can later walk up
        					// exactly the folders the user tapped into.
        					mStepsBack++;
        				}
        				browseTo(clickedFile, Direction_Forword);
        			}
        		}
        	}
        }
    }
    
    /**
     * Builds the six filter items once and reuses them in every popup the filter button creates.
     * Each item starts its filter unless that filter is already active, then dismisses and drops
     * the popup. The popup opens only while no scan or filter is running.
     */
    private void createTopActionBar() {
        Resources res = getResources();
		ActionItem filterAllSupportedItem     	= new ActionItem();    	
		filterAllSupportedItem.setTitle(res.getString(R.string.fe_list_filter_allsupported));
		filterAllSupportedItem.setIcon(this.getResources().getDrawable(R.drawable.gdocs_allitems));	//show icon
		filterAllSupportedItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking the active filter again only closes the popup, with no new search.
				if (mFilterStatus != FilterStatusAllSupport) {
					actionFilter(FilterStatusAllSupport);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem filterPdfItem     	= new ActionItem();    	
		filterPdfItem.setTitle(res.getString(R.string.fe_list_filter_pdf));
		filterPdfItem.setIcon(this.getResources().getDrawable(R.drawable.gdocs_pdf));	//show icon
		filterPdfItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterStatus != FilterStatusPdf) {
					actionFilter(FilterStatusPdf);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});

		ActionItem filterWordItem     	= new ActionItem();
		filterWordItem.setTitle(res.getString(R.string.fe_list_filter_word));
		filterWordItem.setIcon(this.getResources().getDrawable(R.drawable.fe_word));	//show icon
		filterWordItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterStatus != FilterStatusWord) {
					actionFilter(FilterStatusWord);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem filterExcelItem     	= new ActionItem();    	
		filterExcelItem.setTitle(res.getString(R.string.fe_list_filter_excel));
		filterExcelItem.setIcon(this.getResources().getDrawable(R.drawable.fe_excel));	//show excel icon
		filterExcelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterStatus != FilterStatusExcel) {
					actionFilter(FilterStatusExcel);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem filterPptItem     	= new ActionItem();    	
		filterPptItem.setTitle(res.getString(R.string.fe_list_filter_powerpoint));
		filterPptItem.setIcon(this.getResources().getDrawable(R.drawable.fe_ppt));	//show ppt icon
		filterPptItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterStatus != FilterStatusPowerPoint) {
					actionFilter(FilterStatusPowerPoint);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem filterSupportedImageItem     	= new ActionItem();    	
		filterSupportedImageItem.setTitle(res.getString(R.string.fe_list_filter_supportedimages));
		filterSupportedImageItem.setIcon(this.getResources().getDrawable(R.drawable.fe_drawing));	//show drawing icon
		filterSupportedImageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterStatus != FilterStatusSupportedImages) {
					actionFilter(FilterStatusSupportedImages);
				}
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ivActionFilterBy = (ImageView)findViewById(R.id.fetopbar_filterby);
		ivActionFilterBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a scan or filter runs, the tap is ignored and no popup opens.
				if (mExecuteStatus == ExecuteStatusIdle) {
	            	filterQuickAction = new QuickAction(v);
	            	filterQuickAction.addActionItem(filterAllSupportedItem);
	            	filterQuickAction.addActionItem(filterPdfItem);
	            	filterQuickAction.addActionItem(filterWordItem);
	            	filterQuickAction.addActionItem(filterExcelItem);
	            	filterQuickAction.addActionItem(filterPptItem);
	            	filterQuickAction.addActionItem(filterSupportedImageItem);
	            	filterQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
	            	filterQuickAction.show();
				}
			}
		});
    }
    
    /**
     * Uploading shows an indeterminate progress dialog whose Back key stops a live upload thread
     * and closes it. Upload failed shows an alert whose OK just closes it. Size confirm opens the
     * saved file on Yes and clears the exit hint on No.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case DIALOGID_UPLOADING:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setIndeterminate(true);
        	progressDialog.setMessage(getResources().getString(R.string.gdocs_list_gdocs_converting));
        	progressDialog.setCancelable(true);
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					boolean used = false;
					// Returning true for Back keeps the key from reaching the dialog's default
					// cancel handling after the upload has been stopped here.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
        				if (mUploadThread != null) {
	    	        		if (mUploadThread.isAlive()) {
	    	        			mUploadThread.stopUpload();
	    	        		}
    	        		}
    	            	if (mProgressDialog != null) {
    	            		mProgressDialog.dismiss();
    	            		mProgressDialog = null;
    	            	}
    	            	used = true;
					}
					return used;
        		}
        	});
            dialog = progressDialog;
            break;
        case DIALOGID_UPLOAD_FAILED:
            dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(R.string.dev_common_gdocs_convertfailed)
                .setCancelable(true)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
            break;
         case DIALOGID_FILESIZE_CONFIRM:
             dialog = new AlertDialog.Builder(this)
                 .setIcon(android.R.drawable.ic_dialog_alert)
                 .setTitle(R.string.app_name)
                 .setMessage(R.string.dev_common_filesize_confirm)
                 .setCancelable(true)
                 .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     	// Opens the stored file without checking its size again; the null check
                     	// skips a Yes that arrives with no file pending.
                     	if (savedDelayFile != null) {
                    		openFileWithoutConfirm(savedDelayFile);
                     	}
                     }
                 })
                 .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 //clean showed hint
                    	 bShowedExitHint = false;
                     }
                 })
                 .create();
             break;
        default:
        	dialog = null;
        	break;
        }
        return dialog;
    }
    
    /**
     * Shows the bar again after filter mode hid it, and sets its text to the directory's path.
     */
    void showTopStatusBar(File curDir) {
    	//update text
        if (mTopStatusBarText.getVisibility() != android.view.View.VISIBLE) {
        	mTopStatusBarText.setVisibility(android.view.View.VISIBLE);
        }
        mTopStatusBarText.setText(curDir.getPath());
    }
    
    /**
     * Used when entering filter mode, where results come from many folders and there is no single
     * path to show.
     */
    void hideTopStatusBar() {
    	if (mTopStatusBarText.getVisibility() != android.view.View.GONE) {
    		mTopStatusBarText.setVisibility(android.view.View.GONE);
    	}
    }
    
    /**
     * Handles a finished scan: folders are appended before files into directoryEntries. A new
     * adapter is set, the state returns to idle, and after going up the folder just left is
     * selected.
     */
    void showDirectoryContents(DirectoryContents dirContents, int direction) {   	
		// Dropping the reference means a later refreshList has no finished scanner to cancel.
		mDirectoryScanner = null;
    	// These fields now refer to the scanner's own lists, which the next refreshList or
    	// actionFilter clears; by then their rows have already been copied into directoryEntries.
    	mListDir = dirContents.listDir;
    	mListFile = dirContents.listFile;
		directoryEntries.ensureCapacity(mListDir.size() + mListFile.size());
		addAllElements(directoryEntries, mListDir);
		addAllElements(directoryEntries, mListFile);
		FileItemListAdapter ftla = new FileItemListAdapter(this, directoryEntries);
		setListAdapter(ftla);
		getListView().setTextFilterEnabled(true);
		mExecuteStatus = ExecuteStatusIdle;
		// Only going up reselects a row, so that the folder just left stays in view.
		if (direction == Direction_Back) {
			selectInList(mPreviousDirectory);
		}
		mProgressBar.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Appends in index order, which keeps the order the scanner produced.
     */
    private void addAllElements( List<FileItem> addTo, List<FileItem> addFrom) {
		for( int i=0, size=addFrom.size(); i<size; i++ ) {
			addTo.add( addFrom.get(i) );
		}
    }
	
    //根据上次目录
    private void selectInList(File selectFile) {
    	// Selects the first row whose name equals the file's name; if no row matches, the
    	// selection stays where it is.
    	String filename = selectFile.getName();
		FileItemListAdapter ftla = (FileItemListAdapter)getListAdapter();
		FileItem ft;
		for(int i=0, count=ftla.getCount(); i<count; i++) {
		  ft = (FileItem)ftla.getItem(i);
		  if (ft.name.equals(filename)) {
			  getListView().setSelection(i);
			  break;
		  }
		}
    }
    
    /**
     * Directories become the current directory, update the path bar and start a rescan; anything
     * else goes to openFile. Browsing also clears the exit hint, so leaving the top level needs
     * two Backs again.
     */
    private void browseTo(final File aDirectory, int direction){
    	if (aDirectory.isDirectory()) {
    		bShowedExitHint = false;
    		mPreviousDirectory = currentDirectory;
    		currentDirectory = aDirectory;
            showTopStatusBar(currentDirectory);
    		refreshList(direction);
    	} else {
    		openFile(aDirectory);
    	}
    }
    
	/**
	 * Cancels any running scan through its flag, then empties the lists and detaches the adapter
	 * so stale rows vanish. It then starts a new scanner on currentDirectory with the handler and
	 * direction. The progress bar stays hidden until a progress message shows it.
	 */
	private void refreshList(int direction) {
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
    	directoryEntries.clear();
    	mListDir.clear();
    	mListFile.clear();
    	mEmptyText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
  
		//clear list
		setListAdapter(null);
		//dir scan list status
		mExecuteStatus = ExecuteStatusExecuting;
		mDirectoryScanner = new DirectoryScanner(currentDirectory, this, currentHandler, direction);
		mDirectoryScanner.start();
	}
    
    /**
     * Rejects unsupported extensions with a hint. Files above the limit wait for confirmation;
     * others open at once. Example: a 6 MB file is 6,291,456 > 5,242,880 bytes and is confirmed
     * first, while one of exactly 5,242,880 bytes opens directly, because the test is strictly
     * greater.
     */
    private void openFile(File aFile) {
    	// unsupported file type
		if (!ExtensionUtils.isSupportedLocalFile(aFile.getName())) {
			PromptHint.showUnsupportFileHint(getApplicationContext());
			return;
		}
    	if (aFile.length() > FILESIZE_LIMIT) {
    		savedDelayFile = aFile;
	        Dialog dlg = onCreateDialog(DIALOGID_FILESIZE_CONFIRM);
	        dlg.show();
    	} else {
    		openFileWithoutConfirm(aFile);
    	}
    }

    /**
     * Clears the pending file and the previous resource id. It then starts the upload thread with
     * the docs client and handler and shows the progress dialog. The result comes back as
     * MSG_UPLOADTASK_FINISHED.
     */
    void openFileWithoutConfirm(File aFile) {
		savedDelayFile = null;
		mDelResID = null;

		bShowedExitHint = false;
		
    	// upload and show progress
        mUploadThread = new LocalUploadThread(client, currentHandler, aFile);
        mUploadThread.start();
        mProgressDialog = (ProgressDialog)onCreateDialog(DIALOGID_UPLOADING);
        mProgressDialog.show();
    }
    
    /**
     * The step count stops at zero. At the filesystem root getParent is null, so nothing is
     * browsed. Going up uses Direction_Back so the folder left is reselected.
     */
    private void upOneLevel(){
		if( mStepsBack > 0 ) {
			mStepsBack--;
		}
    	if(currentDirectory.getParent() != null){
    		browseTo(currentDirectory.getParentFile(), Direction_Back);
    	}
    }
    
    /**
     * After the account picker: RESULT_OK with status 1 records the account and starts browsing,
     * RESULT_OK with any other status does nothing, and any other result finishes the activity.
     * After the viewer, whatever its result, the resource from the last upload is deleted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 当本界面中用户完成了选择 Google 账号后，将会调用本函数来获得账号名。
		DocumentListEntry entry;	
		
		super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case REQUEST_AUTHENTICATE:
        	Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE");
        	if (resultCode == RESULT_OK) {
        		Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE RESULT_OK");
        		// Browsing starts only when the account status extra is 1.
        		if (data.getIntExtra(GoogleAccountActivity.RESULT_ACCOUNT_STATUS, 0) == 1) {
        			// The proxy is refreshed before browsing so later uploads use the newly chosen
        			// account.
        			accountName = data.getStringExtra(GoogleAccountActivity.RESULT_CHANGED_ACCOUNTNAME);
        	        docsProxy.updateAccount();
        			docsProxy.gotAccount(this);
        			browseTo(START_DIR_FILE, Direction_Forword);
        		}
        	} else {
            	Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE else");
        		this.finish();
        	}
        	break;
    	case REQUEST_STARTDOCSVIEW:
    		// 删除已上载的文件。 The delete goes over the network, so it runs on its own thread.
			entry = new DocumentListEntry();
			entry.resID = mDelResID;
	    	Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res begin ");
	    	new Thread() {
	    		@Override
	    		public void run() {
	    			try {
	    				// A failed delete is only logged; nothing is retried or shown to the user.
	    				client.executeDeleteDocumentOrFile(entry);
	    				Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Successed! ");
	    			} catch (IOException e) {
	    				Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Failed! ");
	    				e.printStackTrace();
	    			}
	    		}
	    	}.start();
    		break;
    	}
    }

    /**
     * For Back, leaving filter mode comes first, which stops the search and reloads
     * currentDirectory. Next comes going up while mStepsBack is positive. At the top, the first
     * press shows the exit hint and the second goes to the superclass. Other keys always go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean used = false;
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        //quit confirm
	        used = true;
	        // Back from filter mode returns to the directory that was current before filtering,
	        // because actionFilter never changes currentDirectory.
	        if (mBrowserLayer == BrowserLayer_Filter) {
	        	if (mFilterThread != null) {
	        		mFilterThread.stopFilter();
	        		mFilterThread = null;
	        	}
				mBrowserLayer = BrowserLayer_Normal;
				mFilterStatus = FilterStatusNone;
				// recovery
				browseTo(currentDirectory, Direction_Forword);
			} else if( mStepsBack > 0 ) {
				upOneLevel();
	        } else {
	        	// The hint press returns true, so the activity stays open until the next Back.
	        	if (!bShowedExitHint) {
	        		PromptHint.showExitHint(this);
	        		bShowedExitHint = true;
	        	} else {
	        		used = super.onKeyDown(keyCode, event);
	        	}
	        }
	        break;
	    default:
	    	used = super.onKeyDown(keyCode, event);
	        break;
	    }
	    return used;
    }


    /**
     * When the activity is finishing, rather than being destroyed for a configuration change,
     * System.exit ends the whole process.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		if(isFinishing()) {
			System.exit(0);
		}
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * each case runs on the UI thread. Scan results carry the contents in obj and the direction in
     * arg1. Upload results carry the status in arg1, the resource id in obj and a type in arg2.
     */
    private Handler currentHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_SCAN_DIRECTORY_FINISHED:
    			showDirectoryContents((DirectoryContents)msg.obj, msg.arg1);
    			break;
    		case MSG_SCAN_PROGRESS:
    			setProgress(msg.arg1, msg.arg2);
    			break;
    		case MSG_FILTER_PART_FINISHED:
    			showFilterContents((FilterTypeItems)msg.obj);
    			break;
    		case MSG_FILTER_ALL_FINISHED:
    			actionFilterFinish();
    			break;
    		case UploadTaskMessage.MSG_UPLOADTASK_FINISHED:
    			if (msg.arg1 == UploadTaskMessage.UploadResult_Success) {
    				actionUploadSuccess((String)msg.obj, msg.arg2);
    			} else {
    				actionUploadFailed();
    			}
    			break;
    		}
        }
    };
    
    /**
     * Only makes the scan progress bar visible again after refreshList hid it.
     */
    void setProgress(int progress, int maxProgress) {
	    mProgressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Held so Back can stop the search; actionFilterFinish and the Back handler reset it to null.
     */
    private FilterThread mFilterThread = null;
    class FilterThread extends Thread {
    	private Handler handler;
    	private int filterType;
    	private FileSuperUtils fileUtils;
    	
    	public FilterThread(Handler handler, int filterType) {
    		this.handler = handler;
    		this.filterType = filterType;
    	}
    	
    	public void run() {
			// The filter type picks a row of filterIFTable, and the search always starts from the
			// storage root, not from currentDirectory.
			FilenameFilter[] filter = filterIFTable[filterType];
			fileUtils = new FileSuperUtils(handler, filterType);
			fileUtils.listFilesAsArrayAsyc(FileExploreActivity.START_DIR_FILE, filter, -1);
		}
    	
    	/**
    	 * fileUtils is set only inside run, so a stop that comes before the thread runs does
    	 * nothing.
    	 */
    	public void stopFilter() {
    		if (fileUtils != null) {
    			fileUtils.cancelAsyc();
    		}
    	}
    };
    
    /**
     * Switches to filter mode and records the filter so picking it again is skipped. It empties
     * the lists and sets a new filter adapter over directoryEntries, then shows progress and hides
     * the path bar. The search runs on a new FilterThread whose partial results arrive as
     * MSG_FILTER_PART_FINISHED.
     */
    void actionFilter(int filterType) {
		mBrowserLayer = BrowserLayer_Filter;
		mFilterStatus = filterType;
		bShowedExitHint = false;
		directoryEntries.clear();
    	mListDir.clear();
    	mListFile.clear();
    	mEmptyText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
  
		mFilterListAdapter = new FileItemListAdapter(this, directoryEntries);
		setListAdapter(mFilterListAdapter);
		getListView().setTextFilterEnabled(true);
		//dir scan list status
		mExecuteStatus = ExecuteStatusExecuting;
		hideTopStatusBar();
		//search mode
		mFilterThread = new FilterThread(currentHandler, filterType);
		mFilterThread.start();
    }
    
    /**
     * The layer check keeps a finish message that arrives after Back has left filter mode from
     * marking a running directory scan as idle.
     */
    void actionFilterFinish() {
    	if (mBrowserLayer == BrowserLayer_Filter) {
    		mFilterThread = null;
    		mExecuteStatus = ExecuteStatusIdle;
    		mEmptyText.setVisibility(View.VISIBLE);
    		mProgressBar.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Rows follow the FilterStatus values: 0 all ten types, 1 PDF, 2 doc/docx, 3 ppt/pptx, 4
     * xls/xlsx, 5 dxf/psd/ai.
     */
    private static final FilenameFilter[][] filterIFTable = 
	{
	    new FilenameFilter[] {new PdfFileFilter(), new DocFileFilter(), new DocxFileFilter(), new PptFileFilter(), new PptxFileFilter(), new XlsFileFilter(), new XlsxFileFilter(), new DxfFileFilter(), new PsdFileFilter(), new AiFileFilter()},
	    new FilenameFilter[] {new PdfFileFilter()},
	    new FilenameFilter[] {new DocFileFilter(), new DocxFileFilter()},
	    new FilenameFilter[] {new PptFileFilter(), new PptxFileFilter()},
	    new FilenameFilter[] {new XlsFileFilter(), new XlsxFileFilter()},
	    new FilenameFilter[] {new DxfFileFilter(), new PsdFileFilter(), new AiFileFilter()},
	};
    
    /**
     * Partial results that arrive after leaving filter mode are dropped. Otherwise the adapter is
     * set again and the views are redrawn to show the added rows.
     */
    private void showFilterContents(FilterTypeItems ftItem) {
    	if (mBrowserLayer == BrowserLayer_Filter) {
	    	addFileTypeItemsToAdapter(ftItem);
			setListAdapter(mFilterListAdapter);
			getListView().invalidateViews();
    	}
	}
    
    /**
     * Appends one file row per File, with its name, modification time and length.
     */
    void makeFileItemsFromFiles(File files[]) {
    	directoryEntries.ensureCapacity(files.length);
        for (File currentFile : files ) {
    		FileItem newFileItem = new FileItem(currentFile.getName(), FileItem.TypeFile,  
                    currentFile.lastModified(), currentFile.length());
    		directoryEntries.add( newFileItem );
        }
    }
    
    /**
     * Each batch adds one separator row followed by its files, which is the order onListItemClick
     * needs, because it reads the separator text as the folder path. Example: a parent folder with
     * two files adds three rows, hence the capacity of size + 1.
     */
    void addFileTypeItemsToAdapter(FilterTypeItems ftItems){
        // Create a folder name separator and add it to the list
        List<FileItem> files = new ArrayList<FileItem>(ftItems.items.size()+1);
        files.add(new FileItem(new FolderNameSeparator(ftItems.parent)));
        for (File file : ftItems.items) {
            FileItem newFileItem = new FileItem(file.getName(), FileItem.TypeFile,  
                    file.lastModified(), file.length());
    		files.add(newFileItem);
        }

        mFilterListAdapter.addFileItems(files);
    }
    
    /**
     * Closes the progress dialog and keeps the resource id, so onActivityResult can delete it
     * after the viewer returns. It then opens ActExternal with the fetch target and resource id as
     * extras.
     */
    void actionUploadSuccess(String resID, int type){
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
		mDelResID = resID;
		
        Intent intent = new Intent(this, ActExternal.class);
        intent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_GDocs);
        intent.putExtra(FetchTargetIntentIF.KeyResID, resID);
        // A type of 1 adds the single-page extra for the viewer.
        if (type == 1) {
        	intent.putExtra(FetchTargetIntentIF.KeySinglePage, FetchTargetIntentIF.ValueSinglePage);
        }
        startActivityForResult(intent, REQUEST_STARTDOCSVIEW);
    }

    /**
     * Closes the progress dialog and clears the resource id, then shows the failure alert, built
     * directly like the other dialogs.
     */
    void actionUploadFailed(){
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
		mDelResID = null;
    	
    	Dialog dlg = onCreateDialog(DIALOGID_UPLOAD_FAILED);
    	dlg.show();
    	//show ok dialog
    }
}
