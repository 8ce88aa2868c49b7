/*
 * Runs the medicine alarm from end to end on Robolectric. Each test stores a medicine through
 * AppTestSupport and moves its alarm into the past. It then schedules the alarm with AlarmCreator
 * or a broadcast, fires the PendingIntent that the shadow alarm manager holds, and opens the
 * activity that this starts. The checks cover what the alarm screen shows, the vibration and
 * blinking, the take, postpone and back actions, and the history rows they write. They also cover
 * the emergency SMS after the overdue time and the rescheduling done on boot and on phone-state
 * broadcasts, where the trigger time is always the stored alarm time plus 3000 ms.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.AlarmScreenActivity;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {

	/**
	 * MINUTE is 60,000 ms and DAY is 86,400,000 ms; the int product stays below 2^31, so it does
	 * not overflow before it is widened to long.
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long DAY = 24 * 60 * MINUTE;

	/** Stores a medicine whose alarm was due a minute ago, schedules it and lets the phone fire it. */
	private AlarmScreenActivity fireAlarm(String name, String dose) throws Exception {
		// The host phone's alarm tone, which the alarm screen plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Stores the medicine with the single time "08:00"; its stored alarm time is then replaced
		// below.
		MedicineData medicine = storeMedicine(name, dose, "08:00");
		// Setting the time one minute in the past makes the alarm due at once, so scheduling and
		// firing need no clock advance.
		setAlarmTime(medicine.getAlarms().get(0), System.currentTimeMillis() - MINUTE);
		AlarmCreator.setAllAlarms(context());
		// getNextScheduledAlarm takes the alarm off the shadow's list, and send fires its
		// PendingIntent, just as the phone does at the trigger time.
		alarmManager().getNextScheduledAlarm().operation.send();
		// Runs the receiver's main-looper work, which starts the alarm screen.
		idle();
		// Takes the intent the receiver started from the application and builds that activity
		// resumed through open.
		return open(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Whether the blink timer has turned the screen red or white. */
	private static boolean blinks(AlarmScreenActivity screen) throws InterruptedException {
		// Lets 300 ms of wall time pass before running the posted work, so a timer-driven colour
		// change has had time to happen.
		Thread.sleep(300);
		idle();
		android.graphics.drawable.Drawable background = screen.getWindow().getDecorView().getBackground();
		// Any background that is not a plain ColorDrawable counts as colour 0, which is neither
		// red nor white, and so reads as not blinking.
		int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
		return color == Color.RED || color == Color.WHITE;
	}

	/** Switches the emergency SMS on: after 15 minutes a message goes to 0612345678. */
	private static void enableEmergencySms() {
		// Reads, changes and writes back the single extra-data record, so the fields set here sit
		// next to the stored defaults.
		ExtraPersonalData extra = db().readExtraData();
		extra.setEmergencyStatus(true);
		extra.setCommunicationPhoneStatus(ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON);
		// MIN15 gives a 15-minute overdue time, and the SMS tests advance the looper 16 minutes to
		// pass it.
		extra.setEmergencyOverdueIndex(ExtraPersonalData.EmergencyOverdue.MIN15.getIndex());
		extra.setEmergencyPhone("0612345678");
		extra.setMessage("Please check on me");
		db().updateExtraData(extra);
	}

	/**
	 * Reads the alarm again from the database, not from the in-memory object, so the test sees
	 * what the screen or a receiver wrote.
	 */
	private static MedicineDataAlarm storedAlarm() {
		return db().readMedicines().get(0).getAlarms().get(0);
	}

	@Test
	public void firedAlarmShowsItsScreenAndTakeStoresHistoryAndMovesToTheNextInterval() throws Exception {
		// Captured before firing, so it is never later than the stored due time and can bound the
		// next interval below.
		long due = System.currentTimeMillis() - MINUTE;
		AlarmScreenActivity screen = fireAlarm("Aspirin", "1 tablet");
		// The wake lock taken when the alarm fired must already be released once the screen is up.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Aspirin", text(screen.getWindow().getDecorView(), R.id.medication_name));
		assertEquals("08:00", text(screen.getWindow().getDecorView(), R.id.time_display));
		assertEquals("1 tablet", text(screen.getWindow().getDecorView(), R.id.dosis));
		ImageView photo = (ImageView) screen.findViewById(R.id.alarm_image_display);
		// With no photo stored, the image is the bitmap decoded from the nophoto resource.
		assertEquals(R.drawable.nophoto, shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId());
		assertTrue(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(blinks(screen));

		// Taking the medicine must close the screen, write one TAKEN_IN history row and move the
		// alarm on.
		screen.findViewById(R.id.medication_takein_btn).performClick();
		idle();
		assertTrue(screen.isFinishing());
		List<MedicineHistory> history = db().readHistory();
		assertEquals(1, history.size());
		assertEquals("Aspirin", history.get(0).getMedicineName());
		assertEquals(MedicineHistory.TAKEN_IN, history.get(0).getTakenIn());
		long next = storedAlarm().getMilliTime();
		// The next alarm must be in the future and at most a day plus an hour after the old due
		// time.
		assertTrue(next > System.currentTimeMillis() && next - due <= DAY + 60 * MINUTE);
		// The scheduled trigger is 3000 ms after the stored alarm time.
		assertEquals(next + 3000, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());

		// After destroying the screen, the background is set to blue. If a blink timer still ran,
		// 1300 ms later the background would be red or white again.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		idle();
		screen.getWindow().getDecorView().setBackgroundColor(Color.BLUE);
		Thread.sleep(1300);
		assertFalse(blinks(screen));
	}

	@Test
	public void postponeAndBackPostponeByTheRepeatTime() throws Exception {
		// The repeat time is stored as a string of minutes, here 5.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("repeattime", "5").commit();
		AlarmScreenActivity screen = fireAlarm("Aspirin", "1");
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.medication_postpone_btn).performClick();
		idle();
		long postpone = storedAlarm().getPostponeMillis();
		// The postpone time must lie 5 minutes after some moment between the click and the check.
		assertTrue(postpone >= before + 5 * MINUTE && postpone <= System.currentTimeMillis() + 5 * MINUTE);
		// Unlike a normal alarm, the postponed alarm is scheduled exactly at the postpone time,
		// with no 3000 ms added.
		assertEquals(postpone, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
		// Postponing writes no history row.
		assertTrue(db().readHistory().isEmpty());

		// Fires the postponed alarm and presses back on the second screen; back also postpones, so
		// the stored time does not drop below the first postpone.
		alarmManager().getNextScheduledAlarm().operation.send();
		idle();
		screen = open(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		screen.onBackPressed();
		idle();
		assertTrue(screen.isFinishing());
		assertTrue(storedAlarm().getPostponeMillis() > postpone - 1);
	}

	@Test
	public void vibrationAndBlinkFollowTheSettings() throws Exception {
		// Sound is switched off too, so only the vibration and blink settings are under test.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("vibration", false).putBoolean("blink", false).putBoolean("sound", false).commit();
		AlarmScreenActivity screen = fireAlarm("Aspirin", "1");
		assertFalse(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(blinks(screen));
	}

	@Test
	@Config(instrumentedPackages = "com.cyrorio.medicijncontrole.alarm")
	public void unansweredAlarmSendsTheEmergencySms() throws Exception {
		enableEmergencySms();
		fireAlarm("Aspirin", "1");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Advances the main looper's clock 16 minutes, one past the 15-minute overdue time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// Polls up to 40 times at 100 ms, which is 4 s of wall time, for the send to appear.
		for (int i = 0; i < 40 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("0612345678", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Please check on me", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	@Config(instrumentedPackages = "com.cyrorio.medicijncontrole.alarm")
	public void backOnTheAlarmScreenStopsTheEmergencySms() throws Exception {
		enableEmergencySms();
		// Pressing back at once must cancel the pending emergency message.
		fireAlarm("Aspirin", "1").onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// Waits 2.5 s of wall time so that a late send would still be caught.
		Thread.sleep(2500);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void bootNotifiesMissedAlarmsStoresThemAsNotTakenAndReschedules() throws Exception {
		MedicineData medicine = storeMedicine("Aspirin", "1 tablet", "08:00");
		// Two days and an hour in the past the alarm has missed three daily times (the due time, a
		// day after it and two days after it), so there is one notice saying "3x" and there are
		// three NOT_TAKEN_IN rows.
		setAlarmTime(medicine.getAlarms().get(0), System.currentTimeMillis() - 2 * DAY - 60 * MINUTE);
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		List<Notification> notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		// Applies the RemoteViews to a parent so the notification's text views can be read.
		android.view.View content = notifications.get(0).contentView.apply(context(), new FrameLayout(context()));
		assertEquals("3x " + string(R.string.missed_medication), text(content, R.id.line1));
		assertEquals("Aspirin: 1 tablet", text(content, R.id.line2));
		List<MedicineHistory> history = db().readHistory();
		assertEquals(3, history.size());
		assertEquals(MedicineHistory.NOT_TAKEN_IN, history.get(0).getTakenIn());
		long next = storedAlarm().getMilliTime();
		assertTrue(next > System.currentTimeMillis());
		assertEquals(next + 3000, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void phoneStateBroadcastResetsAPastAlarmAndReschedulesIt() throws Exception {
		MedicineData medicine = storeMedicine("Aspirin", "1", "08:00");
		MedicineDataAlarm alarm = medicine.getAlarms().get(0);
		// Pending id 5 is written to the database with the time by setAlarmTime.
		alarm.setPendingId(5);
		setAlarmTime(alarm, System.currentTimeMillis() - MINUTE);
		AlarmCreator.setAllAlarms(context());
		// An alarm whose stored time is past is not scheduled by setAllAlarms.
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());

		context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		// The phone-state broadcast schedules the alarm at its stored time, still a minute past,
		// plus 3000 ms.
		assertEquals(alarm.getMilliTime() + 3000, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
		// The broadcast gives the alarm a new pending id.
		assertTrue(storedAlarm().getPendingId() != 5);
	}
}
