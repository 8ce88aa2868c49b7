package com.cyrorio.medicijncontrole.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.MedicationAddActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.alarm.AlarmCreator;
import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarmInfo;
import com.cyrorio.medicijncontrole.helper.BitmapHelper;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AlarmListFragment implements a ListFragment
 * for displaying all alarms,
 * it shows the name of the medicine, whether the alarm is postponed,
 * the time of the next dose (minutes/hours/days relative to current time/date),
 * the dose, and a thumbnail picture of the medicine.
 */
public class AlarmListFragment extends ListFragment {

  private SQLMedicineHelper helper;
  private List<MedicineDataAlarmInfo> infoList;
  private ImageAndTextAdapter listAdapter;
  private TextView emptyList;

  public AlarmListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    helper = new SQLMedicineHelper(getActivity());
    infoList = new ArrayList<MedicineDataAlarmInfo>();
    setHasOptionsMenu(true);
    getActivity().getActionBar().setDisplayShowHomeEnabled(true);
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent newActivity = new Intent(getActivity().getBaseContext(), MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and finishes the activities above it
        // instead of stacking a new one.
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloading on every resume shows alarms changed in MedicationAddActivity when the user comes
    // back.
    refresh();
  }

  /**
   * When pausing, stop the loop thread.
   */
  @Override
  public void onPause() {
    super.onPause();
    // refresh() builds a new adapter and starts a new update thread on every resume, so that
    // thread is stopped here. The next onResume starts a fresh one, so only one loop runs at a
    // time.
    listAdapter.killThread();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    v.setBackgroundColor(Color.rgb(192, 229, 196));
    Intent edit_activity = new Intent(getActivity(), MedicationAddActivity.class);
    edit_activity.putExtra("update", true);
    // position indexes infoList, the same list the current adapter was built from.
    MedicineData med = helper.getMedicine(infoList.get(position).getMedicineId());
    edit_activity.putExtra("medicineDataParcel",
        med
    );
    edit_activity.putExtra("medicineDataAlarmParcel",
        med.getAlarm(infoList.get(position).getAlarmId())
    );
    startActivity(edit_activity);
  }

  public void refresh() {
    // The list is reloaded before the adapter is built because the adapter's update loop and
    // getCount() read this field. nextIntakes is also sized from it, so each row has a matching
    // slot.
    infoList = helper.getAllAlarmInfo();
    listAdapter = new ImageAndTextAdapter(getActivity(), R.layout.alarm_list_item, infoList);
    setListAdapter(listAdapter);

    // show a text when there are no alarms set
    if (infoList.size() <= 0) {
      emptyList.setVisibility(View.VISIBLE);
    } else {
      emptyList.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.overview_list, container, false);

    emptyList = (TextView) rootView.findViewById(R.id.empty_list);
    emptyList.setText(getResources().getString(R.string.empty_alarm_list));

    return rootView;
  }

  /**
   * ImageAndTextAdapter implements an ArrayAdapter,
   * it collects all the data to display and sets it on the right views.
   */
  private class ImageAndTextAdapter extends ArrayAdapter<String> {
    // Bitmaps or thumbs
    private List<String> images;
    private List<String> names;
    private List<String> doses;

    // Next intakes of the dosis
    private String[] nextIntakes;

    // Handler for updating the GUI
    private Handler handler;
    private boolean runThread;
    private Thread thread;

    private int mViewResourceId;
    private LayoutInflater mInflater;

    public ImageAndTextAdapter(Context context, int textViewResourceId,
                               List<MedicineDataAlarmInfo> infoList) {
      super(context, textViewResourceId);

      // Data tracking values
      handler = new Handler();
      runThread = true;
      images = new ArrayList<String>();
      names = new ArrayList<String>();
      doses = new ArrayList<String>();
      // One slot per alarm. Slots stay null until the first pass of updateTimes fills them.
      nextIntakes = new String[infoList.size()];

      // Inflate
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Set the data in the new arrays
      try {
        for (MedicineDataAlarmInfo info : infoList) {
          names.add(info.getMedicineName());
          images.add(info.getThumb());
          doses.add(info.getDosisContent());
        }
      } catch (Exception e) {
        Log.e("MedicationList", e.toString());
      }

      /**
       * Set the loop that updates the list
       */
      thread = new Thread(null, updateTimes, "updateTimes");
      // As a daemon, this thread does not keep the VM alive on its own.
      thread.setDaemon(true);
      thread.start();

      this.mViewResourceId = textViewResourceId;
    }

    /**
     * Stop the runnable thread.
     */
    public void killThread() {
      Log.i("AlarmListFragment.killThread", thread.toString());
      // Clearing the flag ends the while loop. The interrupt wakes the thread out of its
      // one-second sleep, so it exits without waiting out the sleep.
      runThread = false;
      thread.interrupt();
      thread = null;
    }

    /**
     * Updates the textview with the next intake times,
     * stops when the flag is set to false
     * The updateGUI handler is called for updating the ui thread.
     */
    private Runnable updateTimes = new Runnable() {
      public void run() {
        while (runThread) {
          // Each pass rebuilds every row's text and then sleeps 1000 ms, so the relative times
          // refresh about once a second.
          for (int i = 0; i < infoList.size(); ++i) {
            /** We update the times for the next intake time */
            long time = infoList.get(i).getMilliTime();

            String timeString = infoList.get(i).getTime() + " ("
                + ParcelableTime.millisToDaysHourMinSec(
                ImageAndTextAdapter.this.getContext(), time) + ")";

            // Check if the alarm is postponed
            if (infoList.get(i).getPostpone() != -1) {
              timeString = getResources().getString(R.string.postponed);
            }

            // Check if the alarm is not turned off
            if (!AlarmCreator.alarmsOn(AlarmListFragment.this.getActivity())) {
              timeString = getResources().getString(R.string.all_alarms_off);
            }

            nextIntakes[i] = timeString;

            // Update the UI thread
            handler.post(updateGUI);
          }

          try {
            Thread.sleep(1000);
          } catch (Exception e) {
            Log.e("MedicationListActivity", e.toString());
          }
        }
      }
    };

    private Runnable updateGUI = new Runnable() {
      @Override
      public void run() {
        listAdapter.notifyDataSetChanged();
      }
    };

    @Override
    public int getCount() {
      return infoList.size();
    }

    @Override
    public String getItem(int position) {
      return names.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call; convertView is never reused.
      convertView = mInflater.inflate(mViewResourceId, null);

      // Set background color. even items white, odd items grey
      if (position % 2 == 0) {
        convertView.setBackgroundColor(Color.WHITE);
      } else {
        convertView.setBackgroundColor(Color.rgb(228, 228, 228));
      }

      // Set image
      ImageView imageView = (ImageView) convertView.findViewById(R.id.image_list_item);
      BitmapHelper.setImage(getContext(), imageView, images.get(position), true);

      // Set medicine name
      TextView text = (TextView) convertView.findViewById(R.id.medicine_name_list_item);
      text.setText(names.get(position));

      // Set dose content
      text = (TextView) convertView.findViewById(R.id.dose_list_item);
      text.setText(
          getResources().getString(R.string.dosis) + " "
              + doses.get(position)
      );

      // Set text for the next intake
      text = (TextView) convertView.findViewById(R.id.next_intake_list_item);
      text.setText(nextIntakes[position]);

      return convertView;
    }
  }
}
