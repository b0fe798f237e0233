// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): holds the splash theme.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

	public enum Theme { BLAZE }

	private Theme theme;

	public SplashConfig setTheme(Theme theme) {
		this.theme = theme;
		return this;
	}
}
