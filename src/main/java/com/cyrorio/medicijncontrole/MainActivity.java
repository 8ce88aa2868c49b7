package com.cyrorio.medicijncontrole;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrorio.medicijncontrole.fragments.SettingsFragment;

/**
 * Start screen and home of the app. Opens the overview lists, the extra data, the settings and
 * help/info, and starts SettingsFragment, which writes the preference defaults.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// A recreated activity gets the fragment back from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(new SettingsFragment(), "settings").commit();
		}
		findViewById(R.id.main_lists).setOnClickListener(this);
		findViewById(R.id.main_extra_data).setOnClickListener(this);
		findViewById(R.id.main_settings).setOnClickListener(this);
		findViewById(R.id.main_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_lists:
				startActivity(new Intent(this, OverviewListsActivity.class));
				break;
			case R.id.main_extra_data:
				startActivity(new Intent(this, ExtraDataActivity.class));
				break;
			case R.id.main_settings:
				startActivity(new Intent(this, EditPreferences.class));
				break;
			case R.id.main_info:
				startActivity(new Intent(this, InfoActivity.class));
				break;
		}
	}
}
