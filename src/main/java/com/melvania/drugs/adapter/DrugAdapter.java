/*
 * Feeds drug names into a one-line list and tells the index bar where each letter starts. The row
 * text and the section lookups both go through getText, so a subclass that changes getText changes
 * what is shown and how it is indexed together. setDrugList swaps the list and refreshes the view
 * in one step.
 */
package com.melvania.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.utils.DrugUtility;
import com.melvania.drugs.utils.StringMatcher;

import java.util.ArrayList;

/**
 * Rows of drug names, indexed by their first letter for the IndexableListView.
 */
public class DrugAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Section 0 is "#", for names starting with a digit; sections 1 to 26 are the letters A to Z.
	 */
	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ArrayList<Drug> mDruglist = new ArrayList<Drug>();
	private LayoutInflater inflater;

	public DrugAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setDrugList(ArrayList<Drug> Druglist) {
		this.mDruglist = Druglist;
		notifyDataSetChanged();
	}

	protected String getText(Drug drug) {
		return DrugUtility.camelCase(drug.getName());
	}

	@Override
	public int getCount() {
		return mDruglist.size();
	}

	@Override
	public Drug getItem(int position) {
		return mDruglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the drug's own id, not from its position.
		return mDruglist.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getText(getItem(position)));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[SECTIONS.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
		return sections;
	}

	/**
	 * The first row whose text starts with the section's letter ("#": with a digit), else the
	 * nearest section before it that has rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Starts at the requested section and walks back. Asking for "C" (3) when no row starts
		// with C tries B, then A, then "#", and gives 0 when none match. Each try scans every row,
		// so a miss can cost sections times rows checks.
		for (int s = section; s >= 0; s--) {
			for (int i = 0; i < getCount(); i++) {
				String first = getText(getItem(i)).substring(0, 1).toUpperCase();
				if (s == 0 ? Character.isDigit(first.charAt(0))
						: StringMatcher.match(first, String.valueOf(SECTIONS.charAt(s)))) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position past the end maps to the first section instead of failing.
		if (position >= getCount()) {
			return 0;
		}
		// The upper-cased first letter is looked up in SECTIONS: "aspirin" gives "A", index 1. A
		// digit or any other character is not found and falls to 0, the "#" section.
		int section = SECTIONS.indexOf(getText(getItem(position)).substring(0, 1).toUpperCase());
		return section < 0 ? 0 : section;
	}
}
