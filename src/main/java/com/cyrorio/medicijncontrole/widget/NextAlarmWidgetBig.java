/*
 * Handles update broadcasts for the big next-alarm widget by starting NextAlarmWidgetServiceBig,
 * which reads the alarms and redraws the widget.
 */
package com.cyrorio.medicijncontrole.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class NextAlarmWidgetBig extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, NextAlarmWidgetServiceBig.class));
	}
}
