/*
 * Tells the user about missed doses for one medicine alarm and records them. notifyMissed builds a
 * three-line custom notification from the number of missed times, the medicine name with its dose,
 * and the alarm's scheduled date and time. It posts the notification under a fresh id, then
 * inserts one NOT_TAKEN_IN history row per missed time through SQLMedicineHelper. testNotification
 * posts the same layout with fixed sample text and stores nothing. Both methods share the static
 * id counter.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.List;

public class MissedAlarmNotification {

	/**
	 * Incremented before each notify, so the first id is 1 and each call in the same loaded class
	 * gets a new id. NotificationManager replaces a notification only when its id repeats, so
	 * earlier notices stay visible. The counter starts again at 0 whenever the class is loaded
	 * anew.
	 */
	private static int notificationId = 0;

	public static void notifyMissed(Context con, List<Long> millisList,
			MedicineData medicine, MedicineDataAlarm medAlarm) {

		// An empty list posts nothing and writes no history.
		if (millisList.size() > 0) {

			String[] notifyMsg;
			String launchPadTitle = con.getResources().getString(
					R.string.missed_medication);

			notifyMsg = new String[3];

			// Count prefix; for example, two missed times give "2x " followed by the
			// missed_medication string.
			notifyMsg[0] = millisList.size()
					+ "x "
					+ con.getResources().getString(R.string.missed_medication);
			notifyMsg[1] = medicine.getMedicineName() + ": "
					+ medAlarm.getDosisContent();
			// The third line shows the alarm's own time from medAlarm, not any entry of
			// millisList.
			notifyMsg[2] = ParcelableTime.millisToDate(medAlarm.getMilliTime())
					+ " " + medAlarm.getParcelableTime().toString();

			RemoteViews launchPad = new RemoteViews(con.getPackageName(),
					R.layout.notification_layout);
			launchPad.setTextViewText(R.id.line1, notifyMsg[0]);
			launchPad.setTextViewText(R.id.line2, notifyMsg[1]);
			launchPad.setTextViewText(R.id.line3, notifyMsg[2]);			
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					con);
			builder.setTicker(con.getResources().getString(R.string.app_name));
			builder.setSmallIcon(R.drawable.ic_pill_notify);
			
			builder.setContentTitle(launchPadTitle);
			builder.setContent(launchPad);

			Notification notification = builder.build();

			// The first assignment replaces whatever defaults the builder set. Vibrate and sound
			// are then ORed in, so all three defaults end up set.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.defaults = notification.defaults
					| Notification.DEFAULT_VIBRATE;
			notification.defaults = notification.defaults
					| Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			String ns = Context.NOTIFICATION_SERVICE;

			NotificationManager mNotificationManager = (NotificationManager) con
					.getSystemService(ns);

			// Send the notification

			mNotificationManager.notify(++notificationId, notification);

			// store notifications in db
			
			for (Long milli : millisList) {
				// Each missed time is formatted in 24-hour form with weekday, date and year. This
				// text goes into dateTime, while the raw millis go into millitime.
				String date = DateUtils.formatDateTime(con, milli,
						DateUtils.FORMAT_24HOUR
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_SHOW_WEEKDAY
								| DateUtils.FORMAT_SHOW_TIME);
				MedicineHistory medIn = new MedicineHistory(null);
				medIn.setTakenIn(MedicineHistory.NOT_TAKEN_IN);
				medIn.setDateTime(date);
				medIn.setMedicineName(medicine.getMedicineName());
				medIn.setDose(medAlarm.getDosisContent());
				medIn.setMillitime(milli);
				SQLMedicineHelper sqlHelper = new SQLMedicineHelper(con);
				sqlHelper.insertHistory(medIn);
			}
		}


	}

	public static void testNotification(Context con) {

		String[] notifyMsg = new String[5];

		String launchPadTitle = "Test Title";
		
		notifyMsg[0] = "2x Medicatie gemist: Paracetamol";
		notifyMsg[1] = "100mg";
		notifyMsg[2] = "20-11-2014 16:00";

		RemoteViews launchPad = new RemoteViews(con.getPackageName(),
				R.layout.notification_layout);
		launchPad.setTextViewText(R.id.line1, notifyMsg[0]);
		launchPad.setTextViewText(R.id.line2, notifyMsg[1]);
		launchPad.setTextViewText(R.id.line3, notifyMsg[2]);		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(con);

		builder.setTicker(con.getResources().getString(R.string.app_name));
		builder.setSmallIcon(R.drawable.ic_pill_notify);
		builder.setContentTitle(launchPadTitle);
		builder.setContent(launchPad);

		Notification notification = builder.build();

		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults = notification.defaults
				| Notification.DEFAULT_VIBRATE;
		notification.defaults = notification.defaults
				| Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) con
				.getSystemService(ns);

		// Send the notification

		mNotificationManager.notify(++notificationId, notification);
	}

}
