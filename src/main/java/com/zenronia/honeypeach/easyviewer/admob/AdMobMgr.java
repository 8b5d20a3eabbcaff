/*
 * Finds the ad view by its id in the given activity and loads a new, empty ad request into it.
 */
package com.zenronia.honeypeach.easyviewer.admob;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdMobMgr {

	public static void showAds(Activity act,int adsViewID,String keyword){
		AdView adView = (AdView)act.findViewById(adsViewID);
		
		AdRequest adRequest = new AdRequest();
		
		adView.loadAd(adRequest);
	}
}
