// Stand-in for the Vungle ad SDK (an ad service, not rebuilt here): no ad is ever downloaded, so none plays.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {

	private static final VunglePub instance = new VunglePub();

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public boolean isAdPlayable() {
		return false;
	}

	public void playAd() {
		Log.i("Vungle", "playAd");
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
