package us.zenvevel.free.virtual.beer.drink.alcohol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

public class MainActivity extends Activity {

	SharedPreferences prefs;
	SensorManager sensorManager;
	Vibrator vibrator;
	View beer;

	// 1 is a full glass, 0 an empty one; each reading past the spill angle pours out one step.
	float level = 1;
	float step = 0.02f;

	final SensorEventListener tiltListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Angle between the phone's up axis and the world's up: 0 upright, 90 on its side,
			// 180 upside down.
			double tilt = Math.toDegrees(Math.atan2(Math.abs(event.values[0]), event.values[1]));
			// The remaining beer reaches the rim sooner the fuller the glass is.
			if (level > 0 && tilt > 90 * (1 - level)) {
				level = Math.max(0, level - step);
				beer.setPivotY(beer.getHeight());
				beer.setScaleY(level);
				if (prefs.getBoolean("vibrate", true))
					vibrator.vibrate(30);
				if (level == 0)
					prefs.edit().putBoolean("beer", true).commit();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		beer = findViewById(R.id.beer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(tiltListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(tiltListener);
		super.onPause();
	}
}
