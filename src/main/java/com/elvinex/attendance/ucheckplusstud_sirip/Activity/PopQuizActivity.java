/*
 * Shows pop quizzes for one lecture. The lecture name, lecture number and class number come from
 * the intent, with -1 for a missing number, and are passed to a PopQuizFragment. The activity
 * refreshes the fragment whenever its input panel is hidden and lets the back key close that panel
 * before leaving the screen. A refresh menu item reloads the quiz.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.PopQuizFragment;

public class PopQuizActivity extends BaseFragmentActivity 
{

	public PopQuizFragment quizFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		String lectureName = getIntent().getStringExtra("LECTURE_NAME");
		int lectureNumber = getIntent().getIntExtra("LECTURE_NUMBER", -1);
		int classNo = getIntent().getIntExtra("CLASS_NO", -1);
		
		setBottomBarVisibility(View.GONE);
		getSupportActionBar().setTitle(lectureName);
		setInfoBarVisibility(View.GONE);
		quizFragment = new PopQuizFragment(lectureNumber, classNo);
		replaceFragment(quizFragment);
		
		// Set after replaceFragment. The callback reaches the fragment through getQuizFragment and
		// refreshes only when visible is false.
		quizFragment.setListener(new PopQuizFragment.OnInputVisibilityListener() 
		{
			@Override
			public void onInputVisibilityChanged(boolean visible) 
			{
				if(!visible)
					getQuizFragment(PopQuizActivity.this).refresh();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu_item_v2, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && quizFragment.isInsertShown())
		{
			quizFragment.hideInsertPanel();
			// super.onKeyDown is skipped, so this press only hides the panel and the activity
			// stays open. A later back press with the panel closed goes through normally.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.refresh_menu_item:
			speak(getString(R.string.reload));
			// Unlike the list screens, this reloads without an isAdded check.
			quizFragment.refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), 
				getResources().getString(R.string.menu_popquiz)));
	}
	
	public static PopQuizFragment getQuizFragment(PopQuizActivity activity)
	{
		return activity.quizFragment;
	}
	
}
