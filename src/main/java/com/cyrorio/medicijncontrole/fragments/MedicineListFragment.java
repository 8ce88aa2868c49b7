/*
 * Shows the saved medicines as a list that is reloaded from the database on every resume. refresh
 * rebuilds both medicineDataList and a new inner adapter from helper.readMedicines, so the
 * adapter's rows line up by position with the fragment's list. A tap opens MedicationAddActivity
 * with the tapped item and the update flag. A long press stores the item in longClickMedicineData
 * and asks for confirmation, after which deleteFromList cancels its alarms, deletes it and
 * reloads. The action bar offers adding a medicine and going up to MainActivity.
 */
package com.cyrorio.medicijncontrole.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.MedicationAddActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.helper.BitmapHelper;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages the Fragment which shows the overview of the saved medicines.
 *
 */
public class MedicineListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    private SQLMedicineHelper helper;
    /**
     * Item chosen by the last long press; it is set in onItemLongClick and cleared after deletion,
     * and deleteFromList does nothing while it is null.
     */
    private MedicineData longClickMedicineData;
    private ImageAndTextAdapter listAdapter;
    /**
     * Replaced, not changed in place, by each refresh; the positions passed to the click handlers
     * index into it and must match the adapter built from the same list.
     */
    private List<MedicineData> medicineDataList;
    /**
     * Label shown only when the list is empty; it is set in onCreateView, which runs before
     * onResume calls refresh.
     */
    private TextView emptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SQLMedicineHelper(getActivity());
        medicineDataList = new ArrayList<>();
        setHasOptionsMenu(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        // Enables the up arrow that onOptionsItemSelected handles under android.R.id.home.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overview_list, container, false);
        emptyList = (TextView) view.findViewById(R.id.empty_list);
        emptyList.setText(getResources().getString(R.string.empty_medicine_list));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes changes made in MedicationAddActivity appear when the user comes
        // back to this list.
        refresh();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Tints the tapped row light green; the next refresh rebuilds the rows with their striped
        // colours.
        v.setBackgroundColor(Color.rgb(192, 229, 196));
        Intent intent = new Intent(getActivity(), MedicationAddActivity.class);
        intent.putExtra("update", true);
        // The item is looked up by the same position the adapter used to draw the row.
        intent.putExtra("medicineDataParcel", medicineDataList.get(position));
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_actions, menu);
    }

    // Refreshes the fragment and its list view.
    public void refresh() {
        // A new adapter is built each time because ImageAndTextAdapter copies names, thumbnails
        // and alarm texts only in its constructor, so notifying the old one would keep showing old
        // rows.
        medicineDataList = helper.readMedicines();
        listAdapter = new ImageAndTextAdapter(getActivity(), R.layout.medication_list_item, medicineDataList);
        setListAdapter(listAdapter);
        getListView().setOnItemLongClickListener(this);

        // A size is never negative, so this branch is the empty-list case.
        if (medicineDataList.size() <= 0) {
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.GONE);
        }
    }

    // Deletes the selected medicine from the list and the database.
    private void deleteFromList() {
        if (longClickMedicineData != null) {
            // Cancels every scheduled alarm of the medicine before it is deleted, so no reminder
            // fires for a removed medicine.
            for (MedicineDataAlarm m : longClickMedicineData.getAlarms()) {
                AlarmCreator.cancelAlarm(getActivity(), m);
            }

            helper.deleteMedicine(longClickMedicineData);
            // The local removal and notify are followed by refresh, which reloads from the
            // database and replaces both the list and the adapter.
            medicineDataList.remove(longClickMedicineData);
            listAdapter.notifyDataSetChanged();
            // Cleared so that a later call does nothing until another long press picks an item.
            longClickMedicineData = null;
            refresh();
        }
    }

    // Creates a dialog to confirm deletion when the user longclicks on an item.
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Stored in a field because the dialog buttons run later and deleteFromList reads it from
        // there.
        longClickMedicineData = medicineDataList.get(position);
        // Red tint marks the row awaiting deletion; the No and cancel paths call refresh, which
        // redraws the rows and drops the tint.
        view.setBackgroundColor(Color.rgb(229, 129, 129));

        builder.setTitle(R.string.delete_medicine);
        builder.setMessage(R.string.delete_medicine_message);

        builder.setPositiveButton(R.string.yes_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteFromList();
            }
        });

        builder.setNegativeButton(R.string.no_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                refresh();
                dialogInterface.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                refresh();
                dialogInterface.cancel();
            }
        });

        builder.create();
        builder.show();
        // Returning true consumes the long press, so onListItemClick does not also fire for the
        // same touch.
        return true;
    }

    @Override
    // When an action in the action bar is selected this method is called upon.
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                startActivity(new Intent(getActivity().getBaseContext(), MedicationAddActivity.class));
                break;
            case android.R.id.home:
                Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and
                // finishes the activities above it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        // Reports every item as handled, including ids that neither case matches.
        return true;
    }

    /**
     * Builds the name, thumbnail and alarm-text lists per position once, in the constructor. It
     * passes no items to ArrayAdapter and overrides getCount, getItem and getView to read its own
     * lists instead.
     */
    private class ImageAndTextAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private int mViewResourceId;
        private List<MedicineData> medicineDataList;
        private List<String> images = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        private List<String> numAlarms = new ArrayList<>();

        public ImageAndTextAdapter(Context ctx, int viewResourceId, List<MedicineData> medicineDataList) {
            super(ctx, viewResourceId);
            this.medicineDataList = medicineDataList;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // An exception from any item stops the loop and is only logged, leaving the lists
            // filled up to that item.
            try {
                int i;
                for (i = 0; i < medicineDataList.size(); i++) {
                    names.add(medicineDataList.get(i).getMedicineName());
                    images.add(medicineDataList.get(i).getThumb());
                    // For example, an item whose status equals ALARM_ON and that has three alarms
                    // gets the number_of_alarms text followed by " 3"; any other status gets the
                    // alarm_off text.
                    if (medicineDataList.get(i).getAlarmStatus().equals(MedicineData.ALARM_ON)) {
                        numAlarms.add(getResources().getString(R.string.number_of_alarms) + " " + medicineDataList.get(i).getAlarms().size());
                    } else {
                        numAlarms.add(getResources().getString(R.string.alarm_off));
                    }
                }
            } catch (Exception e) {
                Log.e("MedicationList", e.toString());
            }

            mViewResourceId = viewResourceId;
        }

        @Override
        public int getCount() {
            // The count comes from the medicine list, not from the derived lists, which getView
            // indexes by the same position.
            return medicineDataList.size();
        }

        @Override
        public String getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers here use the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so a reused view never
            // carries an earlier tint.
            convertView = mInflater.inflate(mViewResourceId, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.image_list_item);
            BitmapHelper.setImage(getContext(), img, images.get(position), true);

            TextView txt = (TextView) convertView.findViewById(R.id.text_list_item);
            txt.setText(names.get(position));

            TextView alarm = (TextView) convertView.findViewById(R.id.number_alarms_list_item);
            // When AlarmCreator reports alarms as off for the whole app, every row shows
            // all_alarms_off instead of its own alarm text.
            if (AlarmCreator.alarmsOn(getActivity())) {
                alarm.setText(numAlarms.get(position));
            } else {
                alarm.setText(getResources().getString(R.string.all_alarms_off));
            }

            // Rows alternate by position: 0, 2, 4 are white and 1, 3, 5 are light grey.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.rgb(228, 228, 228));
            }

            return convertView;
        }
    }
}
