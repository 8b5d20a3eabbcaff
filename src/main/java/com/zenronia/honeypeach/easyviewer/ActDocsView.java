/*
 * Shows a document as page images in an ImageSwitcher while a shared DocHost renders it sheet by
 * sheet. onCreate takes the host from GlobalSingleton, registers this activity as its create
 * listener, builds a PreviewCreator and starts creating sheets from 0 to the range end. Each
 * DocHost callback is wrapped in a Message for mHandler, which moves the progress bar, reloads the
 * shown page when its sheet finishes, and hides the cancel bar once creation ends. Flings page
 * through sheets in preview mode, a double tap puts the current PinchImageView into pinch mode,
 * and Back or a single tap returns. When the activity finishes, onDestroy stops creation, clears
 * the document directory and removes the host from the singleton.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenronia.honeypeach.easyviewer.admob.AdMobMgr;
import com.zenronia.honeypeach.easyviewer.model.DocHost;
import com.zenronia.honeypeach.easyviewer.model.IDocCreateListener;
import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.model.PreviewCreator;
import com.zenronia.honeypeach.easyviewer.model.SheetHost;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;

import java.io.File;
import java.util.ArrayList;

public class ActDocsView extends Activity implements ViewSwitcher.ViewFactory,IDocCreateListener {
	
	/**
	 * Message codes for mHandler, so the work for each DocHost callback runs in handleMessage on
	 * the thread that created the activity.
	 */
	private static final int MSG_DocCreateBegin = 0x00010000;
	private static final int MSG_DocSheetCreateFinished = 0x00020000;
	private static final int MSG_DocCreateFinished = 0x00030000;
	private static final int MSG_DocCreateError = 0x00040000;
	private static final int MSG_FetchSheetRangeCompleteFinished = 0x00050000;
	
	/**
	 * Dialog ids for onCreateDialog, which this class calls directly and then shows.
	 */
	private static final int DID_FinishConfirm = 0x01;
	private static final int DID_CancelConfirm = 0x02;
	
	/** The destination target viewer width */
	public static final int DV_TargetW = 1000;
	
	private RelativeLayout rlRoot;
	private ImageSwitcher mHostView;
	protected Animation mInAniForward;
	protected Animation mOutAniForward;
	protected Animation mInAniBackward;
	protected Animation mOutAniBackward;
	private int mCurPosition = 0;
	private TextView tvPageNum;
	private DocHost mDocHost = null;
	private PreviewCreator mPreCreator;
	
	private ImageView ivActShareView;
	private ImageView ivProgress;
	private AnimationDrawable animProgress;
	
	/**
	 * Sheet count, first from the "TotalPage" extra and later replaced by the total passed to
	 * onFetchSheetRangeCompleteFinished; the last valid page index is mDocSheetRange - 1.
	 */
	private int mDocSheetRange;
	/**
	 * Count of sheets that finished or failed, used as the numerator of the progress bar.
	 */
	private int mDocFinishedSheet;
	
	private ProgressBar pbProgress;
	
	private GestureDetector mGesDetector;
	
	/**
	 * In Prev_Mode flings change pages; in Pinch_Mode the bars and page label are hidden and the
	 * current PinchImageView handles zooming.
	 */
	private int operMode = Mode.Prev_Mode;
	
	private LinearLayout bottomAction;
	private LinearLayout topAction;
	
	/**
	 * True while the total is still unknown, which makes the page label show "?" in place of the
	 * count.
	 */
	private boolean bHaveMoreSheetRange;
	/**
	 * Set when creation finishes or is cancelled; after that, leaving pinch mode does not bring
	 * the bottom bar back.
	 */
	private boolean bCreateFinished;
	private boolean bCreateCancelled;
	
	/**
	 * Keep the double-tap and pinch hints to at most one showing per activity instance.
	 */
	private boolean bFirstDoubleTap = true;
	private boolean bFirstPinch     = true;
	
	/**
	 * After a cancel or finish, the first Back press shows a hint and sets this; a double tap or a
	 * share clears it, so the next Back shows the hint again.
	 */
	boolean bShowedExitHint;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docsview);
        AdMobMgr.showAds(this, R.id.docsview_adview, "");
        
        rlRoot = (RelativeLayout) findViewById(R.id.dsroot);
        
        mHostView = (ImageSwitcher)findViewById(R.id.docsview_sview);
        mHostView.setFactory(this);
        
        mInAniForward  = AnimationUtils.loadAnimation(this,R.anim.anim_l_in);
        mOutAniForward = AnimationUtils.loadAnimation(this,R.anim.anim_l_out);
        mInAniBackward = AnimationUtils.loadAnimation(this,R.anim.anim_r_in);
        mOutAniBackward = AnimationUtils.loadAnimation(this,R.anim.anim_r_out);
        
        tvPageNum = (TextView) findViewById(R.id.docsview_pagenum);
        
        ivProgress = (ImageView) findViewById(R.id.docsview_process);
        ivProgress.setBackgroundResource(R.drawable.process);
        animProgress = (AnimationDrawable)ivProgress.getBackground();
        ivProgress.post(new Runnable() {
			@Override
			public void run() {
				animProgress.start();
			}
		});
        
        // One-time setup: reads the intent extras, attaches the listener, builds the bars, the
        // preview creator and the gesture detector, then starts creation.
        if (mDocHost == null) {
        	Intent intent = getIntent();
	        mDocSheetRange = intent.getIntExtra("TotalPage", 0);
	        mDocFinishedSheet = 0;
	        bHaveMoreSheetRange = intent.getBooleanExtra("HaveMore", false);
	        
	        mDocHost = GlobalSingleton.instance().getDocsHost();
	        mDocHost.attachDocCreateListener(this);
	        bCreateFinished = false;
	        bCreateCancelled = false;
	        bShowedExitHint = false;
	        
	        ViewGroup root = (ViewGroup)findViewById(R.id.dsroot);
			createActionBar(root);
			
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
			// The preview creator gets the fixed target width DV_TargetW (1000) and the display
			// width in pixels.
			mPreCreator = new PreviewCreator(this, ivProgress, mDocSheetRange, mDocHost, DV_TargetW, display.getWidth());
			
			mGesDetector = new GestureDetector(ActDocsView.this, new DocsGestureListener(mPreCreator));
			
	        // Requests sheets 0 to mDocSheetRange - 1; for example TotalPage 5 asks for sheets 0
	        // to 4.
	        mDocHost.startCreateDoc(0, mDocSheetRange-1);
        }
		
		// Progress runs from 0 to 10000, the max set in createActionBar, which must run first
		// because it assigns pbProgress; for example 3 of 8 gives 3750. With mDocSheetRange 0 the
		// float division gives NaN, which casts to 0.
		pbProgress.setProgress((int)((float)mDocFinishedSheet/mDocSheetRange*10000.0f));
		mPreCreator.loadPage(mHostView, mCurPosition);
		setPageNum();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		
        super.onDestroy();
        // isFinishing() is false when the activity is destroyed without exiting, for example on a
        // configuration change; only a real exit stops creation and releases the shared host.
        if (isFinishing()) {
        	if (mDocHost != null) {
        		mDocHost.stopCreate();
        		mDocHost.quit();
        		mDocHost.clearDocDirectry();
        		GlobalSingleton.instance().setDocsHost(null);
        	}
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves pinch mode, restoring the top bar, the bottom bar while creation
			// is still running, and the page label.
			if (operMode == Mode.Pinch_Mode) {
				operMode = Mode.Prev_Mode;
				topAction.setVisibility(View.VISIBLE);
				if (!bCreateFinished)
				    bottomAction.setVisibility(View.VISIBLE);
				((PinchImageView)mHostView.getCurrentView()).changeTouchMode(Mode.Prev_Mode);
				setPageNum();
				return true;
			}
			else {
				// Otherwise, while creation is still running, Back opens the exit confirmation
				// dialog.
				if (bCreateCancelled || mDocHost.getRenderStatus() == DocHost.DocCreateState.DCS_CreateFinished) {
					// After a cancel or once creation has finished, the first Back press shows a hint
					// and the second one exits, with no confirm dialog.
					if (!bShowedExitHint) {
						PromptHint.showExitHint(this);
						bShowedExitHint = true;
						return true;
					}
					finish();
					return true;
				}
				onCreateDialog(DID_FinishConfirm).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case DID_FinishConfirm:
			dialog = new AlertDialog.Builder(ActDocsView.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.app_name)
			.setMessage(R.string.docsview_dlg_exit_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Creation is stopped only if it has not already finished, then the activity
					// exits.
					if (mDocHost.getRenderStatus() != DocHost.DocCreateState.DCS_CreateFinished) {
						mDocHost.stopCreate();
					}
					finish();
				}
			})
			.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case DID_CancelConfirm:
			dialog = new AlertDialog.Builder(ActDocsView.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.app_name)
			.setMessage(R.string.docsview_dlg_cancel_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling sets both flags so that Back takes the hint-then-exit path and
					// the bottom bar stays hidden, then tells the preview creator.
					mDocHost.stopCreate();
					bCreateCancelled = true;
					bCreateFinished = true;
					bottomAction.setVisibility(View.GONE);
					mPreCreator.ntyDocsRenderCancelled();
				}
			})
			.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		}
		return dialog;
	}

	@Override
	public View makeView() {
		// ImageSwitcher calls makeView for each of its child views; each one fills its parent and
		// starts in preview mode.
		PinchImageView pmView = new PinchImageView(this);
		pmView.changeTouchMode(Mode.Prev_Mode);
		pmView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		return pmView;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity-level touches go to the gesture detector first; gestures it consumes do not
		// reach super.
		if (mGesDetector.onTouchEvent(event))
			return true;
		
		return super.onTouchEvent(event);
	}
	
	private static final class Mode {
		public static final int Prev_Mode  = 0;
		public static final int Pinch_Mode = 1;
	}
	
	/**
	 * For example, position 2 with 7 sheets shows " 3 / 7 ", or " 3 / ? " while more sheets are
	 * expected; in pinch mode the label is hidden.
	 */
	private void setPageNum() {
		if (operMode == Mode.Prev_Mode) {
			if (bHaveMoreSheetRange) {
				tvPageNum.setText(" " + (mCurPosition + 1) + " / ? ");
			}
			else {
				tvPageNum.setText(" " + (mCurPosition + 1) + " / " + mDocSheetRange + " ");
			}
			tvPageNum.setVisibility(View.VISIBLE);
		}
		else {
			tvPageNum.setVisibility(View.GONE);
		}
	}
	
	private class DocsGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		private PreviewCreator preMgr;
		
		public DocsGestureListener(PreviewCreator preMgr) {
			super();
			this.preMgr = preMgr;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean ret = false;
			
			// Flings are ignored in pinch mode, where the PinchImageView handles touch.
			if (operMode == Mode.Pinch_Mode) return ret;
			// e1 is where the fling started: a leftward swipe (start x greater than end x) moves
			// forward with the left animations, a rightward swipe moves back, and equal x does
			// nothing.
			if (e1.getX() > e2.getX()) {
			
				// Stops at the last index mDocSheetRange - 1, so with 5 sheets position 4 cannot
				// go forward.
				if (mCurPosition >= mDocSheetRange - 1)
					return ret;
				mHostView.setInAnimation(mInAniForward);
				mHostView.setOutAnimation(mOutAniForward);
				mCurPosition++;
				hideAnimProgress();
				preMgr.loadPage(mHostView, mCurPosition);
				// Enables the share button only if the newly shown sheet has finished rendering.
				updateActTopBarState();
				setPageNum();
			} 
			else if (e1.getX() < e2.getX()) {

				if (mCurPosition <= 0)
					return ret;
				mHostView.setInAnimation(mInAniBackward);
				mHostView.setOutAnimation(mOutAniBackward);
				mCurPosition--;
				hideAnimProgress();
				preMgr.loadPage(mHostView, mCurPosition);
				updateActTopBarState();
				setPageNum();
			}
			else
				return ret;
			
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			// A single tap in pinch mode returns to preview with the same restoring steps as Back.
			if (operMode == Mode.Pinch_Mode) {
				operMode = Mode.Prev_Mode;
				topAction.setVisibility(View.VISIBLE);
				if (!bCreateFinished)
				    bottomAction.setVisibility(View.VISIBLE);
				((PinchImageView)mHostView.getCurrentView()).changeTouchMode(Mode.Prev_Mode);
				setPageNum();
				return true;
			}
			
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			if (operMode == Mode.Prev_Mode) {
				// Pinch mode is entered only on a finished sheet and only when the tap is outside
				// both bars.
				if (mDocHost.getSheetHost(mCurPosition).getCreateState() != SheetHost.SheetCreateState.SCS_CreateFinished)
					return false;
				Rect topRect = new Rect();
				Rect buttomRect = new Rect();
				topAction.getGlobalVisibleRect(topRect);
				bottomAction.getGlobalVisibleRect(buttomRect);
				Point pt = new Point();
				pt.x = (int)e.getX();
				pt.y = (int)e.getY();
				if (topRect.contains(pt.x, pt.y) || buttomRect.contains(pt.x, pt.y))
					return false;
				operMode = Mode.Pinch_Mode;
				topAction.setVisibility(View.GONE);
				bShowedExitHint = false;
				if (!bCreateFinished)
				    bottomAction.setVisibility(View.GONE);
				
				// The current PinchImageView then gets the RectF kept in mHostView's tag as its
				// image region and the root's size as its view region, before switching into pinch
				// mode.
				setPageNum();
				
				((PinchImageView)mHostView.getCurrentView()).setImageRegion((RectF)mHostView.getTag());
				((PinchImageView)mHostView.getCurrentView()).setViewRegion(new RectF(0, 0, rlRoot.getWidth(), rlRoot.getHeight()));
				((PinchImageView)mHostView.getCurrentView()).changeTouchMode(Mode.Pinch_Mode);
				
				
				// Each double tap is counted by PromptHint; the pinch hint is shown at most once
				// per instance, and only if PromptHint allows it.
				PromptHint.increDoubleTapHintTimes(getApplicationContext());
				if (bFirstPinch) {
					if (PromptHint.isShouldShowPinchHint(getApplicationContext())) {
						PromptHint.showPinchHint(getApplicationContext());
					}
					bFirstPinch = false;
				}
				return true;
			}
			
			return false;
		}
	}

	@Override
	public void onDocCreateBegin() {
		// Each callback only posts a Message; the actual UI work is done in mHandler.
		Message msg = new Message();
		msg.what = MSG_DocCreateBegin;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDocCreateSheetFinished(int pageNum, int finishedNum,
			int totalNum) {
		Message msg = new Message();
		msg.what = MSG_DocSheetCreateFinished;
		// arg1 carries the page index and arg2 the total, which becomes the progress denominator.
		msg.arg1 = pageNum;
		msg.arg2 = totalNum;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDocCreateFinished() {
		Message msg = new Message();
		msg.what = MSG_DocCreateFinished;
		mHandler.sendMessage(msg);
	}
	

	@Override
	public void onDocCreateError(int errorCode, int pageNum, int finishedNum,
			int totalNum) {
		Message msg = new Message();
		msg.what = MSG_DocCreateError;
		// arg1 carries the error code and arg2 the page index.
		msg.arg1 = errorCode;
		msg.arg2 = pageNum;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onFetchSheetRangeCompleteFinished(int totalNum) {
		Message msg = new Message();
		msg.what = MSG_FetchSheetRangeCompleteFinished;
		msg.arg1 = totalNum;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DocCreateBegin: {
				mPreCreator.ntyDocsRenderBegin();
				break;
			}
			case MSG_DocSheetCreateFinished: {
				final int pageNum = msg.arg1;
				final int totalNum = msg.arg2;
				
				mPreCreator.ntyDocsRenderPageFinished(pageNum);
				// Progress uses the total from the callback; for example the 4th finished sheet of
				// 10 gives 4000.
				mDocFinishedSheet++;
				// Only when the finished sheet is the one on screen is the page reloaded, the
				// share button updated, and the double-tap hint shown, at most once.
				if (mCurPosition == pageNum) {
					pbProgress.setProgress((int)(((float)mDocFinishedSheet/totalNum)*10000.0f));
					hideAnimProgress();
					// Clearing the animations makes the in-place reload of the same page appear
					// without a slide.
					mHostView.setInAnimation(null);
		        	mHostView.setOutAnimation(null);
					mPreCreator.loadPage(mHostView, mCurPosition);
					updateActTopBarState();
					setPageNum();
					Logging.i("HINT", "MSG_DocSheetCreateFinished mCurPosition == pageNum");
					
					if (bFirstDoubleTap) {
					    if (PromptHint.isShouldShowDoubleTapHint(getApplicationContext()))
						    PromptHint.showDoubleTapHint(getApplicationContext());
					    bFirstDoubleTap = false;
					}
				}
				else
					pbProgress.setProgress((int)(((float)mDocFinishedSheet/totalNum)*10000.0f));
				break;
			}
			case MSG_DocCreateFinished: {
				bCreateFinished = true;
				mPreCreator.ntyDocsRenderFinished();
				bottomAction.setVisibility(View.GONE);
				break;
			}
			case MSG_DocCreateError: {
				int errorCode = msg.arg1;
				int pageNum = msg.arg2;
				
				// A failed sheet still counts toward progress, measured against mDocSheetRange
				// here.
				mDocFinishedSheet++;
				pbProgress.setProgress((int)(((float)mDocFinishedSheet/mDocSheetRange)*10000.0f));
				mPreCreator.ntyDocsRenderError(errorCode,pageNum);
				break;
			}
			case MSG_FetchSheetRangeCompleteFinished: {
				final int totalNum = msg.arg1;
				
				// Once the total is known, the label switches from "?" to the count, and a
				// position past the end is clamped; for example position 12 with a total of 10
				// becomes 9 and that page is reloaded.
				bHaveMoreSheetRange = false;
				mDocSheetRange = totalNum;
				if (mCurPosition > mDocSheetRange -1) {
					mCurPosition = mDocSheetRange -1;
					hideAnimProgress();
					mPreCreator.loadPage(mHostView, mCurPosition);
					updateActTopBarState();
				}
				setPageNum();
				// The preview creator is told about the final total after the local state has been
				// updated.
				mPreCreator.ntyFetchSheetRangeCompleteFinished(totalNum);
				break;
			}
			}
		}
	};
	
	private void createActionBar(ViewGroup root) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		topAction = (LinearLayout) findViewById(R.id.dv_topbar);
		topAction.setVisibility(View.VISIBLE);
		ivActShareView = (ImageView)findViewById(R.id.dvtopbar_shareview);
		ivActShareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing works only for a sheet whose rendering has finished.
				if (mDocHost.getSheetHost(mCurPosition).getCreateState() == SheetHost.SheetCreateState.SCS_CreateFinished) {
					bShowedExitHint = false;
			    	actionShareView();
				}
			}
		});
		
		bottomAction = (LinearLayout) findViewById(R.id.docsview_bottom);
		operMode = Mode.Prev_Mode;
		
		pbProgress = (ProgressBar) findViewById(R.id.dvb_pbProgress);
        // A max of 10000 gives progress in hundredths of a percent.
        pbProgress.setMax(10000);
        
        Button btCancel = (Button) findViewById(R.id.dvb_btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDialog(DID_CancelConfirm).show();
			}
		});
	}
	
	private void updateActTopBarState() {
		// Keeps the share button enabled exactly when the current sheet has finished rendering,
		// and changes it only when its state differs.
		if (mDocHost.getSheetHost(mCurPosition).getCreateState() == SheetHost.SheetCreateState.SCS_CreateFinished) {
			if (!ivActShareView.isEnabled()) {
				ivActShareView.setEnabled(true);
			}
		}
		else {
			if (ivActShareView.isEnabled()) {
				ivActShareView.setEnabled(false);
			}
		}
	}
	
	private void actionShareView() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File srcFile = new File(mDocHost.getSheetHostList().get(mCurPosition).getSavePath());
		uris.add(Uri.fromFile(srcFile));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.docsview_action_share)));
	}
	
	private void showAnimProgress() {
		if (ivProgress.getVisibility() != View.VISIBLE) {
			ivProgress.setVisibility(View.VISIBLE);
		}
		animProgress.start();
	}
	
	private void hideAnimProgress() {
		// Only hides the view; the frame animation is stopped separately by stopAnimProgress.
		if (ivProgress.getVisibility() != View.INVISIBLE) {
		    ivProgress.setVisibility(View.INVISIBLE);
		}
	}
	
	private void stopAnimProgress() {
		animProgress.stop();
	}
}
