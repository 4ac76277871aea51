/*
 * Suggests uncuffed and cuffed tube sizes from an age field, and lets the user bookmark the screen
 * as a favourite. onCreateView reads the arguments, binds the age field and the two result views,
 * and attaches one text watcher, so each edit runs calculatePoint and rewrites the results. The
 * star image toggles one entry in the "bookmarks" preferences, and rememberID tracks whether that
 * entry is stored.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

public class PediatricEndotTube extends Fragment {
	private static final String TAG = PediatricEndotTube.class.getSimpleName();

	private Context   mCtx;

	private EditText  mEdtAge;
	private TextView  mTvUncuffedResult;
	private TextView  mTvCuffedResult;

	private String    mKey;
	private String    mClassName;
	private String    mDisplayName;
	private String    mValueInPref;

	/**
	 * Holds 1 while the bookmark entry is stored and 2 while it is not; it flips on each star
	 * click.
	 */
	private int       rememberID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_pediatric_endot_tube, container, false);

		mCtx = getActivity();

		// Runs first so that mKey and mValueInPref are set before the preferences lookup.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mEdtAge              = (EditText) view.findViewById(R.id.act_pet_edt_Age);
		mTvUncuffedResult    = (TextView) view.findViewById(R.id.act_pet_tv_UncuffedResult);
		mTvCuffedResult      = (TextView) view.findViewById(R.id.act_pet_tv_CuffedResult);
		registrEvent();

		SharedPreferences sp = getActivity().getApplicationContext().
				getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// A missing entry reads as "", which never equals a null mValueInPref, so the star starts
		// off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}
		else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().
							getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();

					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().
							getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Clears the entry by key; commit writes the change synchronously before the
					// star and toast update.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();

					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}
				else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}
	/**
	 * Only the age field triggers a recomputation, and exceptions from the watcher are printed and
	 * swallowed.
	 */
	private void registrEvent() {
		try {
			mEdtAge.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						calculatePoint();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing on empty text. The age is parsed with Integer.parseInt, so a decimal such as
	 * "2.5" throws before the results are cleared, and the old text stays.
	 */
	protected void calculatePoint() {
		try {
			if (!TextUtils.isEmpty(mEdtAge.getText().toString())) {
				int age               = Integer.parseInt(mEdtAge.getText().toString());
				// Resets colour and text so output from an earlier branch does not linger, for
				// example the cuffed line after switching to the over-12 message.
				mTvCuffedResult.setTextColor(Color.BLACK);
				mTvUncuffedResult.setTextColor(Color.BLACK);

				mTvCuffedResult.setText("");
				mTvUncuffedResult.setText("");

				// Ages above 12 show only a message and leave the cuffed result blank; an age of
				// exactly 12 is still computed.
				if (age > 12) {
					String msg  = "By age 12, most experts recommend switching to adult ETT sizes.";
					mTvUncuffedResult.setText(msg);
				} else {
					// Passes unit 0 to Converter.convertUS, and the size formulas below use this
					// converted value, not the raw age tested above.
					double age1 = Converter.convertUS("age", Double.parseDouble(mEdtAge.getText().toString()), 0);
					double uncuffed = 4 + (age1/4 );
                    // A fractional size is shown as a half-millimetre range: age1 = 1 gives 4.25
                    // and age1 = 3 gives 4.75, and both floor to "4-4.5". A whole size such as
                    // age1 = 4 gives 5.0 and prints as "5.0 mm tube".
                    if(uncuffed%1 != 0) {
                    	int v1 = (int)Math.floor(uncuffed);
                    	String msg = v1 + "-" + v1 + ".5 mm tube \nPredicted Uncuffed Tube Size";
                    	mTvUncuffedResult.setText(msg);
                    }else
                    	mTvUncuffedResult.setText(String.valueOf(uncuffed) + " mm tube \nPredicted Uncuffed Tube Size");
					// One less than the uncuffed size, with the same display rule: age1 = 6 gives
					// 4.5, shown as "4-4.5", and age1 = 4 gives "4.0 mm tube".
					double cuffed = 3 + (age1/4);
					if(cuffed%1 != 0) {
                    	int u1 = (int)Math.floor(cuffed);
                    	String msg = u1 + "-" + u1 + ".5 mm tube \nPredicted Cuffed Tube Size";
                    	mTvCuffedResult.setText(msg);
                    }else
                    	mTvCuffedResult.setText(String.valueOf(cuffed) + " mm tube \nPredicted Cuffed Tube Size");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getDataFromBundle() {
		// init data
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey  = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName  = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName  = bundle.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
