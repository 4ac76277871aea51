/*
 * Shows Drug names in a dropdown list and narrows them by a case-insensitive substring match on
 * the name. The constructor keeps a separate copy of the starting list, and both ways of filtering
 * search that copy rather than the shown list. filter(String) clears and refills mListItems in
 * place on the calling thread, while the Filter subclass builds a fresh list and points mListItems
 * at it in publishResults. getCount, getItem and getView all read mListItems, so whatever it
 * currently holds is what the list displays.
 */
package com.melvania.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.drugs.dto.Drug;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchDrugAdapter extends ArrayAdapter<Drug> implements Filterable {
	private LayoutInflater inflater;
	private List<Drug> mListItems;
	private Context mContext;
	private TestListAdapterFilter adapterFilter;
	/**
	 * Full set of drugs, taken once at construction; emptying mListItems during filtering never
	 * loses entries because matches are always drawn from here.
	 */
	private final List<Drug> mListItemsCopy;

	public SearchDrugAdapter(Context context, List<Drug> cardList) {
		super(context, android.R.layout.simple_dropdown_item_1line, cardList);
		this.mContext = context;
		this.mListItems = cardList;
		inflater = LayoutInflater.from(this.mContext);
		
		mListItemsCopy = new ArrayList<Drug>();
		mListItemsCopy.addAll(mListItems);
		
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Drug getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row's position in the current filtered list, so the same drug can get
		// a different id after filtering.
		return position;
	}

	@Override
	public View getView(int position, View converterView, ViewGroup parent) {
		ViewHolder holder;
		if (converterView == null) {
			holder = new ViewHolder();
			converterView = inflater.inflate(R.layout.pms_autocomplete_listview,
					null);
			holder.calculations = (TextView) converterView
					.findViewById(R.id.calculations);
			holder.icon = (ImageView) converterView.findViewById(R.id.icon);

			converterView.setTag(holder);
		} else {
			holder = (ViewHolder) converterView.getTag();
		}

		holder.calculations.setText(mListItems.get(position).getName());
		// Every row shows the same launcher icon.
		holder.icon.setImageResource(R.drawable.ic_launcher);
		
		return converterView;
	}

	@Override
	public Filter getFilter() {
		if (adapterFilter == null) {
			adapterFilter = new TestListAdapterFilter();
		}
		return adapterFilter;
	}
	
	public void updateFilter(CharSequence constraint)
	{
		// Nothing happens until getFilter has run once, since the filter object is created lazily
		// there.
		if (adapterFilter != null) {
			adapterFilter.filter(constraint);
		}
	}
	
	
	public void filter(String charText)
	{
		// Both sides are lowercased with the default locale, so for example "asp" matches
		// "Aspirin"; an empty text restores the full copy.
		charText = charText.toLowerCase(Locale.getDefault());
		mListItems.clear();
		if(charText.length() == 0 )
		{
			mListItems.addAll(mListItemsCopy);
		}else
		{
			for(Drug wp : mListItemsCopy)
			{
				if(wp.getName().toLowerCase(Locale.getDefault()).contains(charText))
				{
					mListItems.add(wp);
				}
			}	
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView calculations;
		ImageView icon;
	}

	class TestListAdapterFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint publishes a new list holding every drug from the copy.
			if (constraint == null || constraint.length() == 0) {
				results.values = new ArrayList<Drug>(mListItemsCopy);
				results.count = mListItemsCopy.size();
				
			} else {
				ArrayList<Drug> filteredCardList = new ArrayList<Drug>();
				for(Drug card : mListItemsCopy){
					if (card.getName().toLowerCase(Locale.getDefault())
							.contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
						filteredCardList.add(card);
					}
				}
				results.values = filteredCardList;
				results.count = filteredCardList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no matches, mListItems keeps its earlier contents and observers are only told
			// the data is invalid.
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
				// The cast holds because performFiltering always stores an ArrayList<Drug> in
				// results.values.
				mListItems = (ArrayList<Drug>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	
	
}
