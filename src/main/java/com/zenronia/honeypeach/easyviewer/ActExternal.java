/*
 * Opens a document handed in by an intent. It builds a fetch target from the extras, starts a
 * DocHost on it, and shows a progress dialog while the host measures the sheet range. The host's
 * listener callbacks become Messages for handler. On success handler opens ActDocsView with the
 * page count and more-pages flag; on error it shows an alert or just finishes. The host is shared
 * through GlobalSingleton. The mBCancelled and mBSuccessed flags tie together the back-key cancel,
 * the result handling and onDestroy, which stops the host unless the viewer was reached.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.zenronia.honeypeach.easyviewer.common.EntryTypeIF;
import com.zenronia.honeypeach.easyviewer.common.FetchTargetIntentIF;
import com.zenronia.honeypeach.easyviewer.model.DocCreateOption;
import com.zenronia.honeypeach.easyviewer.model.DocHost;
import com.zenronia.honeypeach.easyviewer.model.FetchSheetRange;
import com.zenronia.honeypeach.easyviewer.model.FetchTarget;
import com.zenronia.honeypeach.easyviewer.model.FileHelper;
import com.zenronia.honeypeach.easyviewer.model.GDocsFetchTarget;
import com.zenronia.honeypeach.easyviewer.model.GlobalDefine;
import com.zenronia.honeypeach.easyviewer.model.IDocFetchSheetRangeListener;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.model.NormalFetchTarget;
import com.zenronia.honeypeach.easyviewer.model.PreCreateFetchTarget;
import com.zenronia.honeypeach.easyviewer.model.SheetMeasure;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import java.util.ArrayList;
import java.util.List;

public class ActExternal extends Activity implements IDocFetchSheetRangeListener {
    /**
     * Request code for ActDocsView. Its return, whatever the result code, finishes this activity.
     */
    private static final int StartActID_DocsView = 1;

    private static final int REQ_DOCSHEETRANGE = 0;
    private static final int REQ_SHEETRANGE_ERROR = 1;

    /**
     * Message codes carried from the listener callbacks to handler.
     */
    private static final int MSG_REQSHEETRANGEBEGIN = 1;
    private static final int MSG_REQSHEETRANGEFINISHED = 2;
    private static final int MSG_REQSHEETRANGEERROR = 3;

    /**
     * Held so the back-key listener, handler and onDestroy can dismiss or update it. It is set to
     * null once dismissed.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set by the back key or by onDestroy. It makes a late finished result close the activity
     * instead of opening the viewer.
     */
    private boolean mBCancelled;

    /**
     * Set once ActDocsView is launched. While it is false, onDestroy stops and quits the shared
     * host.
     */
    private boolean mBSuccessed;

    /**
     * True only when the entry type extra marks the local proxy. The whole process is then ended
     * in onDestroy.
     */
    boolean bLocalProxyEntryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.external);

        mBSuccessed = false;
        mBCancelled = false;

        Intent outerIntent = getIntent();
        // A missing extra reads as 0.
        int entryType = outerIntent.getIntExtra(EntryTypeIF.KeyEntryType, 0);

        if(entryType == EntryTypeIF.ValueEntryTypeLocalProxy) {
            bLocalProxyEntryType = true;
        }
        else {
            bLocalProxyEntryType = false;
        }

        System.gc();

        // Built directly rather than through showDialog, so the activity does not manage it. It is
        // dismissed by hand in handler and in onDestroy.
        onCreateDialog(REQ_DOCSHEETRANGE).show();

        DocCreateOption docCreateOption = new DocCreateOption();
        docCreateOption.mMaxThread = 5;

        FetchTarget fetchTarget = makeFetchTarget(getIntent());
        DocHost docsClient = new DocHost(this,  FileHelper.createDir(GlobalDefine.APP_DIRECTRY), fetchTarget, docCreateOption);
        docsClient.start();
        // Publishing the host lets the dialog's back-key listener and onDestroy reach it without a
        // field here.
        GlobalSingleton.instance().setDocsHost(docsClient);

        try {
            // Blocks the calling thread for 200 ms between starting the host and attaching the
            // listener. An interrupt only prints its stack trace, and the code continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The listener is attached before the request, so the finished or error callback reaches
        // this activity.
        docsClient.attachDocFetchSheetRangeListener(this);
        docsClient.requestDocSheetRange();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case REQ_DOCSHEETRANGE: {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getResources().getString(R.string.remoteurl_dlg_fetch_sheetsrange));
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so back does not dismiss the dialog. The key listener below
                // handles back, and the dialog stays up until handler hears back from the host.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Logging.i("RANGE","Progress KEYCODE_BACK");
                            Logging.i("RANGE","mBCancelled = true");
                            // Flagged first, so a finished result already in flight closes the
                            // activity instead of launching the viewer.
                            mBCancelled = true;

                            DocHost docsHostA = GlobalSingleton.instance().getDocsHost();

                            if(docsHostA != null) {
                                docsHostA.stopSheetRangeFetch();
                            }

                            mProgressDialog.setMessage(getResources().getString(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgcancel));
                        }

                        // Every key, not only back, is consumed while the dialog shows.
                        return true;
                    }
                });

                dialog = mProgressDialog;
                break;
            }
            case REQ_SHEETRANGE_ERROR: {
                // Both cancelling and OK finish the activity, so this error always ends the
                // screen.
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgtitle)
                    .setMessage(R.string.remoteurl_dlg_fetch_sheetsrange_error_dlgextermsg)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ActExternal.this.finish();
                        }
                    })
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            ActExternal.this.finish();
                        }
                    })
                    .create();

                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // The viewer's result code is ignored; coming back from it ends this screen.
            case StartActID_DocsView: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Created on the thread that builds the activity. Messages posted from the listener callbacks
     * therefore run there, where dialogs and startActivityForResult can be used.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQSHEETRANGEFINISHED: {

                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    // A back-key cancel during the fetch turns even a successful fetch into a
                    // plain finish.
                    if(mBCancelled == false) {
                        int TotalPages = msg.arg1;
                        // arg2 carries HaveMore as 1 or 0, as packed in onDocFetchRangeFinished.
                        boolean HaveMore = (msg.arg2 == 1 ? true : false);
                        SheetMeasure SheetRangeAttri = (SheetMeasure) msg.obj;

                        Intent docsViewIntent = new Intent(ActExternal.this, ActDocsView.class);

                        docsViewIntent.putExtra("TotalPage", TotalPages);
                        docsViewIntent.putExtra("HaveMore", HaveMore);

                        startActivityForResult(docsViewIntent, StartActID_DocsView);
                        // Marks success, so onDestroy leaves the host running for the viewer.
                        mBSuccessed = true;
                    }
                    else {
                        Logging.i("RANGE","MSG_REQSHEETRANGEFINISHED mBCancelled = true");
                        mBSuccessed = false;
                        ActExternal.this.finish();
                    }

                    return;
                }
                case MSG_REQSHEETRANGEERROR: {
                    int RequestError = msg.arg1;

                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    mBSuccessed = false;

                    // A stopped fetch closes without the error dialog. Any other code shows it.
                    if(RequestError != FetchSheetRange.Err_Stoped) {
                        onCreateDialog(REQ_SHEETRANGE_ERROR).show();
                    }
                    else {
                        ActExternal.this.finish();
                    }

                    return;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // A host that has not reached the viewer is stopped like a cancel, also when the activity
        // is only recreated, since the new one starts its own host. A result still on its way then
        // finishes this activity instead of opening the viewer.
        if(mBSuccessed == false) {
            mBCancelled = true;
            DocHost docsClient = GlobalSingleton.instance().getDocsHost();

            if(docsClient != null) {
                docsClient.stopSheetRangeFetch();
                docsClient.stopCreate();
                docsClient.quit();
            }
        }

        // Only on a real finish is the singleton cleared, and for the local proxy entry the
        // process is ended.
        if(isFinishing()) {
            GlobalSingleton.instance().setDocsHost(null);

            System.gc();

            if(bLocalProxyEntryType == true) {
                System.exit(0);
            }
        }
    }

    @Override
    public void onDocFetchRangeBegin() {
    }

    @Override
    public void onDocFetchRangeFinished(int TotalPages, SheetMeasure SheetRangeAttri, boolean HaveMore) {
        // Packs the result for handler: arg1 holds the total pages, arg2 holds HaveMore as 1 or 0,
        // and obj holds the SheetMeasure.
        Message msg = new Message();
        msg.what = MSG_REQSHEETRANGEFINISHED;
        msg.arg1 = TotalPages;
        msg.arg2 = (HaveMore == true ? 1 : 0);
        msg.obj = SheetRangeAttri;
        handler.sendMessage(msg);
    }

    @Override
    public void onDocFetchRangeError(int RequestError) {
        // Forwards the error code in arg1, where handler compares it with
        // FetchSheetRange.Err_Stoped.
        Message msg = new Message();
        msg.what = MSG_REQSHEETRANGEERROR;
        msg.arg1 = RequestError;
        handler.sendMessage(msg);
    }

    /**
     * Reads the fetch target type from the intent. Normal means a URL, and GDocs a resource id,
     * with the single-page value for single-page mode. Any other value means a name list, which
     * must be present or reading its length throws.
     */
    private FetchTarget makeFetchTarget(Intent intent) {
        FetchTarget fetchTarget;

        // Without this extra the target is treated as a Normal URL.
        int FT = intent.getIntExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_Normal);

        switch(FT) {
            case FetchTargetIntentIF.ValueFetchTarget_Normal: {
                String extUrl = intent.getStringExtra(FetchTargetIntentIF.KeyExtURL);
                fetchTarget = new NormalFetchTarget(extUrl);
                break;
            }
            case FetchTargetIntentIF.ValueFetchTarget_GDocs: {
                String ResourceId = intent.getStringExtra(FetchTargetIntentIF.KeyResID);
                // A missing single-page extra defaults to multi-page.
                int SPage = intent.getIntExtra(FetchTargetIntentIF.KeySinglePage, FetchTargetIntentIF.ValueMultiPage);
                GDocsProxy proxy = new GDocsProxy(this);
                DocsClient docsClient = proxy.getDocsClientInstance();

                fetchTarget = new GDocsFetchTarget(ResourceId, docsClient);

                if(SPage == FetchTargetIntentIF.ValueSinglePage) {
                    ((GDocsFetchTarget)fetchTarget).setSinglePageStatus(true);
                }

                break;
            }
            default: {
                String NameList[] = intent.getStringArrayExtra(FetchTargetIntentIF.KeyNameList);
                // Copies the array into a list sized to it. An empty array gives an empty list.
                List<String> NameStrList = new ArrayList<String>(NameList.length);

                for(int i=0; i<NameList.length; i++) {
                    NameStrList.add(NameList[i]);
                }

                fetchTarget = new PreCreateFetchTarget(NameStrList);
                break;
            }
        }

        // 1000 으로 고정.
        fetchTarget.outSheetWidth = 1000;

        // Both this field and the width above are set the same way for every target type after the
        // switch.
        fetchTarget.fromSheet = 0;

        return fetchTarget;
    }
}
