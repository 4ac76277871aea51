/*
 * Computes a three-part coma score from eye, verbal and motor spinners and shows the total with a
 * severity label. Each spinner's selection listener reads all three current selections and maps
 * each label text to points: eye 1 to 4, verbal 1 to 5, motor 1 to 6. It then writes the sum and
 * label into the view, so the result reflects all three whichever spinner changed. The three
 * listeners repeat the same scoring code, so a change to labels or bands must be made in all
 * three. getDataFromBundle runs before the star setup, which uses its key and value to show and
 * toggle this screen's entry in the "bookmarks" preferences.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.selterel.R;
import com.selterel.utils.Utils;

public class Glasgow extends Fragment {
	private static final String TAG = Glasgow.class.getSimpleName();
	
	private String mClassName, mKey;
	private String mDisplayName;
	private String mValueInPref;
	Context mCtx;
	public Spinner eye;
	public Spinner verbal;
	public Spinner motor;
	/**
	 * 1 while bookmarked, 2 while not; shared by the star setup and its click listener.
	 */
	int rememberID;
	
	private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_glasgow, container,
				false);
		mCtx = getActivity();
		// Fills mKey and mValueInPref, which the bookmark code at the end of this method reads.
		getDataFromBundle();

		eye = (Spinner) view.findViewById(R.id.eyeSpinner);
		verbal = (Spinner) view.findViewById(R.id.verbalSpinner);
		motor = (Spinner) view.findViewById(R.id.motorSpinner);

		// Label texts come from array resources, but the listeners compare against literal
		// strings. Any resource label that differs from them scores 0 for that part.
		ArrayAdapter<CharSequence> adapterEye = ArrayAdapter.createFromResource(mCtx,
				R.array.eye_text, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterVerbal = ArrayAdapter.createFromResource(mCtx,
				R.array.verbal_text, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterMotor = ArrayAdapter.createFromResource(mCtx,
				R.array.motor_text, android.R.layout.simple_spinner_item);

		adapterEye
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterVerbal
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterMotor
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		eye.setAdapter(adapterEye);
		verbal.setAdapter(adapterVerbal);
		motor.setAdapter(adapterMotor);

		// Eye listener. Example: "Eyes open spontaneously" (4), "Confused, disorientated" (4) and
		// "Localises pain" (5) give 13, which is the minor band.
		eye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// All three spinners are read, not just the one that changed, because the total
				// needs every part.
				String eyeString = eye.getSelectedItem().toString();
				String verbalString = verbal.getSelectedItem().toString();
				String motorString = motor.getSelectedItem().toString();
				int total = 0;

				// The eye checks assign rather than add. Since total starts at 0 and at most one
				// label matches, the result is the same as adding.
				if (eyeString.equals("Eyes do not open")) {
					total = 0 + 1;
				}
				if (eyeString.equals("Eyes open in respone to pain")) {
					total = 0 + 2;
				}
				if (eyeString.equals("Eyes open in respone to voice")) {
					total = 0 + 3;
				}
				if (eyeString.equals("Eyes open spontaneously")) {
					total = 0 + 4;
				}

				// Verbal points, 1 to 5, added onto the eye score.
				if (verbalString.equals("Makes no sounds")) {
					total = total + 1;
				}
				if (verbalString.equals("Incomprehensible sounds")) {
					total = total + 2;
				}
				if (verbalString.equals("Utters inappropriate words")) {
					total = total + 3;
				}
				if (verbalString.equals("Confused, disorientated")) {
					total = total + 4;
				}
				if (verbalString.equals("Oriented, converses normally")) {
					total = total + 5;
				}

				// Motor points, 1 to 6; when all three parts match, the total falls between 3 and
				// 15.
				if (motorString.equals("Makes no movements")) {
					total = total + 1;
				}
				if (motorString.equals("Extension to pain")) {
					total = total + 2;
				}
				if (motorString.equals("Abnormal flexion to pain")) {
					total = total + 3;
				}
				if (motorString.equals("Withdraws from pain")) {
					total = total + 4;
				}
				if (motorString.equals("Localises pain")) {
					total = total + 5;
				}
				if (motorString.equals("Obeys Commands")) {
					total = total + 6;
				}
				// Bands: 8 or below is severe, 9-12 moderate, 13-14 minor, and 15 fully awake. A
				// total of 0, where nothing matched, sets no label and leaves the previous text.
				if (total > 0 && total < 9) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Severe Brain Injury");
				}
				if (total > 8 && total < 13) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Moderate Brain Injury");
				}
				if (total > 12 && total < 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Minor Brain Injury");
				}
				if (total == 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Fully Awake Person");
				}
				// The numeric total is always written, even 0, while a label is written only for
				// totals from 1 to 15.
				TextView result = (TextView) view.findViewById(R.id.VASCResult);
				result.setText(Integer.toString(total));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Verbal listener with the same scoring as the eye listener, so a verbal change also
		// refreshes the result.
		verbal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reads every part again, since any one spinner changing alters the sum.
				String eyeString = eye.getSelectedItem().toString();
				String verbalString = verbal.getSelectedItem().toString();
				String motorString = motor.getSelectedItem().toString();
				int total = 0;

				if (eyeString.equals("Eyes do not open")) {
					total = 0 + 1;
				}
				if (eyeString.equals("Eyes open in respone to pain")) {
					total = 0 + 2;
				}
				if (eyeString.equals("Eyes open in respone to voice")) {
					total = 0 + 3;
				}
				if (eyeString.equals("Eyes open spontaneously")) {
					total = 0 + 4;
				}

				if (verbalString.equals("Makes no sounds")) {
					total = total + 1;
				}
				if (verbalString.equals("Incomprehensible sounds")) {
					total = total + 2;
				}
				if (verbalString.equals("Utters inappropriate words")) {
					total = total + 3;
				}
				if (verbalString.equals("Confused, disorientated")) {
					total = total + 4;
				}
				if (verbalString.equals("Oriented, converses normally")) {
					total = total + 5;
				}

				if (motorString.equals("Makes no movements")) {
					total = total + 1;
				}
				if (motorString.equals("Extension to pain")) {
					total = total + 2;
				}
				if (motorString.equals("Abnormal flexion to pain")) {
					total = total + 3;
				}
				if (motorString.equals("Withdraws from pain")) {
					total = total + 4;
				}
				if (motorString.equals("Localises pain")) {
					total = total + 5;
				}
				if (motorString.equals("Obeys Commands")) {
					total = total + 6;
				}
				// Same bands as in the eye listener: 1 to 8, 9 to 12, 13 to 14 and exactly 15.
				if (total > 0 && total < 9) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Severe Brain Injury");
				}
				if (total > 8 && total < 13) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Moderate Brain Injury");
				}
				if (total > 12 && total < 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Minor Brain Injury");
				}
				if (total == 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Fully Awake Person");
				}
				// The total is written last, after the label, in every copy of this code.
				TextView result = (TextView) view.findViewById(R.id.VASCResult);
				result.setText(Integer.toString(total));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Motor listener, the third copy of the same scoring.
		motor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// For example, "Eyes do not open" (1), "Makes no sounds" (1) and "Extension to
				// pain" (2) give 4, the severe band.
				String eyeString = eye.getSelectedItem().toString();
				String verbalString = verbal.getSelectedItem().toString();
				String motorString = motor.getSelectedItem().toString();
				int total = 0;

				if (eyeString.equals("Eyes do not open")) {
					total = 0 + 1;
				}
				if (eyeString.equals("Eyes open in respone to pain")) {
					total = 0 + 2;
				}
				if (eyeString.equals("Eyes open in respone to voice")) {
					total = 0 + 3;
				}
				if (eyeString.equals("Eyes open spontaneously")) {
					total = 0 + 4;
				}

				if (verbalString.equals("Makes no sounds")) {
					total = total + 1;
				}
				if (verbalString.equals("Incomprehensible sounds")) {
					total = total + 2;
				}
				if (verbalString.equals("Utters inappropriate words")) {
					total = total + 3;
				}
				if (verbalString.equals("Confused, disorientated")) {
					total = total + 4;
				}
				if (verbalString.equals("Oriented, converses normally")) {
					total = total + 5;
				}

				if (motorString.equals("Makes no movements")) {
					total = total + 1;
				}
				if (motorString.equals("Extension to pain")) {
					total = total + 2;
				}
				if (motorString.equals("Abnormal flexion to pain")) {
					total = total + 3;
				}
				if (motorString.equals("Withdraws from pain")) {
					total = total + 4;
				}
				if (motorString.equals("Localises pain")) {
					total = total + 5;
				}
				if (motorString.equals("Obeys Commands")) {
					total = total + 6;
				}
				// A total of 0 matches no band here, so the label keeps whatever it showed before.
				if (total > 0 && total < 9) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Severe Brain Injury");
				}
				if (total > 8 && total < 13) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Moderate Brain Injury");
				}
				if (total > 12 && total < 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Minor Brain Injury");
				}
				if (total == 15) {
					TextView recom = (TextView) view
							.findViewById(R.id.glasgowRecommendation);
					recom.setText("Fully Awake Person");
				}
				TextView result = (TextView) view.findViewById(R.id.VASCResult);
				result.setText(Integer.toString(total));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Show and toggle the favourite state of this calculator
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);
		// With no stored entry for mKey, the comparison below fails and the star starts off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);
		// Matching the exact class-and-name value marks this calculator as bookmarked.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// State 2 stores mValueInPref under mKey and state 1 removes the key. commit()
				// writes synchronously before the icon and rememberID change, and
				// Utils.notifyFavoriteModified is called after either change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Null arguments or an absent key leave the matching field null. mValueInPref is built only
	 * when both name fields are non-empty: class name A and display name B give "A,B".
	 */
	private void getDataFromBundle() {
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("favorite_key")) {
				mKey = b.getString("favorite_key");
			}
			if (b.containsKey("class_name")) {
				mClassName = b.getString("class_name");
			}
			if (b.containsKey("display_name")) {
				mDisplayName = b.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
