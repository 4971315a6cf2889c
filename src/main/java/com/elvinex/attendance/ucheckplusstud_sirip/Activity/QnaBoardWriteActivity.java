/*
 * Hosts QnaBoardWriteFragment for composing a Q&A post, with the info and bottom bars hidden.
 * While that fragment is attached, the Back key is handed to the fragment instead of closing the
 * activity.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.QnaBoardWriteFragment;

public class QnaBoardWriteActivity extends BaseFragmentActivity
{
	public QnaBoardWriteFragment writeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);

		getSupportActionBar().setTitle(getString(R.string.menu_qnaboard_write));

		writeFragment = new QnaBoardWriteFragment();
		replaceFragment(writeFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the fragment is attached, Back calls handleBackPressed and returns true, so the
		// default Back handling does not run and the fragment decides what happens. If the
		// fragment is not attached, Back falls through to the default behavior.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(writeFragment != null && writeFragment.isAdded())
			{
				writeFragment.handleBackPressed();
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Announces the write screen each time it resumes.
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_qnaboard_write)));
	}
}
