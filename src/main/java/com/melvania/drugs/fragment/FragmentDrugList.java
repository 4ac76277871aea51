/*
 * Lists the drugs returned by DatabaseHandler.getDruglist in a fast-scrolling indexed list and
 * opens DrugDetails for the tapped one. onCreateView fills a DrugAdapter and also keeps the same
 * list in mDruglist. onItemClick takes the Drug at the tapped position from the adapter and passes
 * its id and name under Constant.KEY_DRUG_ID and Constant.KEY_DRUG_NAME.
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

import com.melvania.drugs.adapter.DrugAdapter;
import com.melvania.drugs.db.DatabaseHandler;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.utils.Constant;
import com.melvania.drugs.widget.IndexableListView;
import com.selterel.DrugDetails;
import com.selterel.R;

import java.util.ArrayList;

public class FragmentDrugList extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Assigned in onCreateView to the same list that is handed to the adapter.
	 */
	private ArrayList<Drug> mDruglist;
	public FragmentDrugList() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.drug_fragment_druglist, container, false);
		IndexableListView mDrugLV;
		mDrugLV = (IndexableListView) rootView.findViewById(R.id.drugFragmentDruglist_indexablelist);    
		// Unlike the category screen, this screen leaves the search box visible.
		SearchView mSearchView = (SearchView) rootView.findViewById(R.id.drugFragmentDruglist_searchview);   	    	
		mDrugLV.setFastScrollEnabled(true);
		mDrugLV.setOnItemClickListener(this);

		DrugAdapter drugAdapter = new DrugAdapter(getActivity());

		// Adding in adapter
		DatabaseHandler db = new DatabaseHandler(getActivity());
		mDruglist = db.getDruglist();


		drugAdapter.setDrugList(mDruglist);
		mDrugLV.setAdapter(drugAdapter);    	

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// The cast relies on the DrugAdapter installed in onCreateView, which is the list the Drug
		// is read from.
		DrugAdapter drugAdapter = (DrugAdapter)parent.getAdapter();
		Drug drug = drugAdapter.getItem(position);		
		long drugId = drug.getId();
		String drugname = drug.getName();
		Intent i = new Intent(getActivity(), DrugDetails.class);
		i.putExtra(Constant.KEY_DRUG_ID, drugId);
		i.putExtra(Constant.KEY_DRUG_NAME, drugname);
		startActivity(i);

	}


}
