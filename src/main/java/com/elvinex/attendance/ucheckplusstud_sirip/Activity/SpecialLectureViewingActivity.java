/*
 * Shows the special-lecture viewing attendance screen inside a SpecialViewingFragment. It sets the
 * action bar and title text, then places the fragment. A refresh menu item reloads the fragment
 * and announces the reload. An announcement naming the screen is spoken on every resume.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.SpecialViewingFragment;

public class SpecialLectureViewingActivity extends BaseFragmentActivity
{
    public SpecialViewingFragment lectureFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle(getString(R.string.menu_special_viewing_attendance));
        setTitleText(getString(R.string.its_special_attend_status_tag));
        
        lectureFragment = new SpecialViewingFragment();
        replaceFragment(lectureFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh speaks the reload message before asking the fragment to reload. The item is
        // still passed to super afterwards.
        if(item.getItemId() == R.id.refresh_menu_item) {
            speak(getString(R.string.reload));
            lectureFragment.refresh();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Speaks the screen-entry message on every resume, so returning from another screen
        // announces it again.
        String tts_moment = String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_special_viewing_attendance));
        speak(tts_moment);
    }
}
