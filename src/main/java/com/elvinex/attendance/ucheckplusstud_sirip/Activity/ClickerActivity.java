/*
 * Hosts a clicker fragment and keeps the screen's title text in step with the fragment's flip
 * state, using one tag string when unflipped and another when flipped. The back key first closes
 * an answer the fragment is showing rather than leaving, and the refresh item restarts the
 * fragment's search. Each resume announces the screen by speech.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.ClickerFragment;

public class ClickerActivity extends BaseFragmentActivity {

    public ClickerFragment clickerFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 액션바 타이틀
        getSupportActionBar().setTitle(getString(R.string.menu_clicker));
        // The unflipped tag is shown at start, matching the listener's false branch.
        setTitleText(getString(R.string.its_clicker_tag1));

        clickerFragment = new ClickerFragment();
        replaceFragment(clickerFragment);
        // Only the title text follows the flip; the action bar title stays the clicker menu name.
        clickerFragment.setListener(new ClickerFragment.OnFlipListener() {
            @Override
            public void onFlipChanged(boolean isFlipped) {
                if (isFlipped) {
                    setTitleText(getString(R.string.its_clicker_tag2));
                } else {
                    setTitleText(getString(R.string.its_clicker_tag1));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && clickerFragment.isShowingAnswer()) {
            clickerFragment.closeAnswer();

            // Skipping super keeps the activity open, so one back press only closes the answer and
            // a later press leaves normally.
            return false;
        }

        return super.onKeyDown(keyCode, event);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh_menu_item) {
            speak(getResources().getString(R.string.reload));
            // Unlike the refresh handling on the detail screen, this call is not guarded by an
            // isAdded check.
            clickerFragment.startSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        speak(String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_clicker)));
    }
}
