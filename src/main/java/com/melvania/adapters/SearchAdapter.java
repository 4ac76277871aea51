/*
 * Supplies items for a dropdown list, showing each item's display name with an icon chosen by its
 * type id. It narrows the shown items by a case-insensitive substring match on the display name.
 * Two paths do the narrowing: filter(String) clears and refills mListItems in place, while the
 * Filter returned by getFilter builds a new list and swaps it in. Both paths search
 * mListItemsCopy, a snapshot taken in the constructor.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.interfaces.IListItem;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends ArrayAdapter<IListItem> implements Filterable{
	private Context 		mContext;
	private List<IListItem> mListItems;
	private LayoutInflater 	inflater;
	private  TestListAdapterFilter adapterFilter;
	/**
	 * Every search starts from this snapshot, so an earlier narrowing does not shrink later
	 * results.
	 */
	private final List<IListItem> mListItemsCopy;



	public SearchAdapter(Context context, List<IListItem> items) {
		super(context, android.R.layout.simple_dropdown_item_1line, items);
		this.mContext = context;
		this.mListItems = items;
		inflater = LayoutInflater.from(mContext);  

		// Copied before any filtering, because mListItems starts as the caller's list and
		// filter(String) clears whatever list mListItems holds.
		mListItemsCopy = new ArrayList<IListItem>();
		mListItemsCopy.addAll(mListItems);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public IListItem getItem(int position) { 
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;   
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Holder pattern: a recycled row keeps its looked-up views in its tag, so findViewById
		// runs only when a row is first inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.pms_autocomplete_listview, null);   
			holder.calculations = (TextView)view.findViewById(R.id.calculations);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		holder.calculations.setText(mListItems.get(position).getDisplayName());
		// Type id 1 shows the calculator icon, 2 the antibiotics icon, and 3 and 4 the launcher
		// icon.
		if(mListItems.get(position).getTypeId() == 2 ){
			holder.icon.setImageResource(R.drawable.ic_antibiotics2);
		}else  if(mListItems.get(position).getTypeId() == 1 ){
			holder.icon.setImageResource(R.drawable.ic_calculator2);
		}else  if(mListItems.get(position).getTypeId() == 3 ){
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}else  if(mListItems.get(position).getTypeId() == 4 ){
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		if (adapterFilter == null) {
			adapterFilter = new TestListAdapterFilter();
		}

		return adapterFilter;
	}

	public void updateFilter(CharSequence constraint){
		// Does nothing until getFilter has created the filter.
		if(adapterFilter != null){
			adapterFilter.filter(constraint);
		}
	}


	public void filter(String charText){
		// Example: "AMOX" becomes "amox" and keeps each item whose lower-cased display name
		// contains it; an empty string restores every item from the snapshot.
		charText = charText.toLowerCase(Locale.getDefault());  
		mListItems.clear();  
		if (charText.length() == 0) {  
			mListItems.addAll(mListItemsCopy);
		}  
		else  
		{  
			for (IListItem wp : mListItemsCopy)  
			{  
				if (wp.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))  
				{   
					mListItems.add(wp);  
				} 
			} 
		}  
		notifyDataSetChanged();  
	}

	class TestListAdapterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) { 
			// Android's Filter runs this off the UI thread, so it reads the snapshot and returns a
			// new list rather than changing mListItems.
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() != 0) {

				ArrayList<IListItem> filteredCardList = new ArrayList<IListItem>();

				for (IListItem card : mListItemsCopy) {
					if (card.getDisplayName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))){
						filteredCardList.add(card);
					}

				}
				results.values = filteredCardList;
				results.count = filteredCardList.size();
			} else {
				results.values = new ArrayList<IListItem>(mListItemsCopy);
				results.count = mListItemsCopy.size();
			}

			return results;   
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			// Only a non-empty result replaces mListItems; with zero matches the adapter is just
			// invalidated.
			if (filterResults.count == 0) {
				notifyDataSetInvalidated();
			} else {
				mListItems = (ArrayList<IListItem>) filterResults.values;
				notifyDataSetChanged();
			}  
		}
	}
	public class ViewHolder { 
		TextView calculations;
		ImageView icon;

	}
}
