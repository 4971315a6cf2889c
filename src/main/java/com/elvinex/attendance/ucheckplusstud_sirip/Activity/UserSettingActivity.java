/*
 * Hosts the settings screen in a SettingFragment. The toolbar also offers a voice on/off toggle
 * that is kept in AccountStore as "Y" or "N". onCreateOptionsMenu chooses the on or off menu from
 * the stored flag. Selecting either item flips the flag and swaps the icon, but only while the
 * fragment's canToggleVoice() allows it. The screen name is announced on each resume.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.SettingFragment;

public class UserSettingActivity extends BaseFragmentActivity {
	public SettingFragment settingFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);
		
		getSupportActionBar().setTitle(getString(R.string.menu_setting));
		
		settingFragment = new SettingFragment();
		replaceFragment(settingFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only a stored value of "Y", in any case, counts as on. Null, empty or any other value
		// inflates the off menu.
		if (!TextUtils.isEmpty(AccountStore.getInstance(getContext()).getVoiceYn()) &&
				AccountStore.getInstance(getContext()).getVoiceYn().equalsIgnoreCase("Y")) {
			getMenuInflater().inflate(R.menu.tts_menu_item_on, menu);
			AppLogger.debug("tts state is turn on");
		} else {
			getMenuInflater().inflate(R.menu.tts_menu_item_off, menu);
			AppLogger.debug("tts state is turn off : " + AccountStore.getInstance(getContext()).getVoiceYn());
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu ids share one handler, because the stored flag decides the new state, not
		// which item was tapped. When canToggleVoice() returns false, the tap changes nothing.
		if ((item.getItemId() == R.id.tts_menu_item_off || item.getItemId() == R.id.tts_menu_item_on) &&
				settingFragment.canToggleVoice()) {
			// Example: a stored "y" is read as on and becomes "N". An empty value is read as off
			// and becomes "Y".
			if (!TextUtils.isEmpty(AccountStore.getInstance(getContext()).getVoiceYn()) &&
					AccountStore.getInstance(getContext()).getVoiceYn().equalsIgnoreCase("Y")) {
				AccountStore.getInstance(getContext()).setVoiceYn("N");
				item.setIcon(R.drawable.tts_mute);
				AppLogger.debug("tts to turn off, set voice yn : " + AccountStore.getInstance(getContext()).getVoiceYn());
			} else {
				AccountStore.getInstance(getContext()).setVoiceYn("Y");
				item.setIcon(R.drawable.tts_on);
				// The confirmation is spoken only after the flag is set to "Y". Turning voice off
				// gives no spoken feedback.
				speak(getResources().getString(R.string.tts_start_voice_service));
				AppLogger.debug("tts to turn on, set voice yn : " + AccountStore.getInstance(getContext()).getVoiceYn());
			}
		}
		// Super is called for every item, whether or not a toggle happened.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		String tts_moment = String.format(getResources().getString(R.string.tts_move_to_screen),
				getResources().getString(R.string.menu_setting));
		// Announces the settings screen each time it resumes.
		speak(tts_moment);
	}
}
