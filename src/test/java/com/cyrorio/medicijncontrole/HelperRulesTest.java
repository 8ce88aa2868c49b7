/*
 * Checks helper rules without any screen. They cover the countdown text of ParcelableTime, the
 * sample size BitmapHelper picks, the 140-character limit and empty-number failure of
 * SMSCommunication, and the status strings and overdue-index times of ExtraPersonalData.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData.EmergencyOverdue;
import com.cyrorio.medicijncontrole.helper.BitmapHelper;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SMSCommunication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Test
	public void countdownTextShowsTimeLeftThenTheDateOrThatTheTimeHasPassed() {
		long now = System.currentTimeMillis();
		// 3,723,500 ms is 1 h 2 min 3.5 s; the clock moves between now and the call, so the
		// seconds can read 02 or 03.
		String left = ParcelableTime.millisToDaysHourMinSec(context(), now + 3723500L);
		assertTrue(left, left.matches("01:02:0[23]"));
		// Two days ahead, the text is the date instead of a countdown.
		assertEquals(ParcelableTime.millisToDate(now + 2 * 86400000L), ParcelableTime.millisToDaysHourMinSec(context(), now + 2 * 86400000L));
		// A time already past gives the time_has_past text.
		assertEquals(string(R.string.time_has_past), ParcelableTime.millisToDaysHourMinSec(context(), now - 1000));
	}

	@Test
	public void scaleDownGivesAPowerOfTwoSampleSize() {
		// A 1000x800 image brought toward 300 gets sample size 4; a 200x100 image already under
		// 300 gets 0.
		assertEquals(4, BitmapHelper.scaleDownBitmap(1000, 800, 300));
		assertEquals(0, BitmapHelper.scaleDownBitmap(200, 100, 300));
	}

	@Test
	public void smsLongerThan140IsRefusedAndAFailedSendIsReported() throws Exception {
		String limit = new String(new char[140]).replace('\0', 'x');
		// One character over 140 throws SMSSizeException before anything is sent.
		try {
			new SMSCommunication().sendSMS("0612345678", limit + "x");
			fail("a message of 141 characters was accepted");
		} catch (SMSCommunication.SMSSizeException expected) {
			assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		}
		new SMSCommunication().sendSMS("0612345678", limit);
		assertEquals(limit, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		try {
			// An empty number must throw IllegalArgumentException instead of reporting a send.
			new SMSCommunication().sendSMS("", "I need help");
			fail("a message without a number was reported as sent");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void statusStringsAreOnlyOneOrZeroAndOverdueGoesByIndex() {
		ExtraPersonalData data = new ExtraPersonalData(null);
		// Only "1" or "0" is kept; "yes" is stored as the empty string.
		data.setCommunicationPhoneStatus("yes");
		assertEquals("", data.getCommunicationPhoneStatus());
		data.setCommunicationPhoneStatus("1");
		assertTrue(ExtraPersonalData.convertStatusToBool(data.getCommunicationPhoneStatus()));
		assertFalse(ExtraPersonalData.convertStatusToBool("0"));

		// Index 1 is 15 minutes and index 8 is 24 hours; index 0 gives -1, and index 9, one past
		// the nine overdue items, gives 0.
		assertEquals(15 * 60 * 1000, EmergencyOverdue.getMillisByIndex(1));
		assertEquals(24 * 60 * 60 * 1000, EmergencyOverdue.getMillisByIndex(8));
		assertEquals(-1, EmergencyOverdue.getMillisByIndex(0));
		assertEquals(0, EmergencyOverdue.getMillisByIndex(9));
		assertEquals(9, context().getResources().getStringArray(R.array.overdue_items).length);
	}
}
