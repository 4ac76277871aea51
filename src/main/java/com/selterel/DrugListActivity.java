/*
 * Lists the drugs of one category and opens DrugDetails for the tapped drug. The category id
 * arrives as the long extra "key_superconcept". When it is non-zero, DatabaseHandler loads that
 * category's drugs into a DrugAdapter bound to the ListView. onItemClick reads the Drug back from
 * the list's adapter and passes its id and name on in the intent.
 */
package com.selterel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvania.drugs.adapter.DrugAdapter;
import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;

import java.util.ArrayList;

/**
 * 
 * the {@link DrugListActivity} here display list of drugs under group
 * 
 * 
 */
public class DrugListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ListView mLVDrugList;
	private ActionBar mActionBar;
	/**
	 * This activity, used as the Context when the click handler builds its intent.
	 */
	private DrugListActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext=this;
		setContentView(R.layout.drug_activity_list);
		mLVDrugList = (ListView) findViewById(R.id.drugListActivity_lv_druglist);

		mLVDrugList.setOnItemClickListener(this);

		// intent extra "key_superconcept" holds the category id

		long superconcept = getIntent().getLongExtra("key_superconcept",
				0);

		DrugAdapter drugAdapter = new DrugAdapter(this);

		// 0 is the default when the extra is missing; in that case no adapter is set and the list
		// stays empty.
		if (superconcept != 0) {

			DatabaseHandler databaseHandler = new DatabaseHandler(this);
			ArrayList<Drug> drugListFromCategory = databaseHandler
					.getDrugListFromCategory(superconcept);

			drugAdapter.setDrugList(drugListFromCategory);
			mLVDrugList.setAdapter(drugAdapter);

		}

		setTitlebar();
	}

	/**
	 * it will be called when user will select any drug item from the list
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter comes from the clicked parent, which is the DrugAdapter set in onCreate;
		// clicks are only possible once that adapter exists.
		DrugAdapter drugAdapter = (DrugAdapter) parent.getAdapter();
		Drug drug = drugAdapter.getItem(position);
		long id2 = drug.getId();
		String drugname = drug.getName();

		Intent intent = new Intent(mContext, DrugDetails.class);
		// Uses the same "key_drugID" key that DrugDetails reads.
		intent.putExtra("key_drugID", id2);
		intent.putExtra("key_drugName", drugname);
		startActivity(intent);
		setTitlebar();
	}

	@SuppressWarnings("deprecation")
	private void setTitlebar() {

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));
		View view = mActionBar.getCustomView();

		LinearLayout mBackClick = (LinearLayout) view
				.findViewById(R.id.pms_a_tools_titlebar_ll_back);
		LinearLayout mLLSearch = (LinearLayout) view
				.findViewById(R.id.pms_a_tools_titlebar_ll_search);
		// Search is not offered here; INVISIBLE keeps its space in the title bar.
		mLLSearch.setVisibility(View.INVISIBLE);
		mBackClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		TextView mTitle = (TextView) view
				.findViewById(R.id.pms_a_tools_titlebar_tv_title);
		mTitle.setText(getResources().getString(R.string.title_drug_list));

	}

}
