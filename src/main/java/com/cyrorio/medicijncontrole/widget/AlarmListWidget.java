/*
 * For each placed instance of the list widget, binds its list view to AlarmListWidgetService
 * through a remote adapter, so the rows come from that service's factory, and then pushes the
 * layout to the widget manager.
 */
package com.cyrorio.medicijncontrole.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.cyrorio.medicijncontrole.R;

public class AlarmListWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for(int i = 0; i < appWidgetIds.length; i++) {
			final Intent serviceIntent = new Intent(context, AlarmListWidgetService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Intent.filterEquals ignores extras, so using the intent's own URI as its data keeps
			// the intents for different widget ids distinct and stops the system from sharing one
			// adapter between them.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

			final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.alarm_list_widget);
			rv.setRemoteAdapter(R.id.widget_list, serviceIntent);

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
