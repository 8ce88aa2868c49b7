/*
 * Tests the storage rules behind db(): which alarms the info lookups return, how readMedicines
 * attaches alarms, how far history is trimmed, and how AlarmCreator chooses pending ids.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;

import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

	@Test
	public void alarmInfoIsOnlyGivenForAKnownAlarmOfAMedicineThatIsOn() throws Exception {
		MedicineData medicine = storeMedicine("Aspirin", "1 tablet", "08:00");
		long alarmId = medicine.getAlarms().get(0).getId();
		assertEquals("Aspirin", db().getAlarmInfo(alarmId).getMedicineName());
		assertEquals("1 tablet", db().getAlarmInfo(alarmId).getDosisContent());
		// An id one past a known alarm belongs to no alarm here, so the lookup returns null.
		assertNull(db().getAlarmInfo(alarmId + 1));

		medicine.setAlarmStatus(false);
		db().updateMedicine(medicine);
		// Switching the medicine off hides its alarm from both the single and the full info
		// lookup.
		assertNull(db().getAlarmInfo(alarmId));
		assertTrue(db().getAllAlarmInfo().isEmpty());
	}

	@Test
	public void readMedicinesAttachesEachAlarmToItsOwnMedicine() throws Exception {
		storeMedicine("Aspirin", "1", "08:00", "20:00");
		storeMedicine("Vitamin D", "2", "12:00");
		List<MedicineData> medicines = db().readMedicines();
		assertEquals(2, medicines.size());
		assertEquals(2, medicines.get(0).getAlarms().size());
		assertEquals(1, medicines.get(1).getAlarms().size());
		for (MedicineData medicine : medicines) {
			for (MedicineDataAlarm alarm : medicine.getAlarms()) {
				// Every alarm carries the id of the medicine it was read under.
				assertEquals(medicine.getId(), alarm.getMedicineId());
			}
		}
		assertEquals("12:00", medicines.get(1).getAlarms().get(0).getParcelableTime().toString());
	}

	@Test
	public void clearOldHistoryKeepsTheNewest200() {
		SQLMedicineHelper helper = db();
		long base = 1700000000000L;
		// This stores 205 rows one second apart, all built from the base time.
		for (int i = 0; i < 205; i++) {
			storeHistory("Aspirin", MedicineHistory.TAKEN_IN, base + i * 1000L);
		}
		helper.clearOldHistory();
		List<MedicineHistory> left = helper.readHistory();
		assertEquals(200, left.size());
		// The five oldest rows, at base through base + 4000, are dropped. The oldest kept row is
		// base + 5000, and it is last in the list, so readHistory returns the newest first.
		assertEquals(base + 5000, left.get(left.size() - 1).getMillitime());
	}

	@Test
	public void pendingIdsSkipLiveIntentsAndIdsStoredForOtherAlarms() throws Exception {
		// Id 1 is taken by a live PendingIntent and id 2 is stored on another alarm. The two new
		// alarms must therefore get 3 and 4.
		PendingIntent.getBroadcast(context(), 1, new Intent(context(), OnAlarmReceiver.class), 0);
		MedicineData other = storeMedicine("Other", "1", "06:00");
		MedicineDataAlarm stored = other.getAlarms().get(0);
		stored.setPendingId(2);
		db().updateAlarm(stored);

		MedicineData medicine = storeMedicine("Aspirin", "1", "08:00", "20:00");
		AlarmCreator.setAlarmsForMedicine(context(), medicine);
		assertEquals(3, medicine.getAlarms().get(0).getPendingId());
		assertEquals(4, medicine.getAlarms().get(1).getPendingId());
		// Only Aspirin's two alarms are scheduled, because the other medicine was stored but never
		// scheduled.
		assertEquals(2, alarmManager().getScheduledAlarms().size());
	}
}
