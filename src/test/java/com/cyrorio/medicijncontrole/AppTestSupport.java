package com.cyrorio.medicijncontrole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps for the tests: the app's context, its database and the host's looper. */
public class AppTestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SQLMedicineHelper db() {
		return new SQLMedicineHelper(context());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a medicine with one alarm per "HH:MM" time, each with the given dose, as the add screen does. */
	public static MedicineData storeMedicine(String name, String dose, String... times) throws Exception {
		MedicineData medicine = new MedicineData(null);
		medicine.setMedicineName(name);
		medicine.setStartDate(System.currentTimeMillis());
		for (String time : times) {
			MedicineDataAlarm alarm = new MedicineDataAlarm(null);
			alarm.setParcelableTime(time);
			alarm.setDosisContent(dose);
			medicine.addAlarm(context(), alarm);
		}
		medicine.setAlarmMilliTimes();
		return db().insertMedicine(medicine);
	}

	/** Stores one history row, as the alarm screen and the missed-alarm notice do. */
	public static void storeHistory(String name, int takenIn, long milliTime) {
		MedicineHistory history = new MedicineHistory(null);
		history.setMedicineName(name);
		history.setDose("1");
		history.setDateTime("today");
		history.setMillitime(milliTime);
		history.setTakenIn(takenIn);
		db().insertHistory(history);
	}

	/** Moves a stored alarm's time to the given moment. */
	public static MedicineDataAlarm setAlarmTime(MedicineDataAlarm alarm, long milliTime) {
		alarm.setMilliTime(milliTime);
		db().updateAlarm(alarm);
		return alarm;
	}

	public static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Starts the activity that an intent names, as the system would, and returns it resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens a stored medicine from the medicine list, as a click on its row does. */
	public static MedicationAddActivity openFromList() throws Exception {
		OverviewListsActivity lists = Robolectric.buildActivity(OverviewListsActivity.class).setup().get();
		idle();
		ListFragment list = (ListFragment) lists.getFragmentManager().findFragmentById(R.id.fragment_container);
		list.getListView().performItemClick(list.getListAdapter().getView(0, null, list.getListView()), 0, 0);
		return open(shadowOf(lists).getNextStartedActivity());
	}

	/** Presses a button of the latest alert dialog; its handler runs on the main looper. */
	public static void answer(int button) {
		latestDialog().getButton(button).performClick();
		idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String string(int id) {
		return context().getString(id);
	}

	/** The first view below root that shows the given text. */
	public static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static long nextClockTime(String time) {
		return ParcelableTime.getFirstFutureAlarmClockTimeInMillis(new ParcelableTime(time.split(":")[0], time.split(":")[1]));
	}
}
