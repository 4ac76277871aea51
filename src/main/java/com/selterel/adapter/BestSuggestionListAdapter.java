/*
 * Reuses ListViewAdapter's tablet-mode row highlighting for AntiBiotics items, passing the row
 * layout resource to its protected constructor.
 */
package com.selterel.adapter;

import android.content.Context;

import com.melvania.entities.AntiBiotics;

import java.util.List;

/**
 * Search list of antibiotic guides, highlighted like the calculations list.
 */
public class BestSuggestionListAdapter extends ListViewAdapter<AntiBiotics> {

	public BestSuggestionListAdapter(Context context, int resource, List<AntiBiotics> items) {
		super(context, resource, items);
	}
}
