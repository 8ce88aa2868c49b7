/*
 * A dialog for choosing the time and dose of one medicine's alarm, either a new alarm or an
 * existing one passed in its arguments as "medicineDataAlarmParcel", with its medicine as
 * "medicineDataParcel". The hosting activity must implement IOnAlarmSetListener. onAttach takes
 * the activity as the listener, and saving reports a new alarm through onAlarmSet or an edited one
 * through onAlarmUpdate. Both parcels are written back in onSaveInstanceState, so a recreated
 * dialog with no arguments finds them again.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;

import java.util.Calendar;

public class AlarmCreationDialog extends DialogFragment implements View.OnClickListener {
	
	private IOnAlarmSetListener listener;
	private TimePicker timePicker;
	private EditText dosis;
	private Button save;
	private Button cancel;
	private MedicineData medicineData;
	private MedicineDataAlarm medicineDataAlarm;
	
	public interface IOnAlarmSetListener{
		void onAlarmSet(MedicineDataAlarm medicineDataAlarm);
		void onAlarmUpdate(MedicineDataAlarm medicineDataAlarm);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// If the activity does not implement the interface, the cast failure is only logged
			// and listener stays null.
			listener = (IOnAlarmSetListener)activity;
		}catch(Exception e){
			Log.e("AlarmCreationDialog", e.toString());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		getDialog().setTitle(R.string.add_alarm);
		View view = inflater.inflate(R.layout.alarm_dialog, container, false);
		
		timePicker = (TimePicker)view.findViewById(R.id.alarm_dialog_timepicker);
		timePicker.setIs24HourView(true);
		
		//sets default current time on the time picker
	    Calendar cal  = Calendar.getInstance();
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);
	    timePicker.setCurrentHour(hour);
	    timePicker.setCurrentMinute(minute);
		
		dosis = (EditText) view.findViewById(R.id.alarm_dialog_dosis);
		save = (Button) view.findViewById(R.id.alarm_dialog_save);
		cancel = (Button) view.findViewById(R.id.alarm_dialog_cancel);
		
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// arguments take precedence over the saved state
		if(getArguments() != null){
			savedInstanceState = getArguments();
		}
		
		if(savedInstanceState!= null){
			// A null alarm leaves the dialog in new-alarm mode showing the current time. A
			// non-null one is copied into the picker and the dose field.
			medicineDataAlarm = savedInstanceState.getParcelable("medicineDataAlarmParcel");
			medicineData = savedInstanceState.getParcelable("medicineDataParcel");
			if(medicineDataAlarm != null){
				fillInDialog(view, medicineDataAlarm);
			}
		}
		 
		return view;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("medicineDataAlarmParcel", medicineDataAlarm);
		savedInstanceState.putParcelable("medicineDataParcel", medicineData);
	}
	
	private void fillInDialog(View view, MedicineDataAlarm medicineDataAlarm) {
		// The time parts are strings and are parsed here, so a stored "08" becomes hour 8.
		timePicker.setCurrentHour(Integer.parseInt(medicineDataAlarm.getParcelableTime().getHours()));
		timePicker.setCurrentMinute(Integer.parseInt(medicineDataAlarm.getParcelableTime().getMinutes()));
		dosis.setText(medicineDataAlarm.getDosisContent());
	}
	
	@Override
	public void onClick(View view) {
		boolean alarmUpdate = false; 
		switch(view.getId()){
			case R.id.alarm_dialog_cancel:
					getDialog().dismiss();
				break;
			case R.id.alarm_dialog_save:
					// An alarm already held from the arguments or the saved state makes this save
					// an edit. Otherwise a fresh MedicineDataAlarm is built.
					if (medicineDataAlarm == null) {
						medicineDataAlarm = new MedicineDataAlarm(null);
					}else{
						alarmUpdate = true;
					}
					
					try {
						// A changed time is a new object, so the edited alarm keeps its old time
						// until the check passes; an unchanged time stays the alarm's own object.
						ParcelableTime time = new ParcelableTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						if(medicineDataAlarm.getParcelableTime() != null && medicineDataAlarm.getParcelableTime().compareTo(time) == 0){
							time = medicineDataAlarm.getParcelableTime();
						}
						
						// The check runs before the setters. If it throws, the catch shows its
						// message, the alarm keeps its old time and dose, and no listener is
						// called.
						medicineData.findDoubleTime(view.getContext(), time);
						medicineDataAlarm.setParcelableTime(time);
						medicineDataAlarm.setDosisContent(dosis.getText().toString());
						
						if (alarmUpdate) {
							listener.onAlarmUpdate(medicineDataAlarm);
						}else{
							listener.onAlarmSet(medicineDataAlarm);
						}
						// Shown only when the listener call returns without throwing.
						Toast.makeText(getActivity(), R.string.edited ,Toast.LENGTH_LONG).show();
					}catch(Exception e){
						Toast.makeText(getActivity(), e.getMessage() ,Toast.LENGTH_LONG).show();
					}
					// The dialog closes after a save whether it succeeded or failed.
					getDialog().dismiss();
					break;
		}
	}
}
