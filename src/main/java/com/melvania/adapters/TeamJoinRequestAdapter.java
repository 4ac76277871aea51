/*
 * Lists incoming team join requests, one row per request, showing the recipient email, the
 * sender's name and accept and reject buttons. Accepting sets the request's sync flag to 1 and
 * rejecting sets it to 2; both then save it through UserTeamJoinRequestCntrl and call the
 * OnRefresh listener. The status views of the shared row layout are hidden here.
 */
package com.melvania.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.interfaces.OnRefresh;
import com.selterel.R;

import java.util.ArrayList;

public class TeamJoinRequestAdapter extends BaseAdapter {

	public static final String TAG = TeamJoinRequestAdapter.class
			.getSimpleName();
	/**
	 * Held by reference, so the caller's later changes appear on the next bind.
	 */
	ArrayList<UserTeamJoinRequest> joinRequests;
	Context mContext;
	LayoutInflater mInflater;
	OnRefresh listener;

	public TeamJoinRequestAdapter(Context context,
			ArrayList<UserTeamJoinRequest> joinRequests, OnRefresh listener) {
		super();
		this.mContext = context;
		this.joinRequests = joinRequests;
		this.listener = listener;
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
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every view state below is set on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_team_send_request, null);
		}

		final UserTeamJoinRequest request = joinRequests.get(position);

		TextView mail = (TextView) convertView.findViewById(R.id.member_email);
		TextView name = (TextView) convertView.findViewById(R.id.member_name);
		TextView status = (TextView) convertView
				.findViewById(R.id.member_Status);
		TextView statusText = (TextView) convertView
				.findViewById(R.id.textView3);
		// This layout is also used for sent requests; here the status views are hidden and the
		// buttons shown.
		status.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);

		LinearLayout buttonsLayout = ((LinearLayout) convertView
				.findViewById(R.id.buttons_layout));
		buttonsLayout.setVisibility(View.VISIBLE);

		mail.setText(request.getSendToEmail());

		// Only when both names are empty is a dash shown; for example, "Ann" and "" shows "Ann ".
		if (TextUtils.isEmpty(request.getSendByFname())
				&& TextUtils.isEmpty(request.getSendByLname())) {
			name.setText("  -  ");
		} else {
			name.setText(request.getSendByFname() + " "
					+ request.getSendByLname());
		}

		Button b1, b2;
		b1 = (Button) convertView.findViewById(R.id.pms_v_rh_btn_Accept);
		b2 = (Button) convertView.findViewById(R.id.pms_v_rh_btn_reject);

		// accept the join request
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserTeamJoinRequestCntrl cntrl = new UserTeamJoinRequestCntrl();
				// Accepting marks the request with sync flag 1 before saving it.
				request.setSyncFlag(1);
				cntrl.update(mContext, request);

				// The listener is called without a null check, so the constructor needs a
				// listener.
				listener.onRefresh();
			}
		});

		// reject the join request
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserTeamJoinRequestCntrl cntrl = new UserTeamJoinRequestCntrl();
				// Rejecting marks the request with sync flag 2, then saves and refreshes just like
				// accepting.
				request.setSyncFlag(2);
				cntrl.update(mContext, request);
				listener.onRefresh();

			}
		});
		return convertView;
	}

}
