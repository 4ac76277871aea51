/*
 * Turns a list of diagnosis records into list rows showing the name, a red-flag icon and, when
 * child entries exist, an expander. Tapping the expander toggles a nested list of child diagnoses.
 * Tapping a child opens KnowledgeWebActivity with that child's knowledge URL. The why icon opens
 * WhyThisDiagnosesActivity with the record's why URL and weightage. changeDataSet swaps in a new
 * list and redraws the rows.
 */
package com.wellalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellalix.KnowledgeWebActivity;
import com.wellalix.WhyThisDiagnosesActivity;
import com.wellalix.pojo.Dignoses;
import com.selterel.R;

import java.util.ArrayList;

public class DiagnosesAdapter extends BaseAdapter {
	public class Holder {
		TextView tv;
		ImageView child;
		ImageView redFlag;
		ImageView whyDiagnoses;
		ListView childDaignosesListView;

	}

	private ArrayList<Dignoses> data;
	/**
	 * Static, and replaced by each new adapter's constructor; getView inflates every row with it.
	 */
	public static LayoutInflater inflater = null;
	private Activity activity;

	public DiagnosesAdapter(Activity a, ArrayList<Dignoses> arraylist) {
		this.activity = a;
		this.data = arraylist;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and Holder, so the listeners below capture this row's views
		// and record.
		final View vi = inflater.inflate(R.layout.isabel_adapter_dignosis, null);
		final Holder holder=new Holder();
		holder.tv = (TextView) vi.findViewById(R.id.diagnoses_name);
		holder.child = (ImageView) vi.findViewById(R.id.have_child);
		holder.redFlag = (ImageView) vi.findViewById(R.id.red_flag);
		holder.whyDiagnoses = (ImageView) vi.findViewById(R.id.why_diagnoses);
		holder.childDaignosesListView = (ListView) vi
				.findViewById(R.id.childDiagnosisList);
		final Dignoses pojo = data.get(position);
		holder.tv.setText(pojo.getDiagnosesName());
		final String redFlag = pojo.getRedFlag();
		final String havechild = pojo.getChildCategoriesUrl();
		// The flag is a string, and any value containing "true" shows the icon.
		if (redFlag.contains("true")) {
			holder.redFlag.setVisibility(ImageView.VISIBLE);
		} else {
			holder.redFlag.setVisibility(ImageView.GONE);
		}
		// A child URL equal to the literal text "null" marks a record without children, so the
		// expander is hidden.
		if (!havechild.equals("null")) {
			holder.child.setVisibility(ImageView.VISIBLE);
			holder.child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// isShown decides the toggle. A visible list collapses and its icon turns to
					// plus. Otherwise the list expands, shows minus, and gets a fresh adapter on
					// every expand.
					if (holder.childDaignosesListView.isShown()) {
						holder.childDaignosesListView.setVisibility(ListView.GONE);
						holder.child.setImageResource(R.drawable.plus);
					} else {
						holder.childDaignosesListView.setVisibility(ListView.VISIBLE);
						holder.child.setImageResource(R.drawable.minus);
						childDiagnosesAdapter adapter = new childDiagnosesAdapter(
								activity, pojo.getChildDiagnoses());
						holder.childDaignosesListView.setAdapter(adapter);
						holder.childDaignosesListView
								.setOnItemClickListener(new OnItemClickListener() {
									// This position indexes the child list and shadows the row
									// position.
									@Override
									public void onItemClick(
											AdapterView<?> parent, View itemView,
											int position, long id) {
										Intent knowledgeIntent = new Intent(
												activity,
												KnowledgeWebActivity.class);
										knowledgeIntent
												.putExtra(
														"url",
														pojo.getChildDiagnoses()
																.get(position)
																.getChildKnowledgeUrl());
										activity.startActivity(knowledgeIntent);
									}
								});
					}
				}
			});
		} else {
			holder.child.setVisibility(ImageView.GONE);
		}
		holder.whyDiagnoses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent whyIntent = new Intent(activity,
						WhyThisDiagnosesActivity.class);
				// These keys match the extras WhyThisDiagnosesActivity reads. That activity picks
				// them up only when "whyUrl" is present.
				whyIntent.putExtra("whyUrl", pojo.getWhyDiagnosesUrl());
				whyIntent.putExtra("weightage", pojo.getWeightage());
				activity.startActivity(whyIntent);
			}
		});
		return vi;
	}

	/**
	 * Stores the given list reference rather than a copy. notifyDataSetChanged then makes the list
	 * view rebuild its rows.
	 */
	public void changeDataSet(ArrayList<Dignoses> temp) {
		data = temp;
		notifyDataSetChanged();
	}
}
