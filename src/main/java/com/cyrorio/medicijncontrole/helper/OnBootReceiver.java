/*
 * Rebuilds the alarm schedule after the device finishes booting. onReceive checks the broadcast
 * action, and resetAlarms, which is public and static, clears the stored alarm state, recomputes
 * every medicine's alarm times and then schedules them.
 */
package com.cyrorio.medicijncontrole.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrorio.medicijncontrole.EditPreferences;
import com.cyrorio.medicijncontrole.alarm.AlarmCreator;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared case-insensitively, and any other broadcast is ignored.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            /*
            * set the alarm here
            * */
            Log.i("OnBootReceiver, ", "receives...");
            resetAlarms(context);
        }
    }

    /*
    * after reboot or restart all alarms must be recalculated and reset
    * */
    public static void resetAlarms(Context context) {
        try {
            Log.i("OnBootReceiver", "Coming from REBOOT");
            // Alarms are set only after the times are recomputed; an exception in any step is
            // logged and skips the steps after it.
            EditPreferences.resetAlarmState(context);
            AlarmCreator.resetAndSetMillitimesForAllMedicines(context, true);
            AlarmCreator.setAllAlarms(context);
        } catch (Exception e) {
            Log.e("OnBootReceiver", e.toString());
        }
    }
}
