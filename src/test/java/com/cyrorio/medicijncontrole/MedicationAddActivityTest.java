/*
 * Tests the screen for adding and editing a medicine by driving it like a user under Robolectric.
 * A test opens the screen from the list's "new" menu item or from a stored medicine, types a name,
 * adds alarms through the alarm dialog, picks a start date and saves from the action bar. addAlarm
 * clicks the add-alarm control and then calls fillAlarmDialog, which finds the dialog fragment by
 * its "alarmDialog" tag, sets the picker and the dose, and clicks save. answerAlarmRow opens an
 * existing row's dialog first. Each outcome is read back through the database helper, the shadow
 * alarm manager, widget views, toasts and started intents.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.widget.NextAlarmWidgetBig;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class MedicationAddActivityTest {

	/** Opens the add screen through the medicine list's "new" action. */
	private MedicationAddActivity openAddScreen() throws Exception {
		// The lists screen is built and set up first, because the add screen is reached only
		// through its menu. The click stores the started intent, and open() turns that intent into
		// the returned add screen.
		OverviewListsActivity lists = Robolectric.buildActivity(OverviewListsActivity.class).setup().get();
		idle();
		shadowOf(lists).clickMenuItem(R.id.action_new);
		return open(shadowOf(lists).getNextStartedActivity());
	}

	/** Sets the time and dose in the open alarm dialog and saves it. */
	private void fillAlarmDialog(Activity activity, int hour, int minute, String dose) {
		idle();
		// If the click did not show the dialog, this lookup returns null and the next line throws,
		// so the test fails right here.
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alarmDialog");
		TimePicker picker = (TimePicker) dialog.getView().findViewById(R.id.alarm_dialog_timepicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		((EditText) dialog.getView().findViewById(R.id.alarm_dialog_dosis)).setText(dose);
		// The dialog's own save button is clicked, so the screen runs its duplicate-time check on
		// this click. In the later tests the double_time toast comes from this step.
		dialog.getView().findViewById(R.id.alarm_dialog_save).performClick();
		idle();
	}

	private void addAlarm(Activity activity, int hour, int minute, String dose) {
		// The add-alarm control is found by its visible text under the content root, not by an id.
		viewWithText(activity.findViewById(android.R.id.content), string(R.string.add_alarm)).performClick();
		fillAlarmDialog(activity, hour, minute, dose);
	}

	private void typeName(Activity activity, String name) {
		((EditText) activity.findViewById(R.id.edit_medication_name)).setText(name);
	}

	private void save(Activity activity) {
		// Saving goes through the action-bar item, the same path a user takes, so the screen's
		// checks and its follow-up steps all run.
		shadowOf(activity).clickMenuItem(R.id.action_save);
		idle();
	}

	@Test
	public void addStoresTheMedicineSchedulesItsAlarmUpdatesWidgetsAndOpensTheLists() throws Exception {
		MedicationAddActivity add = openAddScreen();
		// The widget must exist before saving so that the save's widget update has a next-alarm
		// widget to fill. The class's WidgetHostShadow applies updates made by provider to it.
		int widget = shadowOf(AppWidgetManager.getInstance(add)).createWidget(NextAlarmWidgetBig.class, R.layout.next_alarm_widget_big);
		typeName(add, "Aspirin");
		addAlarm(add, 8, 30, "1 tablet");
		((Spinner) add.findViewById(R.id.days_spinner)).setSelection(1);
		((CheckBox) add.findViewById(R.id.alarm_vibration)).setChecked(false);
		// Robolectric's framework clock starts in 1970; the date picker needs a phone's real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// A start date three days ahead means the alarm time must come from the chosen date rather
		// than from today.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 3);
		add.findViewById(R.id.start_date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, as Calendar does, so the values pass straight
		// through.
		picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The button shows day/month/year with the month shifted to 1-based and no zero padding.
		// For example, day 5 with month index 2 reads "5/3/" followed by the year.
		assertEquals(start.get(Calendar.DAY_OF_MONTH) + "/" + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.YEAR),
				text(add.findViewById(android.R.id.content), R.id.start_date_button));
		save(add);

		List<MedicineData> stored = db().readMedicines();
		assertEquals(1, stored.size());
		assertEquals("Aspirin", stored.get(0).getMedicineName());
		// Spinner position 1 is stored as repetition value 1.
		assertEquals(1, stored.get(0).getRepetition());
		// The vibration checkbox was cleared above, so the stored value must be VIBRATION_OFF.
		assertEquals(MedicineData.VIBRATION_OFF, stored.get(0).getVibration());
		MedicineDataAlarm alarm = stored.get(0).getAlarms().get(0);
		assertEquals("08:30", alarm.getParcelableTime().toString());
		assertEquals("1 tablet", alarm.getDosisContent());
		// The expected alarm time is the picked day at exactly 08:30:00.000 local time, with the
		// seconds and millis cleared to match.
		start.set(Calendar.HOUR_OF_DAY, 8);
		start.set(Calendar.MINUTE, 30);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		assertEquals(start.getTimeInMillis(), (long) alarm.getMilliTime());

		List<ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The single scheduled alarm fires 3000 ms after the stored alarm time. For example, a
		// stored time T is expected to trigger at T + 3000.
		assertEquals(alarm.getMilliTime() + 3000, scheduled.get(0).getTriggerAtMs());

		View widgetView = shadowOf(AppWidgetManager.getInstance(add)).getViewFor(widget);
		assertEquals("Aspirin", text(widgetView, R.id.medication_name));
		// A successful save opens the lists screen and finishes the add screen.
		assertEquals(OverviewListsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(add.isFinishing());
	}

	@Test
	public void saveRefusesNoAlarmABlankNameAndADoubleTime() throws Exception {
		MedicationAddActivity add = openAddScreen();
		typeName(add, "Aspirin");
		// A name with no alarm is refused with the error_set_alarm_time toast.
		save(add);
		assertEquals(string(R.string.error_set_alarm_time), ShadowToast.getTextOfLatestToast());

		addAlarm(add, 9, 0, "1");
		// A second alarm at the same 09:00 is refused with the double_time toast, so the medicine
		// keeps one alarm.
		addAlarm(add, 9, 0, "2");
		assertEquals(string(R.string.double_time), ShadowToast.getTextOfLatestToast());
		assertEquals(1, add.getMedicineData().getAlarms().size());

		// A name of only spaces counts as blank.
		typeName(add, "   ");
		save(add);
		assertEquals(string(R.string.medicine_name_error), ShadowToast.getTextOfLatestToast());
		// None of the three refused saves wrote a row, and the screen stays open.
		assertTrue(db().readMedicines().isEmpty());
		assertFalse(add.isFinishing());
	}

	/** Clicks the alarm row at the given position on the edit screen and answers its dialog. */
	private void answerAlarmRow(Activity activity, int position, int button) {
		// Each child of linear_add_times is one alarm row. The row's first child is the part that
		// takes the click.
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.linear_add_times);
		((ViewGroup) rows.getChildAt(position)).getChildAt(0).performClick();
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals(string(R.string.what_to_do_with_alarm), shadowOf(dialog).getMessage());
		// The tests use NEUTRAL to edit the alarm, which opens the alarm dialog that
		// fillAlarmDialog then fills. They use POSITIVE to delete the row.
		answer(button);
	}

	@Test
	public void editChangesAndDeletesAlarmsOnSaveAndReschedules() throws Exception {
		// Two alarms are stored and scheduled before editing, so the save must replace those
		// scheduled alarms and not just add to them.
		storeMedicine("Ibuprofen", "200 mg", "08:00", "20:00");
		com.cyrorio.medicijncontrole.alarm.AlarmCreator.setAllAlarms(context());
		MedicationAddActivity edit = openFromList();
		assertEquals(string(R.string.title_activity_medication_edit), edit.getTitle());

		answerAlarmRow(edit, 0, DialogInterface.BUTTON_NEUTRAL);
		fillAlarmDialog(edit, 9, 15, "400 mg");
		answerAlarmRow(edit, 1, DialogInterface.BUTTON_POSITIVE);
		// The deleted row leaves the screen at once, but the database still holds both alarms
		// until save.
		assertEquals(1, ((ViewGroup) edit.findViewById(R.id.linear_add_times)).getChildCount());
		assertEquals(2, db().readMedicines().get(0).getAlarms().size());

		typeName(edit, "Ibuprofen forte");
		save(edit);
		MedicineData stored = db().readMedicines().get(0);
		assertEquals("Ibuprofen forte", stored.getMedicineName());
		assertEquals(1, stored.getAlarms().size());
		assertEquals("09:15", stored.getAlarms().get(0).getParcelableTime().toString());
		assertEquals("400 mg", stored.getAlarms().get(0).getDosisContent());
		List<ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// After the save only the edited alarm stays scheduled, at the next 09:15 plus the 3000 ms
		// offset.
		assertEquals(nextClockTime("09:15") + 3000, scheduled.get(0).getTriggerAtMs());
	}

	@Test
	public void editingAnAlarmToAnotherAlarmsTimeKeepsItsOldTimeAndADoseChangeStillSaves() throws Exception {
		storeMedicine("Ibuprofen", "1", "09:00", "22:00");
		MedicationAddActivity edit = openFromList();
		answerAlarmRow(edit, 0, DialogInterface.BUTTON_NEUTRAL);
		// Setting the first alarm to its own time of 09:00 is accepted, because an alarm does not
		// collide with itself, and its dose becomes "2".
		fillAlarmDialog(edit, 9, 0, "2");
		answerAlarmRow(edit, 0, DialogInterface.BUTTON_NEUTRAL);
		// Moving the same alarm to 22:00, the other alarm's time, is refused with double_time. The
		// row keeps 09:00 and the dose "2" entered before.
		fillAlarmDialog(edit, 22, 0, "2");
		assertEquals(string(R.string.double_time), ShadowToast.getTextOfLatestToast());
		save(edit);

		List<MedicineDataAlarm> stored = db().readMedicines().get(0).getAlarms();
		assertEquals("09:00", stored.get(0).getParcelableTime().toString());
		assertEquals("2", stored.get(0).getDosisContent());
		assertEquals("22:00", stored.get(1).getParcelableTime().toString());
		List<Long> triggers = new ArrayList<>();
		for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
			triggers.add(alarm.getTriggerAtMs());
		}
		// Both alarms must be scheduled again after the save, each at its next clock time plus
		// 3000 ms.
		assertTrue(triggers.contains(nextClockTime("09:00") + 3000));
		assertTrue(triggers.contains(nextClockTime("22:00") + 3000));
	}

	@Test
	public void aTypedNameStaysOnScreenAndIsSavedWhenAnAlarmIsEdited() throws Exception {
		storeMedicine("Ibuprofen", "1", "09:00");
		MedicationAddActivity edit = openFromList();
		// The name is typed before the alarm dialog round trip, so the test shows the edit does
		// not reload the name from the stored medicine.
		typeName(edit, "Ibuprofen forte");
		answerAlarmRow(edit, 0, DialogInterface.BUTTON_NEUTRAL);
		fillAlarmDialog(edit, 10, 0, "1");
		assertEquals("Ibuprofen forte", text(edit.findViewById(android.R.id.content), R.id.edit_medication_name));
		save(edit);
		assertEquals("Ibuprofen forte", db().readMedicines().get(0).getMedicineName());
	}

	@Test
	public void backAndUpAskBeforeLeavingWithoutSaving() throws Exception {
		MedicationAddActivity add = openAddScreen();
		// Back opens a confirmation instead of closing, and the screen stays until the positive
		// answer.
		add.onBackPressed();
		assertEquals(string(R.string.back_without_save), shadowOf(latestDialog()).getMessage());
		assertFalse(add.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());

		add = openAddScreen();
		// The up button asks the same question, but confirming it starts MainActivity.
		shadowOf(add).clickMenuItem(android.R.id.home);
		assertEquals(string(R.string.back_without_save), shadowOf(latestDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoIsTakenWithAProviderUriKeptWhenTheScreenIsRebuiltStoredWithAThumbnailAndDeletedOnClick() throws Exception {
		// This registers one activity that resolves ACTION_IMAGE_CAPTURE, so the take-photo button
		// finds a camera to start.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MedicationAddActivity add = openAddScreen();
		add.findViewById(R.id.take_photo).performClick();

		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		Intent capture = started.intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output target is a content URI whose authority is the package name plus
		// ".genericprovider", not a raw file path.
		assertEquals("content", output.getScheme());
		assertEquals(context().getPackageName() + ".genericprovider", output.getAuthority());
		// Before the camera returns, exactly one file already exists in the app's pictures folder.
		// The test writes a 400x300 JPEG into it, standing in for what the camera would write.
		File[] files = add.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, files.length);
		File photo = files[0];
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The phone may close the screen while the camera is open and rebuild it from its saved state.
		Bundle state = new Bundle();
		// The screen is rebuilt from the same intent and the saved bundle. The result reaches only
		// the new instance, with null data, so the photo path must survive through the saved
		// state.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(add, state);
		add = Robolectric.buildActivity(MedicationAddActivity.class, add.getIntent()).setup(state).get();
		add.onActivityResult(started.requestCode, Activity.RESULT_OK, null);

		MedicineData medicine = add.getMedicineData();
		// The photo path is stored as given, and a non-empty thumbnail file was written for it.
		assertEquals(photo.getAbsolutePath(), medicine.getPhoto());
		File thumb = new File(medicine.getThumb());
		assertTrue(thumb.length() > 0);
		assertEquals(View.VISIBLE, add.findViewById(R.id.photo_frame).getVisibility());

		// Clicking the photo and confirming removes the frame and deletes both files. The photo
		// field then holds the literal "onbekend".
		add.findViewById(R.id.photo_frame).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, add.findViewById(R.id.photo_frame).getVisibility());
		assertFalse(photo.exists());
		assertFalse(thumb.exists());
		assertEquals("onbekend", medicine.getPhoto());
	}

	@Test
	public void browsedPictureAsksToReadStorage() throws Exception {
		MedicationAddActivity add = openAddScreen();
		viewWithText(add.findViewById(android.R.id.content), string(R.string.browse_photo)).performClick();
		Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
		// Browsing asks for any image through ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
		assertEquals("image/*", browse.getType());

		// A content URI coming back from the picker makes the screen request
		// READ_EXTERNAL_STORAGE.
		shadowOf(add).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
	}
}
