/*
 * Shows details for a single special-lecture viewing item. The calling screen must pass the item
 * as a parcelable extra under the key "SPECIAL_LEC_ITEM". When the item is present it goes to a
 * SpecialViewingDetailFragment; when it is missing, a toast is shown and the screen closes. The
 * refresh menu item makes the fragment fetch its attendance list again. The screen name is
 * announced on every resume.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureViewingItem;

import unnamed.SpecialViewingDetailFragment;

public class SpecialViewingDetailActivity extends BaseFragmentActivity
{
    public SpecialViewingDetailFragment detailFragment;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInfoBarVisibility(View.GONE);
		
		getSupportActionBar().setTitle(getString(R.string.special_viewing_detail_title));
		
		// The key must match the one the caller used; a null result takes the toast-and-finish
		// branch below.
		SpecialLectureViewingItem item = getIntent().getExtras().getParcelable("SPECIAL_LEC_ITEM");
		if (item != null)
		{
			// detailFragment is only assigned here, so it stays null when the item is missing.
			detailFragment = new SpecialViewingDetailFragment(item);
			replaceFragment(detailFragment);
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.send_no_data), Toast.LENGTH_SHORT).show();
			finish();
		}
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
    	if(item.getItemId() == R.id.refresh_menu_item)
    	{
    		speak(getString(R.string.reload));
    		// Reloads attendance data through the fragment, which still holds the item it was
    		// given in onCreate.
    		detailFragment.fetchAttendList();
    	}
    	
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        String tts_moment = String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.special_viewing_detail_title));
        speak(tts_moment);
    }
}
