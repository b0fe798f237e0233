/*
 * Launches MainActivity the way a user does, through the start screen's Start button, then feeds
 * it accelerometer readings for chosen tilts. It reads the fill level back from the beer view's
 * vertical scale. The app context, launches, preferences and dialog checks come from
 * RunActivityTest's static helpers.
 */
package us.zenvevel.free.virtual.beer.drink.alcohol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.zenvevel.free.virtual.beer.drink.alcohol.RunActivityTest.*;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	/**
	 * The same sensor is added to the manager in glass and named in every event that tilt sends,
	 * so the activity's default accelerometer receives them.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Opens the glass through the start screen's Start button. */
	ActivityController<MainActivity> glass() {
		shadowOf(sensors).addSensor(accelerometer);
		RunActivity run = launch();
		run.findViewById(R.id.button1).performClick();
		// setup runs create, start and resume on the intent the Start button really sent, so the
		// tilt listener is registered when this returns.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(run).getNextStartedActivity()).setup();
	}

	/** A reading of the accelerometer with the phone tilted by the given degrees. */
	void tilt(double degrees) {
		double r = Math.toRadians(degrees);
		float g = SensorManager.GRAVITY_EARTH;
		// Gravity is split as sin and cos of the angle: 0 degrees gives (0, g), which the activity
		// turns into atan2(0, g) = 0, and 180 gives y = -g, or about 180 degrees.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {(float) (g * Math.sin(r)), (float) (g * Math.cos(r)), 0}).build());
	}

	static float level(MainActivity glass) {
		return glass.findViewById(R.id.beer).getScaleY();
	}

	@Test
	public void uprightGlassStaysFullAndTiltedOneEmptiesIntoTheFeedbackPrompt() {
		MainActivity m = glass().get();
		for (int i = 0; i < 10; i++)
			tilt(0);
		// For a full glass the spill angle is 90 × (1 − 1) = 0, and 0 > 0 fails, so upright
		// readings pour nothing.
		assertEquals(1, level(m), 0);
		for (int i = 0; i < 100; i++)
			tilt(120);
		// Fifty steps of 0.02 drain the glass; the extra readings stop at the level > 0 guard.
		assertEquals(0, level(m), 0);
		assertTrue(prefs().getBoolean("beer", false));
		launch();
		dialog("Feedback");
	}

	@Test
	public void aFullerGlassSpillsAtASmallerTiltAndAPausedOneNotAtAll() {
		ActivityController<MainActivity> c = glass();
		MainActivity m = c.get();
		for (int i = 0; i < 25; i++)
			tilt(-90);
		float half = level(m);
		// Each -90 reading has |x| = g and y = 0, so 90 degrees; 25 steps of 0.02 leave 0.5, and
		// float rounding needs the 0.01 tolerance.
		assertEquals(0.5, half, 0.01);
		tilt(30);
		// At level 0.5 the spill angle is 45, so 30 pours nothing while 60 pours one step.
		assertEquals(half, level(m), 0);
		tilt(60);
		assertTrue(level(m) < half);
		float less = level(m);
		tilt(180);
		assertTrue(level(m) < less);

		c.pause();
		less = level(m);
		tilt(180);
		// Pausing unregisters the listener, so this reading is never delivered.
		assertEquals(less, level(m), 0);
	}

	@Test
	public void drinkingVibratesUntilTheSettingIsUnticked() {
		MainActivity m = glass().get();
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		tilt(90);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Advancing the main looper's clock by a second lets the 30 ms vibration end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(vibrator).isVibrating());

		RunActivity run = launch();
		run.findViewById(R.id.button4).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(run).getNextStartedActivity()).setup().get();
		assertTrue(((CheckBoxPreference) settings.findPreference("vibrate")).isChecked());
		shadowOf(settings.getListView()).performItemClick(0);
		assertFalse(prefs().getBoolean("vibrate", true));

		float before = level(m);
		// At level 0.98 the spill angle is only 1.8, so 90 still pours.
		tilt(90);
		assertTrue(level(m) < before);
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
