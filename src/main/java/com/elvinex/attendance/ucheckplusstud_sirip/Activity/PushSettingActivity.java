/*
 * Hosts PushSettingFragment under an action bar titled with the push-setting name, with the info
 * and bottom bars hidden. Two triggers reload the preferences through fetchPrefsOnce: the refresh
 * menu item and every resume. Both are paired with spoken announcements.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.PushSettingFragment;

public class PushSettingActivity extends BaseFragmentActivity
{
	/**
	 * Kept so the menu handler and onResume can reach the same fragment instance that onCreate
	 * installed.
	 */
	public PushSettingFragment settingsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);

		getSupportActionBar().setTitle(getString(R.string.menu_push_setting));

		settingsFragment = new PushSettingFragment();
		replaceFragment(settingsFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu_item_v2, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the refresh item triggers a reload, announced by speaking the reload text. Every
		// item, refresh included, is still passed on to super.
		if(item.getItemId() == R.id.refresh_menu_item && settingsFragment != null)
		{
			speak(getString(R.string.reload));
			settingsFragment.fetchPrefsOnce();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_push_setting)));

		// The preferences are fetched only while the fragment is attached to this activity;
		// otherwise the fetch is skipped for this resume.
		if(settingsFragment != null && settingsFragment.isAdded()) settingsFragment.fetchPrefsOnce();
	}
}
