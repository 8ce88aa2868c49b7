/*
 * Schedules and cancels medicine alarms with AlarmManager, each as a broadcast PendingIntent to
 * OnAlarmReceiver carrying the alarm's database id under "Alarm_ID". A scheduled alarm gets a
 * request code, its pending id, that is free both among live PendingIntents and among the ids
 * stored in the database. The id is saved through SQLMedicineHelper so cancelAlarm can rebuild a
 * matching PendingIntent later. setAlarm treats a pending id of -1 as not scheduled. All methods
 * are static and work on the Context passed in.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.OnAlarmReceiver;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmCreator extends ContextWrapper{
	
	public AlarmCreator(Context base) {
		super(base);
	}

	public static void setAllAlarms(Context context){
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		List<MedicineData> medicineDataList = helper.readMedicines();
		for(MedicineData medicineData:medicineDataList){
			setAlarmsForMedicine(context, medicineData);
		}
	}
	
	public static void setAlarmsForMedicine(Context context, MedicineData medicineData){
		for(MedicineDataAlarm alarm:medicineData.getAlarms()){
			setAlarm(context, medicineData, alarm);
		}
	}
	
	@SuppressLint("newApi")
	public static void setAlarm(Context context, MedicineData medicineData, MedicineDataAlarm medicineDataAlarm){
		// Scheduling needs both the global "alarm" preference (true when unset) and the medicine's
		// own alarm status. If either is off, the alarm is cancelled instead, so calling this
		// after alarms are turned off clears them.
		if(alarmsOn(context) && medicineData.getAlarmStatus().equals(MedicineData.ALARM_ON)){
			// An alarm that already holds a pending id is left alone, so setAllAlarms can run
			// again without scheduling duplicates.
			if(medicineDataAlarm.getPendingId() == -1){ //if alarm isnt already set
				AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pi = null;
				if(medicineDataAlarm.getPostponeMillis() != -1){//if it is a postpone notification
					pi = createUniquePendingIntent(context, medicineDataAlarm);
					if(pi != null){
						Log.e("set postpone", medicineDataAlarm.getPendingId()+"");
						// Below Android M plain set is used. From M on, setExactAndAllowWhileIdle
						// makes the alarm fire at the exact time even in Doze idle mode.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							am.set(AlarmManager.RTC_WAKEUP, medicineDataAlarm.getPostponeMillis(), pi);
						}else{
							am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, medicineDataAlarm.getPostponeMillis(), pi);
						}	
					}
				}else{//if it is a normal alarm.	
					pi = createUniquePendingIntent(context, medicineDataAlarm);
					if(pi != null){
						Log.e("set normal alarm", medicineDataAlarm.getPendingId() + ", milli: " + medicineDataAlarm.getMilliTime() + ", now: "+ System.currentTimeMillis());
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							// Normal alarms fire 3000 ms after their stored time; for example, a
							// milliTime for 08:00:00 rings at 08:00:03.
							am.set(AlarmManager.RTC_WAKEUP, medicineDataAlarm.getMilliTime()+3000, pi);
						}else{
							am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, medicineDataAlarm.getMilliTime()+3000, pi);
						}
					}
				}
				if(pi == null){ //no pending intent created
					Toast.makeText(context, R.string.alarm_set_error, Toast.LENGTH_LONG).show();
				}
			}
		}else{
			cancelAlarm(context, medicineDataAlarm);
		}
	}
	
	public static void resetAndSetMillitimesForAllMedicines(Context context, boolean missedAlarms){
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		List<MedicineData> medicineDataList = helper.readMedicines();
		for(MedicineData medicineData: medicineDataList){
			resetAndSetMillitimesForMedicine(context, medicineData, missedAlarms);
		}
	}
	
	public static void resetAndSetMillitimesForMedicine(Context context, MedicineData medicineData, boolean missedAlarms){
		for(MedicineDataAlarm alarm:medicineData.getAlarms()){
			resetAndSetMillitime(context, medicineData, alarm, missedAlarms);
		}
	}
	
	/**
	 * Resets the alarm in the database, has the alarm recompute its trigger time from the
	 * medicine's repetition, and saves the result with updateAlarm. The list of times that the
	 * recompute returns goes to notifyMissed only when missedAlarms is true.
	 */
	public static void resetAndSetMillitime(Context context, MedicineData medicineData, MedicineDataAlarm alarm, boolean missedAlarms){
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		helper.resetAlarm(alarm);
		List<Long> missedAlarmTimes = alarm.resetTriggeredAlarmTimeInMillis(medicineData.getRepetition());
		if(missedAlarms){
			MissedAlarmNotification.notifyMissed(context, missedAlarmTimes, medicineData, alarm);
		}
		helper.updateAlarm(alarm);
	}

	public static void cancelAlarm(Context context, MedicineDataAlarm alarm) {
		Log.i("AlarmCreator", "cancelAlarm with pending_id: "+ alarm.getPendingId());
		PendingIntent pi = getExistingPendingIntent(context, alarm);
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager matches alarms by the PendingIntent, whose identity is the request code
		// plus the intent without its extras. A PendingIntent rebuilt without "Alarm_ID" therefore
		// still cancels the scheduled alarm.
		am.cancel(pi);  
		// The PendingIntent itself is cancelled too, so the pending id probe can use its id again.
		pi.cancel();
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		helper.resetAlarm(alarm);
	}
	
	public static void cancelAlarmsForMedicine(Context context, MedicineData medicineData){
		for(MedicineDataAlarm alarm:medicineData.getAlarms()){
			cancelAlarm(context, alarm);   
		}
	}

	/**
	 * Returns the live PendingIntent for the alarm's pending id if there is one. Otherwise it
	 * returns a new one with the same id made with FLAG_CANCEL_CURRENT, so cancelAlarm has an
	 * object to cancel in both cases.
	 */
	public static PendingIntent getExistingPendingIntent(Context context, MedicineDataAlarm alarm) {
		int pending_id = alarm.getPendingId();
		PendingIntent pi = PendingIntent.getBroadcast(context, pending_id, new Intent(context,OnAlarmReceiver.class),PendingIntent.FLAG_NO_CREATE); //Get existing exact PendingIntent
		if(pi != null){
			Log.i("AlarmCreator exist", pi.toString());
		}else{
			pi = PendingIntent.getBroadcast(context, pending_id, new Intent(context,OnAlarmReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return pi;
	}
	
	private static PendingIntent createUniquePendingIntent(Context context, MedicineDataAlarm alarm){
		Intent intent = new Intent(context,OnAlarmReceiver.class);
		int i = 1;
		// Probes request codes from 1 upward and stops at the first one with no live PendingIntent
		// for OnAlarmReceiver.
		while(PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_NO_CREATE) != null){//search for empty/not yet used pending id
			i++;
		}
		// The probe only sees live PendingIntents, so ids saved in the database are skipped as
		// well. For example, live ids 1 and 2 with 3 stored for another alarm give 4.
		int uniqueId = getUniquePendingId(context, i);
		// The id is stored on the alarm and in the database before the PendingIntent is made, so
		// later calls to getUniquePendingId already count it as used.
		alarm.setPendingId(uniqueId);
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		helper.updateAlarm(alarm);
		
		intent.putExtra("Alarm_ID", alarm.getId());
		PendingIntent pi = PendingIntent.getBroadcast(context, uniqueId, intent, 0); // Create a new PendingIntent
		return pi;
	}

	private static int getUniquePendingId(Context context, int uniqueId) {
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		List<MedicineData> medicineDataList = helper.readMedicines();
		
		List<Integer> usedPendingIds = new ArrayList<Integer>();//pending ids stored in the database
		for(MedicineData medicineData: medicineDataList){
			 for(MedicineDataAlarm alarm:medicineData.getAlarms()){
				 usedPendingIds.add(alarm.getPendingId());
			 }
		}
		
		// The candidate only increases, and each check scans the whole stored list.
		while(checkIfExists(usedPendingIds, uniqueId)){ //skip ids already in use
			uniqueId++;
		}
		return uniqueId;
	}

	private static boolean checkIfExists(List<Integer> usedPendingIds,
			int uniqueId) {
		boolean exists = false;
		for(int i=0; i< usedPendingIds.size(); i++){//check to see if unique id already exists.
			if(usedPendingIds.get(i)==uniqueId){
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	public static boolean alarmsOn(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean turnedOn = sharedPref.getBoolean("alarm", true);
		return turnedOn;
	}
}
