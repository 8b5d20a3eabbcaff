/*
 * Shows the signed-in account's Google Docs list in a list view and lets the user browse folders,
 * filter by type, sort by date or title, and open items. Worker threads fetch feed pages, the root
 * collections or converted exports, and report back through gdocsHandle, so all list and view
 * state changes on the UI thread. Received entries pile up in orgEntryList, and each view is built
 * as an EntryBind list held in a HierarchicalStack of StackContent levels. collectionLayers holds
 * the title for each level, shown in the top bar: level 0 is the full list, level 1 a filter or
 * the root collections, and deeper levels are folder contents. The taskStatus bit flags record
 * which fetches are awaited, and they decide when newly arrived pages are offered through the
 * bottom "more" button.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.admob.AdMobMgr;
import com.zenronia.honeypeach.easyviewer.common.FetchTargetIntentIF;
import com.zenronia.honeypeach.easyviewer.common.MagicIntentIF;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.easyviewer.model.FileHelper;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.util.HierarchicalStack;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsUrl;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListFeed;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.EntryFilter;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.ResourceType;
import com.zenronia.honeypeach.gdocsaccess.util.AlphaBetaComparator;
import com.zenronia.honeypeach.gdocsaccess.util.AlphaBetaSortHelper;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivide;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivideCreator;
import com.zenronia.honeypeach.gdocsaccess.util.DrawingEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.FileEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.GroupByDateHelper;
import com.zenronia.honeypeach.gdocsaccess.util.OfficeFileEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.PdfEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.PresentationEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.SpreadsheetEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.StarredEntryFilter;
import com.zenronia.honeypeach.gdocsaccess.util.TextEntryFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * As a ListActivity it gets its list view from getListView and its rows from the adapter passed to
 * setListAdapter. Apart from the handler they post to, the worker threads use only workFolderResID
 * and client of this activity; every other field is read and written on the UI thread.
 */
public final class ActGDocsList extends ListActivity {
	/**
	 * Item ids for the options menu; MENU_ACCOUNTS appears only while at least two accounts exist.
	 */
	private static final int MENU_ABOUTICONS = 0;
	private static final int MENU_ACCOUNTS = 1;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; a
	 * REQUEST_STARTDOCSVIEW return triggers deletion of the resource named by delResID.
	 */
	private static final int REQUEST_AUTHENTICATE = 0;
	private static final int REQUEST_SWITCHACCOUNT = 1;
	private static final int REQUEST_STARTDOCSVIEW = 2;

	/**
	 * Ids for onCreateDialog, which this code calls directly and then shows, so each use builds a
	 * new dialog instead of one managed by the activity.
	 */
	private static final int DialogID_CancelableLoading = 0;
	private static final int DialogID_SafeLoading = 1;
	private static final int DialogID_InitLoading = 2;
	private static final int DialogID_RootCollLoading = 3;
	private static final int DialogID_GDocsConverting = 4;
	private static final int DialogID_GDocsConvertFailed = 5;

	/**
	 * Stored in StackContent.sortType and dispatched by groupBySortType: date sorting groups rows
	 * under date separators, title sorting gives a flat sorted list.
	 */
	private static final int SortByDate = 0;
	private static final int SortByTitle = 1;

	/**
	 * Values from FilterStatusStarred upward index filterIFTable, so this order and the order of
	 * that array must match.
	 */
	private static final int FilterStatusAllItems = 0;
	private static final int FilterStatusCollections = 1;
	private static final int FilterStatusStarred = 2;
	private static final int FilterStatusDocument = 3;
	private static final int FilterStatusPresentation = 4;
	private static final int FilterStatusSpreadsheet = 5;
	private static final int FilterStatusPdf = 6;
	private static final int FilterStatusDrawingAndImage = 7;
	private static final int FilterStatusFiles = 8;
	private static final int FilterStatusOfficeFiles = 9;

	/**
	 * Bit flags held in taskStatus. Wait flags lie inside TaskStatusMask_Wait: 0x00000100 &
	 * 0x00ffff00 is nonzero, while TaskStatus_Update_GetGDocsList gives 0x01000000 & 0x00ffff00 =
	 * 0, so checkWaitTaskStatus ignores the update flag.
	 */
	private static final int TaskStatusMask_Wait = 0x00ffff00;
	private static final int TaskStatus_NoTask = 0x00000000;
	private static final int TaskStatus_Wait_GetFirstGDocsListFinish = 0x00000100;
	private static final int TaskStatus_Wait_FetchRootColFinish = 0x00000200;
	private static final int TaskStatus_Update_GetGDocsList = 0x01000000;

	/**
	 * Resource id of the PDF produced by a conversion; set when MSG_GDOCS_EXPORTANDUPDATE_FINISHED
	 * arrives and used on the REQUEST_STARTDOCSVIEW return to delete that resource through client.
	 */
	String delResID;

	/**
	 * True once paging has ended: the last page came, the fetch failed, or the user stopped it.
	 * onPrepareOptionsMenu offers account switching only while it is true.
	 */
	boolean bGetGDocsListFinished;

	/**
	 * Filter of the shown view; the filter actions return early when asked for the filter already
	 * in force.
	 */
	private int filterStatus;
	/**
	 * Changed only through setTaskStatus, addTaskStatus and removeTaskStatus.
	 */
	private int taskStatus;

	private ProgressBar middleProgress;
	private TextView middleEmptyText;

	/**
	 * The first back press at the root shows an exit hint and sets this; the second press
	 * finishes. Navigation, filter and sort actions reset it, so the hint is shown again after
	 * them.
	 */
	boolean bShowedExitHint;

	private FrameLayout flTopStatusBar;
	private ProgressBar tsBarProgress;
	private TextView tsBarStatusText;

	private FrameLayout flBottomStatusBar;
	private Button bsBarBtnMore;

	/**
	 * Holds the progress dialog currently up; onCreateDialog assigns it, and each close path
	 * dismisses it and sets it back to null.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Popups built anew on each tap of the top bar icons; the item listeners dismiss them and drop
	 * the reference.
	 */
	QuickAction filterQuickAction = null;
	QuickAction sortQuickAction = null;

	/**
	 * One StackContent per navigation level; the top level's bindList is what the adapter shows,
	 * and the depth decides whether back goes up a level or toward exit.
	 */
	HierarchicalStack gdocsHierStack = new HierarchicalStack();

	/**
	 * Null until the first root-collection result is handled; after that the collections filter
	 * reuses it without fetching again.
	 */
	private List<Entry> orgRootCollectionList;

	/**
	 * Every entry received so far, appended page by page in arrival order; only initMCDate clears
	 * it.
	 */
	private List<Entry> orgEntryList = new ArrayList<Entry>(100);
	/**
	 * Copy of a prefix of orgEntryList; the "more" button extends it to the full list and rebuilds
	 * the stack levels from it.
	 */
	List<Entry> orgTempEntryList = new ArrayList<Entry>(100);  // Orginial Filtered GDocs list
	/**
	 * Number of feed pages merged into orgEntryList. Each StackContent keeps the count its rows
	 * were built from, and updateRootStack and updateAllStacks rebuild a level only when that
	 * count is lower.
	 */
	int accumulateFeeds;
	private GDocsEntryViewAdapter entryViewAdapter = null;

	/**
	 * One title per navigation level, account name first; updateTopStatusBarText shows the last
	 * one.
	 */
	private List<String> collectionLayers = new ArrayList<String>();

	private ImageView ivActionFilterBy;
	private ImageView ivActionSortBy;

	/**
	 * Written by GDocsListFetchThread once it has found or created the work folder, then handed to
	 * the client.
	 */
	String workFolderResID;
	GDocsProxy docsProxy;
	String accountName;
	DocsClient client;

	/**
	 * Current worker threads, kept so the back-key listeners of the progress dialogs can stop
	 * them; set to null when their work ends or is stopped.
	 */
	GDocsListFetchThread gDLFetchThread;
	GDocsRootCollectionFetchThread gDRootCollFetchThread;
	GDocsConvertThread gDConvertThread;

	/**
	 * Codes posted by the worker threads; for list pages arg1 is 1 when another page follows and 0
	 * on the last one.
	 */
	public static final int MSG_GET_FIRST_GDOCSLIST_FINISHED = 0;
	public static final int MSG_GET_NEXT_GDOCSLIST_FINISHED = 1;
	public static final int MSG_GET_GDOCSLIST_ERROR = 2;
	public static final int MSG_GET_FIRST_GDOCSROOTCOLLECTION_FINISHED = 3;
	public static final int MSG_GET_NEXT_GDOCSROOTCOLLECTION_FINISHED = 4;
	public static final int MSG_GET_GDOCSROOTCOLLECTION_ERROR = 5;

	/**
	 * Codes from the conversion threads; obj carries the new resource id for a PDF export and the
	 * local file path for a drawing.
	 */
	public static final int MSG_GDOCS_EXPORTANDUPDATE_FINISHED = 100;
	public static final int MSG_GDOCS_EXPORTANDUPDATE_ERROR = 101;
	public static final int MSG_GDOCS_EXPORTDRAWING_FINISHED = 102;
	public static final int MSG_GDOCS_EXPORTDRAWING_ERROR = 103;

	/**
	 * Created on the UI thread while the activity is constructed, so handleMessage runs there;
	 * messages are the only way results from the worker threads reach the lists and views.
	 */
	Handler gdocsHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_GET_FIRST_GDOCSLIST_FINISHED:
				{
					doGetFirstGDocsListFinished((DocumentListFeed)msg.obj, msg.arg1);
					break;
				}
				case MSG_GET_NEXT_GDOCSLIST_FINISHED:
				{
					doGetNextGDocsListFinished((DocumentListFeed)msg.obj, msg.arg1);
					break;
				}
				case MSG_GET_GDOCSLIST_ERROR:
				{
					// On a list fetch error the dialog closes, the wait flag is cleared and paging
					// counts as finished, so account switching can be offered again; pages already
					// merged stay in orgEntryList.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					removeTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);
					gDLFetchThread = null;
					bGetGDocsListFinished = true;
					//TODO Need notification to users
					break;
				}
				case MSG_GET_FIRST_GDOCSROOTCOLLECTION_FINISHED:
				{
					// arg2 is the page count the activity passed when it started the
					// root-collection thread.
					doGetFirstGDocsRootCollectionFinished((DocumentListFeed)msg.obj, msg.arg1, msg.arg2);
					break;
				}
				case MSG_GET_NEXT_GDOCSROOTCOLLECTION_FINISHED:
				{
					// Have no this case
					break;
				}
				case MSG_GET_GDOCSROOTCOLLECTION_ERROR:
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// orgRootCollectionList stays null after this error, so choosing collections
					// again starts a new fetch.
					removeTaskStatus(TaskStatus_Wait_FetchRootColFinish);
					gDRootCollFetchThread = null;
					//TODO Need notification to users
					break;
				}
				case MSG_GDOCS_EXPORTANDUPDATE_FINISHED:
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// obj is the resource id of the exported PDF; it is kept for the delete done
					// when the viewer returns.
					delResID = (String)msg.obj;
					Intent intent = new Intent(ActGDocsList.this, ActExternal.class);
					intent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_GDocs);
					intent.putExtra(FetchTargetIntentIF.KeyResID, delResID);
					// The request code brings control back to onActivityResult when the viewer
					// closes, which is where delResID is used.
					startActivityForResult(intent, REQUEST_STARTDOCSVIEW);

					break;
				}
				case MSG_GDOCS_EXPORTANDUPDATE_ERROR:
				case MSG_GDOCS_EXPORTDRAWING_ERROR:
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// No converted resource id was received, so nothing is left for the viewer
					// return to delete.
					delResID = null;
					// The alert is built and shown here each time; the activity does not manage it
					// as a dialog.
					onCreateDialog(DialogID_GDocsConvertFailed).show();
					break;
				}
				case MSG_GDOCS_EXPORTDRAWING_FINISHED:
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// The name list takes an array of names; here it holds the single exported drawing.
					String[] nameArray = new String[1];
					// obj carries the local PNG path chosen when the drawing thread was created.
					nameArray[0] = (String)msg.obj;

					Intent intent = new Intent(ActGDocsList.this, ActExternal.class);
					// Started without a result, so closing the drawing view triggers no delete.
					intent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_PreCreate);  // Just display
					intent.putExtra(FetchTargetIntentIF.KeyNameList, nameArray);

					startActivity(intent);
					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * Builds the screen, then either starts loading the list for the current account or asks for
	 * an account first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.gdocs_list);

		// Banner Ad View
		AdMobMgr.showAds(this, R.id.gdocslist_adview, "");
        
		// Order matters: initMCDate clears state, the create methods look up the views, and
		// initViewStatus runs last because its hide calls need those views.
		initMCDate();
        createTopActionBar();
        createStatusBar();
        createMiddleFrame();
        initViewStatus();

		// The local folders are confirmed before any conversion can write into them.
		FileHelper.confirmAppFolder();
		FileHelper.confirmGDocsDrawingFolder();

        // docsProxy supplies the client shared with every worker thread and the current account
        // name, which picks the path below.
        docsProxy = new GDocsProxy(this);
		client = docsProxy.getDocsClientInstance();
		accountName = docsProxy.getCurrentAccountName();

		getListView().setTextFilterEnabled(true);
		registerForContextMenu(getListView());

		if (accountName != null) {
			Logging.i("GOOGLEACCOUNT", "current account : "+accountName);
			// Layer 0 is the account name, shown in the top bar at the root.
			collectionLayers.add(0, accountName);

			// Init googledocuments
			docsProxy.gotAccount(this);

			// TODO Need check getFirst async fetch status and last get next async fetch status
			gDLFetchThread = new GDocsListFetchThread(client, gdocsHandle);
			// The init dialog's back key stops this fetch and closes the activity.
			mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_InitLoading);
			mProgressDialog.show();
			// The wait flag is set before the thread starts, so until the first page or an error
			// clears it, checkWaitTaskStatus reports a pending fetch and the switch-account item
			// stays hidden.
			addTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);
			bGetGDocsListFinished = false;
			gDLFetchThread.start();
		}
		else {
			Logging.i("GOOGLEACCOUNT", "current account : null");
			// Without an account the top bar shows a placeholder text while GoogleAccountActivity
			// runs; its result arrives as REQUEST_AUTHENTICATE.
			collectionLayers.add(0, (String)getResources().getText(R.string.gdocs_list_no_googleaccount)); // TODO: No Google Account present in device
			Intent intent = new Intent();
			intent.setClass(this, GoogleAccountActivity.class);
			startActivityForResult(intent, REQUEST_AUTHENTICATE);
		}

		updateTopStatusBarText();
	}

	// Dont clear filterStatus and taskStatus
	private void initViewStatus() {
		// Hides the top progress spinner, the empty-list text and the bottom "more" bar;
		// middleProgress is left as it is.
		hideTopStatusBarProgress();
		hideMiddleFrame();
		hideBottomStatusBar();
	}

	/**
	 * Resets navigation and data so an account starts empty: stack, filter, task flags, cached
	 * root collections, thread references, titles and both entry lists. Called from onCreate and
	 * on an account switch before the new fetch.
	 */
	private void initMCDate() {
		gdocsHierStack.clear();
		filterStatus = FilterStatusAllItems;
		setTaskStatus(TaskStatus_NoTask);
		orgRootCollectionList = null;
		gDRootCollFetchThread = null;
        gDConvertThread = null;
		bShowedExitHint = false;

		collectionLayers.clear();
     	orgEntryList.clear();
     	orgTempEntryList.clear();

     	if (orgRootCollectionList != null) {
     		orgRootCollectionList.clear();
     		orgRootCollectionList = null;
     	}
	}

	/**
	 * Each progress branch stores the new dialog in mProgressDialog as well as returning it;
	 * callers then cast and show it. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DialogID_CancelableLoading:
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.gdocs_list_loading));
				mProgressDialog.setCancelable(true); // Can be cancel by back key
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bProcessed = false;
						// Back is consumed here, and a consumed key never reaches the dialog's own
						// cancel handling, so this dialog stays up until code dismisses it.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							bProcessed = true;
						}

						return bProcessed;
				    }
				} );

				dialog = mProgressDialog;
				break;
			}
			case DialogID_SafeLoading:
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.gdocs_list_loading));
				mProgressDialog.setCancelable(false); // Can't be cancel by back key

				dialog = mProgressDialog;
				break;
			}
			case DialogID_InitLoading:  // When init
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.gdocs_list_loading));
				mProgressDialog.setCancelable(true); // Can be cancel by back key
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bProcessed = false;
						if(keyCode == KeyEvent.KEYCODE_BACK){
							// Back during the first load stops the fetch, clears its wait flag and
							// closes the activity. stopFetch only sets a flag that the thread
							// checks between requests, so a request already running still
							// finishes.
							if (gDLFetchThread != null) {
								if (gDLFetchThread.isAlive()) {
									gDLFetchThread.stopFetch();
									bGetGDocsListFinished = true;
									// TODO: Need double check taskstatus and about async fetch
									removeTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);
									gDLFetchThread = null;
								}
							}
							
							finish();
							bProcessed = true;
						}

						return bProcessed;
				    }
				} );
				dialog = mProgressDialog;
				break;
			}
			case DialogID_RootCollLoading:
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.gdocs_list_loading));
				mProgressDialog.setCancelable(true); // Can be cancel by back key
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bProcessed = false;
						if(keyCode == KeyEvent.KEYCODE_BACK){
							// Back during the collections load stops that thread and closes the
							// dialog but keeps the activity, with orgRootCollectionList still
							// null.
							if (gDRootCollFetchThread != null) {
								if (gDRootCollFetchThread.isAlive()) {
									gDRootCollFetchThread.stopFetch();
									removeTaskStatus(TaskStatus_Wait_FetchRootColFinish);
									gDRootCollFetchThread = null;
								}
							}

							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}

							bProcessed = true;
						}

						return bProcessed;
				    }
				} );
				dialog = mProgressDialog;
				break;
			}
			case DialogID_GDocsConverting:
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.gdocs_list_gdocs_converting));
				mProgressDialog.setCancelable(true); // Can be cancel by back key
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bProcessed = false;
						if(keyCode == KeyEvent.KEYCODE_BACK){
							// Back during a conversion only raises the stop flag and closes the
							// dialog; the thread still completes its request and then, seeing the
							// flag, deletes an exported PDF or posts nothing for a drawing.
							if (gDConvertThread != null) {
								if (gDConvertThread.isAlive()) {
									gDConvertThread.stopConvert();
								}
							}

							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							bProcessed = true;
						}

						return bProcessed;
				    }
				} );
				dialog = mProgressDialog;
				break;
			}
			case DialogID_GDocsConvertFailed:
			{
				String msgContent = getString(R.string.dev_common_gdocs_convertfailed);
				// The OK listener is empty; the alert closes itself when its button is clicked.
				return new AlertDialog.Builder(this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(R.string.app_name)
			    .setMessage(msgContent)
			    .setCancelable(true)
			    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {

			        }
			    })
			   .create();
			}
			default:
				break;
		}

		return dialog;
	}

	/**
	 * position indexes the top level's bindList, the same list the adapter shows; separator rows
	 * and binds without an entry do nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		StackContent curStackContent = (StackContent)gdocsHierStack.peek();
		List<EntryBind> curBindList = curStackContent.bindList;
		EntryBind entryBand = curBindList.get(position);
		if (entryBand.isSeparator == false) {
			if (entryBand.entry != null) {
				if (entryBand.entry.getResType() == ResourceType.Res_Folder) {
					// Push current stack content
					bShowedExitHint = false;
					// The folder title becomes the new top-bar text.
					collectionLayers.add(entryBand.entry.title);
					List<EntryBind> newEntryBindList = new ArrayList<EntryBind>();
					// Children are picked out of orgEntryList by the folder's resID. The new level
					// keeps the current filterStatus, the page count and that resID, which
					// updateAllStacks needs to rebuild it when more pages arrive.
					List<Entry> folderList = Entry.listEntrys(orgEntryList, entryBand.entry.resID);
					// TODO When manual refrsh need refresh here
					groupBySortType(folderList, newEntryBindList, SortByDate);
					// The row position is saved on the level being left, so upOneLevel can scroll
					// back to this folder.
					curStackContent.listPos = position;
					gdocsHierStack.push(new StackContent(folderList, newEntryBindList, filterStatus, SortByDate, accumulateFeeds, 0, entryBand.entry.resID));

					entryViewAdapter.setEntryBindList(newEntryBindList);
					getListView().invalidateViews();
					getListView().setSelection(0);
					// An empty folder shows the no-items text instead of a blank list.
					if (newEntryBindList.size() <= 0) {
						showMiddleText();
					}

					updateTopStatusBarText();
				} else if (entryBand.entry.getResType() == ResourceType.Res_Document ||
						entryBand.entry.getResType() == ResourceType.Res_Presentation ||
						entryBand.entry.getResType() == ResourceType.Res_Spreadsheet) {
					// Google Docs document types are converted to PDF first
					bShowedExitHint = false;
					// The id part is what follows the last colon, e.g. "kind:0123456789abcdef"
					// gives "0123456789abcdef" and the name "dev_temp_0123456789.pdf".
					// substring(0, 10) requires at least ten characters there and throws
					// otherwise.
					String docId = entryBand.entry.resID.substring(entryBand.entry.resID.lastIndexOf(":") + 1);
					String outFileName = "dev_temp_" + docId.substring(0, 10) + ".pdf";
					// The entry is cast to DocumentListEntry, the type the thread constructor
					// takes.
					gDConvertThread = new GDocsExportAndUploadThread(gdocsHandle, (DocumentListEntry)entryBand.entry, outFileName);
					mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_GDocsConverting);
					// The converting dialog is shown before start, so a back press can reach
					// gDConvertThread through that dialog's key listener.
					mProgressDialog.show();
					gDConvertThread.start();
				} else if (entryBand.entry.getResType() == ResourceType.Res_Drawing) {
					bShowedExitHint = false;
					// Drawings are exported to a local PNG named from the resID and shown from
					// that file, so no delete follows.
					String fileName = FileHelper.createDrawingPngName(entryBand.entry.resID);
					Logging.i("GDOCS", "Drawing save path : "+fileName);
					gDConvertThread = new GDocsExportDrawingThread(gdocsHandle, (DocumentListEntry)entryBand.entry, fileName);
					mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_GDocsConverting);
					mProgressDialog.show();
					gDConvertThread.start();
				} else if ((entryBand.entry.getResType() == ResourceType.Res_Pdf) ||
						(ExtensionUtils.isMatchOfficeMinetype(entryBand.entry.content.type))) {
					Intent intent = new Intent(this, ActExternal.class);
					intent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_GDocs);
					intent.putExtra(FetchTargetIntentIF.KeyResID, entryBand.entry.resID);
					startActivity(intent);
				} else if (ExtensionUtils.isMatchDPA(entryBand.entry.content.type)) {
					Intent intent = new Intent(this, ActExternal.class);
					intent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_GDocs);
					intent.putExtra(FetchTargetIntentIF.KeyResID, entryBand.entry.resID);
					// Same launch as above plus the single-page flag.
					intent.putExtra(FetchTargetIntentIF.KeySinglePage, FetchTargetIntentIF.ValueSinglePage);
					startActivity(intent);
				} else {
					PromptHint.showUnsupportFileHint(this);
				}
			}
		}
	}

	/**
	 * Build top function bar
	 */
    private void createTopActionBar() {

    	// The nine filter items and two sort items are built once here and captured by the icon
    	// listeners, which make a fresh QuickAction from them on each tap. Each item runs its
    	// action and then dismisses and drops its popup.
    	Resources res = getResources();
    	
    	ActionItem allItem = new ActionItem();
    	allItem.setTitle(res.getString(R.string.gdocs_list_filter_allitems));
    	allItem.setIcon(getResources().getDrawable(R.drawable.gdocs_allitems));
    	allItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the root view with all items.
				actionFilterAllItems();
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
    	});

		ActionItem folderItem = new ActionItem();		
		folderItem.setTitle(res.getString(R.string.gdocs_list_filter_collections));
		folderItem.setIcon(getResources().getDrawable(R.drawable.gdocs_collection));
		folderItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the root collections, fetching them on first use.
				actionFilterRootCollections();
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});

		ActionItem documentItem = new ActionItem();
		documentItem.setTitle(res.getString(R.string.gdocs_list_filter_document));
		documentItem.setIcon(getResources().getDrawable(R.drawable.gdocs_document));
		documentItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type filters share actionFilter; the constant passed is also the filterIFTable
				// index.
				actionFilter(FilterStatusDocument);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem starredItem = new ActionItem();		
		starredItem.setTitle(res.getString(R.string.gdocs_list_filter_starred));
		starredItem.setIcon(getResources().getDrawable(R.drawable.gdocs_star));
		starredItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFilter(FilterStatusStarred);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem prensentItem = new ActionItem();
		prensentItem.setTitle(res.getString(R.string.gdocs_list_filter_presentation));
		prensentItem.setIcon(getResources().getDrawable(R.drawable.gdocs_presentation));
		prensentItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        actionFilter(FilterStatusPresentation);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem spreadSheetItem = new ActionItem();		
		spreadSheetItem.setTitle(res.getString(R.string.gdocs_list_filter_spreadsheet));
		spreadSheetItem.setIcon(getResources().getDrawable(R.drawable.gdocs_spreadsheet));
		spreadSheetItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFilter(FilterStatusSpreadsheet);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem pdfItem = new ActionItem();
		pdfItem.setTitle(res.getString(R.string.gdocs_list_filter_pdf));
		pdfItem.setIcon(getResources().getDrawable(R.drawable.gdocs_pdf));
		pdfItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFilter(FilterStatusPdf);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem drawingItem = new ActionItem();		
		drawingItem.setTitle(res.getString(R.string.gdocs_list_filter_drawingandimage));
		drawingItem.setIcon(getResources().getDrawable(R.drawable.gdocs_drawing));
		drawingItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFilter(FilterStatusDrawingAndImage);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});
		
		ActionItem fileItem = new ActionItem();		
		// This item uses FilterStatusOfficeFiles, index 9 in filterIFTable.
		fileItem.setTitle(res.getString(R.string.gdocs_list_filter_officefiles));
		fileItem.setIcon(getResources().getDrawable(R.drawable.gdocs_file));
		fileItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionFilter(FilterStatusOfficeFiles);
				if (filterQuickAction != null) {
					filterQuickAction.dismiss();
					filterQuickAction = null;
				}
			}
		});

		
		ivActionFilterBy = (ImageView) findViewById(R.id.gdocstopbar_filterby);
		ivActionFilterBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is anchored to the tapped icon and lists items in the order added
				// here, with starred placed before document.
				filterQuickAction = new QuickAction(v);
				filterQuickAction.addActionItem(allItem);
				filterQuickAction.addActionItem(folderItem);
				filterQuickAction.addActionItem(starredItem);
				filterQuickAction.addActionItem(documentItem);
				filterQuickAction.addActionItem(prensentItem);
				filterQuickAction.addActionItem(spreadSheetItem);
				filterQuickAction.addActionItem(pdfItem);
				filterQuickAction.addActionItem(drawingItem);
				filterQuickAction.addActionItem(fileItem);
				filterQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
				filterQuickAction.show();
			}
		});
	
		ActionItem sortByDateItem = new ActionItem();		
		sortByDateItem.setTitle(res.getString(R.string.gdocs_list_sort_date));
		sortByDateItem.setIcon(getResources().getDrawable(R.drawable.gdocs_sortbydate));
		sortByDateItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSortByDate();
				if (sortQuickAction != null) {
					sortQuickAction.dismiss();
					sortQuickAction = null;
				}
			}
		});
		
		ActionItem sortByTitleItem = new ActionItem();		
		sortByTitleItem.setTitle(res.getString(R.string.gdocs_list_sort_title));
		sortByTitleItem.setIcon(getResources().getDrawable(R.drawable.gdocs_sortbytitle));
		sortByTitleItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSortByTitle();
				if (sortQuickAction != null) {
					sortQuickAction.dismiss();
					sortQuickAction = null;
				}
			}
		});
		
		ivActionSortBy = (ImageView) findViewById(R.id.gdocstopbar_sortby);
		ivActionSortBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sort popup offers only date and title; each acts on the top level alone.
				sortQuickAction = new QuickAction(v);
				sortQuickAction.addActionItem(sortByDateItem);
				sortQuickAction.addActionItem(sortByTitleItem);
				sortQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
				sortQuickAction.show();
			}
		});
    }

    private void createStatusBar() {
    	flTopStatusBar = (FrameLayout)findViewById(R.id.gdocslist_topstatusbar);
    	tsBarProgress = (ProgressBar)findViewById(R.id.gdocslist_status_progress);
    	tsBarStatusText = (TextView)findViewById(R.id.gdocslist_status_text);
    	flBottomStatusBar = (FrameLayout)findViewById(R.id.gdocslist_bottomstatusbar);
    	bsBarBtnMore = (Button)findViewById(R.id.gdocslist_bottom_more);
    	// The "more" button is shown by doGetNextGDocsListFinished or after the collections result
    	// when new pages have arrived.
    	bsBarBtnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bShowedExitHint = false;
				// Update all
				updateOrgTmpEntryList();
				// updateOrgTmpEntryList first appends only the pages not yet copied;
				// updateAllStacks then rebuilds each level whose page count is behind, refilling
				// bind lists in place, including the list the adapter shows.
				updateAllStacks(orgTempEntryList, accumulateFeeds);  // Current stack updated in this.
				// The bar hides because the pending pages are now merged into the levels.
				hideBottomStatusBar();

				StackContent stackContent = (StackContent)gdocsHierStack.peek();

				// The empty text follows the rebuilt top level.
				if (stackContent.bindList.size() <= 0) {
					showMiddleText();
				} else {
					hideMiddleText();
				}
			}
		});
    }

    private void createMiddleFrame() {
		middleProgress = (ProgressBar)findViewById(R.id.gdocslist_middle_progress);
		middleEmptyText = (TextView)findViewById(R.id.gdocslist_middle_emptytext);    	
    }

    /**
     * The show and hide helpers compare first so setVisibility runs only on a change; GONE takes
     * the bars out of the layout, while the middle views use INVISIBLE and keep their space.
     */
    private void showBottomStatusBar() {
		if (flBottomStatusBar.getVisibility() != View.VISIBLE) {
			flBottomStatusBar.setVisibility(View.VISIBLE);
		}
    }

    void hideBottomStatusBar() {
		if (flBottomStatusBar.getVisibility() != View.GONE) {
			flBottomStatusBar.setVisibility(View.GONE);
		}
    }

    private void showTopStatusBarProgress() {
		if (tsBarProgress.getVisibility() != View.VISIBLE) {
			tsBarProgress.setVisibility(View.VISIBLE);
		}
    }

    private void hideTopStatusBarProgress() {
		if (tsBarProgress.getVisibility() != View.GONE) {
			tsBarProgress.setVisibility(View.GONE);
		}
    }

    /**
     * Shows the last title; with an empty list the old text stays.
     */
    private void updateTopStatusBarText() {
    	int size = collectionLayers.size();
		if (size > 0) {
			String result = collectionLayers.get(size - 1);
			tsBarStatusText.setText(result);
		}
    }

    /**
     * Makes collectionLayers exactly two titles with the account name second, for a filter or
     * collections view at level 1. Examples: [] becomes [acct, acct]; [acct, Folder A, Folder B]
     * loses Folder B and then becomes [acct, acct].
     */
    private void forceToCollectionLayer1() {
    	int size = collectionLayers.size();
    	if (size == 0) {
    		collectionLayers.add(0, accountName);
    		collectionLayers.add(1, accountName);
    	} else if (size == 1) {
    		collectionLayers.add(1, accountName);
    	} else if (size == 2) {
    		collectionLayers.set(1, accountName);
    	} else {
    		while (true) {
    			size = collectionLayers.size();
    			if (size <= 2) {
    				break;
    			}

    			collectionLayers.remove(size - 1);
    		}

    		collectionLayers.set(1, accountName);
    	}
    }

    /**
     * Trims collectionLayers to its first title, for the root view. [] becomes [acct]; [acct,
     * acct, Folder A] becomes [acct]; an existing first title is kept, not replaced.
     */
    private void forceToCollectionLayer0() {
    	int size = collectionLayers.size();
    	if (size == 0) {
    		collectionLayers.add(0, accountName);
    	} else {
    		while (true) {
    			size = collectionLayers.size();
    			if (size <= 1) {
    				break;
    			}

    			collectionLayers.remove(size - 1);
    		}
    	}
    }

    /**
     * Only the empty text is hidden; the middle progress bar is untouched.
     */
    private void hideMiddleFrame() {
    	if (middleEmptyText.getVisibility() != View.INVISIBLE) {
    		middleEmptyText.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Showing one of the two middle views hides the other.
     */
    private void showMutexMiddleProgress() {
    	if (middleProgress.getVisibility() != View.VISIBLE) {
    		middleProgress.setVisibility(View.VISIBLE);
    	}

    	if (middleEmptyText.getVisibility() != View.INVISIBLE) {
    		middleEmptyText.setVisibility(View.INVISIBLE);
    	}
    }

    private void showMutexMiddleText() {
    	if (middleEmptyText.getVisibility() != View.VISIBLE) {
    		middleEmptyText.setVisibility(View.VISIBLE);
    	}

    	if (middleProgress.getVisibility() != View.INVISIBLE) {
    		middleProgress.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * The no-items text is set only when the view turns visible; when it is already visible
     * nothing changes.
     */
    void showMiddleText() {
    	if (middleEmptyText.getVisibility() != View.VISIBLE) {
    		middleEmptyText.setVisibility(View.VISIBLE);
    		middleEmptyText.setText(R.string.gdocs_list_gdocs_noitem);
    	}
    }

    void hideMiddleText() {
    	if (middleEmptyText.getVisibility() != View.INVISIBLE) {
    		middleEmptyText.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Flags combine by OR and clear by AND NOT. Example: adding 0x100 and 0x200 gives 0x300;
     * removing 0x100 leaves 0x200, and checkWaitTaskStatus is still true.
     */
    private void setTaskStatus(int flag) {
    	taskStatus = flag;
    }

    private void addTaskStatus(int flag) {
    	taskStatus = taskStatus | flag;
    }

    void removeTaskStatus(int flag) {
    	taskStatus = taskStatus & (~flag);
    }

    /**
     * True if any bit of flag is set, so a multi-bit argument matches on any one of its bits.
     */
    private boolean checkTaskStatus(int flag) {
    	return ((taskStatus & flag) != 0);
    }

    /**
     * Example: 0x01000200 gives true from wait bit 0x200, while 0x01000000 gives false.
     */
    private boolean checkWaitTaskStatus() {
    	return ((taskStatus & TaskStatusMask_Wait) != 0);
    }

    private void enableActionBar() {
    }

    private void disableActionBar() {
    }

	/**
	 * Handles returns from the account chooser, the account switcher and the document viewer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_AUTHENTICATE:
				Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE");
				if (resultCode == Activity.RESULT_OK) {
					Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE RESULT_OK");
					// data must be non-null here. Only status 1 leads to loading; any other status
					// with RESULT_OK leaves the screen as it is.
					int accountStatus = data.getIntExtra(GoogleAccountActivity.RESULT_ACCOUNT_STATUS, 0);
					if (accountStatus == 1) {
						accountName = data.getStringExtra(GoogleAccountActivity.RESULT_CHANGED_ACCOUNTNAME);
						// onCreate started no fetch on this path, so the stack and lists are still
						// empty and only the titles need resetting.
						collectionLayers.clear();
						collectionLayers.add(accountName);
						updateTopStatusBarText();

						// Update accounts
						docsProxy.updateAccount();
						docsProxy.gotAccount(this);

						gDLFetchThread = new GDocsListFetchThread(client, gdocsHandle);
						mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_InitLoading);
						mProgressDialog.show();
						addTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);
						bGetGDocsListFinished = false;
						gDLFetchThread.start();
					}
				} else {
					Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE else");
					finish();
				}
				break;
			case REQUEST_SWITCHACCOUNT:
				Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_SWITCHACCOUNT");
				if (resultCode == Activity.RESULT_OK) {
					Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_SWITCHACCOUNT RESULT_OK");
					int accountStatus = data.getIntExtra(GoogleAccountActivity.RESULT_ACCOUNT_STATUS, 0);
					if (accountStatus == 1) {
						accountName = data.getStringExtra(GoogleAccountActivity.RESULT_CHANGED_ACCOUNTNAME);
						// Old list state is dropped before reloading: the adapter and list are
						// cleared, then initMCDate resets the stack, flags, caches and titles.
						collectionLayers.clear();
						if (entryViewAdapter != null) {
							entryViewAdapter.setEntryBindList(null);
						}

						setListAdapter(null);
						initMCDate();
						// Added after initMCDate, which clears the layers.
						collectionLayers.add(accountName);
						updateTopStatusBarText();

						// Update accounts
						docsProxy.updateAccount();
						docsProxy.gotAccount(this);

						gDLFetchThread = new GDocsListFetchThread(client, gdocsHandle);
						mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_InitLoading);
						mProgressDialog.show();
						addTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);
						bGetGDocsListFinished = false;
						gDLFetchThread.start();
					}

				} else {
					// A cancelled switch keeps the current account and list.
					Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_SWITCHACCOUNT else");
				}
				break;
			case REQUEST_STARTDOCSVIEW:
				// The viewer has returned, so the temporary PDF named by delResID is deleted, on
				// its own thread since it goes over the network. A failed delete is only logged.
				final DocumentListEntry entry = new DocumentListEntry();
				// Only resID is set on this entry, and that is all the delete call is given. This
				// runs for any resultCode.
				entry.resID = delResID;
				Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res begin ");
				new Thread() {
					@Override
					public void run() {
						try {
							client.executeDeleteDocumentOrFile(entry);
							Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Successed! ");
						} catch (IOException exception) {
							Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Failed! ");
							exception.printStackTrace();
						}
					}
				}.start();
			// The viewer case has no break and continues into default, which only breaks.
			default:
				break;
		}
	}

	/**
	 * Back walks up the stack; at the root, or with an empty stack, the first press shows the exit
	 * hint and the second finishes. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bProcessed = true;
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	int bakLength = gdocsHierStack.getLevels();
	    	if(bakLength > 1) {
	    		upOneLevel();
	    	} else {
	    		if (!bShowedExitHint) {
	    			PromptHint.showExitHint(this);
	    			bShowedExitHint = true;
	    		} else {
	    			finish();
	    		}
	    	}
	    	break;
	    default:
	    	bProcessed = super.onKeyDown(keyCode, event);
	    	break;
	  }

		return bProcessed;
	}

	/**
	 * When the activity is finishing, release runs and System.exit then ends the whole process,
	 * worker threads included.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			release();
			System.exit(0);
		}
    }

	/**
	 * The switch-account item is added only with two or more accounts; onPrepareOptionsMenu
	 * adjusts it before each showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ABOUTICONS, 0, getString(R.string.gdocs_list_menu_abouticons)).setIcon(R.drawable.guide_menu_about);
		int accountLength = docsProxy.getAccountsLength();
		if (accountLength >= 2) {
			menu.add(0, MENU_ACCOUNTS, 0, getString(R.string.gdocs_list_menu_switchaccount)).setIcon(R.drawable.gdocs_menu_switch_account);
		}
		return true;
	}

	/**
	 * Switching is offered only with two or more accounts, all pages loaded and no fetch awaited,
	 * so it is not available while a list or collection fetch is pending; otherwise the item is
	 * removed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean hasSwitchAccount = false;
		int accountLength = docsProxy.getAccountsLength();

		if ((accountLength >= 2) && bGetGDocsListFinished && (!checkWaitTaskStatus())) {
			hasSwitchAccount = true;
		} else {
			hasSwitchAccount = false;
		}
		// If there are more than one account,
		// show "Switch Accounts" menu item, otherwise
		// don't show it.
		if (hasSwitchAccount) {
			MenuItem item = menu.findItem(MENU_ACCOUNTS);
			if (item == null) {
				menu.add(0, MENU_ACCOUNTS, 0, getString(R.string.gdocs_list_menu_switchaccount)).setIcon(R.drawable.gdocs_menu_switch_account);
			}
		} else {
			menu.removeItem(MENU_ACCOUNTS);
		}
		return true;
	}

	/**
	 * About shows a dialog; account switching opens GoogleAccountActivity, whose result comes back
	 * as REQUEST_SWITCHACCOUNT.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ABOUTICONS:
				GDocsAboutIconsDialog aDialog = new GDocsAboutIconsDialog(this);
				aDialog.show();
				return true;
			case MENU_ACCOUNTS:
				bShowedExitHint = false;
				Intent intent = new Intent();
				intent.setClass(this, GoogleAccountActivity.class);
				startActivityForResult(intent, REQUEST_SWITCHACCOUNT);
				break;
		}

		return false;
	}

	/**
	 * Builds the root level from the first page: its entries join orgEntryList, the page count
	 * becomes 1, and level 0 is pushed with a null entryList because root views read orgEntryList
	 * directly.
	 */
	void doGetFirstGDocsListFinished(DocumentListFeed gdocsFeed, int haveMore) {
		removeTaskStatus(TaskStatus_Wait_GetFirstGDocsListFinish);

		orgEntryList.addAll(gdocsFeed.docs);

		accumulateFeeds = 1;
		filterStatus = FilterStatusAllItems;
		List<EntryBind> entryBindList = new ArrayList<EntryBind>(100);

		groupBySortType(orgEntryList, entryBindList, SortByDate);
		gdocsHierStack.push(new StackContent(null, entryBindList, filterStatus, SortByDate, accumulateFeeds, 0, null));

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// haveMore > 0 shows the top spinner while more pages follow; doGetNextGDocsListFinished
		// hides it on the last page.
		if (haveMore > 0) {
			showTopStatusBarProgress();
		} else {
			bGetGDocsListFinished = true;
		}

		// The adapter is made once and reused; later views only swap its bind list.
		if (entryViewAdapter == null) {
			entryViewAdapter = new GDocsEntryViewAdapter(this, entryBindList);
		} else {
			entryViewAdapter.setEntryBindList(entryBindList);
		}

		setListAdapter(entryViewAdapter);
	}

	/**
	 * Later pages only join orgEntryList and raise the page count; nothing shown is rebuilt until
	 * the user presses "more".
	 */
	void doGetNextGDocsListFinished(DocumentListFeed gdocsFeed, int haveMore) {

		orgEntryList.addAll(gdocsFeed.docs);
		accumulateFeeds ++;
		if (haveMore <= 0) {
			hideTopStatusBarProgress();
			bGetGDocsListFinished = true;
		}

		// With no fetch awaited the "more" bar appears now; while one is awaited the update flag
		// defers it. Example: a page arrives during the collections fetch and taskStatus goes from
		// 0x200 to 0x01000200; the collections result clears 0x200, finds the update flag, clears
		// it and shows the bar.
		if (!checkWaitTaskStatus()) {
			showBottomStatusBar();
		} else {
			// OR-ed into the status, so the wait flags still set stay.
			addTaskStatus(TaskStatus_Update_GetGDocsList);
		}
	}

	/**
	 * Handles the root-collection result only while orgRootCollectionList is null, so a second
	 * result is ignored. The collections become level 1, sorted by title, and the root's saved
	 * position resets to 0.
	 */
	void doGetFirstGDocsRootCollectionFinished(DocumentListFeed gdocsFeed, int haveMore, int feeds) {
		if (orgRootCollectionList == null) {
			orgRootCollectionList = new ArrayList<Entry>();
			orgRootCollectionList.addAll(gdocsFeed.docs);
			filterStatus = FilterStatusCollections;
			((StackContent)gdocsHierStack.peekLevel0()).listPos = 0;

			// The wait flag is cleared before the deferred update flag is checked below.
			removeTaskStatus(TaskStatus_Wait_FetchRootColFinish);
			List<EntryBind> entryBindList = null;
			// With only the root on the stack a new level is pushed; otherwise the stack goes down
			// to level 1 and that level's bind list is cleared and reused.
			if (gdocsHierStack.getLevels() == 1) {
				entryBindList = new ArrayList<EntryBind>();
				gdocsHierStack.push(new StackContent(null, entryBindList, filterStatus, SortByTitle, accumulateFeeds, 0, null));
			} else {
				StackContent stackContent = (StackContent)gdocsHierStack.downToLevel1();
				entryBindList = stackContent.bindList;
				entryBindList.clear();
				stackContent.reset(filterStatus, SortByTitle, accumulateFeeds, 0, null);
			}

			groupBySortType(orgRootCollectionList, entryBindList, SortByTitle);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Pages that arrived during the collections fetch are now offered through the "more"
			// bar.
			if (this.checkTaskStatus(TaskStatus_Update_GetGDocsList)) {
				this.removeTaskStatus(TaskStatus_Update_GetGDocsList);
				this.showBottomStatusBar();
			}

			// The adapter exists here: actionFilterRootCollections returns early while
			// orgEntryList is empty, so the first page has been handled before any collections
			// fetch.
			entryViewAdapter.setEntryBindList(entryBindList);
			getListView().invalidateViews();
			getListView().setSelection(0);
			if (entryBindList.size() <= 0) {
				this.showMiddleText();
			}
		}
	}

	/**
	 * Sort types other than the two constants add nothing to outBindList.
	 */
	private void groupBySortType(List<Entry> inEntryList, List<EntryBind> outBindList, int sortType) {
		if (sortType == SortByDate) {
			groupByDate(inEntryList, outBindList);
		} else if (sortType == SortByTitle) {
			groupByAlaphBeta(inEntryList, outBindList);
		}
	}

	/**
	 * Appends to outBindList; every caller passes an empty list. Sections follow the declaration
	 * order of DateDivide, since an EnumMap iterates by key order. Each non-empty group adds a
	 * separator bind and then its entries; e.g. groups of 2, 0 and 1 entries give 3 + 0 + 2 = 5
	 * binds.
	 */
	private void groupByDate(List<Entry> inEntryList, List<EntryBind> outBindList) {
		EnumMap<DateDivide, String> dateDivideMap = DateDivideCreator.getDateDivideMap();
		EnumMap<DateDivide, List<Entry>> groupMap = GroupByDateHelper.GroupByDate(inEntryList, dateDivideMap);
		Iterator<Map.Entry<DateDivide, List<Entry>>> iter = groupMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<DateDivide, List<Entry>> map = iter.next();
			List<Entry> memberList = map.getValue();
			int size = memberList.size();
			if (size > 0) {
				outBindList.add(new EntryBind(map.getKey()));
				Iterator<Entry> monthIter = memberList.iterator();
				while (monthIter.hasNext()) {
					Entry entry = monthIter.next();
					outBindList.add(new EntryBind(entry));
				}
			}
		}
	}

	/**
	 * Sorts a copy, so the input list, often orgEntryList itself, keeps its arrival order; the
	 * result has no separator rows.
	 */
	private void groupByAlaphBeta(List<Entry> inEntryList, List<EntryBind> outBindList) {
		List<Entry> tmpEntryList = new ArrayList<Entry>(inEntryList.size());
		tmpEntryList.addAll(inEntryList);
		AlphaBetaSortHelper.sort(tmpEntryList, new AlphaBetaComparator());
		Iterator<Entry> iter = tmpEntryList.iterator();
		while (iter.hasNext()) {
			Entry entry = iter.next();
			outBindList.add(new EntryBind(entry));
		}
		tmpEntryList.clear();
	}

	/**
	 * Creates an empty document on the calling thread through client; an IOException is only
	 * printed.
	 */
	void executeCreateEmptyDocument() {
		DocumentListEntry newEntry = new DocumentListEntry();
		newEntry.title = "plaintext.doc";
		// Create a new empty document.
		String uploadUrl = "https://docs.google.com/feeds/default/private/full/";
		DocsUrl url;
		try {
			url = DocsUrl.fromURL(uploadUrl);
			client.executeCreateEmptyDocument(newEntry, url);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	private void release() {
		// TODO Need realse thread here
	}

	/**
	 * orgEntryList only grows, so the new part is its tail: with 250 entries there and 100 here,
	 * indices 100 to 249 are appended. Equal sizes add nothing.
	 */
	void updateOrgTmpEntryList() {
		if (orgEntryList.size() != orgTempEntryList.size()) {
			orgTempEntryList.addAll(orgEntryList.subList(orgTempEntryList.size(), orgEntryList.size()));
		}
	}

	void updateCurrentStack() {
		// TODO Need refresh current stack
	}

	/**
	 * Refreshes only level 0, and only when its page count is behind; its rows are regrouped from
	 * inEntryList with the level's own sort type and its saved position resets to 0.
	 */
	void updateRootStack(List<Entry> inEntryList, int feedNum) {
		if (gdocsHierStack.getLevels() > 0) {
			StackContent stackContent = (StackContent)gdocsHierStack.peekLevel(0);
			if (stackContent.accumulateFeeds < feedNum) {
				stackContent.accumulateFeeds = feedNum;

				stackContent.entryList = null;
				List<EntryBind> bindList = stackContent.bindList;
				bindList.clear();
				groupBySortType(inEntryList, bindList, stackContent.sortType);
				stackContent.listPos = 0;
			}
		}
	}

	/**
	 * Brings every level up to feedNum pages, from the root upward, rebuilding each by its
	 * filterType: all-items levels use the whole list at the root or the parentID's children above
	 * it, collections levels rebuild by parentID, and other filters rerun their filterIFTable
	 * entry.
	 */
	void updateAllStacks(List<Entry> inEntryList, int feedNum) {
		if (gdocsHierStack.getLevels() > 0) {
			int levelSize = gdocsHierStack.getLevels();
			for (int idx = 0; idx < levelSize; idx ++) {
				StackContent stackContent = (StackContent)gdocsHierStack.peekLevel(idx);
				if (stackContent.accumulateFeeds < feedNum) {
					stackContent.accumulateFeeds = feedNum;
					int fType = stackContent.filterType;
					int sType = stackContent.sortType;

					List<EntryBind> bindList = stackContent.bindList;
					if (fType == FilterStatusAllItems) {
						bindList.clear();
						List<Entry> filterList = null;
						if (idx == 0) {
							filterList = inEntryList;
							stackContent.entryList = null;
						} else {
							filterList = Entry.listEntrys(inEntryList, stackContent.parentID);
							if (stackContent.entryList != null) {
								stackContent.entryList.clear();
							}
							stackContent.entryList = filterList;
						}

						groupBySortType(filterList, bindList, sType);

						// Below the top, listPos becomes the row of the folder that opened the
						// next level, so backing out lands on it. Example: binds [separator, A,
						// separator, F, B] with the next level's parentID equal to F's resID give
						// listPos 3; with no match listPos keeps its old value.
						if (idx != (levelSize - 1)) {
							StackContent nextSC = (StackContent)gdocsHierStack.peekLevel(idx + 1);
							String resID = nextSC.parentID;

							int bindSize = bindList.size(); 
							for (int bindIdx = 0; bindIdx < bindSize; bindIdx ++) {
								EntryBind bind = bindList.get(bindIdx);
								if (!bind.isSeparator) {
									if (bind.entry.resID.equals(resID)) {
										stackContent.listPos = bindIdx;
										break;
									}
								}
							}
						} else {
							// The top level restarts at row 0.
							stackContent.listPos = 0;
						}
					} else if (fType == FilterStatusCollections) {
						// Index 1 here is the root collections list, built from
						// orgRootCollectionList rather than pages, so it is left as is apart from
						// its recorded page count.
						if (idx != 1) {  // Root filter status
							bindList.clear();
							List<Entry> filterList = Entry.listEntrys(inEntryList, stackContent.parentID);
							if (stackContent.entryList != null) {
								stackContent.entryList.clear();
							}
							stackContent.entryList = filterList;
							groupBySortType(filterList, bindList, sType);

							if (idx != (levelSize - 1)) {
								StackContent nextSC = (StackContent)gdocsHierStack.peekLevel(idx + 1);
								String resID = nextSC.parentID;
								
								int bindSize = bindList.size(); 
								for (int bindIdx = 0; bindIdx < bindSize; bindIdx ++) {
									EntryBind bind = bindList.get(bindIdx);
									if (!bind.isSeparator) {
										if (bind.entry.resID.equals(resID)) {
											stackContent.listPos = bindIdx;
											break;
										}
									}
								}
							} else {
								stackContent.listPos = 0;
							}
						}
					} else {
						bindList.clear();
						// Other filters rebuild the level from the whole list through its table
						// entry, regardless of parentID.
						List<Entry> filterList = Entry.listEntrys(inEntryList, filterIFTable[fType]);
						if (stackContent.entryList != null) {
							stackContent.entryList.clear();
						}
						stackContent.entryList = filterList;
						groupBySortType(filterList, bindList, sType);
					}
				}
			}
		}
	}

	/**
	 * Drops the top title and the top level, then shows the level below at its saved position.
	 * Back at the root the filter reads all items again; a level with a null bindList finishes the
	 * activity.
	 */
	void upOneLevel() {
		hideMiddleText();
		collectionLayers.remove(collectionLayers.size() - 1);
		updateTopStatusBarText();

		// downToPrevLevel returns the level that is now on top.
		StackContent stackContent = (StackContent)gdocsHierStack.downToPrevLevel();
		List<EntryBind> entryBindList = stackContent.bindList;
		if (entryBindList != null) {
			if (gdocsHierStack.getLevels() == 1) {
				filterStatus = FilterStatusAllItems;
			}
			entryViewAdapter.setEntryBindList(entryBindList);
			getListView().invalidateViews();
			getListView().setSelection(stackContent.listPos);
		} else {
				finish();
		}
	}
	
	/**
	 * Returns to the root by letting the stack fall to level 0 and restoring the root's saved
	 * position. It returns early with no items or when filterStatus is already all items; folder
	 * levels opened from the root keep that status, so there the folder stays shown.
	 */
	void actionFilterAllItems() {
		bShowedExitHint = false;
		if (isEmptyItem() || (filterStatus == FilterStatusAllItems)) {
			return;
		}

		hideMiddleText();
		forceToCollectionLayer0();
		updateTopStatusBarText();

		filterStatus = FilterStatusAllItems;
		StackContent stackContent = (StackContent)gdocsHierStack.downToRootLevel();
		List<EntryBind> entryBindList = stackContent.bindList;
		entryViewAdapter.setEntryBindList(entryBindList);
		getListView().invalidateViews();
		getListView().setSelection(stackContent.listPos);
		if (entryBindList.size() <= 0) {
			showMiddleText();
		}

	}

	/**
	 * The first call fetches the root collections in the background and
	 * doGetFirstGDocsRootCollectionFinished builds the view; later calls rebuild level 1 at once
	 * from the cached list.
	 */
	void actionFilterRootCollections() {
		bShowedExitHint = false;
		if (isEmptyItem() || (filterStatus == FilterStatusCollections)) {
			return;
		}

		hideMiddleText();
		forceToCollectionLayer1();
		updateTopStatusBarText();

		if (orgRootCollectionList == null) {
			// The current page count goes to the thread, which sends it back as arg2.
			gDRootCollFetchThread = new GDocsRootCollectionFetchThread(client, gdocsHandle, accumulateFeeds);
			mProgressDialog = (ProgressDialog)onCreateDialog(DialogID_RootCollLoading);
			mProgressDialog.show();
			addTaskStatus(TaskStatus_Wait_FetchRootColFinish);
			gDRootCollFetchThread.start();
		} else {
			filterStatus = FilterStatusCollections;
			((StackContent)gdocsHierStack.peekLevel0()).listPos = 0;
			List<EntryBind> entryBindList = null;
			if (gdocsHierStack.getLevels() == 1) {
				entryBindList = new ArrayList<EntryBind>();
				gdocsHierStack.push(new StackContent(null, entryBindList, filterStatus, SortByTitle, accumulateFeeds, 0, null));
			} else {
				StackContent stackContent = (StackContent)gdocsHierStack.downToLevel1();
				// The old entryList is dropped because the collections view reads
				// orgRootCollectionList.
				stackContent.entryList = null;
				entryBindList = stackContent.bindList;
				entryBindList.clear();
				stackContent.reset(filterStatus, SortByTitle, accumulateFeeds, 0, null);  // Remame to FilterCollect content
			}

			groupBySortType(orgRootCollectionList, entryBindList, SortByTitle);

			entryViewAdapter.setEntryBindList(entryBindList);
			getListView().invalidateViews();
			getListView().setSelection(0);
			if (entryBindList.size() <= 0) {
				showMiddleText();
			}
		}
	}
	
	void actionFilterStarred() {

	}
	
	/**
	 * Shows the entries matching filterIFTable[filter] at level 1, grouped by date. Level 0 is
	 * brought up to date first, so going back to the root shows every page received so far.
	 */
	void actionFilter(int filter) {
		if (isEmptyItem() || (filterStatus == filter)) {
			return;
		}

		bShowedExitHint = false;
		hideMiddleText();
		forceToCollectionLayer1();
		updateTopStatusBarText();

		filterStatus = filter;
		updateRootStack(orgEntryList, accumulateFeeds);
		// Callers pass values 2 to 9, the non-null table entries.
		List<Entry> filterList = Entry.listEntrys(orgEntryList, filterIFTable[filter]);
		List<EntryBind> entryBindList = null;
		if (gdocsHierStack.getLevels() == 1) {
			entryBindList = new ArrayList<EntryBind>(100);
			gdocsHierStack.push(new StackContent(filterList, entryBindList, filter, SortByDate, accumulateFeeds, 0, null));
		} else {
			StackContent stackContent = (StackContent)gdocsHierStack.downToLevel1();
			stackContent.entryList = filterList;
			entryBindList = stackContent.bindList;
			entryBindList.clear();
			stackContent.reset(filter, SortByDate, accumulateFeeds, 0, null);
		}

		groupBySortType(filterList, entryBindList, SortByDate);
		// The filtered view and the refreshed root both come from all of orgEntryList, so the
		// "more" bar is hidden.
		hideBottomStatusBar();

		entryViewAdapter.setEntryBindList(entryBindList);
		getListView().invalidateViews();
		getListView().setSelection(0);
		if (entryBindList.size() <= 0) {
			showMiddleText();
		}
	}

	/**
	 * Returns a new filter object for filter values 2 to 8 and null for any other value,
	 * FilterStatusOfficeFiles included.
	 */
	private EntryFilter getFilterObject(int filter) {
		EntryFilter filterObj = null;
		switch (filter) {
		case FilterStatusStarred:
			filterObj = new StarredEntryFilter();
			break;
		case FilterStatusDocument:
			filterObj = new TextEntryFilter();
			break;
		case FilterStatusPresentation:
			filterObj = new PresentationEntryFilter();
			break;
		case FilterStatusSpreadsheet:
			filterObj = new SpreadsheetEntryFilter();
			break;
		case FilterStatusPdf:
			filterObj = new PdfEntryFilter();
			break;
		case FilterStatusDrawingAndImage:
			filterObj = new DrawingEntryFilter();
			break;
		case FilterStatusFiles:
			filterObj = new FileEntryFilter();
			break;
		}

		return filterObj;
	}

	/**
	 * Indexed by filter value; 0 (all items) and 1 (collections) are null because those views are
	 * not built by a predicate. The filter objects are shared static instances.
	 */
	private static final EntryFilter[] filterIFTable =
			new EntryFilter[] { null, null, new StarredEntryFilter(), new TextEntryFilter(),
			new PresentationEntryFilter(), new SpreadsheetEntryFilter(), new PdfEntryFilter(),
			new DrawingEntryFilter(), new FileEntryFilter(), new OfficeFileEntryFilter() };

	/**
	 * Same steps as actionFilter with a new TextEntryFilter, but without the empty-list check and
	 * without resetting bShowedExitHint.
	 */
	void actionFilterDocument() {
		if (filterStatus == FilterStatusDocument) {
			return;
		}

		hideMiddleText();
		forceToCollectionLayer1();
		updateTopStatusBarText();

		filterStatus = FilterStatusDocument;
		updateRootStack(orgEntryList, accumulateFeeds);
		List<Entry> filterList = Entry.listEntrys(orgEntryList, new TextEntryFilter());
		List<EntryBind> entryBindList = null;
		if (gdocsHierStack.getLevels() == 1) {
			entryBindList = new ArrayList<EntryBind>(100);
			gdocsHierStack.push(new StackContent(filterList, entryBindList, filterStatus, SortByDate, accumulateFeeds, 0, null));
		} else {
			StackContent stackContent = (StackContent)gdocsHierStack.downToLevel1();
			stackContent.entryList = filterList;
			entryBindList = stackContent.bindList;
			entryBindList.clear();
			stackContent.reset(filterStatus, SortByDate, accumulateFeeds, 0, null);
		}

		groupBySortType(filterList, entryBindList, SortByDate);
		hideBottomStatusBar();

		entryViewAdapter.setEntryBindList(entryBindList);
		getListView().invalidateViews();
		getListView().setSelection(0);
		if (entryBindList.size() <= 0) {
			showMiddleText();
		}
	}

	/**
	 * Same steps as actionFilterDocument with a PresentationEntryFilter.
	 */
	void actionFilterPresentation() {
		if (filterStatus == FilterStatusPresentation) {
			return;
		}

		hideMiddleText();
		forceToCollectionLayer1();
		updateTopStatusBarText();

		filterStatus = FilterStatusPresentation;
		updateRootStack(orgEntryList, accumulateFeeds);
		List<Entry> filterList = Entry.listEntrys(orgEntryList, new PresentationEntryFilter());
		List<EntryBind> entryBindList = null;
		if (gdocsHierStack.getLevels() == 1) {
			entryBindList = new ArrayList<EntryBind>(100);
			gdocsHierStack.push(new StackContent(filterList, entryBindList, filterStatus, SortByDate, accumulateFeeds, 0, null));
		} else {
			StackContent stackContent = (StackContent)gdocsHierStack.downToLevel1();
			stackContent.entryList = filterList;
			entryBindList = stackContent.bindList;
			entryBindList.clear();
			stackContent.reset(filterStatus, SortByDate, accumulateFeeds, 0, null);
		}

		groupBySortType(filterList, entryBindList, SortByDate);
		hideBottomStatusBar();
		entryViewAdapter.setEntryBindList(entryBindList);
		getListView().invalidateViews();
		getListView().setSelection(0);
		if (entryBindList.size() <= 0) {
			showMiddleText();
		}

	}

	void actionFilterSpreadsheet() {

	}

	void actionFilterPdf() {

	}

	void actionFilterDrawingAndImages() {

	}

	void actionFilterFiles() {

	}

	/**
	 * Regroups only the top level by date, and does nothing if it is already date sorted. The
	 * source depends on the level: the root regroups orgEntryList and records the current page
	 * count, the collections level regroups orgRootCollectionList, and other levels regroup their
	 * own entryList.
	 */
	void actionSortByDate() {
		bShowedExitHint = false;
		if (isEmptyItem()) {
			return;
		}

		StackContent stackContent = (StackContent)gdocsHierStack.peek();
		int curLevel = gdocsHierStack.getLevels() - 1;

		if (stackContent.sortType != SortByDate) {
			stackContent.sortType = SortByDate;
			if (curLevel == 0) {
				stackContent.accumulateFeeds = accumulateFeeds;
				stackContent.bindList.clear();
				groupBySortType(orgEntryList, stackContent.bindList, SortByDate);
				stackContent.listPos = 0;
			} else if (curLevel == 1 && stackContent.filterType == FilterStatusCollections) {
				stackContent.accumulateFeeds = accumulateFeeds;
				stackContent.bindList.clear();
				groupBySortType(orgRootCollectionList, stackContent.bindList, SortByDate);  // TODO: Need fetetch all rootCollection
				stackContent.listPos = 0;
			} else {
				stackContent.bindList.clear();
				groupBySortType(stackContent.entryList, stackContent.bindList, SortByDate);
				stackContent.listPos = 0;
			}

			entryViewAdapter.setEntryBindList(stackContent.bindList);
			getListView().invalidateViews();
			getListView().setSelection(0);
		}
	}

	/**
	 * Title counterpart of actionSortByDate, with the same choice of source list for each level.
	 */
	void actionSortByTitle() {
		bShowedExitHint = false;
		if (isEmptyItem()) {
			return;
		}

		StackContent stackContent = (StackContent)gdocsHierStack.peek();
		int curLevel = gdocsHierStack.getLevels() - 1;

		if (stackContent.sortType != SortByTitle) {
			stackContent.sortType = SortByTitle;
			if (curLevel == 0) {
				stackContent.accumulateFeeds = accumulateFeeds;
				stackContent.bindList.clear();
				groupBySortType(orgEntryList, stackContent.bindList, SortByTitle);
				stackContent.listPos = 0;
			} else if (curLevel == 1 && stackContent.filterType == FilterStatusCollections) {
				stackContent.accumulateFeeds = accumulateFeeds;
				stackContent.bindList.clear();
				groupBySortType(orgRootCollectionList, stackContent.bindList, SortByTitle);  // TODO: Need fetetch all rootCollection
				stackContent.listPos = 0;
			} else {
				stackContent.bindList.clear();
				groupBySortType(stackContent.entryList, stackContent.bindList, SortByTitle);
				stackContent.listPos = 0;
			}

			entryViewAdapter.setEntryBindList(stackContent.bindList);
			getListView().invalidateViews();
			getListView().setSelection(0);
		}
	}

	private void tmpStartSimpleViewActivity(String fileName) {
		Intent intent = new Intent(this, MagicActivity.class);
		String url = "file://" + fileName;
		intent.putExtra(MagicIntentIF.KeyURL, url);
		startActivityForResult(intent, REQUEST_STARTDOCSVIEW);
	}

	/**
	 * True until the first page brings entries; the filter and sort actions do nothing while it
	 * holds.
	 */
	private boolean isEmptyItem() {
		return (orgEntryList.size() <= 0);
	}

    /**
     * Loads the whole document list: find or create the app work folder and give it to the client,
     * fetch the first page with folders included, then follow next links page by page. Each page
     * is posted as its own message, so the UI can show the first page before the rest arrive.
     * stopFetch only sets bStop, which run checks between requests.
     */
    private class GDocsListFetchThread extends Thread {
    	private DocsClient docsClient;
    	private Handler hostHandler;

    	private boolean bStop;

    	public GDocsListFetchThread(DocsClient client, Handler handler) {
    		docsClient = client;
    		hostHandler = handler;
    		bStop = false;
    	}

		@Override
		public void run() {
			try {
				bStop = false;

				DocumentListFeed searchFeed = docsClient.executeSearchAppWorkFolder();
				if (bStop) {
					return;
				}

				workFolderResID = null;

				// Check Work Folder
				if (searchFeed.docs.size() > 0) {
					for (int idx = 0; idx < searchFeed.docs.size(); idx ++) {
						Entry entry = searchFeed.docs.get(idx);
						// The first search result that Entry.isRootChildEntry accepts becomes the
						// work folder.
						if (Entry.isRootChildEntry(entry)) {
							workFolderResID = entry.resID;

							break;
						}
					}
				}

				if (workFolderResID == null) {
					// No accepted result, so a work folder is created and its resID used.
					DocumentListEntry folder = docsClient.executeCreateAppWorkFolder();

					workFolderResID = folder.resID;
				}

				if (bStop) {
					return;
				}
				
				docsClient.setWorkFolderResID(workFolderResID);


				DocsUrl url;
			    // Show folders in the document feed
				url = DocsUrl.fromURL("https://docs.google.com/feeds/default/private/full?showfolders=true");
				DocumentListFeed dlFeed = docsClient.executeGetDocumentListFeed(url);
				if (bStop) {
					return;
				}

				String getNextURL = dlFeed.getNextLink();
				Message getFirstFinishedMsg = new Message();
				getFirstFinishedMsg.what = MSG_GET_FIRST_GDOCSLIST_FINISHED;
				getFirstFinishedMsg.obj = dlFeed;
				// arg1 tells the UI whether to show the paging spinner.
				getFirstFinishedMsg.arg1 = (getNextURL != null) ? 1 : 0;
				hostHandler.sendMessage(getFirstFinishedMsg);
				Logging.i("GDOCS", "GDocsListFetchThread getFirst finished");

				if (getNextURL != null) {
					// Stop is checked before each further request; a stopped thread returns
					// without posting anything more.
					do {
						if (bStop) {
							return;
						}

		    			url = DocsUrl.fromURL(getNextURL);
		    			dlFeed = docsClient.executeGetDocumentListFeed(url);
		    			getNextURL = dlFeed.getNextLink();
		    			Message getNextFinishedMsg = new Message();
						getNextFinishedMsg.what = MSG_GET_NEXT_GDOCSLIST_FINISHED;
						getNextFinishedMsg.obj = dlFeed;
						getNextFinishedMsg.arg1 = (getNextURL != null) ? 1 : 0;
						hostHandler.sendMessage(getNextFinishedMsg);
						Logging.i("GDOCS", "GDocsListFetchThread getNext finished");
					} while (getNextURL != null);
				}

			} catch (IOException exception) {
				// Any IOException ends paging with one error message carrying no data; pages
				// already posted stay merged.
				Message errorMsg = new Message();
				errorMsg.what = MSG_GET_GDOCSLIST_ERROR;
				hostHandler.sendMessage(errorMsg);

				exception.printStackTrace();
			}
		}

		public void stopFetch() {
			bStop = true;
		}
    }

    /**
     * Fetches the root collections in one request and posts them with the page count it was given.
     * getNextURL stays null here, so arg1 is 0 and only the first-result message is sent.
     */
    private class GDocsRootCollectionFetchThread extends Thread {
    	private DocsClient docsClient;
    	private Handler hostHandler;
    	private int accumulateFeeds;

    	private boolean bStop;

    	public GDocsRootCollectionFetchThread(DocsClient client, Handler handler, int feeds) {
    		super();
    		docsClient = client;
    		hostHandler = handler;
    		accumulateFeeds = feeds;

    		bStop = false;
    	}

		@Override
		public void run() {
			try {
				bStop = false;
		    	DocsUrl url;

		    	DocumentListFeed dlFeed = docsClient.executeGetRootCollections();
		    	if (bStop) {
		    		return;
		    	}

		    	String getNextURL = null;
		    	Message getFirstFinishedMsg = new Message();
				getFirstFinishedMsg.what = MSG_GET_FIRST_GDOCSROOTCOLLECTION_FINISHED;
				getFirstFinishedMsg.obj = dlFeed;
				getFirstFinishedMsg.arg1 = (getNextURL != null) ? 1 : 0;
				// Echoes the count passed to the constructor.
				getFirstFinishedMsg.arg2 = accumulateFeeds;
		    	hostHandler.sendMessage(getFirstFinishedMsg);
		    	Logging.i("GDOCS", "GDocsRootCollectionFetchThread getFirst finished");

		    	if (getNextURL != null) {
					do {
						if (bStop) {
							return;
						}

		    			url = DocsUrl.fromURL(getNextURL);
		    			dlFeed = docsClient.executeGetDocumentListFeed(url);
		    			getNextURL = dlFeed.getNextLink();
		    			Message getNextFinishedMsg = new Message();
						getNextFinishedMsg.what = MSG_GET_NEXT_GDOCSROOTCOLLECTION_FINISHED;
						getNextFinishedMsg.obj = dlFeed;
						getNextFinishedMsg.arg1 = (getNextURL != null) ? 1 : 0;
						hostHandler.sendMessage(getNextFinishedMsg);
						Logging.i("GDOCS", "GDocsRootCollectionFetchThread getNext finished");
					} while (getNextURL != null);
				}

			} catch (IOException exception) {
				Message errorMsg = new Message();
				errorMsg.what = MSG_GET_GDOCSROOTCOLLECTION_ERROR;
				hostHandler.sendMessage(errorMsg);

				exception.printStackTrace();
			}
		}

		public void stopFetch() {
			bStop = true;
		}
    }

    /**
     * Common base so gDConvertThread can hold either conversion and the back-key listener can stop
     * it through stopConvert.
     */
    abstract class GDocsConvertThread extends Thread {
    	public abstract void stopConvert();
    }

    /**
     * Exports a Google Docs item to PDF through client under saveFileName and reports the
     * resulting resource id; a null result or an IOException posts
     * MSG_GDOCS_EXPORTANDUPDATE_ERROR.
     */
    class GDocsExportAndUploadThread extends GDocsConvertThread {
    	private DocumentListEntry convertEntry;
    	private String saveFileName;
    	private Handler hostHandler;
    	private boolean bStop;

    	public GDocsExportAndUploadThread(Handler handler, DocumentListEntry entry, String outFileName) {
    		super();
    		convertEntry = entry;
    		saveFileName = outFileName;
    		hostHandler = handler;
    		bStop = false;
    	}

    	@Override
		public void run() {
    		try {
    			DocumentListEntry updateEntry = client.executeFetchGDocsToGDocsPdf(convertEntry, saveFileName);
    			if (updateEntry == null) {
    				this.postError(0);
    			} else {
    				// If the user stopped the conversion meanwhile, no viewer will open and
    				// return, so the thread deletes the new resource itself and posts nothing; a
    				// failed delete is only logged.
    				if (bStop) {
        				Logging.i("GDOCS", "GDocsExportAndUploadThread bStop");
        				try {
        					client.executeDeleteDocumentOrFile(updateEntry);
        					Logging.i("GDOCS", "GDocsExportAndUploadThread bStop Del Res Successed! ");
        				} catch (IOException exception) {
        					Logging.i("GDOCS", "GDocsExportAndUploadThread bStop Del Res Failed! ");
        					exception.printStackTrace();
        				}
    				} else {
    					Message finishedMsg = new Message();
            			finishedMsg.what = MSG_GDOCS_EXPORTANDUPDATE_FINISHED;
            			// Only the resID crosses to the UI thread, where it becomes delResID.
            			finishedMsg.obj = updateEntry.resID;
            			hostHandler.sendMessage(finishedMsg);
    				}
    			}
    		} catch (IOException exception) {
    			this.postError(0);
    			exception.printStackTrace();
    		}
    	}

		public void stopConvert() {
			bStop = true;
		}

		private void postError(int error) {
			Message errorMsg = new Message();
			errorMsg.what = MSG_GDOCS_EXPORTANDUPDATE_ERROR;
			errorMsg.arg1 = error;
			hostHandler.sendMessage(errorMsg);
		}
    }

    class GDocsExportDrawingThread extends GDocsConvertThread {
    	private DocumentListEntry convertEntry;
    	private String saveFileName;
    	private Handler hostHandler;
    	private boolean bStop;

    	public GDocsExportDrawingThread(Handler handler, DocumentListEntry entry, String outFileName) {
    		super();
    		convertEntry = entry;
    		saveFileName = outFileName;
    		hostHandler = handler;
    		bStop = false;
    	}

    	/**
    	 * Exports the drawing to the local PNG path; on success the path is posted, after a stop
    	 * nothing is posted, and an IOException posts MSG_GDOCS_EXPORTDRAWING_ERROR.
    	 */
    	@Override
		public void run() {
    		try {
    			client.executeFetchDrawingToPng(convertEntry, saveFileName);
    			if (bStop) {
    				Logging.i("GDOCS", "GDocsExportDrawingThread bStop");
    			} else {
					Message finishedMsg = new Message();
        			finishedMsg.what = MSG_GDOCS_EXPORTDRAWING_FINISHED;
        			finishedMsg.obj = saveFileName;
        			hostHandler.sendMessage(finishedMsg);
    			}

    		} catch (IOException exception) {
    			this.postError(0);
    			exception.printStackTrace();
    		}
    	}

		public void stopConvert() {
			bStop = true;
		}

		private void postError(int error) {
			Message errorMsg = new Message();
			errorMsg.what = MSG_GDOCS_EXPORTDRAWING_ERROR;
			errorMsg.arg1 = error;
			hostHandler.sendMessage(errorMsg);
		}
    }

    /**
     * One navigation level. bindList is the row list the adapter shows for this level and is
     * refilled in place; entryList holds the entries a filtered or folder level was built from;
     * listPos is the row to restore when coming back; parentID is the folder resID for folder
     * levels.
     */
    private class StackContent {
    	List<Entry> entryList;
    	List<EntryBind> bindList;
    	int filterType;
    	int sortType;
    	int accumulateFeeds;
    	int listPos;
    	String parentID;

    	/**
    	 * This form leaves parentID null, for levels that are not folders.
    	 */
    	StackContent(List<Entry> eList, List<EntryBind> BList, int filter, int sort, int feeds, int pos) {
    		entryList = eList;
    		bindList = BList;
    		filterType = filter;
    		sortType = sort;
    		accumulateFeeds = feeds;
    		listPos = pos;
    		parentID = null;
    	}

    	StackContent(List<Entry> eList, List<EntryBind> BList, int filter, int sort, int feeds, int pos, String pid) {
    		entryList = eList;
    		bindList = BList;
    		filterType = filter;
    		sortType = sort;
    		accumulateFeeds = feeds;
    		listPos = pos;
    		parentID = pid;
    	}

    	/**
    	 * Reuses a level for a new view: bindList and entryList are left to the caller, and
    	 * parentID becomes null whatever pid is; every caller here passes null.
    	 */
    	void reset(int filter, int sort, int feeds, int pos, String pid) {
    		filterType = filter;
    		sortType = sort;
    		accumulateFeeds = feeds;
    		listPos = pos;
    		parentID = null;
    	}
    }
}
