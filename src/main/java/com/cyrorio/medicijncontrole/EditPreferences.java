package com.cyrorio.medicijncontrole;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.helper.OnBootReceiver;

/**
 * Read, write and alter preference data.
 *
 */
public class EditPreferences extends PreferenceActivity
{
	/**
	 * Obtained in onResume and used in onPause to unregister, so the listener only runs while this
	 * screen is in the foreground.
	 */
	SharedPreferences prefs = null;
	/**
	 * Key for the stored alarm state, separate from the "alarm" preference shown on screen.
	 * getAlarmState reads it as false when absent.
	 */
	private static final String ALARM_STATE = "com.cyrorio.EditPreferences.ALARM_STATE";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered on resume and removed on pause, so preference changes made while this screen
		// is paused are not acted on here.
		prefs.registerOnSharedPreferenceChangeListener(onChange);
	}
	
	@Override
	public void onPause()
	{
		prefs.unregisterOnSharedPreferenceChangeListener(onChange);
		super.onPause();
	}
	
	/**
	 * Up returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
	 * MainActivity instead of stacking a new one. Every other item is also reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return true;
	}

	/**
	 * Listener for preference change. When the alarm preference changes, the
	 * boot receiver is enabled or disabled and the alarms are set again.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener onChange = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences p, String key)
		{
			// Only the "alarm" key triggers work here. A missing value reads as true, meaning
			// alarms on.
			if (key.equals("alarm"))
			{
				boolean enabled = p.getBoolean(key, true);

				Log.i("alarms enabled", "" + enabled);
				// If the user explicitely sets the flag off, then set it in the
				// receiver.
				int componentState = (enabled == true) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

				// set a component enabled or disabled
				ComponentName receiver = new ComponentName(EditPreferences.this, OnBootReceiver.class);
				PackageManager pm = getPackageManager();

				// DONT_KILL_APP keeps the process running while the boot receiver's state changes,
				// so the alarm reset below still runs.
				pm.setComponentEnabledSetting(receiver, componentState, PackageManager.DONT_KILL_APP);

				// reset alarm
				if (enabled == true) // based on alarm state in preferences
				{
					OnBootReceiver.resetAlarms(getBaseContext());
				}
				else
				{
					AlarmCreator.setAllAlarms(getApplicationContext());
				}
			}
		}
	};

	/**
	 * Set the local alarm status for alarms. This is the true alarm status.
	 * 
	 * @param context
	 *            the activity context
	 * @param status
	 *            the alarm status, true is on, off is false
	 */
	public static void setAlarmState(Context context, boolean status)
	{
		// commit writes synchronously, so a getAlarmState call right after sees the new value.
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		preferences.putBoolean(ALARM_STATE, status);
		preferences.commit();
	}

	/**
	 * Get the current local alarm status. This is the true alarm status
	 * compared to {@link PreferenceManager}.
	 * 
	 * @param context
	 *            the activity context
	 * @return the stored alarm status, false if none is stored
	 */
	public static boolean getAlarmState(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(ALARM_STATE, false);
	}

	/**
	 * Set the alarm state back to none alarm. This method can be called, when
	 * the user has deleted all alarms.
	 * 
	 * @param context
	 */
	public static void resetAlarmState(Context context)
	{ // no alarm set
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		preferences.putBoolean(ALARM_STATE, false);
		preferences.commit();
	}

}
