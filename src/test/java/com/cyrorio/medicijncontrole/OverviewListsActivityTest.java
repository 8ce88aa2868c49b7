/*
 * Tests the three tabs of the overview screen: medicines, upcoming alarms and intake history.
 * openTab builds a fresh activity into the lists field, selects a tab and returns the ListFragment
 * in the container. row() asks the adapter for a new view on each call, so every assertion sees
 * current data and preferences. longClick calls the list's long-click listener directly.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewListsActivityTest {

	/**
	 * This holds the activity from the last openTab call, so tests can reach its menu and the
	 * intents it started.
	 */
	private OverviewListsActivity lists;

	private ListFragment openTab(int position) {
		lists = Robolectric.buildActivity(OverviewListsActivity.class).setup().get();
		lists.getActionBar().selectTab(lists.getActionBar().getTabAt(position));
		idle();
		return (ListFragment) lists.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static View row(ListFragment list, int position) {
		// A null convertView makes the adapter build a fresh row, so row texts reflect the data at
		// the moment of the call.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static void longClick(ListFragment list, int position) {
		ListView view = list.getListView();
		// The listener is invoked directly with a freshly built row, not through a touch event.
		view.getOnItemLongClickListener().onItemLongClick(view, row(list, position), position, 0);
		idle();
	}

	@Test
	public void medicineListShowsRowsAndLongClickDeletesWithItsAlarms() throws Exception {
		storeMedicine("Aspirin", "1", "08:00", "20:00");
		MedicineData off = storeMedicine("Vitamin D", "1", "12:00");
		// Vitamin D is switched off before scheduling, so only Aspirin's two alarms get scheduled.
		off.setAlarmStatus(false);
		db().updateMedicine(off);
		AlarmCreator.setAllAlarms(context());
		assertEquals(2, alarmManager().getScheduledAlarms().size());

		ListFragment list = openTab(0);
		assertEquals("Aspirin", text(row(list, 0), R.id.text_list_item));
		assertEquals(string(R.string.number_of_alarms) + " 2", text(row(list, 0), R.id.number_alarms_list_item));
		assertEquals(string(R.string.alarm_off), text(row(list, 1), R.id.number_alarms_list_item));
		assertNotNull(((android.widget.ImageView) row(list, 0).findViewById(R.id.image_list_item)).getDrawable());
		// With the "alarm" preference false, the same row now reads all_alarms_off without
		// reopening the tab, because row() builds a new view.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("alarm", false).commit();
		assertEquals(string(R.string.all_alarms_off), text(row(list, 0), R.id.number_alarms_list_item));

		longClick(list, 0);
		assertEquals(string(R.string.delete_medicine_message), shadowOf(latestDialog()).getMessage());
		// Confirming deletes Aspirin and both of its scheduled alarms, and the adapter drops to
		// one row.
		answer(DialogInterface.BUTTON_POSITIVE);
		List<MedicineData> left = db().readMedicines();
		assertEquals(1, left.size());
		assertEquals("Vitamin D", left.get(0).getMedicineName());
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void alarmListCountsDownShowsPostponedAndOpensTheAlarm() throws Exception {
		MedicineData aspirin = storeMedicine("Aspirin", "1 tablet", "08:00");
		MedicineData ibuprofen = storeMedicine("Ibuprofen", "200 mg", "09:00");
		MedicineDataAlarm postponed = ibuprofen.getAlarms().get(0);
		// This postpones Ibuprofen's alarm until ten minutes from now.
		postponed.setPostponeMillis(System.currentTimeMillis() + 600000);
		db().updateAlarm(postponed);

		ListFragment list = openTab(1);
		String nextIntake = null;
		// The next-intake text may still be empty at first, so the loop checks it up to 50 times
		// 100 ms apart, about 5 seconds in all.
		for (int i = 0; i < 50 && nextIntake == null; i++) {
			Thread.sleep(100);
			idle();
			CharSequence shown = ((android.widget.TextView) row(list, 0).findViewById(R.id.next_intake_list_item)).getText();
			nextIntake = shown.length() > 0 ? shown.toString() : null;
		}
		// The text is the clock time followed by either an hh:mm:ss countdown or a d-m-y date in
		// parentheses.
		assertTrue(nextIntake, nextIntake.matches("08:00 \\((\\d\\d:\\d\\d:\\d\\d|\\d+-\\d+-\\d+)\\)"));
		assertEquals(string(R.string.dosis) + " 1 tablet", text(row(list, 0), R.id.dose_list_item));
		assertEquals(string(R.string.postponed), text(row(list, 1), R.id.next_intake_list_item));

		// Clicking the row starts the edit screen with the "update" flag and that alarm as a
		// parcel. Opening it shows the alarm dialog straight away.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		Intent edit = shadowOf(lists).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("update", false));
		open(edit);
		assertEquals(string(R.string.what_to_do_with_alarm), shadowOf(latestDialog()).getMessage());
		assertEquals(aspirin.getAlarms().get(0).getId(),
				((MedicineDataAlarm) edit.getParcelableExtra("medicineDataAlarmParcel")).getId());
		lists.finish();
	}

	@Test
	public void historyShowsTakenLongClickSwapsAndMenuClears() throws Exception {
		// Both entries share the current time, and the later-stored Ibuprofen entry appears as row
		// 0.
		storeHistory("Aspirin", MedicineHistory.TAKEN_IN, System.currentTimeMillis());
		storeHistory("Ibuprofen", MedicineHistory.NOT_TAKEN_IN, System.currentTimeMillis());

		ListFragment list = openTab(2);
		assertEquals(string(R.string.medicine) + " Ibuprofen", text(row(list, 0), R.id.history_medicine_name));
		assertEquals(string(R.string.taken) + " " + string(R.string.no), text(row(list, 0), R.id.history_status));
		assertEquals(string(R.string.taken) + " " + string(R.string.yes), text(row(list, 1), R.id.history_status));

		longClick(list, 0);
		// A long click flips "not taken" to "taken" in the database and in the row.
		assertEquals(MedicineHistory.TAKEN_IN, db().readHistory().get(0).getTakenIn());
		assertEquals(string(R.string.taken) + " " + string(R.string.yes), text(row(list, 0), R.id.history_status));

		shadowOf(lists).clickMenuItem(R.id.clear_history);
		assertEquals(string(R.string.clear_history_dialog), shadowOf(latestDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db().readHistory().isEmpty());
		assertEquals(string(R.string.cleared_history), ShadowToast.getTextOfLatestToast());
		// Once the history is cleared, the fragment's empty_list view becomes visible.
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty_list).getVisibility());
	}
}
