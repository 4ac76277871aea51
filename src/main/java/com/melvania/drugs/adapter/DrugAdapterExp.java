/*
 * Feeds an expandable drug list with two fixed groups built from one list. Group 0, "Favourites",
 * holds drugs whose favourites flag is 1; group 1, "Drugs", holds every drug, favourites included.
 * Rows in the favourites group show a star whose tap flips the flag between 1 and 2, saves it
 * through DatabaseHandler and calls the refresh listener. Rows in the drugs group show an arrow
 * instead. setDrugList must run before the list shows anything, since the groups stay empty until
 * then.
 */
package com.melvania.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.utils.DrugUtility;
import com.melvania.interfaces.OnRefresh;
import com.selterel.R;

import java.util.ArrayList;

public class DrugAdapterExp extends BaseExpandableListAdapter {

	private final String TAG = DrugAdapterExp.class.getSimpleName();
	private OnRefresh mListenrRefresh;
	/**
	 * Index 0 is the favourites list and index 1 the full list; empty until setDrugList fills it,
	 * so getGroupCount is 0 before that.
	 */
	private ArrayList<ArrayList<Drug>> mDrugFiltered;
	private ArrayList<Drug> mDruglist;
	private LayoutInflater infalInflater;
	private Context mContext;
	private DatabaseHandler mDatabaseHandler;

	public DrugAdapterExp(Context context) {
		this.mContext = context;
		this.mDrugFiltered = new ArrayList<ArrayList<Drug>>();
		this.infalInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDatabaseHandler = new DatabaseHandler(mContext);
	}

	public void setOnRefresh(OnRefresh listner) {
		this.mListenrRefresh = listner;
	}

	/**
	 * Keeps the caller's list and rebuilds both groups from it: with A flagged 1 and B flagged 2,
	 * group 0 is [A] and group 1 is [A, B]. Any flag other than 1 puts a drug in group 1 only.
	 */
	public void setDrugList(ArrayList<Drug> Druglist) {
		this.mDruglist = Druglist;
		ArrayList<Drug> drugFavourites = new ArrayList<Drug>();
		ArrayList<Drug> drugUnFavourites = new ArrayList<Drug>();

		for (int i = 0; i < mDruglist.size(); i++) {
			Drug drug = mDruglist.get(i);
			if (drug.getFavourites() == 1)
				drugFavourites.add(drug);

			drugUnFavourites.add(drug);
		}

		// Clearing first keeps exactly two groups however many times this runs.
		mDrugFiltered.clear();
		mDrugFiltered.add(drugFavourites);
		mDrugFiltered.add(drugUnFavourites);
	}

	@Override
	public int getGroupCount() {
		return mDrugFiltered.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mDrugFiltered.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Drug getChild(int groupPosition, int childPosition) {
		return this.mDrugFiltered.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come from the drug id, so a favourite carries the same id in both groups.
		return this.mDrugFiltered.get(groupPosition).get(childPosition)
				.getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			row = infalInflater
					.inflate(R.layout.drug_v_exp_druglist_parent, null);
		}

		ImageView cat_icon = (ImageView) row.findViewById(R.id.cat_icon);
		TextView lblListHeader = (TextView) row
				.findViewById(R.id.txt_antibiotic_group);

		if (groupPosition == 0) {
			lblListHeader.setText("Favourites");
			cat_icon.setImageResource(R.drawable.cal_cat0);
		} else {
			lblListHeader.setText("Drugs");
			cat_icon.setImageResource(R.drawable.cat_drug);
		}

		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		final Drug drug = this.mDrugFiltered.get(groupPosition).get(
				childPosition);

		View row = convertView;

		if (row == null) {
			row = infalInflater.inflate(R.layout.drug_v_exp_druglist_child,
					null);
		}

		TextView txtListChild = (TextView) row
				.findViewById(R.id.txt_antibiotic_child);

		txtListChild.setText(DrugUtility.camelCase(drug.getName()));
		ImageView star = (ImageView) row.findViewById(R.id.star);
		ImageView arrow = (ImageView) row.findViewById(R.id.img_arrow_left_med);
		
		// A new listener is set on every bind because rows are recycled, and each must toggle the
		// drug it shows now.
		star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flag 1 becomes 2 and any other value becomes 1. The refresh listener must be set
				// through setOnRefresh first, as it is called without a check.
				if (drug.getFavourites() == 1) {
					drug.setFavourites(2);
					mDatabaseHandler.setFavourites(drug);
				} else {
					drug.setFavourites(1);
					mDatabaseHandler.setFavourites(drug);
				}

				mListenrRefresh.onRefresh();

			}
		});

		// Both branches set both views because a recycled row may come from the other group.
		if (groupPosition == 0) {
			star.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		} else {
			star.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}

		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
