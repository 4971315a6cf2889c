/*
 * Hosts QnaBoardFragment as the Q&A board list screen, with the info and bottom bars hidden. The
 * article list is reloaded through loadArticles both from the refresh menu item and on every
 * resume, and each reload is accompanied by a spoken announcement.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.QnaBoardFragment;

public class QnaBoardActivity extends BaseFragmentActivity
{
	/**
	 * Kept so the refresh handler and onResume can call loadArticles on the fragment that onCreate
	 * installed.
	 */
	public QnaBoardFragment boardFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);

		getSupportActionBar().setTitle(getString(R.string.menu_qnaboard));

		boardFragment = new QnaBoardFragment();
		replaceFragment(boardFragment);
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
		// Only the refresh item reloads the articles; all items still reach super afterwards.
		if(item.getItemId() == R.id.refresh_menu_item && boardFragment != null)
		{
			speak(getString(R.string.reload));
			boardFragment.loadArticles();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_qnaboard)));

		// On every resume, including a return from another screen, the list is reloaded, but only
		// while the fragment is attached.
		if(boardFragment != null && boardFragment.isAdded()) boardFragment.loadArticles();
	}
}
