/*
 * Shows three action-bar tabs (emergency, personal data, allergies), each displaying a fragment
 * built from one extra personal data record that is read from the database in onCreate. Selecting
 * a tab creates a new fragment, hands it the record as a parcelable argument under "extraData",
 * and swaps it into the fragment container. The selected tab's title is kept in currentTab and
 * saved across recreation, so the same tab is selected again when the activity is rebuilt.
 */
package com.cyrorio.medicijncontrole;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;
import com.cyrorio.medicijncontrole.fragments.AllergyListFragment;
import com.cyrorio.medicijncontrole.fragments.EmergencyFragment;
import com.cyrorio.medicijncontrole.fragments.PersonalDataFragment;
import com.cyrorio.medicijncontrole.helper.SQLMedicineHelper;

public class ExtraDataActivity extends FragmentActivity implements TabListener
{
	private ActionBar actionBar;
	private Bundle extraDataBundle;
	private ExtraPersonalData extraData;
	private SQLMedicineHelper helper;
	private Fragment activeFragment;
	/**
	 * Holds the title text of the selected tab, not its index; null until restored or defaulted in
	 * onCreate.
	 */
	private String currentTab = null;
	private String[] tabs = new String[3];

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_data);
		// setup action bar for tabs
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		helper = new SQLMedicineHelper(getBaseContext());
		// The record is read once per onCreate, and every fragment created by later tab selections
		// receives this same instance.
		extraData = helper.readExtraData();
		
		if(savedInstanceState != null)
		{
			// The restored title is compared below with the freshly loaded labels, so it only
			// matches if the label strings are unchanged.
			currentTab = savedInstanceState.getString("tab");
		}

		tabs[0] = getResources().getString(R.string.emergency_label);
		tabs[1] = getResources().getString(R.string.personal_label);
		tabs[2] = getResources().getString(R.string.allergies_label);
		if (currentTab == null)
		{
			currentTab = tabs[0]; // default tab name
		}
		
		// add the tabs, selecting the current one
		for (String tabName : tabs)
		{
Tab tab = actionBar.newTab().setText(tabName).setTabListener(this);
			
			// The tab whose title equals currentTab is added as selected, which makes the action
			// bar call onTabSelected for it.
			if(tabName.equals(currentTab))
			{
				actionBar.addTab(tab, true);
			}
			else
			{
				actionBar.addTab(tab, false);
			}
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction)
	{
		// check which is selected
		if(tab.getText().equals(getResources().getString(R.string.emergency_label)))
		{
			activeFragment = new EmergencyFragment();
			
			Log.e("select fragment", activeFragment.getClass().getSimpleName());
		}
		else if(tab.getText().equals(getResources().getString(R.string.personal_label)))
		{
			activeFragment = new PersonalDataFragment();
			Log.e("select fragment", activeFragment.getClass().getSimpleName());
		}
		else if(tab.getText().equals(getResources().getString(R.string.allergies_label)))
		{
			activeFragment = new AllergyListFragment();
			Log.e("select fragment", activeFragment.getClass().getSimpleName());
		}
		// A new bundle is built on each selection, so each new fragment gets its own arguments
		// holding the shared record.
		extraDataBundle = new Bundle();
		extraDataBundle.putParcelable("extraData", extraData);
		
		activeFragment.setArguments(extraDataBundle);
		currentTab = tab.getText().toString();
		
		try
		{
			Fragment existingFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
			// The container is replaced only when it is empty or holds a different fragment class.
			// For example, after a rotation the restored fragment of the same class is kept
			// instead of being swapped for an identical new one.
			if(existingFragment == null || !existingFragment.getClass().equals(activeFragment.getClass()))
			{
				transaction.replace(R.id.fragment_container, activeFragment);
			}
		}
		catch (Exception e)
		{
			Log.e("onTabSelected", e.toString());
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction)
	{
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction transaction)
	{
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the tab title under "tab", which onCreate reads back.
		outState.putString("tab", currentTab);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
