/*
 * Shows the page at the URL given in the intent's MagicIntentIF.KeyURL extra in a zoomable
 * WebView, with an indeterminate loading dialog while each page loads. ViewerClient turns the
 * WebView's page-started, page-finished and error callbacks into messages for handler. Handler
 * then creates the dialog on start and dismisses it on finish or error. The loading field is
 * shared by handler and onDestroy, which also destroys the WebView and drops pending messages.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenronia.honeypeach.easyviewer.common.MagicIntentIF;

public class MagicActivity extends Activity {
  private static final int MSG_PageStarted = 1;
  private static final int MSG_PageFinished = 2;
  private static final int MSG_ReceivedError = 3;

  private WebView wvPrev;
  ProgressDialog loading;

  // ////////////////////////////////////////////////////////////////////////
  // Override methods
  // ////////////////////////////////////////////////////////////////////////
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.prevdetail);
    wvPrev = (WebView) findViewById(R.id.prevdwebview);
    // The client gets handler so its callbacks reach the dialog only through queued messages.
    wvPrev.setWebViewClient(new ViewerClient(handler));
    wvPrev.getSettings().setSupportZoom(true);
    wvPrev.getSettings().setBuiltInZoomControls(true);

    String url = getIntent().getStringExtra(MagicIntentIF.KeyURL);

    wvPrev.loadUrl(url);
    wvPrev.setInitialScale(100);
    wvPrev.getSettings().setUseWideViewPort(true);
  }

  @Override
  protected void onDestroy() {
    // The page stops calling back and its loading dialog goes with the activity.
    wvPrev.destroy();
    // Clearing queued messages keeps a late page-start from opening a dialog after the activity is
    // gone.
    handler.removeCallbacksAndMessages(null);
    if (loading != null) {
      loading.dismiss();
      loading = null;
    }
    super.onDestroy();
  }

  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_PageStarted:
        // A second start before the first finishes, as on a redirect, replaces the old dialog
        // instead of stacking another on top.
        if (loading != null) {
          loading.dismiss();
        }

        loading = new ProgressDialog(MagicActivity.this);
        loading.setIndeterminate(true);
        loading
            .setMessage(getResources().getString(R.string.gdocs_list_loading));
        loading.show();
        break;
      case MSG_PageFinished:
        if (loading != null) {
          loading.dismiss();
          loading = null;
        }
        break;
      // An error closes the dialog exactly as a finished page does, so the view never stays
      // blocked.
      case MSG_ReceivedError:
        if (loading != null) {
          loading.dismiss();
          loading = null;
        }
        break;
      }
    }
  };

  public final class ViewerClient extends WebViewClient {
    private Handler hostHandler;

    public ViewerClient(Handler inHandler) {
      hostHandler = inHandler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favIcon) {
      Message msg = new Message();
      msg.what = MSG_PageStarted;
      hostHandler.sendMessage(msg);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      Message msg = new Message();
      msg.what = MSG_PageFinished;
      hostHandler.sendMessage(msg);
    }

    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      Message msg = new Message();
      msg.what = MSG_ReceivedError;
      hostHandler.sendMessage(msg);
    }
  }
}
