/*
 * University registration screen, with the drawer locked and the info and bottom bars hidden. It
 * uses the same double-press Back exit as the student registration screen, except that the first
 * press also speaks the exit text. The refresh menu item calls reloadData on RegistUnivFragment
 * and announces the reload.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.RegistUnivFragment;

public class RegistUnivActivity extends BaseFragmentActivity
{
	
	/**
	 * Time window in milliseconds within which a second Back press closes the screen.
	 */
	public final long exitDelayMillis = 2000;
	public boolean exitPending = false;
	
	private void scheduleExitReset()
	{
		// Posts code 1818 after the delay on a new Handler bound to the calling thread's looper;
		// RegistUnivExitHandler matches that code and clears the flag.
		new RegistUnivExitHandler().sendEmptyMessageDelayed(1818, exitDelayMillis);
	}
	
	/**
	 * Assigned in onCreate before the options menu is created, so the refresh handler can reach
	 * the fragment.
	 */
	public RegistUnivFragment registFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);
		
		lockDrawer();
		
		getSupportActionBar().setTitle(getString(R.string.reg_univ));

		registFragment = new RegistUnivFragment();
		replaceFragment(registFragment);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu_item_v2, menu);

		return true;
	}

	
	/**
	 * Only delegates to super; no other cleanup happens here.
	 */
	@Override
    public void onDestroy()
	{
		super.onDestroy();
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example with 2000 ms: Back at 0 ms speaks and shows the exit prompt and arms the
			// flag. A second Back at 1200 ms finishes the activity; if it comes at 2100 ms
			// instead, it arms the flag again.
			if(!exitPending)
			{
				exitPending = true;
				speak(getString(R.string.exit));
				Toast.makeText(getContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
				scheduleExitReset();
			}
			else
			{
				exitPending = false;
				finish();
			}

			return false;
		}

		// The Menu key is swallowed, so the refresh item is reached only through the action bar.
		if(keyCode == KeyEvent.KEYCODE_MENU) return false;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Reloads only while the fragment is attached. All items, refresh included, still go on to
		// super.
		if(item.getItemId() == R.id.refresh_menu_item &&  registFragment.isAdded())
		{
			speak(getString(R.string.reload));
			registFragment.reloadData();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Resuming only announces the screen and does not reload the data.
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.reg_univ)));
	}
	
	// clears the pending exit once the delay has passed
	public class RegistUnivExitHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch(msg.what)
			{
				// Only message code 1818 is handled; it re-arms the double-press cycle by clearing
				// the flag.
				case 1818:
				{
					exitPending = false;
					break;
				}
			}
		}
	}
}
