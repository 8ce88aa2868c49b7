/*
 * Shows the medicine, alarm and history lists as three action bar tabs, putting a newly made list
 * fragment into the fragment container each time a tab is selected. The selected tab's position is
 * kept in currentTabIndex and saved under "tab" with the instance state. On restore that tab is
 * selected again, which runs onTabSelected and rebuilds that list.
 */
package com.cyrorio.medicijncontrole;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cyrorio.medicijncontrole.fragments.AlarmListFragment;
import com.cyrorio.medicijncontrole.fragments.HistoryListFragment;
import com.cyrorio.medicijncontrole.fragments.MedicineListFragment;

public class OverviewListsActivity extends FragmentActivity implements ActionBar.TabListener {
	private Fragment activeFragment;
	private int currentTabIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview_lists);
		
		final ActionBar actionBar = getActionBar();
		// Tab navigation is set before the tabs are added. The first tab added becomes the
		// selected one, so the medicines list is shown at start.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Create tabs for list fragments
		actionBar.addTab(
			actionBar.newTab()
				.setText(R.string.list_medicines)
				.setTabListener(this));
		
		actionBar.addTab(
			actionBar.newTab()
				.setText(R.string.list_alarms)
				.setTabListener(this));
		
		actionBar.addTab(
			actionBar.newTab()
				.setText(R.string.list_history)
				.setTabListener(this));
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		/** Callback when a tab is selected */
		ListFragment fragment = null;
		// The list is chosen by comparing the tab's text with the three string resources, so tab
		// labels must match these strings. If none matches, fragment stays null and that null
		// still reaches replace inside the try.
		if(tab.getText().equals(getResources().getString(R.string.list_medicines))) {
			fragment = new MedicineListFragment();
		} else if(tab.getText().equals(getResources().getString(R.string.list_alarms))) {
			fragment = new AlarmListFragment();
		} else if(tab.getText().equals(getResources().getString(R.string.list_history))) {
			fragment = new HistoryListFragment();
		}
		// The position is recorded for every selected tab, before the replace, so
		// onSaveInstanceState saves the tab the user is on.
		currentTabIndex = tab.getPosition();
		try {
			activeFragment = fragment;
			ft.replace(R.id.fragment_container, fragment);
		} catch (Exception e) {
			Log.e("onTabSelected", e.toString());
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { /** Callback when an already selected tab is selected */ }

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { /** Callback when another tab is selected (when tab is unselected) */ }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", currentTabIndex);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentTabIndex = savedInstanceState.getInt("tab");
		getActionBar().selectTab(getActionBar().getTabAt(currentTabIndex));
	}
}
