/*
 * Handles a scheduled alarm broadcast: it wakes the screen, checks AlarmCreator.alarmsOn, marks
 * the alarm state in preferences and starts AlarmScreenActivity with the broadcast's Alarm_ID.
 * compareAlarmInfo is a separate helper that reports whether two alarm info records agree on id,
 * dose text, medicine id, pending id and time, and can log each pair.
 */
package com.cyrorio.medicijncontrole;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.AlarmScreenActivity;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarmInfo;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

public class OnAlarmReceiver extends BroadcastReceiver {	
					
	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The screen lock keeps the CPU running until the alarm screen is started.
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on for a while
		// after release.
		PowerManager.WakeLock wakeLock = pm.newWakeLock
		 (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
		 "MedicijnControle:AWAKE");

		// The lock is taken without a timeout; the finally block releases it on every path,
		// including exceptions.
		wakeLock.acquire();

		try {
			boolean alarmsOn = AlarmCreator.alarmsOn(context);

			// When alarms are off, nothing is started and only a log line is written.
			if (alarmsOn == true) {
				SQLMedicineHelper helper = new SQLMedicineHelper(context);
				EditPreferences.setAlarmState(context, true);
							
				Bundle b = intent.getExtras();
				// getLong returns 0 when the key is absent. Missing extras throw, and the
				// exception is caught and logged below.
				long alarmId = b.getLong("Alarm_ID");		
				Intent whatAlarm = new Intent(context, AlarmScreenActivity.class);
				
				whatAlarm.putExtra("Alarm_ID", alarmId);
				// NEW_TASK is required to start an activity from a receiver's context.
				whatAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Log.i("OnAlarmReceiver", "alarm triggered");
						
				context.startActivity(whatAlarm);
				
			}
			else {
				Log.i("OnAlarmReceiver", "alarminfo inconsistent");
				
			}
			
		} catch (Exception e) {
			Log.e("OnAlarmReceiver2", e.toString());
			
		} finally {
			wakeLock.release();
		}
		
		
	}
	
	protected static boolean compareAlarmInfo(MedicineDataAlarmInfo a, MedicineDataAlarmInfo b, boolean log) {

		if(log == true) {
			Log.i("alarmId: ", a.getAlarmId() + "," + b.getAlarmId());
			Log.i("dosiscontent: ", a.getDosisContent() + "," + b.getDosisContent());
			Log.i("medicineId: ", a.getMedicineId() + "," + b.getMedicineId());
			Log.i("pendingid: ", a.getPendingId() + "," + b.getPendingId());
			Log.i("time: ", a.getTime() + "," + b.getTime());	
			
		}
			
		// Numeric ids use ==, while dose text and time use equals, so a must have non-null dose
		// and time.
		return(a.getAlarmId() == b.getAlarmId() 
			&& a.getDosisContent().equals(b.getDosisContent()) 
			&& a.getMedicineId() == b.getMedicineId()
			&& a.getPendingId() == b.getPendingId()
			&& a.getTime().equals(b.getTime()));
		
	}

}
