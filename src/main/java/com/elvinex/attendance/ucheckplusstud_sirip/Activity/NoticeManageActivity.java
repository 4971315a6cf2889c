/*
 * Hosts the notice list. onCreate installs a NoticeListFragment, the refresh menu item speaks a
 * cue and reloads the notices, and each resume announces the screen and reloads the list while the
 * fragment is attached.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.NoticeListFragment;

public class NoticeManageActivity extends BaseFragmentActivity
{

	public NoticeListFragment listFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(getString(R.string.menu_notice));
		setTitleText(getString(R.string.its_notice_list_tag));
		listFragment = new NoticeListFragment();
		replaceFragment(listFragment);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu_item_v2, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.refresh_menu_item:
			speak(getString(R.string.reload));
			// Unlike onResume, the refresh path reloads after checking only for null, not isAdded.
			if(listFragment != null)
				listFragment.loadNotices();
			break;
		}
		// The refresh item is handled here and still passed on to super, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), 
				getResources().getString(R.string.menu_notice)));
		
		// On resume the list reloads only when isAdded() returns true. The first resume after onCreate
		// is included.
		if(listFragment != null && listFragment.isAdded())
			listFragment.loadNotices();
	}
	
}
