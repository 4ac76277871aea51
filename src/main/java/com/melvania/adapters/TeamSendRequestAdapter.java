/*
 * Shows the team join requests the user has sent, one read-only row per request with the
 * recipient's email, name and a status text. The status comes from getStatus, which reads the
 * request's sync flag and join flag.
 */
package com.melvania.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvania.entities.UserTeamJoinRequest;
import com.selterel.R;

import java.util.ArrayList;

public class TeamSendRequestAdapter extends BaseAdapter {

	public static final String TAG = TeamSendRequestAdapter.class
			.getSimpleName();

	ArrayList<UserTeamJoinRequest> joinRequests;
	Context mContext;
	LayoutInflater mInflater;

	public TeamSendRequestAdapter(Context context,
			ArrayList<UserTeamJoinRequest> joinRequests) {
		super();
		this.mContext = context;
		this.joinRequests = joinRequests;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return joinRequests.size();
	}

	@Override
	public Object getItem(int position) {
		return joinRequests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_team_send_request, null);
		}
		// Recycled rows are reused, but all three texts are rewritten on each bind.
		UserTeamJoinRequest request = joinRequests.get(position);

		TextView mail = (TextView) convertView.findViewById(R.id.member_email);
		TextView name = (TextView) convertView.findViewById(R.id.member_name);
		TextView status = (TextView) convertView
				.findViewById(R.id.member_Status);

		mail.setText(request.getSendToEmail());

		// Only when both recipient names are empty is a dash shown.
		if (TextUtils.isEmpty(request.getSendToFname())
				&& TextUtils.isEmpty(request.getSendToLname())) {
			name.setText("  -  ");
		} else {

			name.setText(request.getSendToFname() + " "
					+ request.getSendToLname());
		}
		// The sync flag is passed as form and the join flag as to.
		status.setText(getStatus(request.getSyncFlag(), request.getJoinFlag()));
		return convertView;
	}

	/**
	 * Branches are tried in order and an unmatched pair gives an empty string; for example, (0, 0)
	 * gives "Request sent", (0, 1) "Request accepted", and (3, 0) gives "" because 3 needs a join
	 * flag of 1.
	 */
	private String getStatus(int form, int to) {

		String status = "";

		// Form 0 is split on the join flag: any value other than 1 means still sent, and 1 means
		// accepted.
		if (form == 0 && to != 1) {
			status = "Request sent";

		} else if (form == 1) {
			status = "Unable to send request";

		} else if (form == 2) {
			status = "Already request sent, but didnt join team yet";

		} else if (form == 3 && to == 1) {
			status = "Already joined the team";

		} else if (form == 0 && to == 1) {
			status = "Request accepted";

		} else if (form == 4) {
			status = "You need to leave the team as you are not the initiator";
		} else if (form == 5) {
			status = "The user you have requested is already in other team";
		}
		return status;
	}

}
