// Stand-in for the Appnext ad SDK (an ad service, not rebuilt here): no network, one local ad at a time.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {

	private boolean loaded;

	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		loaded = false;
		Log.i("Appnext", "showAd");
	}
}
