/*
 * Drives the extra-data screen through its action-bar tabs. Tab 0 is the emergency form, tab 1 the
 * blood type and tab 2 the allergy list. Each test builds a fresh activity with openTab and works
 * on the fragment in fragment_container. The save menu writes the record to the database, and
 * dialogs are answered through AppTestSupport.answer. Turning the emergency data on requires the
 * telephony feature and acceptance of the terms. The allergy tests open a dialog fragment tagged
 * "allergyDialog" for both adding and editing.
 */
package com.cyrorio.medicijncontrole;

import static com.cyrorio.medicijncontrole.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyrorio.medicijncontrole.extra.AllergyData;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtraDataActivityTest {

	/**
	 * Set by openTab; the menu clicks and dialog lookups use it, so openTab must run first in each
	 * test.
	 */
	private ExtraDataActivity extra;

	/** Gives the host phone one system feature, the one named. */
	private static void deviceHas(String feature) {
		FeatureInfo info = new FeatureInfo();
		info.name = feature;
		shadowOf(context().getPackageManager()).addSystemAvailableFeature(info);
	}

	private Fragment openTab(int position) {
		extra = Robolectric.buildActivity(ExtraDataActivity.class).setup().get();
		// The idle that follows commits the tab's fragment transaction before the container is
		// looked up.
		extra.getActionBar().selectTab(extra.getActionBar().getTabAt(position));
		idle();
		return extra.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void emergencyDataIsSwitchedOnAfterTheTermsFilledInAndSaved() {
		deviceHas("android.hardware.telephony");
		View form = openTab(0).getView();
		// The contact fields stay hidden until the emergency switch is on.
		assertEquals(View.GONE, form.findViewById(R.id.edit_contact_name).getVisibility());

		// Turning the switch on first shows the terms; only the positive answer reveals the
		// fields.
		form.findViewById(R.id.toggle_emergency).performClick();
		assertEquals(string(R.string.emergency_terms), shadowOf(latestDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, form.findViewById(R.id.edit_contact_name).getVisibility());

		((EditText) form.findViewById(R.id.edit_contact_name)).setText("Anna");
		((EditText) form.findViewById(R.id.edit_contact_phone)).setText("0612345678");
		((CheckBox) form.findViewById(R.id.communication_phone_status)).setChecked(true);
		((Spinner) form.findViewById(R.id.overdue_spinner)).setSelection(ExtraPersonalData.EmergencyOverdue.HOUR1.getIndex());
		EditText message = (EditText) form.findViewById(R.id.message);
		message.setText("I need help");
		assertEquals(String.valueOf(140 - "I need help".length()), text(form, R.id.chars_left));
		// A 150-character text is cut to 140, which leaves 0 and turns the counter red.
		message.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, message.getText().length());
		assertEquals("0", text(form, R.id.chars_left));
		assertEquals(Color.RED, ((TextView) form.findViewById(R.id.chars_left)).getCurrentTextColor());
		// Resetting the text before the save makes the stored message the short one.
		message.setText("I need help");

		shadowOf(extra).clickMenuItem(R.id.action_save);
		assertEquals(string(R.string.storage_success), ShadowToast.getTextOfLatestToast());
		ExtraPersonalData stored = db().readExtraData();
		// Switch states are stored as the string "1" for on.
		assertEquals("1", stored.getEmergencyStatus());
		assertEquals("Anna", stored.getEmergencyName());
		assertEquals("0612345678", stored.getEmergencyPhone());
		assertEquals("1", stored.getCommunicationPhoneStatus());
		assertEquals(ExtraPersonalData.EmergencyOverdue.HOUR1.getIndex(), stored.getEmergencyOverdueIndex());
		assertEquals("I need help", stored.getMessage());

		shadowOf(extra).clickMenuItem(R.id.action_search);
		// The search menu starts a pick activity for a result, to choose a contact.
		Intent pick = shadowOf(extra).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
	}

	@Test
	public void switchedOnEmergencyDataIsStillOnWhenTheScreenIsRestored() {
		deviceHas("android.hardware.telephony");
		ExtraPersonalData stored = db().readExtraData();
		stored.setEmergencyStatus(true);
		db().updateExtraData(stored);
		openTab(0);
		Bundle state = new Bundle();
		// Saves the state the system would keep when the activity is stopped.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(extra, state);
		// The system keeps the saved state as a parcel while the process is gone.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The app's class loader is passed so that the app's own classes in the bundle can be read
		// back.
		Bundle kept = parcel.readBundle(ExtraDataActivity.class.getClassLoader());
		// Builds a new activity from the restored bundle, as a restart after the process was gone
		// does.
		ExtraDataActivity restored = Robolectric.buildActivity(ExtraDataActivity.class).setup(kept).get();
		View form = restored.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
		assertTrue(((ToggleButton) form.findViewById(R.id.toggle_emergency)).isChecked());
		assertEquals(View.VISIBLE, form.findViewById(R.id.message).getVisibility());
	}

	@Test
	public void emergencyStaysOffWithoutTelephonyOrWhenTheTermsAreRefused() {
		// Only a camera is present, so the switch must show the telephony dialog and stay off.
		deviceHas("android.hardware.camera");
		View form = openTab(0).getView();
		ToggleButton toggle = (ToggleButton) form.findViewById(R.id.toggle_emergency);
		toggle.performClick();
		assertEquals(string(R.string.telephony_required), shadowOf(latestDialog()).getMessage());
		// The neutral button closes the notice; the switch and the message field stay off.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, form.findViewById(R.id.message).getVisibility());

		deviceHas("android.hardware.telephony");
		toggle.performClick();
		// With telephony present the terms appear, and refusing them also leaves the switch off.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, form.findViewById(R.id.message).getVisibility());
	}

	@Test
	public void bloodTypeIsSaved() {
		Spinner bloodType = (Spinner) openTab(1).getView().findViewById(R.id.bloodtype_spinner);
		// Selects entry 3, then idles so the selection work the spinner posts runs before the
		// save.
		bloodType.setSelection(3);
		idle();
		shadowOf(extra).clickMenuItem(R.id.action_save);
		assertEquals(3, db().readExtraData().getBloodType());
		assertEquals(string(R.string.storage_success), ShadowToast.getTextOfLatestToast());
	}

	/** Types into the open allergy dialog and saves it. */
	private void saveAllergyDialog(String text) {
		// Lets the dialog fragment show before its view is looked up.
		idle();
		DialogFragment dialog = (DialogFragment) extra.getFragmentManager().findFragmentByTag("allergyDialog");
		ViewGroup master = (ViewGroup) dialog.getView();
		((EditText) master.getChildAt(0)).setText(text);
		// The save button is found by its "save" tag.
		master.findViewWithTag("save").performClick();
		idle();
	}

	private static List<String> storedAllergies() {
		List<String> names = new ArrayList<>();
		// Keeps the stored order, so the assertions also check the order of insertion.
		for (AllergyData allergy : db().readExtraData().getAllergies()) {
			names.add(allergy.getAllergy());
		}
		return names;
	}

	@Test
	public void allergiesAreAddedEditedAndDeletedEachStoredOnce() {
		ListFragment list = (ListFragment) openTab(2);
		shadowOf(extra).clickMenuItem(R.id.action_new);
		saveAllergyDialog("pollen");
		shadowOf(extra).clickMenuItem(R.id.action_new);
		saveAllergyDialog("nuts");
		// Each save adds one row, in the order it was made.
		assertEquals(List.of("pollen", "nuts"), storedAllergies());
		assertEquals(2, list.getListAdapter().getCount());

		ListView view = list.getListView();
		// Clicking row 0 opens the dialog for that allergy, and saving replaces it instead of
		// adding a row.
		view.performItemClick(view, 0, 0);
		saveAllergyDialog("grass pollen");
		assertEquals(List.of("grass pollen", "nuts"), storedAllergies());

		// Calls the long-click listener directly with row 1's view, which asks to confirm the
		// delete.
		view.getOnItemLongClickListener().onItemLongClick(view, list.getListAdapter().getView(1, null, view), 1, 0);
		assertEquals(string(R.string.delete_allergy_message), shadowOf(latestDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("grass pollen"), storedAllergies());
		assertEquals(1, list.getListAdapter().getCount());

		shadowOf(extra).clickMenuItem(R.id.action_new);
		// Text of spaces only shows the empty_input toast but still stores an entry with the
		// no_input text.
		saveAllergyDialog("  ");
		assertEquals(string(R.string.empty_input), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("grass pollen", string(R.string.no_input)), storedAllergies());
	}

	private String allergyDialogTitle() {
		idle();
		DialogFragment dialog = (DialogFragment) extra.getFragmentManager().findFragmentByTag("allergyDialog");
		// The title is read from the Dialog that the fragment holds.
		return shadowOf(dialog.getDialog()).getTitle().toString();
	}

	@Test
	public void allergyDialogIsTitledAddForANewAllergyAndEditForAStoredOne() {
		ListFragment list = (ListFragment) openTab(2);
		shadowOf(extra).clickMenuItem(R.id.action_new);
		assertEquals(string(R.string.add_allergy), allergyDialogTitle());
		saveAllergyDialog("pollen");
		list.getListView().performItemClick(list.getListView(), 0, 0);
		// The same dialog is titled add for a new allergy and edit for a stored one.
		assertEquals(string(R.string.edit), allergyDialogTitle());
	}
}
