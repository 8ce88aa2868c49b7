/*
 * Supplies the rows of the list widget. Its factory reads all medicines through SQLMedicineHelper
 * and turns each alarm of a medicine whose status is ALARM_ON into a MedicineDataAlarmInfo, but
 * only while the global switch from AlarmCreator is on. It then sorts these entries and renders
 * each row as name, short date and time. onCreate loads the list before the host asks for
 * getCount, and onDataSetChanged runs the load again when WidgetUpdater notifies the list.
 */
package com.cyrorio.medicijncontrole.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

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

public class AlarmListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ProviderFactory(getApplicationContext(), intent);
	}

	private class ProviderFactory implements RemoteViewsFactory {
		private Context context;
		/**
		 * Replaced with a new list on each reload and null until onCreate has run.
		 */
		private List<MedicineDataAlarmInfo> infoList;
		private int appWidgetId;
		
		public ProviderFactory(Context context, Intent intent) {
			this.context = context;
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, which matches hasStableIds only because each reload
			// rebuilds the list in sorted order.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {

			final RemoteViews remoteView = new RemoteViews(
					AlarmListWidgetService.this.getBaseContext().getPackageName(),
					R.layout.alarm_list_widget_item);
			remoteView.setTextViewText(R.id.widget_medicine_name, infoList.get(position).getMedicineName());
			remoteView.setTextViewText(R.id.widget_date, ParcelableTime.millisToDateShort(infoList.get(position).getMilliTime()));
			remoteView.setTextViewText(R.id.widget_time, infoList.get(position).getTime());
			return remoteView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onCreate() {
			onDataSetChanged();
		}

		@Override
		public void onDataSetChanged() {
			SQLMedicineHelper helper = new SQLMedicineHelper(context);
			List<MedicineData> list = helper.readMedicines();
			infoList = new ArrayList<MedicineDataAlarmInfo>();
			// An empty result skips the loops and leaves an empty list, so the widget shows no
			// rows.
			if (list.size() > 0) {
				for(MedicineData data: list) {
					for(MedicineDataAlarm alarm: data.getAlarms()) {
						// Both the global switch and the medicine's own status must hold, so with
						// the global switch off the list stays empty.
						if (AlarmCreator.alarmsOn(context) && data.getAlarmStatus().equals(MedicineData.ALARM_ON)) {
							MedicineDataAlarmInfo info = new MedicineDataAlarmInfo(null);
							info.setMedicineName(data.getMedicineName());
							info.setTime(alarm.getParcelableTime().toString());
							info.setMilliTime(alarm.getMilliTime());
							infoList.add(info);
						}
					}
				}

			}
			// Rows follow the natural ordering defined by MedicineDataAlarmInfo.
			Collections.sort(infoList);
		}

		@Override
		public void onDestroy() {
		}
	}
}
