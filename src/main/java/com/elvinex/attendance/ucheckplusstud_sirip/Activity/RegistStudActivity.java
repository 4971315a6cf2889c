/*
 * Student registration screen, with the drawer locked and the info and bottom bars hidden. It uses
 * a double-press-to-exit rule: the first Back shows an exit toast and sets exitPending, and a
 * second Back while the flag is still set finishes the activity. A delayed message to the inner
 * handler clears the flag after exitDelayMillis. The Menu key is swallowed.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.RegistStudentFragment;

public class RegistStudActivity extends BaseFragmentActivity
{
	
	/**
	 * Time window in milliseconds within which a second Back press closes the screen.
	 */
	public final long exitDelayMillis = 2000;
	public boolean exitPending = false;
	
	private void scheduleExitReset()
	{
		// Each arming creates a new Handler and posts message code 1818, which is the only code
		// its handleMessage acts on. The no-argument Handler constructor binds to the calling
		// thread's looper, here the thread running onKeyDown.
		new RegistStudExitHandler().sendEmptyMessageDelayed(1818, exitDelayMillis);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);
		
		lockDrawer();
		
		getSupportActionBar().setTitle(getString(R.string.reg_student));

		replaceFragment(new RegistStudentFragment());
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example with 2000 ms: Back at 0 ms arms the flag, and Back at 1500 ms finishes the
			// activity. If the second Back comes at 2500 ms instead, the flag has already been
			// cleared, so that press arms it again.
			if(!exitPending)
			{
				exitPending = true;
				Toast.makeText(getContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
				scheduleExitReset();
			}
			else
			{
				exitPending = false;
				finish();
			}

			// Both branches return false after handling Back.
			return false;
		}

		// Menu returns false without calling super, which skips the default handling of the Menu
		// key.
		if(keyCode == KeyEvent.KEYCODE_MENU) return false;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		String tts = String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.reg_student));
		// The screen announcement is spoken with the tts_login text appended after it.
		speak(new StringBuilder().append(tts).append(getString(R.string.tts_login)).toString());
	}
	
	// clears the pending exit once the delay has passed
	public class RegistStudExitHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// Only message code 1818 is handled, and it just clears the pending-exit flag; any
			// other code is ignored.
			switch(msg.what)
			{
				case 1818:
				{
					exitPending = false;
					break;
				}
			}
		}
	}
}
