/*
 * Tests the two next-alarm widgets and the alarm-list widget. placeNextAlarmWidgets creates each
 * next-alarm widget and runs the IntentService its provider started, so the widget starts out
 * filled. Later, WidgetUpdater.updateAllWidgets or a save on the edit screen refreshes them.
 * WidgetHostShadow makes updates made by provider reach every created widget. Alarm times come
 * from clockIn, so stored alarms fall one or two hours ahead.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.widget.AlarmListWidget;
import com.cyrorio.medicijncontrole.widget.AlarmListWidgetService;
import com.cyrorio.medicijncontrole.widget.NextAlarmWidgetBig;
import com.cyrorio.medicijncontrole.widget.NextAlarmWidgetSmall;
import com.cyrorio.medicijncontrole.widget.WidgetUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {

	private static String clockIn(int hours) {
		// This formats the local clock time the given number of hours from now as HH:mm. For
		// example, 1 at 14:20 gives "15:20". Near midnight the time wraps to the next day, which
		// is why dates are checked through nextClockTime.
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	/** Runs the IntentService that a widget provider started, as the phone would. */
	@SuppressWarnings("unchecked")
	private static void runStartedService() throws Exception {
		// This takes the next started service, loads its class by name, and runs handleIntent
		// synchronously. If no service was started, started is null and the call throws.
		Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
		Robolectric.buildIntentService(type, started).create().handleIntent();
	}

	/** Places a big and a small next-alarm widget; each provider's update runs as on the phone. */
	private static int[] placeNextAlarmWidgets(AppWidgetManager manager) throws Exception {
		int big = shadowOf(manager).createWidget(NextAlarmWidgetBig.class, R.layout.next_alarm_widget_big);
		// The service is run right after each widget is created, so each provider's service is
		// taken in turn.
		runStartedService();
		int small = shadowOf(manager).createWidget(NextAlarmWidgetSmall.class, R.layout.next_alarm_widget_small);
		runStartedService();
		return new int[] {big, small};
	}

	@Test
	public void nextAlarmWidgetsShowEmptyThenTheFirstAlarmAndTheListWidgetListsAllByTime() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(context());
		int[] widgets = placeNextAlarmWidgets(manager);
		// With nothing stored, both widgets show the empty text.
		assertEquals(string(R.string.empty), text(shadowOf(manager).getViewFor(widgets[0]), R.id.medication_name));
		assertEquals(string(R.string.empty), text(shadowOf(manager).getViewFor(widgets[1]), R.id.medication_name));

		String later = clockIn(2), sooner = clockIn(1);
		storeMedicine("Later", "1", later);
		storeMedicine("Sooner", "1", sooner);
		WidgetUpdater.updateAllWidgets(context());
		for (int widget : widgets) {
			View view = shadowOf(manager).getViewFor(widget);
			assertEquals("Sooner", text(view, R.id.medication_name));
			// Both widgets show Sooner even though Later was stored first, with the date and time
			// of its next occurrence.
			assertEquals(ParcelableTime.millisToDate(nextClockTime(sooner)), text(view, R.id.medication_date));
			assertEquals(sooner, text(view, R.id.medication_time));
		}

		int list = shadowOf(manager).createWidget(AlarmListWidget.class, R.layout.alarm_list_widget);
		// The factory is made for the list widget's id. onCreate must run before getCount and
		// getViewAt return rows.
		RemoteViewsFactory rows = Robolectric.buildService(AlarmListWidgetService.class).create().get()
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, list));
		rows.onCreate();
		assertEquals(2, rows.getCount());
		// Each RemoteViews row is applied to a throwaway FrameLayout to get a real view whose text
		// can be read.
		View first = rows.getViewAt(0).apply(context(), new FrameLayout(context()));
		assertEquals("Sooner", text(first, R.id.widget_medicine_name));
		assertEquals(sooner, text(first, R.id.widget_time));
		assertEquals(ParcelableTime.millisToDateShort(nextClockTime(sooner)), text(first, R.id.widget_date));
		// Rows are ordered by time, so Later comes second.
		assertEquals("Later", text(rows.getViewAt(1).apply(context(), new FrameLayout(context())), R.id.widget_medicine_name));
	}

	@Test
	public void nextAlarmWidgetsClearTheDateAndTimeWhenTheLastAlarmIsSwitchedOff() throws Exception {
		String time = clockIn(1);
		storeMedicine("Aspirin", "1", time);
		AppWidgetManager manager = AppWidgetManager.getInstance(context());
		int[] widgets = placeNextAlarmWidgets(manager);
		assertEquals(time, text(shadowOf(manager).getViewFor(widgets[0]), R.id.medication_time));

		MedicationAddActivity edit = openFromList();
		((CheckBox) edit.findViewById(R.id.alarm_status)).setChecked(false);
		// This saves with the medicine's alarm status switched off, leaving no alarm for the
		// widgets to show.
		shadowOf(edit).clickMenuItem(R.id.action_save);
		idle();
		for (int widget : widgets) {
			View view = shadowOf(manager).getViewFor(widget);
			assertEquals(string(R.string.empty), text(view, R.id.medication_name));
			// With no alarm left, the date and time become empty strings and the name shows the
			// empty text.
			assertEquals("", text(view, R.id.medication_date));
			assertEquals("", text(view, R.id.medication_time));
		}
	}
}
