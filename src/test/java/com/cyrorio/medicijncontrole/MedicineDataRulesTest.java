/*
 * Tests the MedicineData and MedicineDataAlarm rules directly, without any screen. It covers
 * duplicate times, index handout and removal, alarm times derived from the start date, and how a
 * triggered alarm moves past the present. alarm() builds an alarm with only a ParcelableTime set.
 * reset() sets a raw milli time and returns the missed times followed by the alarm's new time. Two
 * tests change the default time zone and restore it in finally, because the expected times depend
 * on local clock time.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MedicineDataRulesTest {

	private static final long HOUR = 3600000L;
	/**
	 * DAY is a fixed 24 hours, which matches a local day only where no daylight-saving switch
	 * falls inside it.
	 */
	private static final long DAY = 24 * HOUR;

	private static MedicineDataAlarm alarm(int hour, int minute) {
		MedicineDataAlarm alarm = new MedicineDataAlarm(null);
		alarm.setParcelableTime(new ParcelableTime(hour, minute));
		return alarm;
	}

	@Test
	public void doubleTimeIsRefusedButAnAlarmDoesNotCollideWithItself() throws Exception {
		MedicineData medicine = new MedicineData(null);
		MedicineDataAlarm eight = alarm(8, 0);
		medicine.addAlarm(context(), eight);
		try {
			// addAlarm throws for a time already present, and the message is the double_time text.
			medicine.addAlarm(context(), alarm(8, 0));
			fail("a second alarm at 08:00 was added");
		} catch (Exception e) {
			assertEquals(string(R.string.double_time), e.getMessage());
		}
		// findDoubleTime returns the very ParcelableTime instance already stored, not an equal
		// copy.
		assertSame(eight.getParcelableTime(), medicine.findDoubleTime(context(), eight.getParcelableTime()));
		// An alarm one minute later, at 08:01, is accepted.
		medicine.addAlarm(context(), alarm(8, 1));
		assertEquals(2, medicine.getAlarms().size());
	}

	@Test
	public void indexesAreTheFirstFreeOnesAndRemovalGoesByIndex() throws Exception {
		MedicineData medicine = new MedicineData(null);
		MedicineDataAlarm first = alarm(8, 0), second = alarm(12, 0), third = alarm(18, 0);
		medicine.addAlarm(context(), first);
		medicine.addAlarm(context(), second);
		medicine.addAlarm(context(), third);
		// Indexes are handed out as 1, 2 and 3 in the order the alarms are added.
		assertEquals(3, third.getIndex());

		// removeAlarm(int) removes by index and returns the removed alarm. A second call for the
		// same index returns null.
		assertSame(second, medicine.removeAlarm(2));
		assertNull(medicine.removeAlarm(2));
		MedicineDataAlarm again = alarm(13, 0);
		medicine.addAlarm(context(), again);
		// The freed index 2 is reused rather than handing out 4.
		assertEquals(2, again.getIndex());
		// removeAlarm with an alarm object returns that same object.
		assertSame(first, medicine.removeAlarm(first));
		// The new alarm is appended after third, so list order follows insertion and not index.
		assertEquals(List.of(third, again), medicine.getAlarms());
	}

	@Test
	public void alarmTimesStartAtTheStartDateOrNow() {
		MedicineData medicine = new MedicineData(null);
		MedicineDataAlarm alarm = alarm(8, 0);
		medicine.addAlarmFromDB(alarm);
		// The start date is three days ahead, so the 08:00 alarm must land within the 24 hours
		// from the start instant, at 08:00 local time.
		long start = System.currentTimeMillis() + 3 * DAY;
		medicine.setStartDate(start);
		medicine.setAlarmMilliTimes();
		assertTrue(alarm.getMilliTime() >= start && alarm.getMilliTime() < start + DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getMilliTime());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// With a start date in the past, the alarm falls back to the next 08:00 from now.
		medicine.setStartDate(System.currentTimeMillis() - 3 * DAY);
		medicine.setAlarmMilliTimes();
		assertEquals(nextClockTime("08:00"), (long) alarm.getMilliTime());
	}

	private static List<Long> reset(long milliTime, int days) {
		MedicineDataAlarm alarm = new MedicineDataAlarm(null);
		alarm.setMilliTime(milliTime);
		// The returned list must be mutable, because reset() appends the new time to it.
		List<Long> missed = alarm.resetTriggeredAlarmTimeInMillis(days);
		missed.add(alarm.getMilliTime());
		return missed;
	}

	@Test
	public void missedTimesAreReturnedAndTheIntervalIsDaysPlusOne() {
		TimeZone before = TimeZone.getDefault();
		try {
			// In UTC every day is 24 hours long, so DAY steps are exact.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			long past = System.currentTimeMillis() - 2 * DAY - 12 * HOUR;
			// The alarm is 2.5 days in the past. With 0 days the step is 1 day: past, +1 and +2
			// days are missed, and +3 days, half a day from now, becomes the new time. With 2 days
			// the step is 3 days, so only past is missed and past + 3 days is next.
			List<Long> times = reset(past, 0);
			assertEquals(List.of(past, past + DAY, past + 2 * DAY, past + 3 * DAY), times);
			times = reset(past, 2);
			assertEquals(List.of(past, past + 3 * DAY), times);
			long future = System.currentTimeMillis() + HOUR;
			// A time still in the future comes back alone, with nothing missed.
			assertEquals(List.of(future), reset(future, 0));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void aDaylightSavingSwitchShortensOrLengthensTheIntervalAndEachLaterAlarmKeepsItsClockTime() {
		TimeZone before = TimeZone.getDefault();
		try {
			TimeZone amsterdam = TimeZone.getTimeZone("Europe/Amsterdam");
			TimeZone.setDefault(amsterdam);
			Calendar day = Calendar.getInstance(amsterdam);
			day.clear();
			// The alarm sits at 08:00 on the day before the spring clock change, so the next 08:00
			// is only 23 hours later. The autumn case below gives 25 hours.
			day.set(2025, Calendar.MARCH, 29, 8, 0);
			List<Long> spring = reset(day.getTimeInMillis(), 0);
			assertEquals(23 * HOUR, spring.get(1) - spring.get(0));
			day.set(2025, Calendar.OCTOBER, 25, 8, 0);
			List<Long> autumn = reset(day.getTimeInMillis(), 0);
			assertEquals(25 * HOUR, autumn.get(1) - autumn.get(0));
			// Both lists run from 2025 to now, across every later switch.
			for (List<Long> times : List.of(spring, autumn)) {
				for (long time : times) {
					day.setTimeInMillis(time);
					assertEquals(8, day.get(Calendar.HOUR_OF_DAY));
				}
			}
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
