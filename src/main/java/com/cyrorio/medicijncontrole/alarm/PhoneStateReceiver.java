/*
 * Reruns OnAlarmInteractionReceiver's past-alarm check and full rescheduling on any broadcast,
 * ignoring the intent's content.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		OnAlarmInteractionReceiver.checkAlarmTimesInPast(context);		
	}

}
