/*
 * Shows the user's bookmarked antibiotics and calculations as a list. On each resume, and whenever
 * a FAVORITE_MODIFIED local broadcast arrives while resumed, getAllKeys reads the "bookmarks"
 * preferences, takes the name part of each stored value, matches it against the parsed antibiotics
 * and calculations, and installs a fresh adapter over the resulting informations list. The
 * fav_type argument picks which kinds are matched. A host activity that implements
 * InformationItemClickListener receives row clicks and switches the adapter to tablet mode, and
 * mKey remembers the highlighted item so it is applied again after every rebuild.
 */
package com.selterel.listfragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.interfaces.IListItem;
import com.melvania.parsers.AntiBioticsParser;
import com.melvania.parsers.CalculationsParser;
import com.selterel.R;
import com.selterel.adapter.FavoriteListAdapter;
import com.selterel.callbacks.InformationItemClickListener;
import com.selterel.utils.AppContants;

import java.util.ArrayList;
import java.util.Map;

public class FavoriteListFragment extends Fragment {
    public static final String KEY_FAV_TYPE = "fav_type";
    public static final int FAV_ANTIBIOTICS = 1;
    public static final int FAV_CALCULATOR = 2;
    private ListView mFavoriteList;
    private InformationItemClickListener mInformationItemClickListener;
    private FavoriteListAdapter favoriteListAdapter;
    /**
     * Key of the highlighted item, kept here so each rebuild in getAllKeys can apply it again.
     */
    private String mKey;
    /**
     * Replaced by each getAllKeys call; the adapter and the click handler both use this same list,
     * so a clicked position is looked up directly in it.
     */
    private ArrayList<IListItem> informations;

    private Context mContext;
    private int mFavType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.medi_frag_favorites, container, false);

        mContext = getActivity();
        mFavoriteList = (ListView) view.findViewById(R.id.favorite_list);

        if (getArguments() != null) {
            // A missing key yields 0 from getInt, the same as having no arguments at all.
            mFavType = getArguments().getInt(KEY_FAV_TYPE);

        } else {
            // Any type other than FAV_ANTIBIOTICS or FAV_CALCULATOR goes to the default branch of
            // getFavourites, which lists both kinds.
            mFavType = 0;
        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause; changes made while paused
        // are picked up by the getAllKeys call in onResume instead.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                FavoriteAdded);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iff = new IntentFilter(
                AppContants.FAVORITE_MODIFIED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                FavoriteAdded, iff);
        getAllKeys();
    }

    /**
     * Rebuilds the list from the bookmarks file and must run after onCreateView, since it uses
     * mFavoriteList and getActivity. Each call replaces informations and the adapter rather than
     * updating them in place.
     */
    public void getAllKeys() {
        SharedPreferences sp = getActivity()
                .getApplicationContext()
                .getSharedPreferences(
                        "bookmarks", 0);
        if (sp != null) {
            Map<String, ?> keys = sp.getAll();
            informations = new ArrayList<IListItem>();
            ArrayList<String> displayNames = new ArrayList<String>();

            String value = "";
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                value = entry.getValue().toString();
                String delimiter = ",";
                // Stored values have the form "target,name"; for example
                // "com.selterel.fragment.curb65,CURB-65 (Pneumonia)" yields "CURB-65 (Pneumonia)".
                // A value with no comma, or with more than one, is skipped.
                String[] values_array = value.split(delimiter);
                if (values_array.length == 2) {
                    displayNames.add(values_array[1]);
                }

            }

            // Fills informations before the adapter wraps it.
            getFavourites(displayNames, mFavType);
            favoriteListAdapter = new FavoriteListAdapter(mContext,
                    android.R.layout.simple_list_item_1, informations);

            if (mInformationItemClickListener != null) {
                // Only a host that implements the click listener gets tablet mode; otherwise the
                // adapter keeps its own default mode.
                favoriteListAdapter.setMode(AppContants.TABLET_MODE);
            }

            // clearSelectedItem stores a single space, which is not empty, so a cleared selection
            // is applied again here too.
            if (!TextUtils.isEmpty(mKey)) {
                setSelectedItemKey(mKey);
            }

            mFavoriteList.setAdapter(favoriteListAdapter);
            mFavoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Without a listener, taps do nothing.
                    if (mInformationItemClickListener != null) {
                        mInformationItemClickListener
                                .onInformationItemSelected(
                                        informations.get(position),
                                        AppContants.FAVORITE_FRAGMENT);
                    }
                }
            });
        }
    }

    /**
     * Appends matches to informations in the order the parser returns items, not in bookmark
     * order. Antibiotics match on getUrl, since their bookmarks store an asset URL as the name
     * part, and calculations match on getDisplayName.
     */
    private void getFavourites(ArrayList<String> displayNames, int type) {
        switch (type) {
            case FAV_ANTIBIOTICS: {
                AntiBioticsParser antiBioticsParser = new AntiBioticsParser(
                        mContext);
                ArrayList<AntiBiotics> antibiotics = antiBioticsParser.parse();
                for (AntiBiotics antiBiotic : antibiotics) {
                    if (displayNames.contains(antiBiotic.getUrl())) {
                        informations.add(antiBiotic);
                    }
                }

            }
            break;
            case FAV_CALCULATOR: {
                CalculationsParser calculationsParser = new CalculationsParser(
                        mContext);
                ArrayList<Calculation> calculations = calculationsParser.parse();
                for (Calculation calculation : calculations) {
                    if (displayNames.contains(calculation.getDisplayName())) {
                        informations.add(calculation);
                    }
                }
            }
            break;

            // Type 0 and any unknown type: antibiotics first, then calculations.
            default: {
                AntiBioticsParser antiBioticsParser = new AntiBioticsParser(
                        mContext);
                ArrayList<AntiBiotics> antibiotics = antiBioticsParser.parse();
                for (AntiBiotics antiBiotic : antibiotics) {
                    if (displayNames.contains(antiBiotic.getUrl())) {
                        informations.add(antiBiotic);
                    }
                }

                CalculationsParser calculationsParser = new CalculationsParser(
                        mContext);
                ArrayList<Calculation> calculations = calculationsParser.parse();
                for (Calculation calculation : calculations) {
                    if (displayNames.contains(calculation.getDisplayName())) {
                        informations.add(calculation);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves the listener null; the exception
            // is swallowed so the fragment still shows its list, with clicks ignored.
            mInformationItemClickListener = (InformationItemClickListener) activity;
        } catch (ClassCastException e) {
        }
    }

    private BroadcastReceiver FavoriteAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mContext is set in onCreateView; before that there is no list view to fill.
            if (mContext != null) {
                getAllKeys();
                if (favoriteListAdapter != null) {
                    // getAllKeys has already installed a new adapter, so this notifies the freshly
                    // built one.
                    favoriteListAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    public void clearSelectedItem() {
        if (favoriteListAdapter != null) {
            // A single space rather than an empty string: it passes the isEmpty check in
            // getAllKeys, and getPosition normally finds no item for it, so the selection falls
            // back to row 0. Applied only when an adapter exists; otherwise mKey is left as it
            // was.
            mKey = " ";
            favoriteListAdapter.setSelectedKey(" ");
            favoriteListAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectedItemKey(String key) {
        // Stored even when no adapter exists yet, so the next getAllKeys applies it.
        mKey = key;
        if (favoriteListAdapter != null) {
            favoriteListAdapter.setSelectedKey(key);
            favoriteListAdapter.notifyDataSetChanged();

            // Leaves touch mode so the chosen row can show as selected, not just be scrolled to.
            mFavoriteList.requestFocusFromTouch();
            mFavoriteList.setSelection(getPosition(key));
        }
    }

    /**
     * Case-insensitive search over informations; returns 0 when the list is null or no key
     * matches, so setSelection lands on the first row. key must not be null.
     */
    private int getPosition(String key) {

        if (informations != null) {
            int length = informations.size();
            for (int i = 0; i < length; i++) {
                if (key.equalsIgnoreCase(informations.get(i).getKey())) {
                    return i;
                }
            }

        }
        return 0;
    }


}
