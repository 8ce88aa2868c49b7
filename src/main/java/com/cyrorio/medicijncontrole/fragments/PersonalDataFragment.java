/*
 * Lets the user pick a blood type from a spinner and save it with the rest of the personal data
 * passed in as the extraData argument. Each spinner selection is written straight into that
 * ExtraPersonalData object. The save action stores the whole object through
 * SQLMedicineHelper.updateExtraData. The spinner position survives recreation through the instance
 * state, which takes precedence over the value from the arguments.
 */
package com.cyrorio.medicijncontrole.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

/**
 * Class for fragment which allows the user to input and store personal data.
 *
 */
public class PersonalDataFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * The only object edited here; it is read from the arguments and saved whole by the save
     * action.
     */
    private ExtraPersonalData extraData;
    private SQLMedicineHelper helper;
    private Spinner bloodtypeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a parcel under key extraData to be set on the fragment before
        // onCreate.
        extraData = getArguments().getParcelable("extraData");
        helper = new SQLMedicineHelper(getActivity().getBaseContext());
        setHasOptionsMenu(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.extra_data_personal, null);
        bloodtypeSpinner = (Spinner) root.findViewById(R.id.bloodtype_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
                R.array.bloodtype, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodtypeSpinner.setAdapter(adapter);
        bloodtypeSpinner.setOnItemSelectedListener(this);
        // The blood type is stored as a spinner position, so the order of R.array.bloodtype
        // decides what each stored number means.
        bloodtypeSpinner.setSelection(extraData.getBloodType());

        if (savedInstanceState != null) {
            Log.e("bloodtype setset", "" + bloodtypeSpinner.getSelectedItemPosition());
            // A saved position replaces the one from extraData; the selection listener then copies
            // it into extraData when the spinner reports the selection.
            bloodtypeSpinner.setSelection(savedInstanceState.getInt("bloodtype"));
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("bloodtype position", "" + bloodtypeSpinner.getSelectedItemPosition());
        // Stored so onCreateView can restore the selection after the fragment is recreated.
        outState.putInt("bloodtype", bloodtypeSpinner.getSelectedItemPosition());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_actions, menu);
    }

    @Override
    // When an action in the action bar is selected this method is called upon.
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.action_save:
                if (extraData != null && helper != null) {
                    // Writes the whole object, including the blood type already copied in by
                    // onItemSelected; the spinner itself is not read here.
                    helper.updateExtraData(extraData);
                    Toast.makeText(getActivity().getBaseContext(), R.string.storage_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity().getBaseContext(), R.string.storage_error, Toast.LENGTH_LONG).show();
                }
                return true;

            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the spinner position; for example, picking the third entry stores 2.
        if (extraData != null) extraData.setBloodType(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
