/*
 * Shows an incoming push notification's title and message as a bare screen, with the info bar,
 * toolbar and bottom bar hidden, and reads both aloud. All inputs come from the launching intent's
 * TITLE, MESSAGE and URLS extras, which are read once in onCreate. When URLs are present they are
 * listed as tappable rows; tapping one opens it through AttendanceUtils.openUrl and closes the
 * screen. The confirm button only closes the screen.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.AttendanceUtils;

public class PushAlertDialogActivity extends BaseFragmentActivity
{
	public ListView popupListView;
	public TextView titleTextView;
	public TextView messageTextView;
	public Button confirmButton;

	/**
	 * Kept as a field because the row click listener looks up the tapped URL by position, and the
	 * list rows come from this same array in the same order.
	 */
	public String[] urls;
	public Context activityContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setInfoBarVisibility(View.GONE);
		setToolbarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);

		activityContext = this;

		//get parameters
		Intent intent = getIntent();
		// If TITLE or MESSAGE is absent, getStringExtra returns null, and the string concatenation
		// passed to speak then contains the literal text "null".
		String title = intent.getStringExtra("TITLE");
		String message = intent.getStringExtra("MESSAGE");
		urls = intent.getStringArrayExtra("URLS");

		//read the message aloud via TTS
		speak(title + message);

		//initialize layout
		setContentView(R.layout.push_alert_dialog_activity);

		titleTextView = (TextView)findViewById(R.id.popup_title_tv);
		messageTextView = (TextView)findViewById(R.id.popup_message_tv);
		confirmButton = (Button)findViewById(R.id.popup_confirm_btn);
		popupListView = (ListView)findViewById(R.id.popup_listview);

		//setup view
		titleTextView.setText(title);
		messageTextView.setText(message);

		// The list is shown only when the array holds at least one URL; a null or empty array
		// hides it, leaving just the title, message and confirm button.
		if(urls != null && urls.length > 0)
		{
			popupListView.setVisibility(View.VISIBLE);
			ArrayAdapter<String> listViewArrayAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_list_item_1, urls)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					// simple_list_item_1 inflates a TextView, so this cast holds. Recycled rows
					// come back through convertView and are restyled here on every call.
					TextView item = (TextView)super.getView(position, convertView, parent);

					item.setTextColor(activityContext.getResources().getColor(R.color.colorPrimary));

					item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

					return item;
				}
			};
			popupListView.setAdapter(listViewArrayAdapter);

			popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position maps straight to urls[position] because the adapter wraps that
					// array with no header or extra rows. For example, tapping the third row opens
					// urls[2].
					AttendanceUtils.openUrl(activityContext, urls[position]);
					finish();
				}
			});
		}
		else
		{
			popupListView.setVisibility(View.GONE);
		}

		// Confirm closes the screen without opening any URL.
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				finish();
			}
		});
	}
}
