/*
 * Shows drug categories in a fast-scrolling indexed list and opens the drug list for the tapped
 * category. onCreateView puts the rows from DatabaseHandler.getCategoryList into a
 * DrugCategoryAdapter. onItemClick reads the tapped Drug back from that adapter and sends its
 * Super1 value to DrugListActivity under Constant.KEY_SUPERCONCEPT_GID.
 */
package com.melvania.drugs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melvania.drugs.adapter.DrugCategoryAdapter;
import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.utils.Constant;
import com.melvania.drugs.widget.IndexableListView;
import com.selterel.DrugListActivity;
import com.selterel.R;

import java.util.ArrayList;

public class FragmentDrugCategoryList extends Fragment implements AdapterView.OnItemClickListener {
	 
    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public FragmentDrugCategoryList() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drug_fragment_druglist, container, false);
    	IndexableListView mDrugLV;
    	mDrugLV = (IndexableListView) rootView.findViewById(R.id.drugFragmentDruglist_indexablelist);    
    	SearchView mSearchView = (SearchView) rootView.findViewById(R.id.drugFragmentDruglist_searchview);   	    	
    	// The shared layout includes a search box, and this screen hides it, so the category list
    	// cannot be filtered here.
    	mSearchView.setVisibility(View.GONE);
    	mDrugLV.setFastScrollEnabled(true);
    	mDrugLV.setOnItemClickListener(this);
    	
    	DrugCategoryAdapter drugAdapter = new DrugCategoryAdapter(getActivity());
        
        // Adding in adapter
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The query runs synchronously every time the view is created, so the list shows the
        // database as it is at that moment.
        ArrayList<Drug> arrayList = db.getCategoryList();

		drugAdapter.setDrugList(arrayList);
		mDrugLV.setAdapter(drugAdapter);
		
        return rootView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast works only because onCreateView set a DrugCategoryAdapter on this list.
		DrugCategoryAdapter drugCategoryAdapter = (DrugCategoryAdapter)parent.getAdapter();
		Drug superDrug =  drugCategoryAdapter.getItem(position);		
		Intent i = new Intent(getActivity(), DrugListActivity.class);
		i.putExtra(Constant.KEY_SUPERCONCEPT_GID, superDrug.getSuper1());		
		startActivity(i);
		
	}
}
