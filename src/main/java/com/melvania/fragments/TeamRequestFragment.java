/*
 * Lists the user's team join requests in a ListView. onCreateView only finds the list view.
 * onResume builds a fresh adapter from UserTeamJoinRequestCntrl each time the fragment resumes,
 * and passes this fragment to the adapter as its OnRefresh callback.
 */
package com.melvania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvania.adapters.TeamJoinRequestAdapter;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.interfaces.OnRefresh;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;

public class TeamRequestFragment extends Fragment implements OnRefresh {
    public static final String TAG = TeamRequestFragment.class.getSimpleName();
    Context mContext;
    ListView mListView;
    TeamJoinRequestAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pms_fragment_team_join_request,
                null);
        mContext = getActivity();

        mListView = (ListView) view.findViewById(R.id.team_request_in_List);

        return view;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and relies on mListView already being set in onCreateView.
        populateList();
        super.onResume();
    }

    void populateList() {

        // A new adapter is created on every call instead of updating the existing one.
        adapter = new TeamJoinRequestAdapter(mContext, getJoinRequest(),
                this);
        mListView.setAdapter(adapter);
    }

    private ArrayList<UserTeamJoinRequest> getJoinRequest() {
        UserTeamJoinRequestCntrl teamCntrl = new UserTeamJoinRequestCntrl();
        return teamCntrl.getTeamJoinRequest(mContext);
    }

    /**
     * Invoked through the adapter's callback: the list is reloaded, then Helper.pushData is called
     * with the context.
     */
    @Override
    public void onRefresh() {
        populateList();
        Helper.pushData(mContext);
    }

}
