/*
 * Shows the detail of one lecture item that arrives in the launching intent under
 * "ATTEND_LEC_ITEM" by hosting it in a detail fragment, or shows a toast and closes when no item
 * was sent. The refresh menu item and each resume both call reloadAttendance on that fragment, but
 * only once it is added.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;

import unnamed.AppLogger;
import unnamed.AttendanceViewingDetailFragment;

/**
 * 조회 및 시간표 상세
 */
public class AttendanceViewingDetailActivity extends BaseFragmentActivity {

    public AttendanceViewingDetailFragment detailFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 인포바 숨기기
        setInfoBarVisibility(View.GONE);

        // 액션바 타이틀
        getSupportActionBar().setTitle(getString(R.string.attendant_viewing_detail_title));

        // The launching intent is expected to carry extras; only a missing or null item under this
        // key leads to the toast-and-finish branch.
        AttendLectureViewingItem item = getIntent().getExtras().getParcelable("ATTEND_LEC_ITEM");

        if (item != null) {
            detailFragment = new AttendanceViewingDetailFragment(item);
            replaceFragment(detailFragment);
        } else {
            Toast.makeText(getContext(), getString(R.string.send_no_data), Toast.LENGTH_SHORT).show();
            // Nothing can be shown without the item, so the screen closes and detailFragment is
            // never created.
            finish();
        }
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
            // Reloading is skipped until the fragment is attached to this activity.
            if (detailFragment.isAdded()) {
                speak(getResources().getString(R.string.reload));
                detailFragment.reloadAttendance();
            }
        }

        // The superclass still gets every item, so menu items other than refresh keep their base
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        speak(String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_viewing_and_time_table)));

        // Resuming, for example on returning from another screen, refreshes the attendance data
        // when the fragment is attached.
        if(detailFragment.isAdded()) {
            AppLogger.log("새로고침");
            detailFragment.reloadAttendance();
        }

    }

}
