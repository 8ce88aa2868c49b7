/*
 * Shows and edits the emergency-contact settings held in an ExtraPersonalData object taken from
 * the fragment arguments, and writes them back through SQLMedicineHelper when the save action is
 * chosen. onCreate reads the arguments and opens the helper, and onCreateView binds the form
 * widgets and fills them from that object, or from the saved-state bundle after the fragment is
 * recreated. The main switch shows or hides the form and records the on/off status in the same
 * object, but turning it on goes through a confirmation dialog first. The search action opens the
 * contacts picker, and onActivityResult copies the picked contact's name and first mobile number
 * into the form. onSaveInstanceState and the restore branch of onCreateView must use the same five
 * bundle keys.
 */
package com.cyrorio.medicijncontrole.fragments;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.helper.FeatureTools;
import com.cyrorio.medicijncontrole.helper.SMSCommunication;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

/**
 * EmergencyFragment
 * Creates a form for emergency contact data, text message and contact settings.
 */
public class EmergencyFragment extends Fragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes sent with permission requests; onRequestPermissionsResult tells the two apart
     * by these values.
     */
    public static final int PERMISSION_READ_CONTACTS = 103;
    public static final int PERMISSION_SEND_SMS = 104;
    View layout;
    private EditText name;
    private EditText phone;
    private EditText email;
    private CheckBox communicationPhone;
    private Spinner overdueSpinner;
    private EditText message;
    private TextView charsleft;
    /**
     * Request code for the contacts picker started from the search action; onActivityResult only
     * handles results that carry this code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Shared state for the whole fragment: the form is filled from it, toggleFormVisibility writes
     * the on/off status into it, and the save action copies every field into it before it goes to
     * the database.
     */
    private ExtraPersonalData extraData;
    private Button clearData;
    /**
     * Used only by the save action; if reading the arguments throws, this stays null and saving
     * shows the error toast instead.
     */
    private SQLMedicineHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both steps share one try block, so an exception while reading the arguments also skips
        // creating the database helper.
        try {
            // Try to get extra data object from fragment manager.
            extraData = getArguments().getParcelable("extraData");
            // Create database connection.
            helper = new SQLMedicineHelper(getActivity().getBaseContext());
        } catch (Exception e) {
            Log.i("Emergency fragment", "No extra data found.");
        }

        // Required for fragment <-> activity interaction.
        setHasOptionsMenu(true);

        // Add the back button to the action bar.
        ActionBar actionBar = getActivity().getActionBar();
        // Enables the up arrow in the action bar; pressing it arrives in onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Request permission from the user for SMS.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.SEND_SMS},
                PERMISSION_SEND_SMS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get layout from resource XML.
        layout = inflater.inflate(R.layout.extra_data_emergency, null);
        ToggleButton mainSwitch = (ToggleButton) layout.findViewById(R.id.toggle_emergency);

        // The checked state is restored before this fragment is attached as listener, so filling
        // in the saved state does not fire onCheckedChanged and its terms dialog.
        mainSwitch.setChecked(ExtraPersonalData.convertStatusToBool(extraData.getEmergencyStatus()));
        // layout must already be assigned here, because toggleFormVisibility looks its views up in
        // it; a status string that is neither ON nor OFF leaves the form as laid out.
        toggleFormVisibility(extraData.getEmergencyStatus());
        mainSwitch.setOnCheckedChangeListener(this);

        name = (EditText) layout.findViewById(R.id.edit_contact_name);
        phone = (EditText) layout.findViewById(R.id.edit_contact_phone);

        message = (EditText) layout.findViewById(R.id.message);

        communicationPhone = (CheckBox) layout.findViewById(R.id.communication_phone_status);
        charsleft = (TextView) layout.findViewById(R.id.chars_left);
        // The counter starts at the full limit; the TextWatcher below updates it once text is set
        // or typed.
        charsleft.setText("" + SMSCommunication.MESSAGE_MAX_SIZE);
        // Text limiter of 140 characters.
        message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SMSCommunication.MESSAGE_MAX_SIZE)});
        // Add text change listener on message body to forward amount of left characters.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText's current text rather than s; with the length filter the
                // result stays between 0 and the limit, e.g. a limit of 140 with 135 typed
                // characters shows 5.
                int left = (SMSCommunication.MESSAGE_MAX_SIZE - message.getText().length());
                charsleft.setText("" + left);
                // Change color of counter when limit is reached.
                if (left <= 0)
                    charsleft.setTextColor(Color.RED);
                else
                    charsleft.setTextColor(Color.BLACK);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        overdueSpinner = (Spinner) layout.findViewById(R.id.overdue_spinner);
        // Use custom resources as view for Spinner components.
        ArrayAdapter<CharSequence> overdueAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.overdue_items, R.layout.spinner_item);
        overdueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        overdueSpinner.setAdapter(overdueAdapter);
        overdueSpinner.setOnItemSelectedListener(this);
        // Restoring view data.
        if (savedInstanceState != null) {
            // After recreation the saved widget values overwrite extraData, so the shared fill
            // step below shows them; the saved checkbox boolean is mapped back to the ON or OFF
            // status.
            extraData.setEmergencyName(savedInstanceState.getString("name"));
            extraData.setEmergencyPhone(savedInstanceState.getString("phone"));
            extraData.setCommunicationPhoneStatus(savedInstanceState.getBoolean("comm_phone") ? ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON : ExtraPersonalData.CommunicationStatus.COMMUNICATION_OFF);
            extraData.setEmergencyOverdueIndex(savedInstanceState.getInt("overdue"));
            extraData.setMessage(savedInstanceState.getString("message"));
        }
        // Filling the fields with restored data or data from the extra data object.
        name.setText(extraData.getEmergencyName());
        phone.setText(extraData.getEmergencyPhone());
        // The box is checked only when the stored status equals the ON status string; any other
        // value leaves it unchecked.
        communicationPhone.setChecked(extraData.getCommunicationPhoneStatus().equals(ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON.getStatus()));
        // The stored index is used as a position in the R.array.overdue_items adapter.
        overdueSpinner.setSelection(extraData.getEmergencyOverdueIndex());
        message.setText(extraData.getMessage());
        return layout;
    }

    /**
     * Turning the switch on does not show the form at once: it opens the terms dialog when the
     * device has telephony, or an information dialog when it lacks it, and only the agree button
     * calls toggleFormVisibility(true). Turning it off hides the form immediately.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggle form for emergency data when toggle button is used.
        // Use dialog to ask if user agrees with terms and conditions.
        // Reason is because SMS is used for this app, so the user must know this and agree to it.
        // Emergency SMS feature requires android telephony component.
        // Notify the user that this is not available without a telephony capable android device.
        if (isChecked) {
            if (FeatureTools.isFeatureAvailable(getActivity(), "android.hardware.telephony")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.agree_terms)
                        .setMessage(R.string.emergency_terms)
                        .setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Show form when user agrees.
                                toggleFormVisibility(true);
                            }
                        }).setNegativeButton(R.string.i_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking the switch re-enters onCheckedChanged with false, which hides
                        // the form and stores the off status.
                        ToggleButton emergencyToggle = (ToggleButton) layout.findViewById(R.id.toggle_emergency);
                        emergencyToggle.setChecked(false);
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.telephony_required);
                builder.setNeutralButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the disagree button, unchecking here re-enters onCheckedChanged
                        // with false and stores the off status.
                        ToggleButton emergencyToggle = (ToggleButton) layout.findViewById(R.id.toggle_emergency);
                        emergencyToggle.setChecked(false);
                        dialog.dismiss();
                    }
                });
                AlertDialog informationDialog = builder.create();
                informationDialog.show();
            }
        } else {
            toggleFormVisibility(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length checks below guard against an empty results array, which Android delivers
        // when a permission request is interrupted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_CONTACTS) {
            if ((grantResults.length > 0)) {
                int permissionCheck = grantResults[0];
            }
        } else if (requestCode == PERMISSION_SEND_SMS) {
            if ((grantResults.length > 0)) {
                int permissionCheck = grantResults[0];
            }
        }
    }


    /**
     * Maps a status string to the boolean overload; a string that matches neither the ON nor the
     * OFF status changes nothing.
     */
    private void toggleFormVisibility(String status) {
        /*
         * Toggle form visibility for the emergency settings.
         * @param status    Communication status string of the emergency feature.
         */
        if (status.equals(ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON.getStatus())) {
            toggleFormVisibility(true);
        } else if (status.equals(ExtraPersonalData.CommunicationStatus.COMMUNICATION_OFF.getStatus())) {
            toggleFormVisibility(false);
        }
    }

    /**
     * Shows or hides every child of container_layout, then sets feature_status and the switch
     * visible, so those two stay visible in both states. Hiding also keeps the soft keyboard
     * hidden, and the status is stored in extraData for the save action to write out.
     */
    private void toggleFormVisibility(boolean status) {
        // Toggle the emergency form based on the feature status boolean.
        ToggleButton mainSwitch = (ToggleButton) layout.findViewById(R.id.toggle_emergency);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.container_layout);
        TextView featureStatus = (TextView) layout.findViewById(R.id.feature_status);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View child = ll.getChildAt(i);
            if (status)
                child.setVisibility(View.VISIBLE);
            else
                child.setVisibility(View.GONE);
        }
        featureStatus.setVisibility(View.VISIBLE);
        mainSwitch.setVisibility(View.VISIBLE);

        // Force the keyboard to disappear.
        if(!status)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Store status in extra data.
        extraData.setEmergencyStatus(status);
    }

    /**
     * Saves the five widget values under the keys onCreateView reads back when savedInstanceState
     * is non-null; the spinner is stored by position, not by text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store user data on screen orientation change.
        outState.putString("name", name.getText().toString());
        outState.putString("phone", phone.getText().toString());
        outState.putBoolean("comm_phone", communicationPhone.isChecked());
        outState.putInt("overdue", overdueSpinner.getSelectedItemPosition());
        outState.putString("message", message.getText().toString());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_save_actions, menu);
    }

    /**
     * Handles search, save and the action-bar home button, and returns true for every item,
     * including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Open the contacts picker.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.action_save:
                // Store all data in the database and notify the user through a toast.
                if (extraData != null && helper != null) {
                    // Copies every form field into extraData, mapping the checkbox to the ON or
                    // OFF status string, then writes the whole object in a single update.
                    extraData.setEmergencyName(name.getText().toString());
                    extraData.setEmergencyPhone(phone.getText().toString());

                    ExtraPersonalData.CommunicationStatus commStatus = communicationPhone.isChecked() ? ExtraPersonalData.CommunicationStatus.COMMUNICATION_ON : ExtraPersonalData.CommunicationStatus.COMMUNICATION_OFF;
                    extraData.setCommunicationPhoneStatus(commStatus.getStatus());
                    extraData.setEmergencyOverdueIndex(overdueSpinner.getSelectedItemPosition());
                    extraData.setMessage(message.getText().toString());

                    helper.updateExtraData(extraData);
                    Toast.makeText(getActivity().getBaseContext(), R.string.storage_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity().getBaseContext(), R.string.storage_error, Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Checked after the switch because android.R.id.home is not one of its cases;
        // FLAG_ACTIVITY_CLEAR_TOP brings back a running MainActivity and closes the activities
        // above it.
        if (item.getItemId() == android.R.id.home) {
            // User has clicked the back button on the action bar
            Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Acts only on a successful pick from the contacts picker that returns data. The name and
     * number start as empty strings and are written to the form after the try block, so if the
     * lookup throws or finds no row, both fields are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retrieve data from chosen contact, for emergency information.
        if (requestCode == REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String phno = "";
            String name = "";
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null,
                    null, null);
            try {
                if (cursor.moveToFirst()) {
                    // The contact's _ID links the picked row to its phone and email rows, which
                    // are queried by CONTACT_ID.
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Log.e("_id", contactId + "");

                    Cursor phones = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null, null);
                    Cursor emails = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                            null, null);

                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Take the first mobile number of the contact.
                    while (phones.moveToNext()) {
                        // Only a mobile-type number is taken, the first one found, with all
                        // whitespace removed, e.g. "12 34 56" becomes "123456"; if the contact has
                        // no mobile number, phno stays empty.
                        int phoneNumberType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        if (phoneNumberType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            phno = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phno = phno.replaceAll("\\s", "");
                            break;
                        }
                    }
                    if (emails.moveToFirst()) {
                        emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emails.close();
                    phones.close();


                }
                cursor.close();
            } catch (Exception e) {
                Log.e("Exception from Contacts", e.toString());
            }
            // The this. prefix picks the EditText field, because the local String name hides it in
            // this method.
            this.name.setText(name);
            this.phone.setText(phno);
        }
    }

}
