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
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.MainActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.extra.AllergyData;
import com.cyrorio.medicijncontrole.extra.AllergyDialog;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

import java.util.List;

/**
 * AllergyListFragment implements all functionality for
 * viewing and editing the different allergies of the user.
 * Alergies are put in a simple listview where it is
 * possible to edit them with a dialog AllergyDailog.java
 */
public class AllergyListFragment extends ListFragment implements AllergyDialog.OnSaveListener {

  private ExtraPersonalData extraData;
  private AllergyListAdapter adapter;
  private List<AllergyData> allergyList;

  private TextView empty;

  private AllergyData longClickAllergyData;

  public AllergyListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get parcel from arguments
    extraData = getArguments().getParcelable("extraData");
    // The fragment and the adapter share this one list object. Removals in deleteItem() therefore
    // show up after notifyDataSetChanged without building a new adapter.
    allergyList = extraData.getAllergies();
    Log.i("list size", "" + allergyList.size());

    // list adapter
    adapter =
        new AllergyListAdapter(
            getActivity(),
            R.layout.allergy_list_item, allergyList
        );
    setListAdapter(adapter);

    // refresh the actionbar
    setHasOptionsMenu(true);
    getActivity().getActionBar().setDisplayShowHomeEnabled(true);
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * List item click will start up a Dialog with
   * for editing the different allergies.
   */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    AllergyDialog dialog = new AllergyDialog();

    Bundle args = new Bundle();
    // The dialog gets the same extraData. onSave() only re-notifies the adapter and reloads
    // nothing itself.
    args.putParcelable("extraData", this.extraData);
    args.putParcelable("allergyData", allergyList.get(position));
    dialog.setArguments(args);
    dialog.setOnSaveListener(this);

    dialog.show(getFragmentManager(), "allergyDialog");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.add_actions, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent newActivity = new Intent(getActivity().getBaseContext(), MainActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
        return true;
      case R.id.action_new:
        AllergyDialog dialog = new AllergyDialog();

        Bundle args = new Bundle();
        args.putParcelable("extraData", this.extraData);
        dialog.setArguments(args);
        dialog.setOnSaveListener(this);

        dialog.show(getFragmentManager(), "allergyDialog");
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.extra_data_allergy, null);

    // empty must be set before refresh() below, which changes its visibility. The adapter already
    // exists because onCreate runs before onCreateView.
    empty = (TextView) rootView.findViewById(R.id.empty_list);

    refresh();

    return rootView;
  }

  /**
   * Updates change in the list by notifying the adapter
   * of the dataset change and showing or hiding
   * the empty list text.
   */
  private void refresh() {
    adapter.notifyDataSetChanged();
    if (allergyList.size() > 0) {
      empty.setVisibility(View.GONE);
    } else {
      empty.setVisibility(View.VISIBLE);
    }
  }

  /**
   * On activity created get the listview,
   * and set a long click on items to let user delete it
   * from the list.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getListView() needs the created view, which is why the long-click listener is attached here
    // and not in onCreate.
    ListView listView = getListView();
    /**
     * Longclick listener for deleting an allergy item
     */
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
        // Create alert dialog later on to deletion of allergy item
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // Remember item for deletion
        longClickAllergyData = allergyList.get(position);

        // Set the background of the item.
        v.setBackgroundColor(Color.rgb(229, 129, 129));

        dialog.setTitle(R.string.delete_allergy);
        dialog.setMessage(R.string.delete_allergy_message);

        dialog.setPositiveButton(R.string.yes_button_text, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogInterface, int i) {
            deleteItem();
          }
        });

        dialog.setNegativeButton(R.string.no_button_text, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
          }
        });

        // "No", back and a touch outside cancel the dialog; the refresh clears the red highlight.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialogInterface) {
            refresh();
          }
        });

        dialog.create();

        dialog.show();

        // Returning true consumes the long press, so onListItemClick does not also fire and open
        // the edit dialog.
        return true;
      }
    });
  }

  /**
   * Delete the current allergy item from the database and the list
   */
  private void deleteItem() {
    // The field is reset to null afterwards, so a repeated call does not delete from the database
    // again.
    if (longClickAllergyData != null) {
      SQLMedicineHelper helper = new SQLMedicineHelper(getActivity());
      helper.deleteAllergy(longClickAllergyData);

      // The row is removed from the database first and then from the shared list. remove(Object)
      // matches by equals.
      allergyList.remove(longClickAllergyData);
    }
    longClickAllergyData = null;

    refresh();
  }

  @Override
  public void onSave() {
    refresh();
  }

  /**
   * AllergyListAdapter implements an adapter for putting
   * the data on a list. It has a layout resource id as
   * well to put the listview adapter in. A static color fading
   * is arranges: even items white, odd items grey.
   */
  private class AllergyListAdapter extends ArrayAdapter<String> {

    /**
     * This field shadows the fragment's list but holds the same object.
     */
    private List<AllergyData> allergyList;
    private LayoutInflater inflater;
    private int resourceId;

    public AllergyListAdapter(Context context, int resourceId, List<AllergyData> list) {
      super(context, resourceId);

      this.allergyList = list;
      this.resourceId = resourceId;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return allergyList.size();
    }

    @Override
    public String getItem(int position) {
      return allergyList.get(position).getAllergy();
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0, so the id passed to click listeners does not identify an item; use
      // position.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      convertView = inflater.inflate(resourceId, null);

      // Set background color. even items white, odd items grey
      if (position % 2 == 0) {
        convertView.setBackgroundColor(Color.WHITE);
      } else {
        convertView.setBackgroundColor(Color.rgb(228, 228, 228));
      }

      // Set the text
      TextView text = (TextView) convertView.findViewById(R.id.allergy_text);
      text.setText(allergyList.get(position).getAllergy());

      return convertView;
    }
  }
}
