/*
 * Main drug browser built on a tab host with three tabs. The first tab shows an expandable drug
 * list backed by DrugAdapterExp; the other two host FragmentDrugList and FragmentDrugCategoryList.
 * A title bar button toggles a search panel, and its AutoCompleteTextView is fed the full drug
 * list through SearchDrugAdapter. Picking a drug from the list or from search opens DrugDetails
 * with the id under "key_drugID". fetchDrugs reloads the list in onCreate, in every onResume and
 * on each adapter onRefresh, so favourites changed in DrugDetails show on return.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.drugs.adapter.DrugAdapterExp;
import com.melvania.drugs.adapter.SearchDrugAdapter;
import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.fragment.FragmentDrugCategoryList;
import com.melvania.drugs.fragment.FragmentDrugList;
import com.melvania.drugs.utils.DrugUtility;
import com.melvania.interfaces.OnRefresh;

import java.util.ArrayList;

/**
 * The {@link DrugLauncher} is used for display a list of all drugs grouped
 * by category
 * 
 */
public class DrugLauncher extends ActionBarActivity implements
		ExpandableListView.OnChildClickListener, OnRefresh {

	private static final String TAG = DrugLauncher.class.getSimpleName();
	private ExpandableListView expListView;

	private DrugAdapterExp mDrugAdapterExp;
	/**
	 * Holds this activity and serves as the Context for adapters, the database handler and the
	 * intents built inside anonymous listeners.
	 */
	private DrugLauncher mContext;

	private FragmentTabHost mTabHost;
	private ActionBar mActionBar;

	private LinearLayout mSearchContainerOuter;

	private LinearLayout mSearchContainerInner;

	private AutoCompleteTextView mAutoCompleteSearch;

	/**
	 * Kept as a field so the item click listener can map a dropdown position back to its Drug.
	 */
	private SearchDrugAdapter searchDrugAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.drug_activity_launcher);
		mContext = this;

		expListView = (ExpandableListView) findViewById(R.id.Drug_a_laun_expList);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must be called before any addTab; the fragment tabs are placed in
		// R.id.drug_a_laun_realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.drug_a_laun_realtabcontent);
		// This tab uses setContent with a view id, so it shows the existing expandable list rather
		// than a fragment.
		mTabHost.addTab(mTabHost.newTabSpec("drugs").setIndicator(getString(R.string.drug_tab_drugs)).setContent(R.id.Drug_a_laun_expList));
		mTabHost.addTab(mTabHost.newTabSpec("az").setIndicator(getString(R.string.drug_tab_az)), FragmentDrugList.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("categories").setIndicator(getString(R.string.drug_tab_categories)), FragmentDrugCategoryList.class, null);

		// The adapter calls back through OnRefresh so this activity reloads its data. It must be
		// attached to the list before fetchDrugs, which fills it and expands groups.
		mDrugAdapterExp = new DrugAdapterExp(mContext);
		mDrugAdapterExp.setOnRefresh(this);
		expListView.setOnChildClickListener(this);
		expListView.setAdapter(mDrugAdapterExp);
		fetchDrugs();

		// setTitlebar runs before setSearchView, but the search toggle reads the search fields
		// only when clicked, and by then they are assigned.
		setTitlebar();

		setSearchView();

	}

/**
 * 
 * this method is used for set Activity views
 * 
 */
	private void setSearchView() {

		mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.edt_searchView);
		mSearchContainerOuter = (LinearLayout) findViewById(R.id.ll_search_outer);
		mSearchContainerInner = (LinearLayout) findViewById(R.id.ll_search_inner);

		mAutoCompleteSearch.setTextColor(getResources().getColor(
				android.R.color.black));

		mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Switches to a blank background once text is entered, and back to the original
				// background when the field is emptied.
				if (!TextUtils.isEmpty(s.toString())) {
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg_blank);
				} else {
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg);
				}
			}

		});

		mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The drug is looked up through the same adapter that produced the clicked
				// dropdown row.
				Drug item = searchDrugAdapter.getItem(position);

				Intent intent = new Intent(mContext, DrugDetails.class);

				intent.putExtra("key_drugID", item.getId());

				startActivity(intent);

				mAutoCompleteSearch
						.setText(DrugUtility.camelCase(item.getName()));

			}
		});

		DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
		// The suggestion source is loaded once here; unlike the expandable list, it is not
		// reloaded in onResume.
		ArrayList<Drug> mDruglistAll = databaseHandler.getDruglist();

		searchDrugAdapter = new SearchDrugAdapter(mContext,
				mDruglistAll);
		mAutoCompleteSearch.setAdapter(searchDrugAdapter);
		
	}

/**
 * 
 * this method is used for set titlebar
 * 
 */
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
		mLLSearch.setVisibility(View.VISIBLE);
		mLLSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Works as a toggle. Hiding the panel also clears the text; showing it focuses the
				// field and asks for the soft keyboard.
				if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {

					mAutoCompleteSearch.setText("");
					mSearchContainerOuter.setVisibility(View.GONE);

				} else {

					mSearchContainerOuter.setVisibility(View.VISIBLE);
					mAutoCompleteSearch.setFocusable(true);
					mAutoCompleteSearch.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(mAutoCompleteSearch,
							InputMethodManager.SHOW_IMPLICIT);

				}

			}
		});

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

	/**
	 * methods used for fetching drug group from database
	 * 
	 */
	public void fetchDrugs() {
		DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
		ArrayList<Drug> mDruglist = mDatabaseHandler.getDruglist();

		mDrugAdapterExp.setDrugList(mDruglist);
		// Expands groups 0 and 1 on every reload.
		expListView.expandGroup(0);
		expListView.expandGroup(1);
		// groups stay expanded; clicks on group headers are consumed
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Notifies the list after the new data and the group expansion are in place.
		mDrugAdapterExp.notifyDataSetChanged();
	}

	/**
	 * methods used for fetching drug group item from list
	 * 
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.d(TAG, "item clicked");
		// The child is read from the adapter by group and child position to get the id passed to
		// DrugDetails.
		Drug child = mDrugAdapterExp.getChild(groupPosition, childPosition);
		Intent intent = new Intent(mContext, DrugDetails.class);
		intent.putExtra("key_drugID", child.getId());
		startActivity(intent);

		Log.d(TAG, "Drug name" + child.getName());
		// Returning false tells the list that this listener did not fully handle the click.
		return false;
	}

	@Override
	public void onRefresh() {

		fetchDrugs();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen; on first launch this gives a second load right
		// after the one in onCreate.
		fetchDrugs();
	}
}
