/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView). No ad service is rebuilt:
 * the view inflates from the app's layouts, takes no room and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows no ad. */
	public void loadAd(AdRequest request) {
	}
}
