/*
 * Refreshes all three widget types after alarm data changes: the two next-alarm widgets are
 * redrawn synchronously, and the list widget is notified so its factory reloads.
 */
package com.cyrorio.medicijncontrole.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.cyrorio.medicijncontrole.R;

public class WidgetUpdater {

	public static void updateAllWidgets(Context context) {
		NextAlarmWidgetServiceBig.updateWidget(context);
		NextAlarmWidgetServiceSmall.updateWidget(context);

		// Update list
		AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
		ComponentName cn = new ComponentName(context.getApplicationContext(), AlarmListWidget.class);
		// This triggers onDataSetChanged in AlarmListWidgetService's factory for each list widget
		// id.
		mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widget_list);
	}
}
