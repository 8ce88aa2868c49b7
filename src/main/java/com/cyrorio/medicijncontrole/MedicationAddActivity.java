/*
 * Lets the user create or edit one medicine: its name, photo, repetition, start date, alarm
 * switches and alarm times. Each widget handler writes straight into the medicineData field.
 * refreshScreen copies that object back into the widgets on resume, after state restore, and after
 * an alarm is set or updated. New alarm times arrive from AlarmCreationDialog through onAlarmSet,
 * while removed alarms wait in removedAlarmList until a save. The save menu item checks the form,
 * inserts or updates the medicine through SQLMedicineHelper, schedules its alarms, cancels and
 * deletes the removed ones, updates widgets and opens the overview list.
 */
package com.cyrorio.medicijncontrole;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.alarm.AlarmCreationDialog;
import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarmView;
import com.cyrorio.medicijncontrole.helper.BitmapHelper;
import com.cyrorio.medicijncontrole.helper.GenericFileProvider;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;
import com.cyrorio.medicijncontrole.widget.WidgetUpdater;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InlinedApi")
public class MedicationAddActivity extends FragmentActivity implements MedicineDataAlarmView.IOnAlarmRemoveListener,
	AdapterView.OnItemSelectedListener, View.OnClickListener, AlarmCreationDialog.IOnAlarmSetListener,
	CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {
	public static final String APP_NAME = "MedicatieReminder";
	public static final String FONT_SINKIN_SANS = "SINKINSANS-300LIGHT.OTF";
	public static final int REQUEST_PERMISSION = 123;
	/**
	 * Database access used on save and by removeAlarms; created once in onCreate.
	 */
	private SQLMedicineHelper helper = null;
	/**
	 * The medicine being edited. It starts empty and is replaced by the intent extra in onCreate
	 * or by the saved copy in onRestoreInstanceState.
	 */
	private MedicineData medicineData = new MedicineData(null);
	private LinearLayout layout_add_times = null;
	private EditText editName;
	private TextView name;
	private TextView photo;
	private TextView alarmTime;
	private TextView repetition;
	private TextView alarm_status_label;
	private Button addStartTimeButton;
	private ImageView medication_photo = null;
	private Button takePhoto;
	private CheckBox alarm_status;
	private CheckBox alarm_vibration;
	private CheckBox alarm_sound;
	private Spinner daySpinner = null;
	ArrayAdapter<CharSequence> daySpinnerAdapter = null;
	/**
	 * True when an existing medicine is edited; on save it selects updateMedicine instead of
	 * insertMedicine.
	 */
	private boolean update = false;
	/**
	 * Alarms taken off the form. They stay scheduled and stored until a save, when removeAlarms
	 * cancels and deletes each one; leaving without saving drops the list.
	 */
	private ArrayList<MedicineDataAlarm> removedAlarmList = new ArrayList<MedicineDataAlarm>();
	protected Vibrator vibe;
	/**
	 * Alarm handed in by the caller. refreshScreen opens its time view once, then clears this
	 * field so later refreshes do not open it again.
	 */
	private MedicineDataAlarm medicineDataAlarm;
	/**
	 * Request code for the camera, distinct from BROWSE_PHOTO so onActivityResult can tell the two
	 * results apart.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 2;
	public static final int BROWSE_PHOTO = 1;

	/**
	 * Camera target file. Its path is also kept across recreation, because this activity may be
	 * recreated while the camera app is in front.
	 */
	private File imageFile;
	private File thumbFile;
	private String imageFilePath;
	private String thumbFilePath;
	private Bitmap imageBitmap;
	private Bitmap thumbBitmap;
	/**
	 * Either the output Uri handed to the camera or the picked content Uri, kept until the storage
	 * permission is answered.
	 */
	private Uri imageUri = null;
	private Uri thumbUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medication_add);

		layout_add_times = (LinearLayout) findViewById(R.id.linear_add_times);
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		helper = new SQLMedicineHelper(this);

		medication_photo = (ImageView) findViewById(R.id.photo_frame);
		medication_photo.setOnClickListener(this);

		name = (TextView) findViewById(R.id.medication_name);
		editName = (EditText) findViewById(R.id.edit_medication_name);
		photo = (TextView) findViewById(R.id.photo);
		alarmTime = (TextView) findViewById(R.id.alarm_time);
		repetition = (TextView) findViewById(R.id.repetition);
		alarm_status_label = (TextView) findViewById(R.id.alarm_status_label);

		addStartTimeButton = (Button) findViewById(R.id.start_date_button);
		addStartTimeButton.setOnClickListener(this);

		daySpinner = (Spinner) findViewById(R.id.days_spinner);
		daySpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.repetition_days, R.layout.spinner_item);
		daySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(daySpinnerAdapter);
		daySpinner.setOnItemSelectedListener(this);

		alarm_status = (CheckBox) findViewById(R.id.alarm_status);
		alarm_status.setOnCheckedChangeListener(this);
		alarm_vibration = (CheckBox) findViewById(R.id.alarm_vibration);
		alarm_vibration.setOnCheckedChangeListener(this);
		alarm_sound = (CheckBox) findViewById(R.id.alarm_sound);
		alarm_sound.setOnCheckedChangeListener(this);

		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		takePhoto = (Button) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);

		ImageView alarm_icon_status = (ImageView) findViewById(R.id.warning_icon_status);
		ImageView alarm_icon_vibration = (ImageView) findViewById(R.id.warning_icon_vibration);
		ImageView alarm_icon_sound = (ImageView) findViewById(R.id.warning_icon_sound);

		// A warning icon marks each switch whose app-wide preference (default true) is off.
		if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("alarm", true) == false) {
			alarm_icon_status.setBackgroundResource(R.drawable.ic_action_warning);
		}
		if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("vibration", true) == false) {
			alarm_icon_vibration.setBackgroundResource(R.drawable.ic_action_warning);
		}
		if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("sound", true) == false) {
			alarm_icon_sound.setBackgroundResource(R.drawable.ic_action_warning);
		}

		// Extras are read only on first creation; on recreation onRestoreInstanceState supplies
		// medicineData instead. If the intent has no extras, getExtras returns null, the exception
		// is logged and the initial medicineData stays.
		if (savedInstanceState == null) {
			try {
				Bundle extras = getIntent().getExtras();
				update = extras.getBoolean("update");
				medicineData = extras.getParcelable("medicineDataParcel");

				setTitle(getResources().getString(R.string.title_activity_medication_edit));
				// Keeps the keyboard closed when the form opens.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				if (extras.getParcelable("medicineDataAlarmParcel") != null) {
					medicineDataAlarm = extras.getParcelable("medicineDataAlarmParcel");
				}

			} catch (Exception e) {
				Log.e("MedicationAdd.onCreate", e.toString());

			}

		}

	}

	public MedicineData getMedicineData() {
		return this.medicineData;
	}
	
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.back_without_save)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	} 

	/**
	 * Copies medicineData into every widget, so the object, not the views, holds the form state.
	 * Any exception stops the copy partway through and is only logged.
	 */
	private void refreshScreen() {
		Log.i("MedicationAddActivity", "refreshScreen");
		try {
			editName.setText(medicineData.getMedicineName());
			// The alarm status is compared with equals, while vibration and sound are compared as
			// numbers with ==.
			boolean alarmStatusOn = medicineData.getAlarmStatus().equals(MedicineData.ALARM_ON);
			boolean vibration = (medicineData.getVibration() == MedicineData.VIBRATION_ON);
			boolean alarmSound = (medicineData.getSound() == MedicineData.SOUND_ON);
			
			alarm_status.setChecked(alarmStatusOn);
			alarm_vibration.setChecked(vibration);
			alarm_sound.setChecked(alarmSound);
			// Repetition is stored as the spinner position, the same index that onItemSelected
			// writes.
			daySpinner.setSelection(medicineData.getRepetition());
			
			String photo = medicineData.getPhoto();
			
			// "onbekend" marks a medicine without a photo. Any other value is loaded through
			// setPhoto, which also writes a new thumbnail file each time.
			if (!photo.equals("onbekend")) {
				setPhoto(photo);
				
			}
			else {				
				medication_photo.setImageDrawable(null);
				medication_photo.setVisibility(View.GONE);
				
			}
			
			// The rows are cleared before they are rebuilt, so repeated refreshes do not stack
			// duplicate alarm rows.
			layout_add_times.removeAllViews();
			
			for (MedicineDataAlarm a : medicineData.getAlarms()) {
				MedicineDataAlarmView alarmView = addAlarmView(a);
				
				// Alarms are matched by id. timeClicked runs for that one row, and clearing the
				// field limits it to the first refresh.
				if (medicineDataAlarm != null && medicineDataAlarm.getId() == a.getId()) {
					alarmView.timeClicked();
					medicineDataAlarm = null;
					
				}

			}

			Log.e("check", medicineData.getStartDate() + " | " + System.currentTimeMillis());
			// With save false, a start date already in the past is moved to the current time and
			// stored; otherwise it is only displayed.
			setStartDate(medicineData.getStartDate(), false);

		} catch (Exception e) {
			Log.e("MedAdd fillInFields", e.toString());

		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// No listener mirrors the EditText into medicineData, so the typed name is copied in
		// before the object is saved.
		medicineData.setMedicineName(editName.getText().toString());
		
		savedInstanceState.putParcelable("medicineDataParcel", medicineData);
		// The camera Uri and file path are saved so that onActivityResult can still find the
		// captured file after recreation.
		savedInstanceState.putParcelable("bm_uri", imageUri);
		savedInstanceState.putString("image_file_path", imageFilePath);
		savedInstanceState.putBoolean("update", update);
		savedInstanceState.putParcelableArrayList("removedAlarmList", removedAlarmList);
		super.onSaveInstanceState(savedInstanceState);

	} 

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.medicineData = savedInstanceState.getParcelable("medicineDataParcel");
		this.imageUri = savedInstanceState.getParcelable("bm_uri");
		this.imageFilePath = savedInstanceState.getString("image_file_path");
		this.update = savedInstanceState.getBoolean("update");
		
		if (this.update) {
			setTitle(getResources().getString(R.string.title_activity_medication_edit));
			
		}
		
		this.removedAlarmList = savedInstanceState.getParcelableArrayList("removedAlarmList");
		
		// onResume follows a restore and refreshes the screen again.
		refreshScreen();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox writes to medicineData at once. setChecked in refreshScreen also triggers
		// this on a change, which writes the same value back.
		switch (buttonView.getId()) {
			case R.id.alarm_status:
				medicineData.setAlarmStatus(isChecked);
				
				break;
			case R.id.alarm_vibration:
				medicineData.setVibration(isChecked);
				
				break;
			case R.id.alarm_sound:
				medicineData.setSound(isChecked);
				
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshScreen();

	}

	@Override
	public void onAlarmSet(MedicineDataAlarm a) {
		try {
			// An id of -1 marks an alarm that is not stored yet. Only such alarms are added to
			// medicineData and get a 500 ms vibration; refreshScreen then rebuilds every row.
			if (a.getId() == -1) {
				medicineData.addAlarm(getBaseContext(), a);
				addAlarmView(a);
				
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
				
			}
			
			refreshScreen();
			
		} catch (Exception e) {
			// A failure from addAlarm is shown to the user as a toast with its message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			
		}
	}

	@Override
	public void onAlarmUpdate(MedicineDataAlarm a) {
		// As on the add path, the typed name is copied in before refreshScreen shows medicineData.
		medicineData.setMedicineName(editName.getText().toString());
		refreshScreen();
		
	}

	@Override
	public void removeAlarm(MedicineDataAlarm a) {
		// The alarm is removed only from the in-memory object here; its scheduled alarm and
		// database row stay until a save.
		medicineData.removeAlarm(a);
		removedAlarmList.add(a);
		
	}

	private MedicineDataAlarmView addAlarmView(MedicineDataAlarm a) {
		// The row is built against layout_add_times, and the alarm keeps a reference to its view;
		// refreshScreen uses the return value to open a row.
		MedicineDataAlarmView alarmView = new MedicineDataAlarmView(this, layout_add_times, a);
		a.setView(alarmView);
		
		return alarmView;

	}

	private void setFont(String fontName, TextView view) {
		Typeface font = Typeface.createFromAsset(getAssets(), fontName);
		view.setTypeface(font);
		
	}

	public void showTimePickerDialog(View v) {
		// The typed name is stored first so that the medicineData passed to the dialog carries it.
		medicineData.setMedicineName(editName.getText().toString());
		
		AlarmCreationDialog newFragment = new AlarmCreationDialog();
		Bundle args = new Bundle();
		args.putParcelable("medicineDataParcel", medicineData);
		
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "alarmDialog");
		
	}

	public void showStartDatePickerDialog() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		DatePickerDialog dialog = new DatePickerDialog(this, this, 
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The minimum is one minute before now, so today stays selectable while earlier days do
		// not.
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 60 * 1000);
		dialog.show();
		
	}

	/**
	 * With save true, the time is stored and shown as day/month/year. Calendar months start at 0,
	 * so day 5 of Calendar month 2 shows as 5/3 followed by the year.
	 */
	private void setStartDate(long timeMillis, boolean save) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(timeMillis);

		if (save == true) {
			medicineData.setStartDate(timeMillis);
			
		}
		else if (save == false) {
			// A past start date recurses once with save true and the current time, which stores it
			// and formats the button; the return skips the second formatting.
			if (System.currentTimeMillis() > medicineData.getStartDate()) {
				setStartDate(System.currentTimeMillis(), true);
				return;
				
			}
			
		}
	
		addStartTimeButton.setText(c.get(Calendar.DAY_OF_MONTH) + "/"
				+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
		
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		// The hour and minute are set to zero, while seconds and milliseconds keep the values from
		// the moment of the call.
		c.set(year, month, day, 0, 0);

		setStartDate(c.getTimeInMillis(), true);
		
	}
	
	private void createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());		
		// createTempFile inserts a unique number between prefix and suffix, so two photos taken in
		// the same second get different files.
		imageFile = File.createTempFile(
				"OSMR_IMG_" + timeStamp,  /* prefix */
				".jpg",         /* suffix */
				getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
				);
		imageFilePath = imageFile.getAbsolutePath();
		
	}
	
	private void createThumbFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());		
		// The thumbnail file takes the same timestamp as the image, with "_thumb" added.
		thumbFile = File.createTempFile(
				"OSMR_IMG_" + timeStamp + "_thumb",  /* prefix */
				".jpg",         /* suffix */
				getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
				);
		thumbFilePath = thumbFile.getAbsolutePath();
		
	}
	
	public void browsePicture(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picked picture comes back in onActivityResult under BROWSE_PHOTO.
		startActivityForResult(intent, BROWSE_PHOTO);
		
	}
		
	/**
	 * The capture result is used only when the camera returns RESULT_OK; otherwise the empty image
	 * file is deleted. Below M, imageUri is a file Uri, so its path is the file. From M on, it is a
	 * provider Uri, so the stored file path is used instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode != RESULT_OK) {
			BitmapHelper.deleteImage(imageFilePath);
		}
		if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				setPhoto(imageUri.getPath());
				
			}
			else {
				setPhoto(imageFilePath);				
				
			}
			
		}
		
		// Below M, the picked content Uri is turned into a path at once. From M on, the Uri is
		// kept and the read permission is requested, and onRequestPermissionsResult sets the
		// photo.
		if (requestCode == BROWSE_PHOTO && resultCode == RESULT_OK) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				setPhoto(BitmapHelper.uriToPath(this.getBaseContext(), data.getData()));
				
			}
			else {
				imageUri = data.getData();
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
				
			}
			
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// A denied or cancelled request, which gives an empty result array, leaves the photo
		// unchanged.
		if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setPhoto(BitmapHelper.getRealPathFromURI_API19(this.getBaseContext(), imageUri));
						
		}
		
	}
	
	/**
	 * Decodes the picture, writes a new thumbnail from it, stores the thumbnail path and then the
	 * photo path in medicineData, and shows the full bitmap. A failure at any step is logged and
	 * skips the steps after it.
	 */
	private void setPhoto(String photoPath) {
		try {
			Log.i("PATH_PATH", "path: " + photoPath);
			
			createThumbFile();
			imageBitmap = BitmapHelper.getBitmapFromPath(photoPath);
			
			medicineData.setThumb(BitmapHelper.storeThumb(imageBitmap, thumbFile));
			medicineData.setPhoto(photoPath);		
			
			medication_photo.clearAnimation();
			medication_photo.setVisibility(View.VISIBLE);
			medication_photo.setImageBitmap(imageBitmap);
			
		} catch (Exception e) {
			Log.e("MedicationAdd.setPhoto", e.toString());
			
		}
		
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// The selected position is stored as the repetition value.
			this.medicineData.setRepetition(pos);
			
		} catch (Exception e) {
			Log.e("add, item selected", e.toString());
			
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// do nothing

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.save_actions, menu);
		
		return true;
		
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up asks for confirmation, then opens MainActivity with CLEAR_TOP, which finishes
			// activities above it, including this one if MainActivity is already in the stack.
			new AlertDialog.Builder(this)
					.setMessage(
							R.string.back_without_save)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											MedicationAddActivity.this
													.getBaseContext(),
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									MedicationAddActivity.this
											.startActivity(intent);
								}
							}).setNegativeButton(R.string.no, null).show();

			return true;
			
		case R.id.action_save:

			// A save needs at least one alarm and a name that is not blank. Either failure gives a
			// short double vibration and a toast, and the form stays open.
			if (this.medicineData.getAlarms().size() > 0) {
				if (!editName.getText().toString().trim().equals("")) {
					this.medicineData.setMedicineName(editName.getText().toString());
					this.medicineData.setAlarmStatus(alarm_status.isChecked());
					this.medicineData.setAlarmMilliTimes();

					if (!update) {
						// The object returned by the helper replaces medicineData, and the alarms
						// are then scheduled from it.
						this.medicineData = helper.insertMedicine(this.medicineData);
						Toast.makeText(this, R.string.medicine_saved, Toast.LENGTH_LONG).show();
					}
					else {
						// On update, the medicine's scheduled alarms are cancelled and its stored
						// alarms reset before the record is rewritten.
						AlarmCreator.cancelAlarmsForMedicine(this.getBaseContext(), this.medicineData);
						helper.resetAlarmsForMedicine(this.medicineData);
						this.medicineData = helper.updateMedicine(this.medicineData);

						Toast.makeText(this, R.string.alarm_edited,	Toast.LENGTH_LONG).show();

					}
					
					// Order: schedule the saved alarms, cancel and delete the removed ones, leave
					// for the overview, then refresh the widgets.
					AlarmCreator.setAlarmsForMedicine(this, this.medicineData);
					removeAlarms();
					openListActivity();
					WidgetUpdater.updateAllWidgets(this);

				}
				else {
					// Vibration pattern: wait 0 ms, vibrate 70 ms, pause 70 ms, vibrate 70 ms; -1
					// means no repeat.
					vibe.vibrate(new long[] { 0, 70, 70, 70 }, -1);
					Toast.makeText(this, R.string.medicine_name_error, Toast.LENGTH_LONG).show();
				}
				
			}
			else {
				vibe.vibrate(new long[] { 0, 70, 70, 70 }, -1);
				Toast.makeText(this, R.string.error_set_alarm_time,	Toast.LENGTH_LONG).show();
				
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void removeAlarms() {
		// Each removed alarm is cancelled and then deleted from the database. This runs only from
		// a successful save.
		for (MedicineDataAlarm mda : removedAlarmList) {
			AlarmCreator.cancelAlarm(getBaseContext(), mda);
			helper.removeAlarm(mda);
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photo_frame:
				// A tap on the photo offers deletion, which removes both image files and clears
				// the photo and thumb paths to empty strings.
				new AlertDialog.Builder(this)
				.setMessage(R.string.delete_photo)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								medication_photo.setImageDrawable(null);
								medication_photo.setVisibility(View.GONE);
								BitmapHelper.deleteImage(medicineData.getPhoto());
								BitmapHelper.deleteImage(medicineData.getThumb());
								medicineData.setPhoto("");
								medicineData.setThumb("");
								imageBitmap = null;
							}
						}).setNegativeButton(R.string.cancel, null)
						.show();
				
				break;
			case R.id.take_photo:
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    
			    // Without an app that handles the capture intent, the button does nothing.
			    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			        try {
			        	// If creating the file fails, the error is logged and imageFile keeps its
			        	// earlier value.
			        	createImageFile();
			        	
			        } catch (IOException ex) {
			        	Log.e("createImage", ex.toString());
			        	
			        }
			        
			        if (imageFile != null) {
			        	// Below M, the camera gets a plain file Uri. From M on, it gets a content
			        	// Uri from the provider, whose authority must match the provider's
			        	// declared authority.
			        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			        		imageUri = Uri.fromFile(imageFile);
			        	
			        	}
			        	else {
			        		imageUri = GenericFileProvider.getUriForFile(
			        			this, getApplicationContext().getPackageName() + ".genericprovider", 
			        			imageFile);
			        		
			            
			        	}

			        	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			        	// Grants the camera app access through the content Uri.
			        	takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        	startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
			        	
			        }
			        
			    }
				
				break;
			case R.id.start_date_button:
				showStartDatePickerDialog();
				
				break;
		}
		
	}
	
	private void openListActivity() {
		Intent i = new Intent(this, OverviewListsActivity.class);
		// CLEAR_TOP with NEW_TASK reuses an existing overview; finish takes this form off the back
		// stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
		
	}

}
