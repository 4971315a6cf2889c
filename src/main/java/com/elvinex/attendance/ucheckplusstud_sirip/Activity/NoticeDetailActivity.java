/*
 * Shows one notice. The NOTICE_ROW_ITEM parcelable from the intent goes straight into a
 * NoticeDetailFragment, the refresh menu item speaks a cue and reloads that fragment, and each
 * resume announces the screen by speech.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeRowItem;

import unnamed.NoticeDetailFragment;

public class NoticeDetailActivity extends BaseFragmentActivity
{

	public NoticeDetailFragment detailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		NoticeRowItem noticeRowItem = getIntent().getExtras().getParcelable("NOTICE_ROW_ITEM");
		
		getSupportActionBar().setTitle(getString(R.string.menu_notice_detail));
		setTitleText(getString(R.string.its_notice_detail_tag));
		detailFragment = new NoticeDetailFragment(noticeRowItem);
		replaceFragment(detailFragment);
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
			if(detailFragment != null)
				detailFragment.reload();
			break;
		}
		// Super is still called after a refresh is handled, and its return value is what the menu
		// system receives.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so returning from another
		// screen repeats the announcement.
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), 
				getResources().getString(R.string.menu_notice_detail)));
	}
	
}
