/*
 * Checks the home screen. Each of its four buttons must start the matching screen, and Up on every
 * screen must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Starting the home screen must also
 * write the preference defaults.
 */
package com.cyrorio.medicijncontrole;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeOpensEachScreenAndEveryUpReturnsHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two arrays are paired by index, so button i must open screen i.
		int[] buttons = {R.id.main_lists, R.id.main_extra_data, R.id.main_settings, R.id.main_info};
		String[] screens = {OverviewListsActivity.class.getName(), ExtraDataActivity.class.getName(),
				EditPreferences.class.getName(), InfoActivity.class.getName()};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i], opened.getComponent().getClassName());

			Activity screen = AppTestSupport.open(opened);
			// Clicking the home menu item is how the test presses Up.
			shadowOf(screen).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			// Masks out the other flags, so only CLEAR_TOP is checked.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Test
	public void startWritesThePreferenceDefaults() {
		// setup runs onCreate, which adds SettingsFragment and so writes the defaults.
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context());
		// The defaults are a repeat time of "15", the "default" ringtone and blinking on.
		assertEquals("15", prefs.getString("repeattime", null));
		assertEquals("default", prefs.getString("ringtone_pref", null));
		assertEquals(true, prefs.getBoolean("blink", false));
	}
}
