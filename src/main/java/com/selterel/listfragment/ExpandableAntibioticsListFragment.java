/*
 * Shows a two-group expandable list, with bookmarked antibiotics first and every parsed antibiotic
 * second, and passes a tapped child to the hosting activity. onAttach keeps the activity as the
 * click listener when it implements InformationItemClickListener. onCreateView then inflates the
 * layout and parses the full list. Each onResume rebuilds the favourites from the "bookmarks"
 * preferences, sorts both lists by display name and installs a fresh adapter keyed by the group
 * titles. Both groups are expanded and kept open, so a child position indexes straight into one of
 * the two sorted lists.
 */
package com.selterel.listfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.melvania.entities.AntiBiotics;
import com.melvania.parsers.AntiBioticsParser;
import com.selterel.R;
import com.selterel.adapter.BestSuggestionListAdapter;
import com.selterel.adapter.ExpandableAntibioticAdapter;
import com.selterel.callbacks.InformationItemClickListener;
import com.selterel.utils.AppContants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableAntibioticsListFragment extends Fragment
{
    public static final String TAG = ExpandableAntibioticsListFragment.class.getSimpleName();
    private Context mContext;
    private BestSuggestionListAdapter adaptersearch;
    private InformationItemClickListener mInformationItemClickListener;
    /**
     * Group titles in display order; each title is also the key of its children in listDataChild,
     * so the two must stay in step.
     */
    ArrayList<String> listDataHeader;
    HashMap<String, List<AntiBiotics>> listDataChild;
    private ArrayList<AntiBiotics> mBestSuggestionsArrayList;
    /**
     * Favourites group content; getFavAntibiotic replaces it on every resume, and this initial
     * value keeps it non-null before then.
     */
    private ArrayList<AntiBiotics> FavAntibiaotic=new ArrayList<AntiBiotics>();
    ExpandableListView expantibiotic;
    FavoriteListFragment fragmentfavourites;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext=getActivity();
        listDataHeader=new ArrayList<String>();
        listDataHeader.add("Favourites");
        listDataHeader.add("Antibiotics");
        listDataChild= new HashMap<String, List<AntiBiotics>>();
        View view = inflater.inflate(R.layout.medi_v_explist, container, false);
        expantibiotic=(ExpandableListView)view.findViewById(R.id.expandable_antibiotic_list);
        mBestSuggestionsArrayList=new ArrayList<AntiBiotics>();
        AntiBioticsParser antiBioticsParser = new AntiBioticsParser(mContext);
        mBestSuggestionsArrayList = antiBioticsParser.parse();
        adaptersearch = new BestSuggestionListAdapter(mContext, android.R.layout.simple_list_item_1, mBestSuggestionsArrayList);
        // onAttach runs before onCreateView, so the listener is already known here; the suggestion
        // adapter goes into tablet mode only when the host implements the callback.
        if(mInformationItemClickListener!=null)
        {
            adaptersearch.setMode(AppContants.TABLET_MODE);
        }

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The listener waits for a layout pass, when the list has a real width and right edge,
        // sets the indicator bounds from them, then removes itself so it runs once per resume.
        final ViewTreeObserver vto = expantibiotic.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = expantibiotic.getWidth();

                expantibiotic.setIndicatorBounds(expantibiotic.getRight()-40, expantibiotic.getWidth());

                ViewTreeObserver obs = expantibiotic.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

            }});
        // Favourites are rebuilt before sorting so each resume reflects bookmarks changed
        // elsewhere; both lists are sorted before being stored so the adapter and the click
        // handler see the same order.
        getFavAntibiotic();
        Collections.sort(FavAntibiaotic, new CustomComparator());
        Collections.sort(mBestSuggestionsArrayList, new CustomComparator());
        listDataChild.put(listDataHeader.get(0),FavAntibiaotic);
        listDataChild.put(listDataHeader.get(1), mBestSuggestionsArrayList);
        // A new adapter on each resume; the map holds the very list objects sorted above.
        final ExpandableAntibioticAdapter adapter=new ExpandableAntibioticAdapter(getActivity(),listDataHeader, listDataChild);
        expantibiotic.setAdapter(adapter);
        expantibiotic.expandGroup(0);
        expantibiotic.expandGroup(1);
        expantibiotic.setGroupIndicator(null);
        adapter.notifyDataSetChanged();
        expantibiotic.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 maps to the favourites and any other group to the full list, with the
                // child position used directly as an index; returning true marks the click handled
                // even when no listener is set.
                if(groupPosition==0){
                    if(mInformationItemClickListener!=null)
                    {
                        mInformationItemClickListener.onInformationItemSelected(FavAntibiaotic.get(childPosition), 1231);
                    }
                }
                else {
                    if(mInformationItemClickListener!=null)
                    {
                        mInformationItemClickListener.onInformationItemSelected(mBestSuggestionsArrayList.get(childPosition), 1231);
                    }
                }
                return true;
            }
        });

        // Groups stay expanded; group clicks are consumed
        expantibiotic.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });


    }
    /**
     * Sets a single-space key as the selection and redraws; before onCreateView has built the
     * adapter the call does nothing.
     */
    public void clearSelectedItem() {

        if (adaptersearch!= null) {
            adaptersearch.setSelectedKey(" ");
            adaptersearch.notifyDataSetChanged();
        }
    }

    /**
     * Stores the key in the suggestion adapter and redraws it; a no-op while the adapter is still
     * null.
     */
    public void setSelectedItemKey(String key) {

        if (adaptersearch!= null) {
            adaptersearch.setSelectedKey(key);
            adaptersearch.notifyDataSetChanged();
        }

    }
    /**
     * Orders by display name ignoring case, so "cefazolin" sorts before "Doxycycline", whereas a
     * case-sensitive comparison would put the capital D first.
     */
    public class CustomComparator implements Comparator<AntiBiotics> {

        @Override
        public int compare(AntiBiotics lhs, AntiBiotics rhs) {
            return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
        }
    }

    /**
     * Linear, case-insensitive search of the full list by key; it returns 0 when nothing matches,
     * so a miss looks the same as a match on the first row.
     */
    private int getPosition(String key) {
        int n = mBestSuggestionsArrayList.size();
        for (int i = 0; i < n; i++) {
            if (key.equalsIgnoreCase(mBestSuggestionsArrayList.get(i).getKey()))
                return i;
        }
        return 0;

    }
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // When the host does not implement the callback the cast throws, the exception is
            // swallowed and the field stays null, which turns child clicks into no-ops.
            mInformationItemClickListener = (InformationItemClickListener) activity;
        } catch (ClassCastException cce) {

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds non-negative
     * input to the nearest integer: 10 at density 1.75 gives 18.0 and returns 18, and 10 at 1.5
     * gives 15.5 and returns 15.
     */
    public int GetDipsFromPixel(float pixels)
    {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
    /**
     * Reads every entry of the "bookmarks" preferences (mode 0 is private) and splits each value
     * on commas; only a value with exactly two parts counts and contributes its second part, so
     * "x,y" yields "y" while "x" or "x,y,z" are skipped.
     */
    public void getFavAntibiotic() {
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        if(sp!= null){
            Map<String, ?> keys = sp.getAll();
            FavAntibiaotic = new ArrayList<AntiBiotics>();
            ArrayList<String> displayNames=new ArrayList<String>();
            for(Map.Entry<String,?> entry : keys.entrySet())
            {

                String value = entry.getValue().toString(); // This is what gets stored in shared preferences
                String delimiter = ",";
                String[] values_array = value.split(delimiter);
                if(values_array.length == 2)
                {
                    displayNames.add(values_array[1]);
                }

            }
            // The match is against getUrl, not the display name, and it is exact and
            // case-sensitive; the parser's order is kept until onResume sorts the list.
            AntiBioticsParser antiBioticsParser = new AntiBioticsParser(mContext);
            ArrayList<AntiBiotics> antibiotics=antiBioticsParser.parse();
            for(AntiBiotics antiBiotic:antibiotics){
                if(displayNames.contains(antiBiotic.getUrl())){
                    FavAntibiaotic.add(antiBiotic);
                }
            }

        }

    }
}
