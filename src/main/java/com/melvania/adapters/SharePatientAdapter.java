/*
 * Lists users for sharing a patient, each row showing a capitalised full name and an email, and
 * narrows them by a case-insensitive substring match on first or last name. mUsersList holds what
 * the rows show, and mListItemsCopy is a snapshot of the full list that each search starts from;
 * the constructor and setData reset both together. Narrowing runs either through filter(String),
 * which refills mUsersList in place, or through the Filter from getFilter or updateFilter, which
 * swaps in a new list.
 */
package com.melvania.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melvania.webservice.pojo.WebUsers;
import com.melvania.webservice.pojo.WebUsers.WebUser;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Locale;

public class SharePatientAdapter extends BaseAdapter implements Filterable{
	protected static final String TAG = SharePatientAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<WebUser> mUsersList;
	/**
	 * Full-list snapshot; searches read it so that repeated narrowing does not compound.
	 */
	private ArrayList<WebUser> mListItemsCopy;
	private LayoutInflater mInflator;
	private UserHolder mUserHolder;
	private Filter adapterFilter;
	
	public SharePatientAdapter(Context c,WebUsers webUsers){
		this.mContext  = c;
		mInflator = LayoutInflater.from(mContext); 
		mUsersList = webUsers.getUsers();
		
		mListItemsCopy = new ArrayList<WebUser>();
		mListItemsCopy.addAll(mUsersList);
		
	}
	
	/**
	 * Replaces the shown list and the snapshot together; no notifyDataSetChanged call is made
	 * here.
	 */
	public void setData(WebUsers webUsers){
		mUsersList = webUsers.getUsers();
		
		mListItemsCopy = new ArrayList<WebUser>();
		mListItemsCopy.addAll(mUsersList);
	}
	
	@Override
	public int getCount() {
		return mUsersList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebUser webUser = mUsersList.get(position);
		if(convertView == null)//First time creation
		{
			convertView = mInflator.inflate(R.layout.pms_v_sharepatient, null);
			mUserHolder = new UserHolder();
			TextView TvUsername = (TextView) convertView.findViewById(R.id.pms_v_sharepatient_tv_uername);
			TextView TvEmail 	= (TextView) convertView.findViewById(R.id.pms_v_sharepatient_tv_email);
			
			mUserHolder.TXTUserName 	= TvUsername;
			mUserHolder.TXTEmail		= TvEmail;
			convertView.setTag(mUserHolder); 
		}
		//Every time
		mUserHolder= (UserHolder)convertView.getTag();
		
		// Name and email are rebound on every call because a recycled row still shows its previous
		// user.
		mUserHolder.TXTUserName.setText(getName(webUser.getFname(),webUser.getLname()));
		mUserHolder.TXTEmail	.setText(webUser.getEmail());
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (adapterFilter == null) {
			adapterFilter = new TestListAdapterFilter();
		}
		
		return adapterFilter;
	}
	
	public void updateFilter(CharSequence constraint){
		Log.d(TAG, "updateFilter brfore null check"+constraint);
		// Creates the filter on demand, so this works even before getFilter has been called.
		if (adapterFilter == null) {
			adapterFilter = new TestListAdapterFilter();
		}
		Log.d(TAG, "updateFilter after null check"+constraint);
		adapterFilter.filter(constraint);
			
		
	}
	
	public void filter(String charText){
		// mUsersList is, after construction or setData, the list returned by getUsers, so that
		// list itself is emptied and refilled here.
		charText = charText.toLowerCase(Locale.getDefault());  
		mUsersList.clear();  
		if (charText.length() == 0) {  
			mUsersList.addAll(mListItemsCopy);
		}  
		else  
		{  
			for (WebUser wp : mListItemsCopy)  
			{  
				// Only first and last names are matched, not the email; example: "an" keeps a user
				// with first name "Anna" and one with last name "Ryan".
				if (wp.getFname().toLowerCase(Locale.getDefault()).contains(charText) || wp.getLname().toLowerCase(Locale.getDefault()).contains(charText))  
				{   
					mUsersList.add(wp);  
				} 
			} 
		}  
		notifyDataSetChanged();  
	}
	
	/**
	 * Capitalises each part: "aLEX" and "kIM" give "Alex Kim"; an empty first name gives " Kim",
	 * with a leading space.
	 */
	private String getName(String firstname,String lastName){
		String first = "";
		String last = "";
		if(firstname.length() > 0 ){
			first = String.valueOf(firstname.toUpperCase().charAt(0));
			if(firstname.length() > 1 ){
				first  = first + firstname.substring(1,firstname.length()).toLowerCase();
			}
		}
		
		if(lastName.length() > 0 ){
			last = String.valueOf(lastName.toUpperCase().charAt(0));
			if(lastName.length() > 1 ){
				last  = last + lastName.substring(1,lastName.length()).toLowerCase();
			}
		}
		
		return first+" "+last;
	}
	
	class TestListAdapterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) { 
			FilterResults results = new FilterResults();
			// A null or empty constraint yields a fresh copy of the snapshot, so later clearing
			// mUsersList in filter(String) leaves mListItemsCopy intact.
			if (constraint != null && constraint.length() != 0) {

				ArrayList<WebUser> filteredCardList = new ArrayList<WebUser>();

				for (WebUser card : mListItemsCopy) {
					if (card.getFname().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) ||
						card.getLname().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))){
						filteredCardList.add(card);
					}

				}
				results.values = filteredCardList;
				results.count = filteredCardList.size();
			} else {
				results.values = new ArrayList<WebUser>(mListItemsCopy);
				results.count = mListItemsCopy.size();
			}

			return results;   
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			// The list takes the filter's result; with zero matches it is empty and the view is invalidated.
			mUsersList = (ArrayList<WebUser>) filterResults.values;
			if (filterResults.count == 0) {
				notifyDataSetInvalidated();
			} else {
				notifyDataSetChanged();
			}  
		}
	}
	
	private class  UserHolder{
		TextView TXTUserName;
		TextView TXTEmail;
	}

}
