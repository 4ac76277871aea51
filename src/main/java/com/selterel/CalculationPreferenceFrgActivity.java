/*
 * Hosts the calculation settings screen. The action bar is given a custom title bar, the layout is
 * inflated, and a SettingFragment fills itself from the calculations_settings preference XML. The
 * title bar's back area routes to onBackPressed. onStart and onStop report the screen entering and
 * leaving the foreground to PollingUtility.
 */
package com.selterel;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.utility.PollingUtility;

/**
 * this is the setting screen for calculation activity
 * 
 */
public class CalculationPreferenceFrgActivity extends ActionBarActivity
		implements View.OnClickListener {

	private LinearLayout mBackClick;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is fetched before setContentView and customised at once; setTitlebar
		// depends on mActionBar being non-null at this point.
		mActionBar = getSupportActionBar();
		setTitlebar();
		setContentView(R.layout.medi_activity_calculation_preference_frg);
		// The fragment is added only on first creation; after a configuration change the fragment
		// manager restores the existing one, and replacing it again would throw away that restored
		// instance.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, new SettingFragment()).commit();
		}
	}

	private void setTitlebar() {

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));
		View view = mActionBar.getCustomView();

		mBackClick = (LinearLayout) view
				.findViewById(R.id.pms_a_tools_titlebar_ll_back);
		TextView title = (TextView) view
				.findViewById(R.id.pms_a_tools_titlebar_tv_title);
		title.setText("setting");

		LinearLayout mLLSearch = (LinearLayout) view
				.findViewById(R.id.pms_a_tools_titlebar_ll_search);

		// INVISIBLE hides the search area but keeps its space in the title bar layout.
		mLLSearch.setVisibility(View.INVISIBLE);
		mBackClick.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * Declared static so the framework can re-create the fragment on restore without needing an
	 * enclosing activity instance.
	 */
	public static class SettingFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.calculations_settings);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		PollingUtility.notifyForegroundStateChanged(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PollingUtility.notifyForegroundStateChanged(this, false);
	}
}
