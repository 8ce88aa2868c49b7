/*
 * Checks the settings screen. It must offer the vibration, sound, blink, ringtone and repeat-time
 * preferences. Unchecking "alarm" must disable OnBootReceiver and leave no alarm scheduled.
 * Checking it again must enable the receiver and schedule the stored 08:00 alarm once more, at the
 * next 08:00 plus 3000 ms.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.helper.OnBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPreferencesTest {

	@Test
	public void alarmSwitchDisablesTheBootReceiverAndCancelsAlarmsThenRestoresThem() throws Exception {
		storeMedicine("Aspirin", "1", "08:00");
		AlarmCreator.setAllAlarms(context());
		EditPreferences settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
		// The key is passed as the assertion message, so a failure names the missing preference.
		for (String key : new String[] {"vibration", "sound", "blink", "ringtone_pref", "repeattime"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		CheckBoxPreference alarm = (CheckBoxPreference) settings.findPreference("alarm");
		PackageManager pm = context().getPackageManager();
		ComponentName boot = new ComponentName(context(), OnBootReceiver.class);

		alarm.setChecked(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
		// Scheduling at 420 put an alarm on the list, so an empty list here shows that it was
		// cancelled.
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());

		alarm.setChecked(true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
		// nextClockTime computes the next future 08:00 the way ParcelableTime does.
		assertEquals(nextClockTime("08:00") + 3000, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
	}
}
