/*
 * Header fragment whose title text comes from the "title" argument. A back control is shown only
 * when the "back" argument is true. The fragment must be created with arguments, because
 * getArguments is dereferenced without a check.
 */
package com.wellalix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterel.R;

public class HeaderFragment extends Fragment {
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(R.layout.isabel_fragment_header, container, false);
		TextView header_tv = (TextView) rootView.findViewById(R.id.header_tv);
		ImageView backImageView = (ImageView) rootView.findViewById(R.id.back_button);
		LinearLayout bkbtnll = (LinearLayout) rootView.findViewById(R.id.bkbtnll);
		header_tv.setText(getArguments().getString("title"));
		boolean showBack = getArguments().getBoolean("back");
		// When "back" is false or missing, the image keeps its visibility from the layout and no
		// click listener is attached.
		if (showBack) {
			backImageView.setVisibility(View.VISIBLE);
			bkbtnll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forwards the tap to the hosting activity's back handling, so the activity
					// decides whether to pop a fragment or finish.
					getActivity().onBackPressed();	
				}
			});
		}
		return rootView;
	}
}
