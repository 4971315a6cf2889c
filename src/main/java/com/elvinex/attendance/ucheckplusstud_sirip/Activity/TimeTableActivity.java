/*
 * Shows the current week's timetable in a TimeTableFragment, with an action bar title and title
 * text set in onCreate. The options menu is left empty. Each resume announces the screen name.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.TimeTableFragment;

public class TimeTableActivity extends BaseFragmentActivity {

    public TimeTableFragment timeTableFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle(getString(R.string.menu_viewing_and_time_table));
        setTitleText(getString(R.string.its_current_week_tag));
        
        timeTableFragment = new TimeTableFragment();
        replaceFragment(timeTableFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu; no refresh item
        // exists here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no items of its own, every selection, such as the home/up button, is left to the
        // base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        String tts_moment = String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_viewing_and_time_table));
        // Spoken on every resume, including when coming back from another screen.
        speak(tts_moment);
    }
}
