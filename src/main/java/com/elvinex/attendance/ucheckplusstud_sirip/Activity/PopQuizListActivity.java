/*
 * Lists pop quizzes. onCreate hides the bottom bar and installs a PopQuizListFragment, the refresh
 * menu item reloads it, and each resume speaks the screen name.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.PopQuizListFragment;

public class PopQuizListActivity extends BaseFragmentActivity
{

	public PopQuizListFragment popQuizListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setBottomBarVisibility(View.GONE);
		getSupportActionBar().setTitle(getString(R.string.menu_popquiz));
		setTitleText(getString(R.string.its_popquiz_list_tag1));
		
		// onOptionsItemSelected reads this field and calls isAdded on it before reloading.
		popQuizListFragment = new PopQuizListFragment();
		replaceFragment(popQuizListFragment);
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
			// The spoken cue and reload happen only when isAdded() is true. Otherwise the tap only
			// reaches super.
			if(popQuizListFragment.isAdded())
			{
				speak(getString(R.string.reload));
				popQuizListFragment.reload();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The spoken screen name comes from tts_menu_popquiz_list, not from menu_popquiz, which is
		// used for the action bar title.
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), 
				getResources().getString(R.string.tts_menu_popquiz_list)));
	}
	
}
