// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): no splash is drawn, so the theme is not kept.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

	public enum Theme { BLAZE }

	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}
