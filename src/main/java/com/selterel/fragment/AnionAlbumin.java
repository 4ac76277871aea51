/*
 * Computes an albumin-corrected anion gap live as the user types five electrolyte values, and lets
 * the screen be starred as a favourite. onCreateView reads the bookmark key and stored value from
 * the fragment arguments through getDataFromBundle, wires each input field to
 * calculateAnionAlbumin, then sets the star from the "bookmarks" preferences.
 * calculateAnionAlbumin reads every field on each keystroke, picks the formula with or without
 * potassium, and writes both the number and a high, normal or low label. A star click updates the
 * preference entry and the rememberID flag together, so the icon, the flag and the stored entry
 * stay in step.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class AnionAlbumin extends Fragment {
	private static final String TAG = AnionAlbumin.class.getSimpleName();
	private EditText Na;
	private EditText K;
	private EditText Cl;
	private EditText HCO3;
	private EditText Albumin;
	private TextView bResult;
	private TextView interpretation;
	private Context mCtx;

	/**
	 * Preference key under which this screen's favourite entry is stored, taken from the
	 * "favorite_key" argument.
	 */
	private String mKey;

	/**
	 * Value written for a favourite: class name and display name joined by a comma, such as "A,B";
	 * stays null unless both arguments are non-empty.
	 */
	private String mValueInPref;
	private String mDisplayName;
	private String mClassName;
	/**
	 * Star state: 1 means the entry is saved in preferences and 2 means it is not; set once in
	 * onCreateView and flipped on each click.
	 */
	private int rememberID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_anion_albumin, container, false);
		mCtx = getActivity();
		// Must run before the star setup below, because mKey and mValueInPref are read there.
		getDataFromBundle();
		Na = (EditText) view.findViewById(R.id.bmiMass);
		K = (EditText) view.findViewById(R.id.anionK);
		Cl = (EditText) view.findViewById(R.id.anionCl);
		HCO3 = (EditText) view.findViewById(R.id.anionHCO3);
		Albumin = (EditText) view.findViewById(R.id.editText1);
		interpretation = (TextView)view.findViewById(R.id.textView5);
		bResult = (TextView) view.findViewById(R.id.bmiResult);


		// Each of the five watchers recomputes on every character change, so the result follows
		// partial input too; an unparsable fragment is absorbed inside calculateAnionAlbumin.
		Na.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				calculateAnionAlbumin();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		K.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				calculateAnionAlbumin();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Cl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


				calculateAnionAlbumin();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		HCO3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			calculateAnionAlbumin();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Albumin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				calculateAnionAlbumin();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
		// An absent key yields "", which does not match mValueInPref, so the star starts off
		// unless this exact class and display name pair was saved earlier.
		String star = sp.getString(mKey, "");
		final ImageView starimage =(ImageView)view.findViewById(R.id.starBmi);
		if (star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID =1;
		}else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}

		starimage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not yet saved: store the pair under mKey, fill the star and let the rest of the
				// app know through Utils.notifyFavoriteModified.
				if (rememberID ==2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID =1;
					Utils.notifyFavoriteModified(mCtx);
				}	else if(rememberID ==1){
					// Already saved: removing the key un-stars the screen, and the flag returns to
					// 2 so the next click saves again.
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID =2;
					Utils.notifyFavoriteModified(mCtx);
				}else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
	/**
	 * Copies the three optional arguments into fields; a missing bundle or key leaves the field
	 * null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}

			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	/**
	 * Chooses a formula by which fields are filled: all five use the potassium term, the four
	 * without potassium drop it, and any other mix, for example a blank albumin, shows 0 with the
	 * normal label. The whole body sits in one try, so a parse failure leaves the previous result
	 * and label on screen.
	 */
	private void calculateAnionAlbumin() {
		try {
		String test = Na.getText().toString();
		String test2 = K.getText().toString();
		String test3 = Cl.getText().toString();
		String test4 = HCO3.getText().toString();
		String test5 = Albumin.getText().toString();

		if (!TextUtils.isEmpty(test)  && !TextUtils.isEmpty(test2) && !TextUtils.isEmpty(test3) && !TextUtils.isEmpty(test4) && !TextUtils.isEmpty(test5)) {

			double NaInput = Double.parseDouble(Na.getText().toString());
			double KInput = Double.parseDouble(K.getText().toString());
			double ClInput = Double.parseDouble(Cl.getText().toString());
			double HCO3Input = Double.parseDouble(HCO3.getText().toString());
			double AlbuminInput = Double.parseDouble(Albumin.getText().toString());

			// Anion gap corrected for albumin
			double anion = (NaInput + KInput - ClInput - HCO3Input) + 0.25*(44 - AlbuminInput) ;
			// Albumin in g/L. With Na 140, K 4, Cl 104, HCO3 24 and albumin 40, the gap is 16 + 0.25 × 4 = 17.
			// Albumin above 44 lowers the result. "##.##" keeps at most two decimals, so 17.456
			// shows as "17.46".
			bResult.setText(new DecimalFormat("##.##").format(anion));

			// The three checks overlap and run in order, so the last true one wins: 12.5 passes
			// the first two and ends "normal", 7.5 passes the last two and ends "low", and only
			// values of 13 or more stay "high".
			if (anion > 12.0) {
				interpretation.setText("Anion gap is high");
			}

			if (anion > 7.0 && anion < 13.0) {
				interpretation.setText("Anion gap is normal");
			}

			if (anion < 8) {
				interpretation.setText("Anion gap is low");

			}

		}
		else if (!TextUtils.isEmpty(test)  && !TextUtils.isEmpty(test3) && !TextUtils.isEmpty(test4) && !TextUtils.isEmpty(test5)) {

			double NaInput = Double.parseDouble(Na.getText().toString());
			double ClInput = Double.parseDouble(Cl.getText().toString());
			double HCO3Input = Double.parseDouble(HCO3.getText().toString());
			double AlbuminInput = Double.parseDouble(Albumin.getText().toString());

			// The same example without potassium gives 12 + 1 = 13.
			double anion = (NaInput - ClInput - HCO3Input) + 0.25*(44 - AlbuminInput) ;
			bResult.setText(new DecimalFormat("##.##").format(anion));

			// Same overlapping order as above, so 8 up to just under 13 reads normal.
			if (anion > 12.0) {
				interpretation.setText("Anion gap is high");
			}

			if (anion > 7.0 && anion < 13.0) {
				interpretation.setText("Anion gap is normal");
			}

			if (anion < 8) {
				interpretation.setText("Anion gap is low");

			}

		}
		else {

			// Reached whenever sodium, chloride, bicarbonate or albumin is blank, including after
			// the user clears a field.
			interpretation.setText("Anion gap is normal");
			bResult.setText("0");
		}
		} catch (NumberFormatException e) {
			// Incomplete number such as "." or "-"; wait for further input.
		}
	}

}
