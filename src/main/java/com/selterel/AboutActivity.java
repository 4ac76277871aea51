/*
 * Shows the About screen: a custom action bar carrying the about title with the search area
 * hidden, and a feedback row. Taps on the feedback row and on the action-bar back area both go to
 * the one onClick. The feedback row opens FeedbackDialogFragment, and the back area acts like the
 * Back key. onStart and onStop report foreground entry and exit to PollingUtility.
 */
package com.selterel;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.utility.PollingUtility;
import com.selterel.dialogfragment.FeedbackDialogFragment;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

	private LinearLayout mBackClick;

	private ActionBar mActionBar;
	private LinearLayout LLFeedBack_mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation is locked to portrait only when the portrait_only resource is true, so
		// configurations where it is false keep rotation.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitlebar();
		setContentView(R.layout.activity_about);
		LLFeedBack_mail = (LinearLayout) findViewById(R.id.feed_back_mail);
		LLFeedBack_mail.setOnClickListener(this);

	}

	private void setTitlebar() {

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

		View view = mActionBar.getCustomView();
		mBackClick = (LinearLayout) view
				.findViewById(R.id.pms_a_tools_titlebar_ll_back);
		LinearLayout mSearchClick=(LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
		// INVISIBLE rather than GONE keeps the search area's space, so the title and back area
		// stay where the shared title-bar layout puts them.
		mSearchClick.setVisibility(LinearLayout.INVISIBLE);
		mBackClick.setOnClickListener(this);
		TextView mTitle = (TextView) view
				.findViewById(R.id.pms_a_tools_titlebar_tv_title);
		mTitle.setText(getResources().getString(R.string.title_about));

	}

	@Override
	public void onClick(View v) {
		// The same listener serves a view in the content layout and one in the action bar's custom
		// view, so the ids from both layouts are told apart here.
		switch (v.getId()) {
		case R.id.feed_back_mail:
			FeedbackDialogFragment feedback = new FeedbackDialogFragment();
			// The "feedback_dialog" tag lets the fragment manager find this dialog again later.
			feedback.show(getSupportFragmentManager(), "feedback_dialog");
			break;
		case R.id.pms_a_tools_titlebar_ll_back:
			onBackPressed();
			break;

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with the false call in onStop so PollingUtility sees each visible span of this
		// screen.
		PollingUtility.notifyForegroundStateChanged(this, true);
	}
	
	
	@Override
	protected void onStop() {
		
		super.onStop();
		PollingUtility.notifyForegroundStateChanged(this, false);
	}
}
