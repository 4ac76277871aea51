/*
 * Shows calculators in an expandable list of twenty-one groups: bookmarked calculators, all
 * calculators, then one group per medical category, and passes a tapped child to the hosting
 * activity. onCreateView fixes the group titles and inflates the layout. Each onResume parses the
 * full calculator list, rebuilds favourites from the "bookmarks" preferences, fills each category
 * group by matching ids from a per-category file against that list, and installs a fresh adapter.
 * The title-to-children map is shared by the adapter and the click handler, so clicked positions
 * resolve against the same lists that are drawn.
 */
package com.selterel.listfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.melvania.entities.Calculation;
import com.melvania.entities.CalculationCat;
import com.melvania.parsers.CalCatogoriesParser;
import com.melvania.parsers.CalculationsParser;
import com.selterel.R;
import com.selterel.adapter.ExpandableListAadpter;
import com.selterel.adapter.ListViewAdapter;
import com.selterel.callbacks.InformationItemClickListener;
import com.selterel.utils.AppContants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableCalculationsListFragment extends Fragment{
    public static final String TAG = ExpandableCalculationsListFragment.class.getSimpleName();
    private Context mCtx;
    ListViewAdapter adaptersearch;
    private InformationItemClickListener mInformationItemClickListener;
    /**
     * Titles in group order; the entry at index i is group i in the list and also the key of its
     * children in listDataChild.
     */
    ArrayList<String> listDataHeader;
    HashMap<String, List<Calculation>> listDataChild;
    private ArrayList<Calculation> calculations;
    ExpandableListView explist;
    /**
     * Favourites group; getfavouritCaluiationList rebuilds it from scratch on every resume.
     */
    private ArrayList<Calculation> Favcalculations;
    @Override
    public void onViewCreated(final View view,final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The titles are built once per view, and onResume relies on exactly these indexes, 0
        // through 20.
        listDataHeader=new ArrayList<String>();
        listDataHeader.add("Favourites");
        listDataHeader.add("All Calculators");
        listDataHeader.add("Cardiology");
        listDataHeader.add("Critical Care");
        listDataHeader.add("Electrolytes");
        listDataHeader.add("Emergency");
        listDataHeader.add("Endocrinology");
        listDataHeader.add("Gastroenterology");
        listDataHeader.add("General");
        listDataHeader.add("Infectious Disease");
        listDataHeader.add("Internal Medicine");
        listDataHeader.add("Nephrology");
        listDataHeader.add("Ob-gyn");
        listDataHeader.add("Neurology");
        listDataHeader.add("Orthopedics/Image");
        listDataHeader.add("Pediatrics");
        listDataHeader.add("Pulmonary");
        listDataHeader.add("Psychiatry");
        listDataHeader.add("Surgery");
        listDataHeader.add("Toxicology");
        listDataHeader.add("Trauma");
        listDataChild=new HashMap<String, List<Calculation>>();

        mCtx=getActivity();
        View view = inflater.inflate(R.layout.frag_expandablelist, container, false);
        explist=(ExpandableListView)view.findViewById(R.id.expandablelist);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs once after the next layout pass, when the list's width and right edge are known,
        // then unregisters itself.
        final ViewTreeObserver vto = explist.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                explist.getWidth();

                explist.setIndicatorBounds(explist.getRight()-40, explist.getWidth());

                ViewTreeObserver obs = explist.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

            }});
        // calculations must be parsed before any getCategorizedCalculations call, because each
        // category is filtered out of this list.
        CalculationsParser calculationsParser = new CalculationsParser(getActivity());
        calculations = calculationsParser.parse();
        getfavouritCaluiationList();
        // The order of puts does not matter, since lookups go by title; each put replaces the list
        // that the previous resume stored under that title.
        listDataChild.put(listDataHeader.get(0),Favcalculations);
        listDataChild.put(listDataHeader.get(1), calculations);
        // Each category call passes a file name and a category id to the category parser and gets
        // back a list that is already sorted.
        listDataChild.put(listDataHeader.get(2), getCategorizedCalculations(getActivity(), "cardiology", "Cardiology"));
        listDataChild.put(listDataHeader.get(3), getCategorizedCalculations(getActivity(), "critical_care", "Cardiology"));
        listDataChild.put(listDataHeader.get(4),getCategorizedCalculations(getActivity(), "electrolytes", "Electrolytes"));
        listDataChild.put(listDataHeader.get(5),getCategorizedCalculations(getActivity(), "emergency", "Emergency"));
        listDataChild.put(listDataHeader.get(6),getCategorizedCalculations(getActivity(), "endocrinology", "Endocrinology"));
        listDataChild.put(listDataHeader.get(7),getCategorizedCalculations(getActivity(), "gastroenterology", "Gastroenterology"));
        listDataChild.put(listDataHeader.get(8),getCategorizedCalculations(getActivity(), "general", "General"));
        listDataChild.put(listDataHeader.get(9),getCategorizedCalculations(getActivity(), "infectious_disease", "InfectiousDisease"));
        listDataChild.put(listDataHeader.get(10),getCategorizedCalculations(getActivity(), "inter_medicine", "calculations"));
        listDataChild.put(listDataHeader.get(11),getCategorizedCalculations(getActivity(), "nephrology", "Nephrology"));
        listDataChild.put(listDataHeader.get(12),getCategorizedCalculations(getActivity(), "ob_gyn", "Newcalculation"));
        listDataChild.put(listDataHeader.get(13),getCategorizedCalculations(getActivity(), "neurology", "Neurology"));
        listDataChild.put(listDataHeader.get(14),getCategorizedCalculations(getActivity(), "orthopedics", "Orthopedics"));
        listDataChild.put(listDataHeader.get(15), getCategorizedCalculations(getActivity(), "pediatrics", "Pediatrics"));
        listDataChild.put(listDataHeader.get(16),getCategorizedCalculations(getActivity(), "pulmonary", "Pulmonary"));
        listDataChild.put(listDataHeader.get(18),getCategorizedCalculations(getActivity(), "surgery", "surgyry"));
        listDataChild.put(listDataHeader.get(19), getCategorizedCalculations(getActivity(), "toxicology", "Toxicology"));
        listDataChild.put(listDataHeader.get(20), getCategorizedCalculations(getActivity(), "trauma", "Trauma"));
        listDataChild.put(listDataHeader.get(17),getCategorizedCalculations(getActivity(), "psychiatry", "Psychiatry"));
        explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if(mInformationItemClickListener!=null)
                {

                    // The group position picks the title, the title picks the child list and the
                    // child position indexes into it, which works for every group because the map
                    // holds the same list objects the adapter shows.
                    mInformationItemClickListener.onInformationItemSelected(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition), 1231);
                }

                return true;
            }
        });
        // Sorting after the puts still changes the displayed groups, because the map stores
        // references to these two lists; doing it before setAdapter means the first draw is
        // already in name order.
        Collections.sort(calculations, new CustomComparator());
        Collections.sort(Favcalculations,new CustomComparator());
        ExpandableListAadpter adapter=new ExpandableListAadpter(mCtx,listDataHeader, listDataChild);
        explist.setAdapter(adapter);
        // Only favourites start expanded; the other groups open and close on tap, because the
        // group click listener below returns false and leaves the default toggling in place.
        explist.expandGroup(0);

        explist.setGroupIndicator(null);
        // Built over the full list; tablet mode is set only when onAttach found a host
        // implementing the callback.
        adaptersearch = new ListViewAdapter(getActivity(), calculations);
        if(mInformationItemClickListener!=null)
        {
            adaptersearch.setMode(AppContants.TABLET_MODE);
        }
        explist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });
    }

    // Collects the calculations whose ids are listed in the given category file, sorted
    public ArrayList<Calculation> getCategorizedCalculations(Context ctx, String filename, String catID) {
        // Compares every category entry with every calculator, so the cost is the product of the
        // two sizes. An id listed twice in the category file adds the same calculator twice, and
        // ids with no matching calculator add nothing.
        ArrayList<Calculation> tempCal = new ArrayList<>();
        CalCatogoriesParser ctParser = new CalCatogoriesParser(ctx, filename, catID);
        ArrayList<CalculationCat> catList = ctParser.parse();
        Log.e("catList",""+catList.size());
        for (int i = 0; i < catList.size(); i++) {
            for (int j = 0; j < calculations.size(); j++) {
                if (catList.get(i).getId() == calculations.get(j).getId()) {
                    tempCal.add(calculations.get(j));
                }
            }
        }
        // Uses Calculation.calComparator rather than CustomComparator, so category groups follow
        // that comparator's ordering.
        Collections.sort(tempCal, Calculation.calComparator);

        return tempCal;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // A host that does not implement the callback leaves the field null; the swallowed
            // exception means child clicks are then ignored.
            mInformationItemClickListener = (InformationItemClickListener) activity;
        } catch (ClassCastException cce) {

        }

    }

    /**
     * Sets a single-space key as the selection and redraws; before the first resume has created
     * the adapter this does nothing.
     */
    public void clearSelectedItem() {

        if (adaptersearch!= null) {
            adaptersearch.setSelectedKey(" ");
            adaptersearch.notifyDataSetChanged();
        }
    }

    /**
     * Passes the key to the adapter and redraws it; a no-op until onResume has built the adapter.
     */
    public void setSelectedItemKey(String key) {

        if (adaptersearch!= null) {
            adaptersearch.setSelectedKey(key);
            adaptersearch.notifyDataSetChanged();
        }

    }

    /**
     * Case-insensitive order by display name, used for the favourites and all-calculators groups.
     */
    public class CustomComparator implements Comparator<Calculation> {

        @Override
        public int compare(Calculation lhs, Calculation rhs) {
            return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
        }
    }

    /**
     * Linear, case-insensitive search by key that returns 0 on a miss, the same result as a match
     * at the first position.
     */
    private int getPosition(String key) {
        int n = calculations.size();
        for (int i = 0; i < n; i++) {
            if (key.equalsIgnoreCase(calculations.get(i).getKey()))
                return i;
        }
        return 0;
    }

    /**
     * A value counts only when it splits on commas into exactly two parts, and a calculator
     * becomes a favourite when its display name equals one of those second parts exactly. The list
     * is created before the null check, so it is empty rather than null when no preferences come
     * back.
     */
    public void getfavouritCaluiationList(){

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        Favcalculations=new ArrayList<Calculation>();
        if(sp!= null){
            Map<String, ?> keys = sp.getAll();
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
            // This local list shadows the calculations field, so the method does not need the
            // field to be set and works on its own parse.
            CalculationsParser calculationsParser = new CalculationsParser(mCtx);
            ArrayList<Calculation> calculations = calculationsParser.parse();
            for(Calculation calculation:calculations){
                if(displayNames.contains(calculation.getDisplayName())){
                    Favcalculations.add(calculation);
                }
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Sets the user-visible hint to true every time state is saved.
        setUserVisibleHint(true);
    }
}
