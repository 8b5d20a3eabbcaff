/*
 * Lets a page image be zoomed with two fingers and dragged with one once zoom mode is on. The
 * caller sets the image and view regions before calling changeTouchMode, which reads both to fit
 * the page and record mFitScale. onTouchEvent feeds each event to the scale detector and to its
 * own drag handling. Both paths change the one shared mMatrix and run keepInView before the matrix
 * is applied.
 */
package com.zenronia.honeypeach.easyviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.zenronia.honeypeach.easyviewer.model.Logging;
import com.zenronia.honeypeach.easyviewer.util.PromptHint;

/**
 * Page view of the viewer's ImageSwitcher. In paging mode it leaves every touch to the activity.
 * In zoom mode it scales the page with two fingers and moves it with one, keeping the page in the
 * view region, and still hands each touch to the activity so that its taps are seen.
 */
public class PinchImageView extends ImageView {
	/** Same values as ActDocsView's Mode. */
	private static final int Mode_Paging = 0;
	private static final int Mode_Zoom = 1;
	/** Largest zoom, as a multiple of the page fitted into the view region. */
	private static final float MaxZoom = 4.0f;

	/**
	 * Starts in paging mode, so no zooming or dragging happens until changeTouchMode(Mode_Zoom) is
	 * called.
	 */
	private int mTouchMode = Mode_Paging;
	/**
	 * Page bounds in image coordinates; both regions must be set before zoom mode, because
	 * changeTouchMode and keepInView read them.
	 */
	private RectF mImageRegion;
	private RectF mViewRegion;
	private Matrix mMatrix = new Matrix();
	/**
	 * Scale of the fitted page, taken when zoom mode starts; onScale keeps the matrix scale
	 * between this and MaxZoom times it.
	 */
	private float mFitScale = 1.0f;
	/**
	 * Position of the previous event, so each one-finger move translates by the change since then.
	 */
	private float mLastX;
	private float mLastY;
	private ScaleGestureDetector mScaleDetector;

	public PinchImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setImageRegion(RectF imageRegion) {
		mImageRegion = imageRegion;
	}

	public void setViewRegion(RectF viewRegion) {
		mViewRegion = viewRegion;
	}

	/**
	 * Zoom mode starts from the page fitted into the view region; paging mode fits the page again.
	 */
	public void changeTouchMode(int mode) {
		mTouchMode = mode;
		if (mode == Mode_Zoom) {
			// Rebuilds the matrix from scratch so that the whole page is centred in the view
			// region with its aspect ratio kept; any earlier zoom and offset are dropped.
			mMatrix.setRectToRect(mImageRegion, mViewRegion, Matrix.ScaleToFit.CENTER);
			// CENTER scales both axes alike, so the x scale alone gives the fit scale.
			mFitScale = currentScale();
			// The image matrix only affects drawing when the scale type is MATRIX.
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		} else {
			// FIT_CENTER ignores mMatrix; it is left as it is and rebuilt the next time zoom mode
			// starts.
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchMode != Mode_Zoom) {
			return super.onTouchEvent(event);
		}
		// Returning true below consumes the event, so the activity would otherwise not get its own
		// onTouchEvent for taps; it is called here first.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).onTouchEvent(event);
		}
		// The detector must see every event, including downs and ups, to track both pointers; its
		// scale callbacks run inside this call.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging happens only with a single finger and no pinch in progress, so a pinch does
			// not pan the page as well.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInView();
			}
			// Updated on every move, even during a pinch, so the first drag after the pinch starts
			// without a jump.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the page drags on from where it is.
			int rest = (event.getActionIndex() == 0) ? 1 : 0;
			mLastX = event.getX(rest);
			mLastY = event.getY(rest);
			break;
		}
		// Consuming the down event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * The x scale stands for both axes, since every scale applied here is uniform.
	 */
	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Maps the page bounds through the matrix to view coordinates, shifts each axis with shift and
	 * then applies the matrix to the view.
	 */
	private void keepInView() {
		RectF page = new RectF(mImageRegion);
		mMatrix.mapRect(page);
		mMatrix.postTranslate(shift(page.left, page.right, mViewRegion.left, mViewRegion.right),
				shift(page.top, page.bottom, mViewRegion.top, mViewRegion.bottom));
		setImageMatrix(mMatrix);
	}

	/**
	 * A page smaller than the view is centred; a larger one leaves no gap at either side.
	 */
	private static float shift(float start, float end, float viewStart, float viewEnd) {
		// Example: a page 200 wide at 10..210 in a view 0..300 shifts by (0+300-10-210)/2 = 40, to
		// 50..250.
		if (end - start <= viewEnd - viewStart) {
			return (viewStart + viewEnd - start - end) / 2;
		}
		// Example: a page 500 wide at 20..520 in a view 0..300 leaves a gap on the left, so it
		// shifts by -20 to 0..500.
		if (start > viewStart) {
			return viewStart - start;
		}
		// Only one side can gap here, since the page is wider than the view.
		if (end < viewEnd) {
			return viewEnd - end;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Counts each pinch for the hint; returning true lets the detector go on with the
			// gesture.
			PromptHint.increPinchHintTimes(getContext().getApplicationContext());
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = currentScale();
			// Kept between the fitted page and MaxZoom times it.
			float factor = Math.max(mFitScale / scale,
					Math.min(detector.getScaleFactor(), mFitScale * MaxZoom / scale));
			// Scaling about the focus keeps the point between the fingers still. Example: fit 0.5,
			// current 1.8, detector factor 1.5: the upper bound is 0.5*4/1.8 ≈ 1.11, so the scale
			// stops at 2.0.
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			// After a zoom out the page may be smaller than the view, and keepInView then centres
			// it.
			keepInView();
			Logging.i(Logging.ZOOM, "scale = " + currentScale());
			return true;
		}
	}
}
