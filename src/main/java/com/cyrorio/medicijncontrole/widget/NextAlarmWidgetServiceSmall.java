/*
 * Redraws the small next-alarm widget in the same way as the big one, using its own layout and
 * provider. Each alarm of a medicine with status ALARM_ON becomes an entry while the global switch
 * is on, and the entries are sorted. The first entry's name, date and clock time fill the layout,
 * or a placeholder appears when there is none. The service's worker thread runs it on a provider
 * update, and WidgetUpdater calls it directly.
 */
package com.cyrorio.medicijncontrole.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarmInfo;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NextAlarmWidgetServiceSmall extends IntentService {

	public NextAlarmWidgetServiceSmall() {
		super("WidgetServiceSmall");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		updateWidget(getBaseContext());
	}

	/**
	 * This is callable without the service, and the database read then runs on the caller's
	 * thread.
	 */
	public static void updateWidget(Context context) {
        ComponentName thisWidget = new ComponentName(context, NextAlarmWidgetSmall.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.next_alarm_widget_small);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		SQLMedicineHelper helper = new SQLMedicineHelper(context);
		List<MedicineData> list = helper.readMedicines();
		List<MedicineDataAlarmInfo> infoList = new ArrayList<MedicineDataAlarmInfo>();
		if (list.size() > 0) {
			for(MedicineData data: list) {
				for(MedicineDataAlarm alarm: data.getAlarms()) {
					// A medicine with its status off, or the global switch off, adds nothing,
					// which ends in the empty branch below.
					if (AlarmCreator.alarmsOn(context) && data.getAlarmStatus().equals(MedicineData.ALARM_ON)) {
						MedicineDataAlarmInfo info = new MedicineDataAlarmInfo(null);
						info.setMedicineName(data.getMedicineName());
						info.setMilliTime(alarm.getMilliTime());
						infoList.add(info);
					}
				}
			}
		}
		// After sorting, the first element is the entry that is shown.
		Collections.sort(infoList);

		if (infoList.size() > 0) {
			remoteViews.setTextViewText(R.id.medication_name, infoList.get(0).getMedicineName());
			remoteViews.setTextViewText(R.id.medication_date, ParcelableTime.millisToDate(infoList.get(0).getMilliTime()));
			remoteViews.setTextViewText(R.id.medication_time, ParcelableTime.millisToClockTime(infoList.get(0).getMilliTime()));
		} else {
			// With no alarms the name says so and the date and time are cleared.
			remoteViews.setTextViewText(R.id.medication_name, context.getResources().getString(R.string.empty));
			remoteViews.setTextViewText(R.id.medication_date, "");
			remoteViews.setTextViewText(R.id.medication_time, "");
		}
		
		// All instances of NextAlarmWidgetSmall receive these same views.
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}
}
