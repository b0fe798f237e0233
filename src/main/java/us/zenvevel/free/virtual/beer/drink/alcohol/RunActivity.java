/*
 * Runs the main menu screen: four buttons start MainActivity, show an info dialog, open a share
 * chooser and open SettingsActivity, while three ad SDKs are set up in onCreate by API level.
 * Later, ads() shows whichever network has an ad ready, and it is called after dialogs close or
 * when a store or share launch throws. Two preference flags drive a rating prompt first, then a
 * more-apps prompt, then plain ads. A row of up to four icons links to store pages of apps not yet
 * installed. A background thread posts to the main-thread Handler every few seconds to bounce a
 * random icon, sharing imageAds, currentAdded and shakingIcons with it; onPause stops that thread
 * and onResume restarts it.
 */
package us.zenvevel.free.virtual.beer.drink.alcohol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.vungle.publisher.VunglePub;

import java.util.Random;

public class RunActivity extends Activity {

	static final boolean showNewApps = true;

	Context c = this;
	/**
	 * Preference key set to true once the user taps Yes on the rating prompt.
	 */
	String PREFS_RATED = "vae";
	/**
	 * Preference key set to true once the user taps OK on the more-apps prompt.
	 */
	String PREFS_MORE_APPS = "t";
	SharedPreferences prefs;
	/**
	 * Singleton fetched when the field is set up, but only initialised and used on API 11 and
	 * above.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();

	Button start,settings, about, share;
	LinearLayout ads;

	public static final String publisherName = "ZenveVel";
	public static final String appnext = "YOUR_APPNEXT_PLACEMENT_ID";

	private Interstitial interstitial_Ad;

	/**
	 * Parallel to adPackages: index i of both arrays describes the same promoted app.
	 */
	int[] adDrawables;
	String[] adPackages;
	
	/**
	 * Caps the icons in the row and sets the size of imageAds.
	 */
	int numberOfAdsMax = 4;
	/**
	 * Counts the filled imageAds slots, from 0 up to numberOfAdsMax; it is the bound for the
	 * random pick in the shake runnables.
	 */
	int currentAdded = 0;
	ImageView[] imageAds;

	/**
	 * Walks a fixed order: rating not yet accepted asks for a rating; rated but more-apps not
	 * accepted asks about more apps; once both flags are true it goes straight to an ad.
	 */
	private void askAboutRateOrMoreApps() {
		if(!prefs.getBoolean(PREFS_RATED, false)){
			askRate();
		}else if (!prefs.getBoolean(PREFS_MORE_APPS, false)) {
			askMoreApps();
		}else {
			ads();
		}
	}

	/**
	 * On API 14+ an Appnext interstitial that is already loaded wins; otherwise Vungle plays if it
	 * has an ad, and StartApp shows one as the last fallback. Below API 14, interstitial_Ad was
	 * never created, so that branch skips it entirely.
	 */
	private void ads() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//Play Ad appnext
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				// Requests the next interstitial right after showing one, so a later call may find
				// it loaded.
				interstitial_Ad.loadAd();
			}else{
				//second play Ad vungle or starApp
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (vunglePub.isAdPlayable()) {
						vunglePub.playAd();
					}else{
						StartAppAd.showAd(this);
					}
				}else
					StartAppAd.showAd(this);

				// Also requests an interstitial when none was ready, so the next call can try
				// Appnext again.
				interstitial_Ad.loadAd();
			}
		}else{
			//second play Ad vungle or starApp
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (vunglePub.isAdPlayable()) {
					vunglePub.playAd();
				}else{
					StartAppAd.showAd(this);
				}
			}else
				StartAppAd.showAd(this);
		}
	}
	@Override
	public void onBackPressed() {
		// StartApp receives the back press first, then the default behaviour finishes the
		// activity.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Ends the shake loop at its next condition check, so icons stop bouncing while paused.
		shakingIcons = false;
		// stop the video when leaving the activity
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			vunglePub.onPause();
	}

	@Override
	protected void onResume() {
		// onCreate leaves the flag true and starts its own thread, so the first resume skips this
		// block; a new thread is built only after onPause cleared the flag.
		if (!shakingIcons) {
			shakingIcons = true;
			// Any older thread still sleeping now fails its identity check and exits, so only the
			// thread started below keeps posting.
			shakeThread = null;

			if (bounce != null && imageAds != null) {
				shakeThread = new Thread(new Runnable() {
					public void run() {
						while (shakingIcons && shakeThread == Thread.currentThread()) {
							try {
								Thread.sleep(timeBetweenShakes);
								mHandler.post(new Runnable() {
									public void run() {
										// Picks one of the filled slots, 0 to currentAdded-1.
										// Slots from currentAdded up to numberOfAdsMax stay null.
										// With every promo app installed there is none.
										if (currentAdded == 0)
											return;
										// For example, with currentAdded at 3, nextInt(3) yields
										// 0, 1 or 2, always a filled slot.
										int tmp = new Random().nextInt(currentAdded);
										if (animationType)
											imageAds[tmp].startAnimation(bounce);
										else
											imageAds[tmp].startAnimation(bounce2);

										// Alternates the two animations, so consecutive shakes
										// look different.
										animationType = !animationType;
									}
								});
							} catch (Exception e) {
							}
						}
					}
				});
				// restart the icon shaking thread
				shakeThread.start();
			}
		}

		super.onResume();
		// call onResume for video recovering when returning to activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			vunglePub.onResume();
	}

	//animaion variables
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds slept between shakes, so one icon bounces about every five seconds.
	 */
	private int timeBetweenShakes = 5000;
	/**
	 * Volatile because the main thread writes it and the shake thread reads it.
	 */
	private volatile boolean shakingIcons = true;
	/**
	 * Static and compared by identity in each loop, so only the most recently assigned thread
	 * keeps running.
	 */
	private static volatile Thread shakeThread;
	private boolean animationType = true;
	private Animation bounce;
	private Animation bounce2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//Splash ad
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.BLAZE));

		setContentView(R.layout.activity_run);

		//for phones < 4.0 only one ad (startApp)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//Interstitial button(popup) ads Appnext
			interstitial_Ad = new Interstitial(this, appnext);
			// Loads early so ads() can check isAdLoaded later.
			interstitial_Ad.loadAd();

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//Vungle ads from Android 3.0
			vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
		}

		// Private preferences file named after the package; it holds both prompt flags and the
		// "beer" flag read below.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		start = findViewById(R.id.button1);
		about = findViewById(R.id.button2);
		share = findViewById(R.id.button3);
		settings  = findViewById(R.id.button4);


		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(i);
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//alert
				new AlertDialog.Builder(c).setTitle("Info")
						.setMessage("This is simulator of beer drinking. You can pretend that this is a real beer and fool friends! Just rotate your phone like a glass!")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										ads();
									}
								}).setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Shares a store URI built from this app's package name; if no app can take
					// the send intent, the catch shows an ad.
					String shareBody = "market://details?id="+c.getPackageName();
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Send with"));
				}catch (Exception e){
					ads();
				}
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				c.startActivity(new Intent(c,SettingsActivity.class));
			}
		});
		// The prompt chain runs only when the "beer" flag is true; it defaults to false, so an
		// empty preferences file shows no prompt.
		if(prefs.getBoolean("beer", false))
			askAboutRateOrMoreApps();

		ads = findViewById(R.id.ads);
		bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.house1);
		bounce2= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.house2);

		// Adding an app means inserting a drawable here and a package at the same position below,
		// because the loop indexes adPackages by adDrawables.length.
		adDrawables = new int[]{R.drawable.voicechanger,R.drawable.ghostdetector,R.drawable.xray,R.drawable.cola,R.drawable.fakecall,R.drawable.transparent,R.drawable.thermometer,R.drawable.reverse,R.drawable.spray,R.drawable.bubbles,R.drawable.taser,R.drawable.breakscreen,R.drawable.hidden,R.drawable.lightsaber,R.drawable.electric,R.drawable.firescreen,R.drawable.dogtranslator,R.drawable.milk,R.drawable.solar,R.drawable.catlaser,R.drawable.cattranslator,R.drawable.balloons,R.drawable.beer,R.drawable.cigarette};
		adPackages = new String[]{"us.zenvevel.change.voice.changer.free",
				"us.zenvevel.camera.ghost.detector.free",
				"us.xray.rtg.scan.body.zenvevel.free",
				"us.zenvevel.free.virtual.coke.drink.cola",
				"us.fake.call.incoming.phone.free.prank.zenvevel",
				"us.transparent.phone.screen.zenvevel",
				"us.thermometer.zenvevel",
				"us.reverse.voice.backwards.zenvevel",
				"us.free.graffiti.spray.can.zenvevel",
				"us.soap.bubbles.zenvevel",
				"us.stungun.taser.free.zenvevel",
				"us.breakscreen.free.prank.zenvevel",
				"us.spycamera.invisible.photos.zenvevel",
				"us.lightsaber.lasersword.zenvevel",
				"us.free.electric.screen.prank.zenvevel",
				"uk.fire.screen.finger.flames.burning.phone",
				"us.translate.dog.translator.animal.free.zenvevel",
				"us.zenvevel.free.virtual.milk.drink.milky",
				"us.free.solar.charger.sun.power",
				"us.cat.laser.zenvevel",
				"us.translate.cat.translator.animal.free.zenvevel2",
				"us.blow.balloons.zenvevel",
				"us.zenvevel.free.virtual.beer.drink.alcohol",
				"us.smoking.virtual.cigarette.zenvevel"};

		// show up to numberOfAdsMax icons of apps that are not installed yet
		imageAds = new ImageView[numberOfAdsMax];
		// Example: if entries 0 and 2 are installed, the icons for 1, 3, 4 and 5 fill slots 0 to
		// 3. Later uninstalled entries are still built but never added to the row.
		for(int i=0;i<adDrawables.length;i++) {
			if(!isPackageInstalled(adPackages[i],c)) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(adDrawables[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				imageView.setLayoutParams(params);

				// Final copy of i for the click listener to capture.
				final int index = i;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + adPackages[index]));
							startActivity(intent);
						}catch (Exception e){
							ads();
						}
					}
				});

				if(currentAdded<numberOfAdsMax) {
					imageAds[currentAdded] = imageView;
					currentAdded++;

					ads.addView(imageView);
				}
			}
		}

		// Assigned to the static field before start, so the identity check inside run passes for
		// this thread.
		shakeThread = new Thread(new Runnable() {

			public void run() {

				while (shakingIcons && shakeThread == Thread.currentThread()) {
					try {
						Thread.sleep(timeBetweenShakes);
						mHandler.post(new Runnable() {
							public void run() {
								// With no icons, nextInt(0) would throw IllegalArgumentException,
								// so the runnable returns first.
								if (currentAdded == 0)
									return;
								int tmp = new Random().nextInt(currentAdded);
								if (animationType)
									imageAds[tmp].startAnimation(bounce);
								else
									imageAds[tmp].startAnimation(bounce2);

								animationType = !animationType;
							}
						});
					} catch (Exception e) {
					}
				}

			}

		});
		shakeThread.start();
	}

	/**
	 * Any package the package manager finds counts as installed; only NameNotFoundException yields
	 * false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * No shows an ad and leaves the flag unset, so the prompt returns the next time the chain
	 * runs. Yes opens this app's store page, falling back to an ad if that throws, and sets the
	 * flag either way, so askMoreApps comes next.
	 */
	public void askRate(){
		new AlertDialog.Builder(c)
				.setTitle("Feedback").setCancelable(false)
				.setMessage("Can you help us and leave a rating?")
				.setNegativeButton("no", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ads();
					}
				})
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("market://details?id="+c.getPackageName()));
							c.startActivity(intent);
						}catch (Exception e){
							ads();
						}
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean(PREFS_RATED, true);
						// commit writes synchronously, so the flag is stored before the dialog
						// callback returns.
						edit.commit();
					}
				}).show();
	}

	/**
	 * Same pattern as askRate: No shows an ad and asks again later; OK opens a store search for
	 * the publisher and sets the more-apps flag even if the launch failed, after which the chain
	 * only shows ads.
	 */
	public void askMoreApps(){
		new AlertDialog.Builder(c)
				.setTitle("Want more?").setCancelable(false)
				.setMessage("Install other fun apps!")
				.setNegativeButton("no", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ads();

					}
				})
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://search?q=pub:" + publisherName));
							startActivity(intent);
						}catch (Exception e){
							ads();
						}
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean(PREFS_MORE_APPS, true);
						edit.commit();
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_settings opens the publisher search and action_settings2 shows the About dialog,
		// both returning true as handled; any other item goes to the default handling.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:"+ publisherName));
				startActivity(intent);
			}catch (Exception e){
				ads();
			}
		}else if(id == R.id.action_settings2){
			new AlertDialog.Builder(c)
					.setTitle("About")
					.setMessage("This is a simulation of a glass with beer. Tell friends that you have a real beer and open this app!")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ads();
						}})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.show();
		}else{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


}
