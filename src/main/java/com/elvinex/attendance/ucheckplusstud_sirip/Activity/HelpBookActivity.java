/*
 * Shows the student manual from a fixed web address in a web-view fragment. A refresh menu item
 * reloads that page, and every resume speaks a screen-change announcement built from the help-book
 * menu name.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.Fragment.SitinWebViewFragment;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

public class HelpBookActivity extends BaseFragmentActivity {

    public SitinWebViewFragment helpFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 액션바 타이틀
        getSupportActionBar().setTitle(getString(R.string.menu_helpbook));
        setTitleText(getString(R.string.its_faq_tag));

        // 학생설명서
        // The address of the student manual is fixed here.
        String helpBookUrl = "http://vendor.example/intro/stu_help.html";

        // The fragment is created once per onCreate and kept in helpFragment so the refresh item
        // can reach it later.
        helpFragment = new SitinWebViewFragment(helpBookUrl, true);
        replaceFragment(helpFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh_menu_item) {
            // The null check skips speech and reload if the fragment has not been created.
            if(helpFragment!= null) {
                speak(getResources().getString(R.string.reload));
                helpFragment.refreshWebView();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The announcement is tts_move_to_screen used as a format string with the menu name filled
        // in.
        speak(String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_helpbook)));
    }
}
