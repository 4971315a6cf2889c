/*
 * Opens the objection screen for one lecture session. LEC_ITEM, LEC_DETAIL_ITEM and a cascade flag
 * from the intent are passed to an ObjectionFragment. If either parcelable is missing, a toast is
 * shown and the activity finishes before any fragment is created. File results that reach
 * onActivityResult are passed on to that fragment, and each resume announces the screen.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;

import unnamed.ObjectionFragment;

public class ObjectionActivity extends BaseFragmentActivity
{

	public ObjectionFragment objectionFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(getString(R.string.menu_objection));
		setTitleText(getString(R.string.its_objection_tag));
		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);

		AttendLectureViewingItem item = getIntent().getParcelableExtra("LEC_ITEM");
		AttendLectureViewingDetailItem detailItem 
			= getIntent().getParcelableExtra("LEC_DETAIL_ITEM");
		// Defaults to false when the extra is absent.
		boolean cascade = getIntent().getBooleanExtra("OBJECTION_CASCADE_FLAG", false);
		if(item == null || detailItem == null)
		{
			Toast.makeText(getContext(), getString(R.string.no_data),Toast.LENGTH_SHORT).show();
			finish();
			// Returning here leaves objectionFragment null, and the null check in onActivityResult
			// covers that case.
			return;
		}

		objectionFragment = new ObjectionFragment(item, detailItem, cascade);
		replaceFragment(objectionFragment);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Super runs first, so the base class sees every result, including the ones not forwarded.
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with request code 1818 and RESULT_OK reach the fragment, and only when the fragment
		// is added. Cancelled results are dropped.
		if(requestCode == ObjectionFragment.FILE_REQUEST_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(objectionFragment != null && objectionFragment.isAdded())
					objectionFragment.onFileResult(data);
			}
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), 
				getResources().getString(R.string.menu_objection)));
	}
	
}
