package us.zenvevel.free.virtual.beer.drink.alcohol;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The one preferences file that RunActivity and MainActivity read.
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		addPreferencesFromResource(R.xml.preferences);
	}
}
