/*
 * Feeds an expandable list of drug details where each group is one DrugCharactristicsList. A group
 * shows its role name and an arrow that points up when expanded and down when collapsed. Each
 * child shows one characteristic's concept value after DrugUtility.replaceSquareBracket. Group and
 * child rows share one layout, each hiding the parts it doesn't use.
 */
package com.melvania.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.drugs.dto.DrugCharacteristics;
import com.melvania.drugs.dto.DrugCharactristicsList;
import com.melvania.drugs.utils.DrugUtility;
import com.selterel.R;

import java.util.ArrayList;

public class DrugDetailEXPAdapter extends BaseExpandableListAdapter {
	private ArrayList<DrugCharactristicsList> mDrugCharactristicsListList;
	private Context mContext;
	private LayoutInflater inflate;

	public DrugDetailEXPAdapter(
			Context context,
			ArrayList<DrugCharactristicsList> DrugCharactristicsListList) {
		// The caller's list is kept as is, not copied; group and child counts follow its current
		// contents.
		this.mDrugCharactristicsListList = DrugCharactristicsListList;
		this.mContext = context;
		inflate = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return mDrugCharactristicsListList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDrugCharactristicsListList.get(groupPosition)
				.getDrugCharacteristics().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is never reused, so each
		// visibility setting below starts from the layout's defaults.
		View view = inflate.inflate(R.layout.drug_v_drug_item_detail, parent,
				false);

		TextView RoleName = (TextView) view.findViewById(R.id.drug_role);
		TextView RoleProperties = (TextView) view
				.findViewById(R.id.drug_role_detail);
		ImageView imgExp = (ImageView) view.findViewById(R.id.drug_img_exp);
		imgExp.setVisibility(View.VISIBLE);

		RoleProperties.setVisibility(View.GONE);
		RoleName.setText(mDrugCharactristicsListList.get(groupPosition)
				.getRoleName());

		// The arrow shows the current state: up when the group is open, down when it is closed.
		if (isExpanded)
			imgExp.setImageResource(R.drawable.arrow_up_exp);
		else
			imgExp.setImageResource(R.drawable.arrow_down_exp);

		return view;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = inflate.inflate(R.layout.drug_v_drug_item_detail, parent,
				false);

		TextView RoleName = (TextView) view.findViewById(R.id.drug_role);
		TextView RoleProperties = (TextView) view
				.findViewById(R.id.drug_role_detail);
		ImageView imgExp = (ImageView) view.findViewById(R.id.drug_img_exp);

		RoleName.setVisibility(View.GONE);
		imgExp.setVisibility(View.GONE);

		// Goes from the group to the characteristic at childPosition and then to its concept
		// value; both positions must be in range of the lists counted above.
		String replaceSquareBracket = DrugUtility
				.replaceSquareBracket(mDrugCharactristicsListList
						.get(groupPosition).getDrugCharacteristics()
						.get(childPosition).getConceptValue());

		RoleProperties.setText(replaceSquareBracket);

		return view;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false marks no child row as selectable.
		return false;
	}

}
