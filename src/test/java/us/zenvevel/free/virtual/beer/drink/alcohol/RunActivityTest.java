/*
 * Drives RunActivity, the start screen, through its launcher intent and checks its buttons, promo
 * icon row, shaking icons, rating prompts and ad fallbacks. The static helpers are shared with
 * MainActivityTest. Ads are counted from log lines, and started intents are taken from
 * Robolectric's queue. Private fields are read and written by reflection. Each test sets up
 * preferences or installed packages before the launch it checks, because RunActivity reads them
 * while being set up.
 */
package us.zenvevel.free.virtual.beer.drink.alcohol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as a phone's home screen does, through the manifest's launcher intent. */
	static ActivityController<RunActivity> start() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Fails early if the manifest's launcher entry stops pointing at RunActivity.
		assertEquals(RunActivity.class.getName(), launcher.getComponent().getClassName());
		// setup runs create, start and resume, so any dialog or icon row built there already
		// exists.
		return Robolectric.buildActivity(RunActivity.class, launcher).setup();
	}

	static RunActivity launch() {
		return start().get();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
	}

	static AlertDialog dialog(String title) {
		// Dialogs may be posted to the main looper, so pending work is run before the latest one
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling lets work posted by the click run, such as an ad shown after the dialog closes,
		// before the caller checks logs or intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			// A bare PackageInfo is enough for the package manager to report the name as
			// installed.
			shadowOf(app().getPackageManager()).installPackage(info);
		}
	}

	static long shown(String sdk) {
		// Only messages equal to showAd count, so StartAppAd.showSplash, which logs another
		// message under the same tag, is not counted as an ad.
		return ShadowLog.getLogsForTag(sdk).stream().filter(l -> l.msg.equals("showAd")).count();
	}

	static String opened(Activity a) {
		// getNextStartedActivity removes the intent it returns, so repeated calls read the started
		// intents in order.
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	static ImageView icon(Activity a, int index) {
		return (ImageView) ((LinearLayout) a.findViewById(R.id.ads)).getChildAt(index);
	}

	static boolean shows(ImageView icon, int drawable) {
		// sameAs compares pixels, because the view holds its own drawable instance.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(((BitmapDrawable) app().getDrawable(drawable)).getBitmap());
	}

	static Object field(Object owner, String name) throws Exception {
		// The field is always looked up on RunActivity; pass null as owner to read a static field
		// such as shakeThread.
		Field f = RunActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void launchShowsFullScreenButtonsAndFirstFourPromoIcons() {
		RunActivity a = launch();
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("Start", ((Button) a.findViewById(R.id.button1)).getText().toString());
		assertEquals("About", ((Button) a.findViewById(R.id.button2)).getText().toString());
		assertEquals("Share", ((Button) a.findViewById(R.id.button3)).getText().toString());
		assertEquals("Settings", ((Button) a.findViewById(R.id.button4)).getText().toString());
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.ads)).getChildCount());
		assertTrue(shows(icon(a, 0), R.drawable.voicechanger));
		assertTrue(shows(icon(a, 3), R.drawable.cola));
	}

	@Test
	public void startOpensTheGlassAndSettingsTheSettingsScreen() {
		RunActivity a = launch();
		a.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button4).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsInfoWhoseButtonShowsAnAd() {
		launch().findViewById(R.id.button2).performClick();
		press(dialog("Info"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shown("Appnext"));
	}

	@Test
	public void shareOffersTheStorePageOfThisApp() {
		RunActivity a = launch();
		a.findViewById(R.id.button3).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("market://details?id=" + app().getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Virtual Beer", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void promoIconsSkipInstalledAppsAndOpenTheirOwnStorePage() {
		String[] packages = launch().adPackages;
		// Installing packages 0 and 2 and launching again leaves the row starting with 1 then 3,
		// which the clicks confirm.
		install(packages[0], packages[2]);
		RunActivity a = launch();
		icon(a, 0).performClick();
		assertEquals("market://details?id=" + packages[1], opened(a));
		icon(a, 1).performClick();
		assertEquals("market://details?id=" + packages[3], opened(a));
	}

	@Test
	public void dogTranslatorIconOpensTheDogTranslator() {
		// With the first 16 listed packages installed, the dog translator's icon comes first.
		install(Arrays.copyOf(launch().adPackages, 16));
		RunActivity a = launch();
		assertTrue(shows(icon(a, 0), R.drawable.dogtranslator));
		icon(a, 0).performClick();
		assertEquals("market://details?id=us.translate.dog.translator.animal.free.zenvevel", opened(a));
	}

	/** Waits for the shake loop's next post and returns the animation it started. */
	static Animation nextShake(RunActivity a) throws InterruptedException {
		for (int i = 0; i < 4; i++)
			shadowOf(icon(a, i)).clearAnimations();
		// Up to 500 polls of 10 ms give the shake thread about five seconds; idling runs the shake
		// it posted to the main looper.
		for (int tries = 0; tries < 500; tries++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++)
				if (!shadowOf(icon(a, i)).getAnimations().isEmpty())
					return shadowOf(icon(a, i)).getAnimations().get(0);
		}
		throw new AssertionError("no icon shook");
	}

	/** Shortens the shake loop's sleep and wakes it from the current one. */
	static Thread shakeEvery(RunActivity a, int millis) throws Exception {
		Field time = RunActivity.class.getDeclaredField("timeBetweenShakes");
		time.setAccessible(true);
		time.setInt(a, millis);
		// shakeThread is static, so it is read with a null owner.
		Thread loop = (Thread) field(null, "shakeThread");
		loop.interrupt();
		return loop;
	}

	@Test
	public void iconsShakeInTurnWhileTheScreenIsResumed() throws Exception {
		ActivityController<RunActivity> c = start();
		RunActivity a = c.get();
		Thread loop = shakeEvery(a, 300);
		assertTrue(nextShake(a) instanceof TranslateAnimation);
		assertTrue(nextShake(a) instanceof RotateAnimation);
		assertTrue(nextShake(a) instanceof TranslateAnimation);

		c.pause();
		// Pausing must end the shake thread; join waits up to two seconds for it.
		loop.join(2000);
		assertFalse(loop.isAlive());
		c.resume();
		// Resuming starts a new thread and stores it in the same static field.
		assertNotSame(loop, field(null, "shakeThread"));
		assertNotNull(nextShake(a));
		c.pause();
	}

	@Test
	public void withEveryPromoAppInstalledTheEmptyRowDoesNotCrashTheShakeLoop() throws Exception {
		// This app is in the list too, and is installed already.
		install(Arrays.stream(launch().adPackages).filter(p -> !p.equals(app().getPackageName())).toArray(String[]::new));
		ActivityController<RunActivity> c = start();
		// Every promo app is installed, so the row has no icons while the shake loop still runs.
		assertEquals(0, ((LinearLayout) c.get().findViewById(R.id.ads)).getChildCount());
		shakeEvery(c.get(), 10);
		Thread.sleep(200);
		// The test passes only if none of the shakes posted during the 200 ms throws on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		c.pause();
	}

	@Test
	public void afterABeerThePromptsAskForARatingThenForMoreAppsThenOnlyShowAds() {
		// A finished glass stores beer = true, which makes the next launch prompt for feedback.
		prefs().edit().putBoolean("beer", true).commit();
		RunActivity a = launch();
		press(dialog("Feedback"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app().getPackageName(), opened(a));
		// vae records the rating answer; the next launch moves on to the more-apps prompt, and t
		// records that answer.
		assertTrue(prefs().getBoolean("vae", false));

		a = launch();
		press(dialog("Want more?"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:ZenveVel", opened(a));
		assertTrue(prefs().getBoolean("t", false));

		// The reset clears earlier dialogs, so the null check sees only this third launch, which
		// shows an ad instead of a prompt.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, shown("Appnext"));
	}

	@Test
	public void answeringNoShowsAnAdAndStoresNothing() {
		prefs().edit().putBoolean("beer", true).commit();
		launch();
		press(dialog("Feedback"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, shown("Appnext"));
		// contains checks that no key was written at all, not only that it is false.
		assertFalse(prefs().contains("vae"));
	}

	@Test
	public void menuOpensThePublisherSearchAndTheAboutDialog() {
		RunActivity a = launch();
		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals("market://search?q=pub:ZenveVel", opened(a));
		shadowOf(a).clickMenuItem(R.id.action_settings2);
		press(dialog("About"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shown("Appnext"));
	}

	@Test
	public void adsShowAppnextThenFallBackToStartAppAndBackFinishes() throws Exception {
		RunActivity a = launch();
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.button2).performClick();
			press(dialog("Info"), DialogInterface.BUTTON_POSITIVE);
		}
		// Each confirmation shows an interstitial and another one is loaded, so the second
		// confirmation finds one ready.
		assertEquals(2, shown("Appnext"));

		// The interstitial is shown elsewhere, so none is loaded: the ad falls past Vungle, which has none.
		((Interstitial) field(a, "interstitial_Ad")).showAd();
		a.findViewById(R.id.button2).performClick();
		press(dialog("Info"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, shown("Appnext"));
		assertEquals(1, shown("StartApp"));
		assertTrue(ShadowLog.getLogsForTag("Vungle").isEmpty());
		// ...and the next interstitial was loaded for the call after.
		a.findViewById(R.id.button2).performClick();
		press(dialog("Info"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, shown("Appnext"));

		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAStoreAppTheStoreLinksShowAnAdInstead() {
		// With activity checks on, starting an intent that no installed activity handles throws,
		// as on a phone with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		RunActivity a = launch();
		icon(a, 0).performClick();
		shadowOf(a).clickMenuItem(R.id.action_settings);
		// The icon click and the menu item each fall back to one Appnext ad, giving two.
		assertEquals(2, shown("Appnext"));
	}
}
