/*
 * Turns the URLs from a push payload into a chooser dialog with three kinds of choice: do nothing,
 * start the app, or open one of the URLs. With no URLs the dialog is skipped and the app is
 * started at IntroActivity. Every dialog choice, and cancelling the dialog, ends by dismissing the
 * dialog and finishing this activity.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.AttendanceUtils;

public class PushProcessSelectActivity extends BaseFragmentActivity
{
	public Context activityContext;

	public String[] urls = null;
	/**
	 * Held as a field so the item listener and the cancel listener can dismiss it. Those listeners
	 * receive a parameter that is also named dialog, which is why they qualify this field with
	 * PushProcessSelectActivity.this.
	 */
	public AlertDialog dialog = null;

	/**
	 * NEW_TASK together with CLEAR_TASK empties the existing task, so IntroActivity starts as its
	 * new root. This activity then finishes itself.
	 */
	public final void openIntroActivity()
	{
		Intent intent = new Intent(activityContext, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setBottomBarVisibility(View.GONE);
		setToolbarVisibility(View.GONE);
		setInfoBarVisibility(View.GONE);

		activityContext = this;

		setContentView(R.layout.push_process_select_activity);

		//get parameters
		Intent intent = getIntent();
		urls = intent.getStringArrayExtra("URLS");

		// A null or empty URL array goes straight to IntroActivity, and the return stops the
		// dialog from being built.
		if(urls == null || urls.length == 0)
		{
			openIntroActivity();
			return;
		}

		//set action select dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(activityContext.getString(R.string.push_select_action));

		// The two fixed actions come first, followed by the URLs. For example, 3 URLs give 5
		// items, where items[4] is urls[2]; any which of 2 or more is therefore a URL.
		final String[] items = new String[urls.length + 2];
		items[0] = activityContext.getString(R.string.push_action_do_nothing);
		items[1] = activityContext.getString(R.string.push_action_start_app);

		for(int i = 2; i < urls.length + 2; i++)
		{
			items[i] = urls[i - 2];
		}

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == 0)
				{
					//Do Nothing
					finish();
				}
				else if(which == 1)
				{
					// openIntroActivity already calls finish, and control still falls through to
					// the dismiss and finish below.
					openIntroActivity();
				}
				else
				{
					AttendanceUtils.openUrl(activityContext, items[which]);
				}

				if(PushProcessSelectActivity.this.dialog != null && PushProcessSelectActivity.this.dialog.isShowing()) PushProcessSelectActivity.this.dialog.dismiss();
				finish();
			}
		});

		dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(PushProcessSelectActivity.this.dialog != null && PushProcessSelectActivity.this.dialog.isShowing()) PushProcessSelectActivity.this.dialog.dismiss();
				finish();
			}
		});

		// The dialog is shown only while the activity is not already finishing.
		if(!isFinishing()) dialog.show();
	}
}
