/*
 * Alarm screen for one medicine alarm, shown over the lock screen and loaded by the "Alarm_ID"
 * extra from SQLMedicineHelper as a MedicineDataAlarmInfo. Depending on the alarm's flags and the
 * preferences, it plays the ringtone, vibrates and blinks the background, and a timer stops sound
 * and vibration after four minutes. When emergency texting is fully set up, a background thread
 * counts down to a deadline and sends one SMS to the emergency phone. Taking in, postponing or
 * going back stops the countdown, sound and vibration, broadcasts "new" or "postpone" with the
 * alarm id to OnAlarmInteractionReceiver, and finishes.
 */
package com.cyrorio.medicijncontrole.alarm;

import static com.cyrorio.medicijncontrole.extra.ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData.EmergencyOverdue;
import com.cyrorio.medicijncontrole.helper.BitmapHelper;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SMSCommunication;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmScreenActivity extends Activity implements View.OnClickListener {
	protected static final String FINISH = "finish.alarm.activity";
	protected static final String AWAKE = "AWAKE";
	/**
	 * Fixed request code of the interaction PendingIntent. With FLAG_UPDATE_CURRENT, each send
	 * reuses it with the latest type and alarm id.
	 */
	protected static final int INTERACTION_REQUEST_CODE = -1;
	
	protected static SQLMedicineHelper helper;
	protected PowerManager.WakeLock wakeLock;
	protected Handler handler;
	protected Ringtone rTone;
	protected MedicineDataAlarmInfo alarmInfo;
	protected Vibrator vibe;
	protected TextView displayTime;
	protected TextView dosis;
	protected TextView medicationName;
	protected TextView takeinMessage;
	protected Button takeMedication;
	protected Button postponeMedication;
	protected final String NEW = "new";
	protected final String POSTPONE = "postpone";
	public static final int PHOTO_SIZE = 800;
	/**
	 * Shared by the UI thread and the countdown thread. The thread loops while it is true and
	 * clears it after a send attempt, and click and back clear it to stop the SMS.
	 */
	private boolean emergencyCountdownThread = true;
	private Timer blinkTimer;
	private Timer stopTimer;
	
	private long alarm_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_screen);
		handler = new Handler();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //show the alarm over the lock screen
		alarm_id = getIntent().getExtras().getLong("Alarm_ID");
		SQLMedicineHelper helper = new SQLMedicineHelper(getApplicationContext());
		alarmInfo = helper.getAlarmInfo(alarm_id);
		
		// Sound needs both the alarm's sound flag and the "sound" preference, which counts as on
		// when unset.
		if(alarmInfo.getSound() == MedicineData.SOUND_ON && PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("sound", true)){
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			try {
				// An unset or "default" preference keeps the system alarm tone. Any other value is
				// parsed as a ringtone URI, and a failure here is logged with the default kept.
				String ringtone = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ringtone_pref", "default");
				if (!ringtone.equals("default")) {
					notification = Uri.parse(ringtone);
				}
			} catch (Exception e) {
				Log.e("Error alarm sound", e.toString());
			}
			
			rTone = RingtoneManager.getRingtone(this, notification);
			// Plays on the alarm stream, so it follows the alarm volume rather than the ringer
			// volume.
			rTone.setStreamType(AudioManager.STREAM_ALARM); //play sound with AudioManager.STREAM_ALARM
			rTone.play();
		}
		
		if(alarmInfo.getVibration() == MedicineData.VIBRATION_ON && PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean ("vibration", true)){
			vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //start vibrator
			// The pattern starts with a 0 ms wait, then alternates vibrating and pausing: pulses
			// of 500, 400, 300, 200 and 100 ms, each followed by an equal pause. Repeat index 0
			// replays this 3 s cycle until vibe.cancel().
			long[] pattern = {0, 500, 500,400,400,300,300,200,200,100,100};
			vibe.vibrate(pattern, 0);
		}
		
		displayAlarmDetails();
		// Sound and vibration stop on a timer even if nobody responds. Blinking keeps going until
		// the activity is destroyed.
		stopAlarmSound();
		blinkScreen();
		
		ExtraPersonalData dataEx = helper.readExtraData();
		// The countdown needs the emergency and phone communication statuses both on and a
		// positive overdue time for the chosen index.
		if (dataEx.getEmergencyStatus().equals(COMMUNICATION_ON.getStatus())
				&& dataEx.getCommunicationPhoneStatus().equals(COMMUNICATION_ON.getStatus())
				&& EmergencyOverdue.getMillisByIndex(dataEx.getEmergencyOverdueIndex()) > 0) {
			emergencyCountdown(dataEx);
		}
	}
	
	private void blinkScreen(){//blink in red
		if(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("blink", true)){
			blinkTimer = new Timer();
			TimerTask blinkTask = new TimerTask() {
				@Override
				public void run() {
					try{
						// The timer runs on its own thread, so the color change is posted to the
						// UI thread through the handler.
						handler.post(blink);
					}catch(Exception e){
						Log.e("AlarmScreen", e.toString());
					}
				}
			};
			// The first blink happens right away, then one every 1200 ms.
			blinkTimer.scheduleAtFixedRate(blinkTask, 0, 1200);
		}
	}
	
	private Runnable blink = new Runnable() {
		private boolean blinkOn = true;
		
		@Override
		public void run() {
			// blinkOn starts true and flips before use, so the first tick is white, then red,
			// alternating.
			blinkOn = !blinkOn;
			if (blinkOn) {
				getWindow().getDecorView().setBackgroundColor(Color.RED);
			} else {
				getWindow().getDecorView().setBackgroundColor(Color.WHITE);
			}
		}
	};
	
	private void stopAlarmSound(){
		TimerTask stopTask = new TimerTask() {
			@Override
			public void run() {
				stopAlarm();
			}
		};
		stopTimer = new Timer();
		// The task calls stopAlarm on the timer's own thread.
		stopTimer.schedule(stopTask, 240000);//stop sound after 4 minutes.
	}
	
	private void emergencyCountdown(final ExtraPersonalData dataEx){
		// The deadline is fixed once when the countdown starts; for example, an overdue time of 30
		// minutes started at t gives t + 1,800,000 ms.
		final long emergencyTime = System.currentTimeMillis() + EmergencyOverdue.getMillisByIndex(dataEx.getEmergencyOverdueIndex());	
		new Thread( //nieuwe thread
			new Runnable() {
				@Override
				public void run() {
					while(emergencyCountdownThread){
						try{
							// One check per second. An interrupted sleep is ignored and the loop
							// goes on.
							Thread.sleep(1000);
						}catch(Exception e){}

						long currentTime = System.currentTimeMillis();
						Log.e("debug", "currenttime: " + currentTime + " emergencyTime: "+ emergencyTime);
						// The flag is checked again so a click during the sleep prevents the SMS.
						// A send that fails, such as a message too long for one SMS, is logged and
						// ends the countdown, since the same message would fail again.
						if(emergencyTime < currentTime && emergencyCountdownThread){
							try{
								new SMSCommunication().sendSMS(dataEx.getEmergencyPhone(), dataEx.getMessage());
								Log.i("alarm activity", "sending emergency sms");
								emergencyCountdownThread = false;
							}catch(Exception e){
								Log.e("alarm activity", "emergency sms failed: " + e);
								emergencyCountdownThread = false;
							}
						}	
						
						// The label is updated on every pass, including the last one after the SMS
						// attempt. It goes through the handler because this is a background
						// thread.
						handler.post(
							new Runnable() {
								@Override
								public void run() {
									TextView textView = (TextView)findViewById(R.id.emergency_sms_countdown);
									textView.setText(getResources().getString(R.string.emergency_sms_countdown) + " " + ParcelableTime.millisToDaysHourMinSec(getBaseContext(), emergencyTime));
								}
							}
						);
					}
				}
			}
		).start();
	}
	
	protected void displayAlarmDetails() {
		medicationName = (TextView) findViewById(R.id.medication_name);
		medicationName.setText(alarmInfo.getMedicineName());
		
		displayTime = (TextView) findViewById(R.id.time_display);
		displayTime.setText(alarmInfo.getTime());
		
		dosis = (TextView) findViewById(R.id.dosis);
		dosis.setText(alarmInfo.getDosisContent());
		
		// An empty photo path, or "onbekend" (MedicineData's no-photo value), falls back to the
		// built-in placeholder image.
		if(!alarmInfo.getPhoto().equals("") && !alarmInfo.getPhoto().equals("onbekend")){
		    Bitmap myBitmap = BitmapHelper.getBitmapFromPath(alarmInfo.getPhoto());

			ImageView imageView = (ImageView) findViewById(R.id.alarm_image_display);
			imageView.setImageBitmap(myBitmap);
			
		}else{
			Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
			ImageView imageView = (ImageView) findViewById(R.id.alarm_image_display);
			imageView.setImageBitmap(myBitmap);
		}
		
		takeMedication = (Button) findViewById(R.id.medication_takein_btn);
		takeMedication.setOnClickListener(this);
		
		postponeMedication = (Button) findViewById(R.id.medication_postpone_btn);
		postponeMedication.setOnClickListener(this);
	}
	
	public void onResume(Bundle savedInstanceState){
		super.onResume();
	}
	
	@Override
    public void onBackPressed() {
		// Back counts as postponing the medication, so it also stops the emergency countdown.
		emergencyCountdownThread = false;
		// Postpone is broadcast before stopping and finishing, the same as with the postpone
		// button.
		setAlarm(POSTPONE);
		stopAlarm();//need to be before finish, because sound and vibration are terminated.
		finish();
    }
	
	@Override
	public void onClick(View view) {
		//stop the emergency countdown
		emergencyCountdownThread = false;
		stopAlarm();//need to be before finish, because sound and vibration are terminated.
		// The postpone button sends "postpone" and the take-in button sends "new". Any other id
		// sends nothing but still finishes.
		switch(view.getId()){
        	case R.id.medication_postpone_btn:
        		setAlarm(POSTPONE);
        		break;
        	case R.id.medication_takein_btn:
        		setAlarm(NEW);
				break;
		}
        finish();
	}
	
	@Override
	protected void onDestroy() {
		// The timers end with the screen. Sound and vibration, which the stop timer would have
		// ended, stop here too.
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		// stopTimer is always made in onCreate, so it needs no null check. blinkTimer exists only
		// when the "blink" preference is on.
		stopTimer.cancel();
		stopAlarm();
		super.onDestroy();
	}
	
	/**
	 * Vibration and ringtone are stopped in separate try blocks so a failure on one still stops
	 * the other. Each is null when its feature was not started, so this can run several times.
	 */
	private void stopAlarm(){
		try{
			if(vibe != null){
				vibe.cancel();
			}
        }catch(Exception e){
        	Log.e("StopAlarm.vibe", e.toString());
        }
		
        try{
			if(rTone != null){
				rTone.stop();//stop ringtone
			}
        }catch(Exception e){
        	Log.e("StopAlarm.Rtone", e.toString());
        }
	}
	
	public void setAlarm(String type){
        Intent intentInteraction = new Intent(this, OnAlarmInteractionReceiver.class);
        intentInteraction.putExtra("alarmType", type);
        intentInteraction.putExtra("Alarm_ID", alarm_id);
        // Sends the broadcast right away rather than scheduling it. A cancelled PendingIntent only
        // prints the stack trace.
        PendingIntent pendingIntentInteraction = PendingIntent.getBroadcast(getApplicationContext(), INTERACTION_REQUEST_CODE, intentInteraction, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntentInteraction.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
