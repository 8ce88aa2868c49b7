/*
 * Lists the medicine history records read through SQLMedicineHelper, with a notice when the list
 * is empty, a clear-history action, and long-click toggling of each record's taken-in flag.
 * refresh is the single reload path: it reads the records, builds a new TextAdapter over them,
 * installs it and shows or hides the empty notice. onResume, clearing and long-clicking all call
 * it. The adapter draws each row from the MedicineHistory list it holds rather than from
 * ArrayAdapter's own item store.
 */
package com.cyrorio.medicijncontrole.fragments;

import android.app.ActionBar;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The HistoryListFragment class shows the history listview.
 */
public class HistoryListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    SQLMedicineHelper helper;
    /**
     * Replaced on every refresh; onItemLongClick indexes into it by list position, so it has to be
     * the list the current adapter shows.
     */
    List<MedicineHistory> historyList;
    TextAdapter adapter;
    TextView emptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create database connection, initialise history list and add option menu to the toolbar.
        helper = new SQLMedicineHelper(getActivity());
        historyList = new ArrayList<>();
        setHasOptionsMenu(true);

        // Add the back button to the toolbar.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.overview_list, container, false);
        emptyList = (TextView)rootView.findViewById(R.id.empty_list);
        emptyList.setText(getResources().getString(R.string.empty_history));
        return rootView;
    }

    @Override
    public void onResume() {
        // Reloading on every resume makes history recorded elsewhere appear when the user returns
        // to this screen.
        super.onResume();
        // Reload the history list.
        refresh();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns false for every item, including the home and clear-history items it handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // User has clicked the back button on the action bar
            Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (item.getItemId() == R.id.clear_history){
            // Prompt dialog to ask user if the history should be deleted.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.clear_history_dialog);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only after the user confirms; refresh then rebuilds the adapter from
                    // the database, which shows the empty notice when no records remain.
                    helper.clearHistory();
                    adapter.notifyDataSetChanged();
                    refresh();
                    Toast.makeText(getActivity(), R.string.cleared_history, Toast.LENGTH_LONG).show();
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id){

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_options, menu);
    }

    /**
     * Must run after onCreateView, because it uses getListView() and emptyList; a size of 0 shows
     * the empty notice and anything larger hides it.
     */
    public void refresh() {
        // Show the history list from the database.
        historyList = helper.readHistory();
        adapter = new TextAdapter(getActivity(), R.layout.history_list_item, historyList);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
        if(historyList.size() <= 0)
            emptyList.setVisibility(View.VISIBLE);
        else
            emptyList.setVisibility(View.GONE);
    }

    /**
     * Flips the record's taken-in flag, writes it to the database and reloads. The highlight
     * colour set here disappears once refresh re-inflates the rows, and returning true consumes
     * the long click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long clicking a medicine in the history will invert the taken-in value.
        Log.e("FUCK", "fuq");
        view.setBackgroundColor(Color.rgb(25, 40, 205));
        historyList.get(position).swapTakenIn();
        helper.updateHistory(historyList.get(position));
        refresh();
        return true;
    }

    /**
     * ArrayAdapter<String> whose own item store stays empty: getCount, getItem and getView are
     * overridden to read the MedicineHistory list instead, and getItem returns the medicine name.
     */
    private class TextAdapter extends ArrayAdapter<String> {
        private int viewResourceId;
        private LayoutInflater inflater;
        private List<MedicineHistory> historyList;

        public TextAdapter(Context context, int textViewResourceId,
                           List<MedicineHistory> historyList) {
            super(context, textViewResourceId);
            this.viewResourceId = textViewResourceId;
            this.historyList = historyList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public String getItem(int position){
            return historyList.get(position).getMedicineName();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callbacks such as onItemLongClick work from the position
            // instead.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView;
            int backgroundColor = Color.WHITE;
            // A new row is inflated on every call; convertView is not reused.
            rowView = inflater.inflate(viewResourceId, null);
            TextView time = (TextView) rowView.findViewById(R.id.history_time);
            time.setText(historyList.get(position).getDateTime());
            TextView taken = (TextView) rowView.findViewById(R.id.history_status);
            // NOT_TAKEN_IN shows "no"; any other value shows "yes".
            if(historyList.get(position).getTakenIn() == MedicineHistory.NOT_TAKEN_IN){
                taken.setText(getResources().getString(R.string.taken) + " " + getResources().getString(R.string.no));
                taken.setTextColor(Color.rgb(200, 20, 50));
            } else {
                taken.setText(getResources().getString(R.string.taken) + " " + getResources().getString(R.string.yes));
                taken.setTextColor(Color.rgb(20, 200, 50));
            }
            TextView medicineName = (TextView)rowView.findViewById(R.id.history_medicine_name);
            medicineName.setText(getResources().getString(R.string.medicine) + " " + historyList.get(position).getMedicineName());
            TextView dose = (TextView)rowView.findViewById(R.id.history_dose);
            dose.setText(getResources().getString(R.string.dosis) + " " + historyList.get(position).getDose());
            // Rows alternate by position: even positions are white and odd positions light grey
            // (228, 228, 228).
            if(position % 2 == 0) {
                backgroundColor = Color.WHITE;
            } else {
                backgroundColor = Color.rgb(228, 228, 228);
            }
            rowView.setBackgroundColor(backgroundColor);
            return rowView;
        }
    }

}
