package com.zenronia.honeypeach.easyviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.zenronia.honeypeach.easyviewer.common.EntryTypeIF;
import com.zenronia.honeypeach.easyviewer.common.FetchTargetIntentIF;
import com.zenronia.honeypeach.easyviewer.fileexplore.LocalUploadThread;
import com.zenronia.honeypeach.easyviewer.fileexplore.UploadTaskMessage;
import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.easyviewer.model.FileHelper;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.util.PreferenceHelper;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocumentListEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a shared or opened file to Docs through the signed-in account, opens the uploaded copy
 * in ActExternal, and deletes that copy when the viewer returns.
 */
public class LocalFileProxyActivity extends ListActivity {
  // Activity request codes.
  private static final int REQUEST_AUTHENTICATE = 0;
  private static final int REQUEST_STARTDOCSVIEW = 2;

  // Dialog IDs.
  private static final int DIALOGID_UPLOADING = 1;
  private static final int DIALOGID_UPLOAD_FAILED = 2;
  private static final int DIALOGID_FILE_CANNOTBE_HANDLER = 3;

  // Data
  GDocsProxy docsProxy;
  String accountName;
  DocsClient client;

  int inputType; // 0: local file path, 1: content stream
  String isMimetype;
  String mPath;
  InputStream mInputStream;

  LocalUploadThread mUploadThread;
  ProgressDialog mProgressDialog;

  // resource ID of the entry which the current viewer are using.
  // when user press "finish viewing", will delete this resource on DOCS.
  // will set to null after operated.
  String mDelResID;

  /**
   * Initialize this activity
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // ensure folder exist.
    FileHelper.confirmAppFolder();

    // google account object
    docsProxy = new GDocsProxy(this);
    client = docsProxy.getDocsClientInstance();
    accountName = docsProxy.getCurrentAccountName();

    mUploadThread = null;

    // get the file path from intent.
    if ("content".equals(getIntent().getScheme())) {
      // content URI: read the data through an input stream.
      inputType = 1;
      isMimetype = getIntent().getType();
      try {
        // If the provider cannot open the URI, the stream stays null and is still passed on to the
        // upload later.
        mInputStream = getContentResolver().openInputStream(getIntent().getData());
      } catch (FileNotFoundException e) {
        mInputStream = null;
        e.printStackTrace();
      }
    } else {
      inputType = 0;

      // For non-content intents, the EXTRA_STREAM URI wins over the data URI, and the path may be
      // replaced from MediaStore.
      mPath = getPathFromUri(getUri(getIntent()));
      // Unsupported files, and anything that resolves inside this app's own data directory, are
      // refused before any upload starts. The directory check runs only on a non-null path.
      if (!ExtensionUtils.isSupportedLocalFile(mPath)
          || (mPath != null && isInPrivateDataDir(mPath))) {
        PromptHint.showUnsupportFileHint(getApplicationContext());
        finish();
        return;
      }
    }

    mDelResID = null;

    // if first use, we should show EULA.
    if (!PreferenceHelper.isEulaAccepted(LocalFileProxyActivity.this)) {
      Intent intent = new Intent();
      intent.setClass(LocalFileProxyActivity.this, ActEula.class);
      // Request code 100000 is answered by the EULA case in onActivityResult, and doProxyTask runs
      // only after the accepted result.
      startActivityForResult(intent, 100000);
    } else {
      doProxyTask();
    }
  } // of onCreate.

  /**
   * Uploads at once when an account is known; otherwise it asks for one and resumes from
   * REQUEST_AUTHENTICATE.
   */
  void doProxyTask() {

    // Login to user Google account first.

    if (accountName != null) {
      if (inputType == 0) {
        openFile(mPath);
      } else {
        openFile(mInputStream, isMimetype);
      }
    } else {
      Intent authenticateIntent = new Intent();
      authenticateIntent.setClass(LocalFileProxyActivity.this,
          GoogleAccountActivity.class);
      startActivityForResult(authenticateIntent, REQUEST_AUTHENTICATE);
    } // of if
  }

  /**
   * Creates the uploading progress dialog and the upload failure dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result = null;
    switch (id) {
    case DIALOGID_UPLOADING:
      ProgressDialog adlg = new ProgressDialog(LocalFileProxyActivity.this);
      adlg.setIndeterminate(true);
      adlg.setMessage(getResources().getString(
          R.string.gdocs_list_gdocs_converting));
      adlg.setCancelable(true);
      // add keylistener
      adlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          boolean result = false;

          if (keyCode == KeyEvent.KEYCODE_BACK) {

            // One thing we should make sure before back key been pressed is
            // to stop uploading thread.
            // if it still working.
            if (mUploadThread != null && mUploadThread.isAlive()) {
              mUploadThread.stopUpload();
            }

            // Also should dismiss this progress dialog.
            if (mProgressDialog != null) {
              mProgressDialog.dismiss();
              mProgressDialog = null;
            }

            finish();
            result = true;
          }

          return result;
        }
      });

      result = adlg;
      break;
    case DIALOGID_UPLOAD_FAILED:
      result = new AlertDialog.Builder(LocalFileProxyActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.app_name)
          .setMessage(R.string.dev_common_gdocs_convertfailed).setCancelable(true)
          .setPositiveButton(
              R.string.button_ok,
              new DialogInterface.OnClickListener() {
                @Override 
                public void onClick(DialogInterface dialog, int whichButton) {
                  finish();
                }
              }).create();

      break;
    default:
      break;
    }

    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case REQUEST_AUTHENTICATE:
      Logging.i("GOOGLEACCOUNT", "GDocsList onActivityResult REQUEST_AUTHENTICATE");
      if (resultCode == RESULT_OK) {
        Logging.i("GOOGLEACCOUNT",
            "GDocsList onActivityResult REQUEST_AUTHENTICATE RESULT_OK");
        // Only account status 1 restarts the upload. RESULT_OK with any other status leaves the
        // activity open with nothing running.
        int as = data.getIntExtra(GoogleAccountActivity.RESULT_ACCOUNT_STATUS, 0);
        if (as == 1) {

          accountName = data.getStringExtra(GoogleAccountActivity.RESULT_CHANGED_ACCOUNTNAME);
          docsProxy.updateAccount();
          docsProxy.gotAccount(this);

          // restart current task.
          if (inputType == 0) {
            openFile(mPath);
          } else {
            openFile(mInputStream, isMimetype);
          }
        }
      } else {
        Logging.i("GOOGLEACCOUNT",
            "GDocsList onActivityResult REQUEST_AUTHENTICATE else");
        // exit.
        finish();
      }
      break;

    case REQUEST_STARTDOCSVIEW:
      // delete the resource on DOCS, on its own thread since it goes over the network.
      final DocumentListEntry entry = new DocumentListEntry();
      entry.resID = mDelResID;
      Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res begin ");
      new Thread() {
        @Override
        public void run() {
          try {
            // Runs whatever result code the viewer returned. A failed delete is only logged, and
            // the activity still finishes.
            client.executeDeleteDocumentOrFile(entry);
            Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Successed! ");
          } catch (IOException e) {
            Logging.i("GDOCS", "REQUEST_STARTDOCSVIEW Del Res Failed! ");
            e.printStackTrace();
          }
          // exit, once the delete is done, since finishing ends the process.
          currentHandler.post(new Runnable() {
            public void run() {
              finish();
            }
          });
        }
      }.start();
      break;
    // Any result other than 101 or 102 leaves the activity open without starting the upload.
    case 100000:
      // EULA result: 101 accepted, 102 declined.
      if (resultCode == 101) {
        doProxyTask();
      } else if (resultCode == 102) {
        this.finish();
      }
      break;
    default:
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only a real finish ends the process. A configuration change destroys the activity without
    // exiting.
    if (isFinishing()) {
      System.exit(0);
    }
  }

  // /////////////////////////////////////////////////////////
  // Functional methods
  // /////////////////////////////////////////////////////////

  private void openFile(String filename) {
    // Cleared first so an id left from an earlier run is never deleted for this upload.
    mDelResID = null;
    File aFile = new File(filename);
    mUploadThread = new LocalUploadThread(client, currentHandler, aFile);
    mUploadThread.start();
    // show the uploading dialog.
    mProgressDialog = (ProgressDialog) onCreateDialog(DIALOGID_UPLOADING);
    // onCreateDialog is called directly, so each upload gets a fresh dialog that the activity does
    // not track or restore.
    mProgressDialog.show();
  }

  private void openFile(InputStream is, String mimetype) {
    mDelResID = null;
    mUploadThread = new LocalUploadThread(client, currentHandler, is, mimetype);
    mUploadThread.start();
    // show the uploading dialog.
    mProgressDialog = (ProgressDialog) onCreateDialog(DIALOGID_UPLOADING);
    mProgressDialog.show();
  }

  /**
   * When uploading action finished, we start DOCS to view this document.
   */
  void actionUploadSuccess(String resID, int interType) {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }

    // Kept so REQUEST_STARTDOCSVIEW can delete this entry when the viewer returns.
    mDelResID = resID;

    Intent myIntent = new Intent(this, ActExternal.class);
    myIntent.putExtra(FetchTargetIntentIF.KeyFetchTarget, FetchTargetIntentIF.ValueFetchTarget_GDocs);
    myIntent.putExtra(FetchTargetIntentIF.KeyResID, resID);
    myIntent.putExtra(EntryTypeIF.KeyEntryType, EntryTypeIF.ValueEntryTypeLocalProxy);
    // interType comes from arg2 of the upload message; only 1 adds the single-page extra.
    if (interType == 1) {
      myIntent.putExtra(FetchTargetIntentIF.KeySinglePage, FetchTargetIntentIF.ValueSinglePage);
    }

    startActivityForResult(myIntent, REQUEST_STARTDOCSVIEW);
  }

  @SuppressWarnings("deprecation")
  void actionUploadFailed() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }

    mDelResID = null;

    Dialog adlg = onCreateDialog(DIALOGID_UPLOAD_FAILED);
    adlg.show();
  }

  private Handler currentHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // A success carries the resource id in obj and the type in arg2. Any other arg1 is a
      // failure.
      case UploadTaskMessage.MSG_UPLOADTASK_FINISHED: // upload result report
        if (msg.arg1 == UploadTaskMessage.UploadResult_Success) {
          // operation success, so we should open another activity to do view
          // action.
          actionUploadSuccess((String) msg.obj, msg.arg2);
        } else {
          // when uploading failed.
          actionUploadFailed();
        }
        break;

      default:
        break;
      }
    }
  };

  // ///////////////////////////////////////////////////////////////////////
  // Tool methods.
  // ///////////////////////////////////////////////////////////////////////
  private Uri getUri( Intent inIntent )
  {
    Uri    intUri;
    
    intUri = inIntent.getParcelableExtra( Intent.EXTRA_STREAM );
    if ( intUri == null )
      intUri = inIntent.getData();
    
    return intUri;
  }
  
  private String getPathFromUri( Uri inUri )
  {
    String    fileName;
    
    // The URI path is kept unless it names no existing file; only then is the MediaStore DATA
    // column tried.
    fileName = inUri.getPath();
    if ( !checkFileExist( fileName ) )
    {
      Cursor          column = null;
      try
      {
        ContentResolver cr;
        int             nameColumn;
    
        cr = super.getContentResolver();
        column = cr.query( inUri, new String[] { MediaStore.Images.ImageColumns.DATA}, null, null, null);
        nameColumn = column.getColumnIndexOrThrow( MediaStore.Images.ImageColumns.DATA );
        column.moveToFirst();
      
        // Assigned only after the query succeeds, so any failure such as no row or no column
        // returns the URI path unchanged.
        fileName = column.getString( nameColumn );
      }
      catch (Exception ex)
      {
      }
      finally
      {
        // Closed also when the row or the column is missing.
        if ( column != null )
          column.close();
      }
    }
    
    return fileName;
  }
  
  private boolean isInPrivateDataDir(String path) {
    try {
      // Canonical paths resolve symlinks and "..", so a path that climbs out of shared storage
      // into the data directory is still caught.
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The separator stops a sibling directory that merely shares the prefix, such as dataDir +
      // "2", from matching.
      return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      // A path that cannot be resolved is treated as private and refused.
      return true;
    }
  }

  /**
   * Check the given file is exist or not
   * 
   * @param fileName
   * @return true: exist/false: not
   */
  public static boolean checkFileExist(String fileName) {
    // A null name makes File throw, which lands in the catch and reports false.
    boolean result = false;

    try {
      File f = new File(fileName);
      result = f.exists();
    } catch (Exception e) {
      result = false;
    }

    return result;
  }
}
