/*
 * Shows a dialog with one text field and cancel/save buttons for adding or editing an allergy of
 * an ExtraPersonalData record. Its arguments must hold that record under "extraData"; an
 * "allergyData" argument switches the dialog to edit mode and fills the field. Saving either
 * appends a new AllergyData to the record or changes the given one, replaces blank input, writes
 * the record with SQLMedicineHelper.updateExtraData and calls the OnSaveListener. Both buttons
 * then dismiss the dialog.
 */
package com.cyrorio.medicijncontrole.extra;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

public class AllergyDialog extends DialogFragment implements View.OnClickListener {

	private final String SAVE_TAG = "save";
	private final String CANCEL_TAG = "cancel";

	private AllergyData allergyData;
	private OnSaveListener listener;
	private ExtraPersonalData extraData;
	private Context context;
	private SQLMedicineHelper helper;
	private EditText allergyText;
	/**
	 * True only when an allergyData argument was given. It selects the dialog title and decides
	 * whether onClick edits an entry or appends one.
	 */
	private boolean update = false;
	
	public static interface OnSaveListener {
		void onSave();
	}

	public AllergyDialog() {
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getBaseContext();
		helper = new SQLMedicineHelper(context);
				
		// getArguments() must be non-null and carry extraData, because onClick later calls
		// addAllergy and updateExtraData on it.
		extraData = getArguments().getParcelable("extraData");
		LinearLayout master = new LinearLayout(context);
		master.setOrientation(LinearLayout.VERTICAL);

		allergyText = new EditText(context);

		TableLayout.LayoutParams paramsWrapWrap = new TableLayout.LayoutParams();
		paramsWrapWrap.height = TableLayout.LayoutParams.WRAP_CONTENT;
		paramsWrapWrap.width = TableLayout.LayoutParams.MATCH_PARENT;
		allergyText.setLayoutParams(paramsWrapWrap);

		allergyText.setBackgroundColor(Color.WHITE);
		allergyText.setTextColor(Color.BLACK);

		allergyData = getArguments().getParcelable("allergyData");
		if (allergyData != null) {
			update = true;
			allergyText.setText(allergyData.getAllergy());
		}
		if(!update){
			getDialog().setTitle(R.string.add_allergy);
		}else{
			getDialog().setTitle(R.string.edit);
		}
			

		
	
		LinearLayout topButtons = new LinearLayout(context);
		topButtons.setOrientation(LinearLayout.HORIZONTAL);

		Button saveButton = new Button(context);
		Button cancelButton = new Button(context);

		
			saveButton.setText(R.string.save);
			cancelButton.setText(R.string.cancel);
		

		// Tags, not view ids, tell the buttons apart in onClick; any view not tagged SAVE_TAG only
		// dismisses the dialog.
		saveButton.setTag(SAVE_TAG);
		saveButton.setBackgroundResource(R.drawable.button_selector);
		saveButton.setTextColor(Color.WHITE);
		cancelButton.setTag(CANCEL_TAG);
		cancelButton.setBackgroundResource(R.drawable.button_selector);
		cancelButton.setTextColor(Color.WHITE);
		

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
				
		
		TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams();
		buttonParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
		// Weight 1 on both buttons gives them equal shares of the row.
		buttonParams.weight = 1;
		saveButton.setLayoutParams(buttonParams);
		cancelButton.setLayoutParams(buttonParams);
		

		topButtons.addView(cancelButton);
		topButtons.addView(saveButton);
		
		master.addView(allergyText);
		master.addView(topButtons);
		

		return master;
	}

	@Override
	public void onClick(View v) {

		if (v.getTag().equals(SAVE_TAG)) {
			if(!update){
				// A new entry keeps id -1 and is appended to the allergy list of extraData, so it
				// is part of the record passed to updateExtraData.
				AllergyData data = new AllergyData(null);
				data.setAllergy(allergyText.getText().toString());
				extraData.addAllergy(data);
				allergyData = data;
			}else{
				allergyData.setAllergy(allergyText.getText().toString());
			}
			// Runs after the text is stored, so blank input is replaced on the same object before
			// the record is written.
			checkEmpty();
			helper.updateExtraData(extraData);
			if (listener != null) {
				listener.onSave();
			}
		}		
		dismiss();

	}

	private void checkEmpty() {
		// Whitespace-only input counts as empty: the stored text becomes the no_input string and
		// an empty_input toast is shown.
		if(allergyText.getText().toString().trim().length() == 0){
			
			if(allergyData != null){		
				allergyData.setAllergy(getResources().getString(R.string.no_input));	
				Toast.makeText(getActivity(), R.string.empty_input, Toast.LENGTH_LONG).show();
			}
		}

	}

}
