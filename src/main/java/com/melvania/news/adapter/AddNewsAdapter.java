/*
 * Shows news categories as a name-sorted list with one checkbox per row, and reports each checkbox
 * state to an AddNewsState callback, identified by the category id as a string. When checkedState
 * is non-null it decides which rows start checked. Otherwise the visible-news map from
 * NewsPreferances decides, and getView also reports each bound row's state to the callback. Each
 * checkbox's tag holds the Categories object of the row it currently shows, so the one listener
 * attached to a recycled view always reports the right category.
 */
package com.melvania.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.interfaces.AddNewsState;
import com.melvania.news.pojo.Categories;
import com.melvania.news.util.NewsPreferances;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddNewsAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<Categories> mNewsAdapter;
	private LayoutInflater mInflater;
	ArrayList<String> checkedState;
	AddNewsState newsState;

	public AddNewsAdapter (Context context, ArrayList<Categories> testadapter, ArrayList<String> checkedState, AddNewsState newsState){
		this.context=context;
		this.checkedState = checkedState;
		mNewsAdapter = testadapter;
		this.newsState=newsState;
		// The caller's list is sorted in place, so the caller sees the new order too.
		// String.compareTo is case-sensitive, so "Zoo" sorts before "apple". A null category name
		// throws a NullPointerException here.
		Collections.sort(mNewsAdapter, new Comparator<Categories>() {
	        @Override
	        public int compare(Categories lhs, Categories rhs) {  
	               
	             String id1 =lhs.getCategoryName();
	             String id2 = rhs.getCategoryName();
	           
	            return id1.compareTo(id2);
	        }
		});
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mNewsAdapter.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
        CategoriesViewHolder categoriesViewHolder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.news_selectnews_adapter, null, false);
        	TextView categoryName = (TextView) convertView.findViewById(R.id.news_categoryNameTV);
        	Log.v("position",position+" ");
        	final CheckBox add_rmove_cb =  (CheckBox) convertView.findViewById(R.id.add_rmove_cb);
        	
        	categoriesViewHolder = new CategoriesViewHolder();
            
        	categoriesViewHolder.categoryName =categoryName;  
        	categoriesViewHolder.add_rmove_cb=add_rmove_cb;
        
      // The listener is attached only when the view is inflated. It reads the checkbox tag when
      // the event fires instead of capturing position, because the same view is later rebound to
      // other rows.
      categoriesViewHolder.add_rmove_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      				@Override
      				public void onCheckedChanged(CompoundButton buttonView,
      						boolean isChecked) {
      					 if(isChecked)
      					{
      						 newsState.checked(((Categories) add_rmove_cb.getTag()).getCategory()+"");
      						
      						
      					}
      					 if(!isChecked)
      					 {
      						newsState.unchecked(((Categories) add_rmove_cb.getTag()).getCategory()+"");
      						
      						
      					 }
      					 
      				}
      			});
      	convertView.setTag(categoriesViewHolder);
      			// The tag is set before the setChecked calls below, in both branches. That way any
      			// listener call triggered by setChecked already reports this row's category.
      			categoriesViewHolder.add_rmove_cb.setTag(mNewsAdapter.get(position));  
        } else {
        
            categoriesViewHolder = (CategoriesViewHolder) convertView.getTag();
            categoriesViewHolder.add_rmove_cb.setTag(mNewsAdapter.get(position));
          
            
        }
        categoriesViewHolder = (CategoriesViewHolder) convertView.getTag();
        categoriesViewHolder.categoryName.setText(mNewsAdapter.get(position).getCategoryName());
        if(checkedState!=null){
	        // Ids are compared as strings built from getCategory()+"", so for example id 5 must
	        // appear in checkedState as "5". setChecked fires the listener only when the state
	        // actually changes.
	        if(checkedState.contains(mNewsAdapter.get(position).getCategory()+""))
	        {
	        	categoriesViewHolder.add_rmove_cb.setChecked(true);
	        }else{
	        	categoriesViewHolder.add_rmove_cb.setChecked(false);
	        }
        }else{
        	// In this branch the callback is also called directly. It therefore hears every row as
        	// it is bound, even when the checkbox state did not change.
        	if(NewsPreferances.getVisibleNewsList(context).containsKey(mNewsAdapter.get(position).getCategory() + ""))
            {
            	categoriesViewHolder.add_rmove_cb.setChecked(true);
            	newsState.checked(mNewsAdapter.get(position).getCategory()+"");
            }else{
            	categoriesViewHolder.add_rmove_cb.setChecked(false);
            	newsState.unchecked(mNewsAdapter.get(position).getCategory()+"");
            }
        }
		
        return convertView;
    }
    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    static class CategoriesViewHolder {
        TextView categoryName;
        CheckBox add_rmove_cb;
        LinearLayout linearLayout;
    }
}
