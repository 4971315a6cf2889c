/*
 * Shows a single Q&A article. The article arrives as the Parcelable extra QNA_ARTICLE_ROW_ITEM and
 * is handed to QnaArticleFragment's constructor. The article is reloaded only from the refresh
 * menu item; unlike the board list screen, onResume only speaks the screen name.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaArticleRowItem;

import unnamed.QnaArticleFragment;

public class QnaBoardViewActivity extends BaseFragmentActivity
{
	public QnaArticleFragment viewFragment;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Get defaultData from Intent
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none and the next line would then dereference null. If the key is missing, getParcelable
		// returns null and that null is passed on to the fragment.
		Bundle bundle = intent.getExtras();
		QnaArticleRowItem searchDefaultData = bundle.getParcelable("QNA_ARTICLE_ROW_ITEM");
		
		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);
		
		getSupportActionBar().setTitle(getString(R.string.menu_qnaboard_view));
		
		// The selected article reaches the fragment through its constructor rather than through
		// fragment arguments.
		viewFragment = new QnaArticleFragment(searchDefaultData);
		replaceFragment(viewFragment);	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_menu_item_v2, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Refresh here speaks the reload notice and then calls the fragment's reloadArticle.
		// Nothing else is reloaded from this activity.
		if(item.getItemId() == R.id.refresh_menu_item && viewFragment != null)
		{
			speak(getString(R.string.reload));
			viewFragment.reloadArticle();
		}

		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Resuming only announces the screen and does not reload the article.
		speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_qnaboard_view)));
	}
}
