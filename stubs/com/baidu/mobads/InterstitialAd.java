// Stand-in for the ad SDK's interstitial ad (the ad service is not served): an ad service that
// never has an ad, so loadAd reports onAdFailed and isAdReady stays false.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
	private InterstitialAdListener mListener;

	public static void setAppSid(Context context, String appSid) {
	}

	public InterstitialAd(Context context, String adPlaceId) {
	}

	public void setListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * Always fails at once; the real SDK fetches an ad first.
	 */
	public void loadAd() {
		if (mListener != null)
			mListener.onAdFailed("no ad");
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
	}
}
