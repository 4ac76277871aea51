/*
 * Shows one drug's characteristics and lets the user toggle it as a favourite. onCreate reads the
 * drug id from the launching intent. It loads the Drug and its characteristic groups through
 * DatabaseHandler, binds them to an expandable list, and then builds the title bar. setTitlebar
 * must run after the drug is loaded, because the star icon and its click handler both read
 * mDrugByDrugId. The favourite state lives on that Drug object and is written back to the database
 * on every toggle.
 */
package com.selterel;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.drugs.adapter.DrugDetailEXPAdapter;
import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.dto.DrugCharactristicsList;
import com.melvania.drugs.utils.DrugUtility;

import java.util.ArrayList;

/**
 * The {@link DrugDetails} for displaying all characteristics values under a
 * drug
 * 
 */
public class DrugDetails extends ActionBarActivity {

	private Drug mDrugByDrugId;
	private String mTitle;
	private ActionBar mActionBar;
	/**
	 * Both star drawables are loaded once in onCreate and swapped on the title bar image to
	 * reflect the favourite state.
	 */
	private Drawable mFavouriteOff, mFavouriteOn;
	private DatabaseHandler mDatabaseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.drug_activity_drugdetails);
		mFavouriteOff = getResources()
				.getDrawable(R.drawable.btn_star_big_off);
		mFavouriteOn = getResources().getDrawable(
				R.drawable.btn_star_big_on_pressed);

		ExpandableListView mEXPLVDrugDetails = (ExpandableListView) findViewById(R.id.drugdeatils_expLv);
		TextView mDruganme = (TextView) findViewById(R.id.drugdeatils_drugname);
		mDatabaseHandler = new DatabaseHandler(this);
		ArrayList<DrugCharactristicsList> mCharacteristicsList;

		if (getIntent() != null) {

			// The id arrives under "key_drugID", the key DrugLauncher and DrugListActivity use; 0
			// is the value when the extra is absent.
			long mDrugId = getIntent().getLongExtra("key_drugID", 0);
			mDrugByDrugId = mDatabaseHandler.getDrugByDrugId(mDrugId);

			mCharacteristicsList = mDatabaseHandler
					.getCharacteristics(mDrugByDrugId);
			DrugDetailEXPAdapter drugDetailAdapter = new DrugDetailEXPAdapter(
					this, mCharacteristicsList);
			mEXPLVDrugDetails.setAdapter(drugDetailAdapter);
			mDruganme.setText(DrugUtility.camelCase(mDrugByDrugId.getName()));
		}
		// Runs after the drug is loaded, since the title bar reads the favourite flag from
		// mDrugByDrugId.
		setTitlebar();

	}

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
		final ImageView favouriteImage = (ImageView) view
				.findViewById(R.id.pms_a_tools_titlebar_img_search);

		// 1 marks a favourite drug, 2 a non-favourite one
		mLLSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any value other than 1 counts as not favourite, so a click from 0 or from 2 both
				// lead to 1. The in-memory Drug is updated first and then persisted, so the icon,
				// the object and the database agree.
				if (mDrugByDrugId.getFavourites() == 1) {

					favouriteImage.setImageDrawable(mFavouriteOff);
					mDrugByDrugId.setFavourites(2);
					mDatabaseHandler.setFavourites(mDrugByDrugId);

				} else {

					favouriteImage.setImageDrawable(mFavouriteOn);
					mDrugByDrugId.setFavourites(1);
					mDatabaseHandler.setFavourites(mDrugByDrugId);
				}

			}
		});

		// Sets the initial star to match the stored flag before any click.
		if (mDrugByDrugId.getFavourites() == 1) {

			favouriteImage.setImageDrawable(mFavouriteOn);

		} else {

			favouriteImage.setImageDrawable(mFavouriteOff);
		}

		mBackClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		TextView title = (TextView) view
				.findViewById(R.id.pms_a_tools_titlebar_tv_title);
		title.setText(mTitle);
		// The title view is hidden, and the drug name appears in the layout's own TextView set in
		// onCreate.
		title.setVisibility(View.GONE);

	}

}
