/*
 * Handles a user action on a fired medicine alarm, identified by the alarmType and Alarm_ID
 * extras. It reloads the medicine and alarm rows and reschedules the alarm. For "new" it writes a
 * taken history entry; for "postpone" it stores a postpone time taken from the repeattime
 * preference. It then sets the alarm again. Whatever the extras, it afterwards clears old history,
 * runs checkAlarmTimesInPast and refreshes all widgets; PhoneStateReceiver reuses that static
 * check.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.cyrorio.medicijncontrole.EditPreferences;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;
import com.cyrorio.medicijncontrole.widget.WidgetUpdater;

import java.util.List;

/*
 * This Receiver activates if a alarm is snoozed, back from hib, confirmed taking medication. 
 * It updates the alarm millis with new time or postpone time.
 * 
 */

public class OnAlarmInteractionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		EditPreferences.resetAlarmState(context);
		
		Log.i("AlarmReceiver", "onReceive");
		long alarmId;
		String alarmType = null;
		MedicineDataAlarmInfo alarmInfo=null;
		
		// A null bundle or any failure in this block is only logged. alarmInfo then stays null and
		// all per-alarm steps below are skipped.
		try {
			Bundle bundle = intent.getExtras();
			alarmType = bundle.getString("alarmType");
			alarmId = bundle.getLong("Alarm_ID");
			alarmInfo = helper.getAlarmInfo(alarmId);
		} catch (Exception e) {
			Log.i("AlarmReceiver", "Could not find extra data");
		}

		if (alarmInfo != null) {
			MedicineData medicine = helper.getMedicine(alarmInfo.getMedicineId());
			MedicineDataAlarm alarm = helper.getAlarm(alarmInfo.getAlarmId());
			if (alarm != null && medicine != null) {

				//resets an alarm always
				AlarmCreator.resetAndSetMillitime(context, medicine, alarm, false);
								
				if (alarmType.equals("new")) {
					// The entry keeps the TAKEN_IN default and uses the current time for both
					// millitime and the formatted date text.
					MedicineHistory medOut = new MedicineHistory(null);
					medOut.setMedicineName(alarmInfo.getMedicineName());
					medOut.setDose(alarmInfo.getDosisContent());
					medOut.setMillitime(System.currentTimeMillis());
					String date = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_24HOUR|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_TIME);
					medOut.setDateTime(date);
					helper.insertHistory(medOut);
				} else if (alarmType.equals("postpone")) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// repeattime holds minutes as a string, defaulting to 15; 15 minutes gives now
					// + 900000 ms.
					int minutes  = Integer.parseInt(prefs.getString("repeattime","15"));
					alarm.setPostponeMillis(System.currentTimeMillis() + minutes * 60000);
					helper.updateAlarm(alarm);
				}
				
				
				// Runs after updateAlarm, so setAlarm receives the alarm object that already
				// carries any new postpone millis.
				AlarmCreator.setAlarm(context, medicine, alarm);
			}
		}
		
		helper.clearOldHistory();
		
		checkAlarmTimesInPast(context);
		WidgetUpdater.updateAllWidgets(context);
		
	}
	
	
	/* Resets the first non-postponed alarm found whose time has already passed,
	 * then sets all alarms again.
	 */
	
	public static void checkAlarmTimesInPast(Context context){
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		List<MedicineData> medicinesList = helper.readMedicines();

		for (MedicineData medicine : medicinesList) {
			List<MedicineDataAlarm> alarms = medicine.getAlarms();
			boolean resetAlarmsDB = false;
			for (MedicineDataAlarm alarm : alarms) {
				// A postpone value of -1 marks an alarm that is not postponed. Postponed alarms
				// are skipped even when their time has passed.
				if (alarm.getMilliTime() < System.currentTimeMillis() && alarm.getPostponeMillis() == -1) {
					helper.resetAlarm(alarm);
					resetAlarmsDB=true;
					break;					
				}
			}if(resetAlarmsDB){
				break;
			}
		}
		//resets off alarms
		AlarmCreator.setAllAlarms(context);
	}

}
