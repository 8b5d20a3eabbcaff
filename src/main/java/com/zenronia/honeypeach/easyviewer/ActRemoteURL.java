/*
 * Screen where the user types or receives a document URL and asks for its sheet range before
 * viewing it. Pressing Go shows a progress dialog and reuses or creates the shared DocHost kept in
 * GlobalSingleton. It registers this activity as the range listener and requests the range.
 * Listener callbacks are packed into Messages for the handler, which dismisses the progress dialog
 * and then either opens ActDocsView or shows an error dialog. mProgressDialog, mBCancelled and
 * mBSuccessed are shared between the click, the Back key, the handler and onDestroy. When the
 * activity finishes, onDestroy decides whether the host is stopped.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.admob.AdMobMgr;
import com.zenronia.honeypeach.easyviewer.common.FetchTargetIntentIF;
import com.zenronia.honeypeach.easyviewer.model.DocCreateOption;
import com.zenronia.honeypeach.easyviewer.model.DocHost;
import com.zenronia.honeypeach.easyviewer.model.FetchSheetRange;
import com.zenronia.honeypeach.easyviewer.model.FetchTarget;
import com.zenronia.honeypeach.easyviewer.model.FileHelper;
import com.zenronia.honeypeach.easyviewer.model.GlobalDefine;
import com.zenronia.honeypeach.easyviewer.model.IDocFetchSheetRangeListener;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.model.NormalFetchTarget;
import com.zenronia.honeypeach.easyviewer.model.SheetMeasure;

public class ActRemoteURL extends Activity implements
													IDocFetchSheetRangeListener
{
	/**
	 * Inner is used when the activity starts without ACTION_VIEW; Exter is used when a VIEW intent
	 * started it, which makes onDestroy end the whole process.
	 */
	private final static int EntryType_Inner = 1;
	private final static int EntryType_Exter = 2;
	
	/**
	 * Dialog ids for onCreateDialog: a progress dialog while the range is fetched, and an alert
	 * when the fetch fails.
	 */
	private final static int REQ_DOCSHEETRANGE 	= 0;
	private final static int REQ_SHEETRANGE_ERROR = 1;
	
	private final static int MSG_REQSHEETRANGEBEGIN = 1;
	/**
	 * Values of Message.what sent by the listener callbacks and dispatched in the handler.
	 */
	private final static int MSG_REQSHEETRANGEFINISHED = 2;
	private final static int MSG_REQSHEETRANGEERROR = 3;
	
	/**
	 * Request code for ActExternal, matched in onActivityResult.
	 */
	private static final int StartActID_External = 1;
	
	private EditText etInputURL;
	private GridView gvSupportLog;
	private Button btGo;
	/**
	 * Parallel to mSupportLogoDesp: index i of both arrays fills the same grid cell. The count
	 * comes from this array and getView indexes both, so they must keep the same length.
	 */
	private Integer[] mSupportLogoIds = { R.drawable.pdf_logo, R.drawable.docs_logo,
											R.drawable.xlsx_logo, R.drawable.pptx_logo,
											R.drawable.dxf_logo, R.drawable.psd_logo  };
	private String[] mSupportLogoDesp = { "Adobe Portable Document Format (.pdf)", "Microsoft Word (.doc and .docx)", 
			"Microsoft Excel (.xls and .xlsx)", "Microsoft PowerPoint (.ppt and .pptx)",
			"Autodesk AutoCad (.dxf)", "Adobe Photoshop (.psd)" };
	/**
	 * Non-null only while a range request's progress dialog is up; the handler dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * True once ActDocsView was started for the latest request; onDestroy then leaves the DocHost
	 * running.
	 */
	private boolean mBSuccessed;
	/**
	 * Set by the Back key during the progress dialog, so a range result that arrives later is
	 * discarded instead of opening the viewer.
	 */
	private boolean mBCancelled;
	private int mEntryType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remoteurl);
		
		AdMobMgr.showAds(this, R.id.remoteurl_adview, "");
		
		mBSuccessed = false;
		
		this.etInputURL = (EditText)findViewById(R.id.rut_eturl);
		// A VIEW intent prefills the field with the intent's data URI.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
			this.etInputURL.setText(getIntent().getData().toString());
			this.mEntryType = EntryType_Exter;
		}
		else
		{
			this.etInputURL.setText("");
			this.mEntryType = EntryType_Inner;
		}
		this.btGo = (Button)this.findViewById(R.id.rut_btgo);
		this.btGo.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Disabled so only one request runs at a time; the handler re-enables it on both
				// finish and error.
				btGo.setEnabled(false);
				mBSuccessed = false;
				mBCancelled = false;
				// Calls onCreateDialog directly, so every press builds a new ProgressDialog and
				// stores it in mProgressDialog.
				ActRemoteURL.this.onCreateDialog(REQ_DOCSHEETRANGE).show();
				
				FetchTarget target = new NormalFetchTarget(etInputURL.getText().toString());
				target.outSheetWidth = 1000;
				
				DocHost docs = null;
				// The first request creates the host with mMaxThread 5, starts it and stores it in
				// the singleton. Later requests reuse that host and only swap in the new target.
				if (GlobalSingleton.instance().getDocsHost() == null)
				{
					DocCreateOption opt = new DocCreateOption();
					opt.mMaxThread = 5;
					docs = new DocHost(ActRemoteURL.this, FileHelper.createDir(GlobalDefine.APP_DIRECTRY), target, opt);
					docs.start();
					GlobalSingleton.instance().setDocsHost(docs);
				}
				else
				{
					docs = GlobalSingleton.instance().getDocsHost();
					docs.resetDocFetchTarget(target);
				}
				// Attached before the request is issued, so the begin, finish and error callbacks
				// reach this activity.
				docs.attachDocFetchSheetRangeListener(ActRemoteURL.this);
				try 
				{
					// Waits 200 ms on the click handler's thread before requesting. An interrupt
					// is only printed, and the request still goes ahead.
					Thread.sleep(200);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				docs.requestDocSheetRange();
			}
		});
		
		this.gvSupportLog = (GridView)this.findViewById(R.id.remoteurl_supportlogo);
		gvSupportLog.setClickable(false);
		gvSupportLog.setFocusable(false);
		
		
		gvSupportLog.setAdapter(new ImageAdapter(this));
		FileHelper.confirmAppFolder();
		// A VIEW entry also opens ActExternal straight away with the same URL; its return is
		// handled in onActivityResult.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
        	Intent intent = new Intent(this, ActExternal.class);
			intent.putExtra(FetchTargetIntentIF.KeyExtURL, getIntent().getData().toString());
			startActivityForResult(intent, StartActID_External);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			// Whatever the result code, focus moves to the Go button when ActExternal returns.
			case StartActID_External:
				if (btGo != null)
				{
					btGo.setFocusableInTouchMode(true);
					btGo.requestFocus();
				}
				break;
			default:
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
        case REQ_DOCSHEETRANGE:
        	mProgressDialog = new ProgressDialog(ActRemoteURL.this);
			mProgressDialog.setMessage(getResources().getString(R.string.remoteurl_dlg_fetch_sheetsrange));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			// Back stops the host's fetch and changes the message, but the dialog stays up until
			// the handler receives a finish or error. Returning true consumes every key, so no key
			// closes it.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				@Override
				public boolean onKey(DialogInterface dlgInterface, int keyCode, KeyEvent event) 
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						Logging.i("RANGE", "Progress KEYCODE_BACK");
						mBCancelled = true;
						DocHost client = GlobalSingleton.instance().getDocsHost();
						if (client != null)
						{
							client.stopSheetRangeFetch();
						}
						mProgressDialog.setMessage(getResources().getString(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgcancel));
					}
					return true;
				}
			});
			dialog = mProgressDialog;
            break;
        // Both listeners are empty, so OK or cancel only close the alert.
        case REQ_SHEETRANGE_ERROR:
            dialog = new AlertDialog.Builder(ActRemoteURL.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgtitle)
                    .setMessage(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgtypemsg)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
						
						@Override
						public void onCancel(DialogInterface dialogInterface) 
						{
							
						}
					})
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
                    {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							
						}
                    })
                    .create();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cleanup runs only when the activity is really finishing.
		if (this.isFinishing())
		{
			// If no viewer was opened, the host is stopped and quit. Otherwise it is left running
			// for ActDocsView. The singleton is cleared in both cases.
			if (!this.mBSuccessed)
			{
				DocHost client = GlobalSingleton.instance().getDocsHost();
				if (client != null)
				{
					client.stopCreate();
					client.quit();
				}
			}
			
			GlobalSingleton.instance().setDocsHost(null);
			if (mEntryType == EntryType_Exter)
			{
				// Ends the whole process after a VIEW entry.
				System.exit(0);
			}
		}
	}
	
	
	/**
	 * Fills the non-clickable grid of supported-format logos, one cell per entry of the two
	 * parallel arrays.
	 */
	public class ImageAdapter extends BaseAdapter 
    {
        private Context mContext;
        
        public ImageAdapter(Context c) 
        {
            mContext = c;
        }

        public int getCount() 
        {
            return mSupportLogoIds.length;
        }

        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View itemRoot = null;
        	SupLogoItemHolder holder = null;
        	// A new cell is inflated and its views are cached in a holder set as the tag; a
        	// recycled cell reuses the holder from its tag.
        	if (convertView == null)
        	{
        		itemRoot = this.CreateItemView();
        		holder = new SupLogoItemHolder();
        		holder.imageView = (ImageView)itemRoot.findViewById(R.id.sup_logo_logo);
        		holder.textView = (TextView)itemRoot.findViewById(R.id.sup_logo_desc);
        		itemRoot.setTag(holder);
        	}
        	else
        	{
        		itemRoot = convertView;
        		holder = (SupLogoItemHolder)itemRoot.getTag();
        	}
            holder.imageView.setImageResource(mSupportLogoIds[position]);
            holder.textView.setText(mSupportLogoDesp[position]);
            
            return itemRoot;
        }
        
        private View CreateItemView()
        {
        	LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View cell = inflater.inflate(R.layout.support_logo_item, null, false);
        	
        	return cell;
        }
    }
	
	private class SupLogoItemHolder
	{
		public ImageView imageView;
		public TextView textView;
	}

	
	/**
	 * Nothing is done when the fetch begins; the progress dialog is already showing.
	 */
	@Override
	public void onDocFetchRangeBegin()
	{
	}

	@Override
	public void onDocFetchRangeFinished(int nPages, SheetMeasure standardSize, boolean haveMore)
	{
		// Packs the result. For example, 12 pages with more to come gives arg1 12, arg2 1, and the
		// size in obj.
		Message msg = new Message();
		msg.what = MSG_REQSHEETRANGEFINISHED;
		msg.arg1 = nPages;
		msg.arg2 = haveMore?1:0;
		msg.obj = standardSize;
		handler.sendMessage(msg);
	}

	@Override
	public void onDocFetchRangeError(int errCode)
	{
		Message msg = new Message();
		msg.what = MSG_REQSHEETRANGEERROR;
		msg.arg1 = errCode;
		handler.sendMessage(msg);
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so the messages are handled
	 * there, where dialogs and activity starts are allowed.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_REQSHEETRANGEFINISHED)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// The user pressed Back during the fetch, so the result is dropped and nothing is
				// opened.
				if (mBCancelled)
				{
					mBSuccessed = false;
				}
				else
				{
					int nPages = msg.arg1;
					SheetMeasure standardSize = (SheetMeasure)msg.obj;
					Intent intent = new Intent(ActRemoteURL.this, ActDocsView.class);
					// The viewer receives the page count and the more-pages flag as extras.
					intent.putExtra("TotalPage", nPages);
					intent.putExtra("HaveMore", ((msg.arg2 == 1)?true:false));
					ActRemoteURL.this.startActivity(intent);
					mBSuccessed = true;
				}
				btGo.setEnabled(true);
			}
			else if (msg.what == MSG_REQSHEETRANGEERROR)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// A stopped fetch was cancelled, so no error dialog
				if (msg.arg1 != FetchSheetRange.Err_Stoped)
				{
					ActRemoteURL.this.onCreateDialog(REQ_SHEETRANGE_ERROR).show();
				}
				btGo.setEnabled(true);
				mBSuccessed = false;
			}
			
		}
	};
}
