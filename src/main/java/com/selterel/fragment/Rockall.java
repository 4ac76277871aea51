/*
 * Builds a scoring screen with five drop-down lists whose selected entries add up to an integer
 * score, shown next to a three-level prognosis label, plus a star that toggles a bookmark for this
 * screen. onCreateView first reads the fragment arguments into the bookmark key and value, then
 * fills each spinner from a string-array resource and gives it a listener. Every listener
 * recomputes the whole score from all five current selections, so whichever spinner changes, both
 * result views are rewritten from scratch. The star's state is read from a shared preferences file
 * named "bookmarks" and kept in rememberID, so each click flips between saving and removing the
 * entry.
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

import com.selterel.R;
import com.selterel.utils.Utils;

/**
 * Reads favorite_key, class_name and display_name from its arguments; if either name is missing or
 * empty, the stored value stays null and the star always starts in the off state.
 */
public class Rockall extends Fragment {



	private static final String TAG = Rockall.class.getSimpleName();

	/**
	 * Assigned in onCreateView and read by every listener, because each score calculation needs
	 * the current selection of all five lists, not just the one that changed.
	 */
	public Spinner age,shock,comorbidity,diagnosis,bleeding;
	Context mCtx;
	/**
	 * Preference key under which the bookmark is stored or removed in the "bookmarks" file.
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Value written under mKey when bookmarking, built as class name, a comma, then display name;
	 * for example "Calc" and "Score" give "Calc,Score".
	 */
	private String mValueInPref;
	/**
	 * 1 means the bookmark is currently stored and 2 means it is not; set once from preferences in
	 * onCreateView and flipped by each star click.
	 */
	int rememberID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Declared final so the anonymous listeners below can look up the result text views inside
		// it.
		final View view = inflater.inflate(R.layout.medi_frag_rockall, container, false);
		
		mCtx = this.getActivity();
		// Must run before the star setup further down, which compares the stored preference
		// against mKey and mValueInPref filled here.
		getDataFromBundle();
		age = (Spinner) view.findViewById(R.id.rockallAge);
		shock = (Spinner) view.findViewById(R.id.rockallShock);
		comorbidity = (Spinner) view.findViewById(R.id.rockallComorbidity);
		diagnosis = (Spinner) view.findViewById(R.id.rockallDiagnosis);
		bleeding = (Spinner) view.findViewById(R.id.rockallBleeding);
		// The scoring code compares each selected entry's displayed text with fixed strings, so
		// the entries in these arrays must match those strings exactly; an entry that matches none
		// of them adds 0 points.
		ArrayAdapter<CharSequence> adapterAge = ArrayAdapter.createFromResource(mCtx,
                R.array.rockall_age, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterShock = ArrayAdapter.createFromResource(mCtx,
                R.array.rockall_shock, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterComorbidity = ArrayAdapter.createFromResource(mCtx,
                R.array.rockall_comorbidity, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterDiagnosis = ArrayAdapter.createFromResource(mCtx,
                R.array.rockall_diagnosis, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterBleeding = ArrayAdapter.createFromResource(mCtx,
                R.array.rockall_bleeding, android.R.layout.simple_spinner_item);
		
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterShock.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterComorbidity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterDiagnosis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterBleeding.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		age.setAdapter(adapterAge);
		shock.setAdapter(adapterShock);
		comorbidity.setAdapter(adapterComorbidity);
		diagnosis.setAdapter(adapterDiagnosis);
		bleeding.setAdapter(adapterBleeding);
		
		// Android also reports each spinner's initial selection to its listener once the layout is
		// shown, so the score and label fill in without the user touching anything.
		age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// All five selections are read on every change because the score is rebuilt from
				// zero each time rather than adjusted by the difference.
				String textSpinnerAge = age.getSelectedItem().toString();
				String textSpinnerShock = shock.getSelectedItem().toString();
				String textSpinnerComorbidity = comorbidity.getSelectedItem().toString();
				String textSpinnerDiagnosis = diagnosis.getSelectedItem().toString();
				String textSpinnerBleeding = bleeding.getSelectedItem().toString();
				int final_val = 0;
				TextView textview1 = (TextView) view.findViewById(R.id.curbDeath);
				// Each list contributes at most one match, since its entries are compared with
				// distinct strings, and the highest single value is 3 per list, so the total runs
				// from 0 to 14 when every top option is chosen.
				if(textSpinnerAge.equals("60 to 79")) final_val = final_val + 1;
				if(textSpinnerAge.equals(">= 80")) final_val = final_val + 2;
				if(textSpinnerShock.equals("Pulse > 100")) final_val = final_val + 1;
				if(textSpinnerShock.equals("Systolic BP < 100mmHg")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Cardiac failure")) final_val = final_val + 1;
				if(textSpinnerComorbidity.equals("Ischaemic heart disease")) final_val = final_val + 2;
				// Both "Renal or liver disease" and "Malignancy" are worth 3 points.
				if(textSpinnerComorbidity.equals("Renal or liver disease")) final_val = final_val + 3;
				if(textSpinnerComorbidity.equals("Malignancy")) final_val = final_val + 3;
				if(textSpinnerDiagnosis.equals("Mallory-Weiss tear")) final_val = final_val + 1;
				if(textSpinnerDiagnosis.equals("All other diagnoses")) final_val = final_val + 2;
				if(textSpinnerDiagnosis.equals("Upper GI tract malignancy")) final_val = final_val + 3;
				if(textSpinnerBleeding.equals("Blood in upper GI tract")) final_val = final_val + 1;
				if(textSpinnerBleeding.equals("Adherent clot")) final_val = final_val + 2;
				if(textSpinnerBleeding.equals("Visible/spurting vessel")) final_val = final_val + 3;
				// The three checks run in order and each later match overwrites the label: 0 to 2
				// gives "Good", 3 to 8 "Moderate", 9 and above "Poor". For example, "60 to 79"
				// (1), "Systolic BP < 100mmHg" (2), "Ischaemic heart disease" (2), "All other
				// diagnoses" (2) and "Adherent clot" (2) total 9, so the label goes from Moderate
				// to Poor.
				if (final_val<3) textview1.setText("Good prognosis");
				if (final_val>2) textview1.setText("Moderate prognosis");
				if (final_val>8) textview1.setText("Poor prognosis");
				// Shows the numeric total alongside the prognosis label.
				TextView textview = (TextView) view.findViewById(R.id.VASCResult);
				textview.setText(Integer.toString(final_val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Same scoring as the age listener; the calculation is written out once per spinner, so
		// any change to points or thresholds must be made identically in all five.
		shock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String textSpinnerAge = age.getSelectedItem().toString();
				String textSpinnerShock = shock.getSelectedItem().toString();
				String textSpinnerComorbidity = comorbidity.getSelectedItem().toString();
				String textSpinnerDiagnosis = diagnosis.getSelectedItem().toString();
				String textSpinnerBleeding = bleeding.getSelectedItem().toString();
				int final_val = 0;
				TextView textview1 = (TextView) view.findViewById(R.id.curbDeath);
				if(textSpinnerAge.equals("60 to 79")) final_val = final_val + 1;
				if(textSpinnerAge.equals(">= 80")) final_val = final_val + 2;
				if(textSpinnerShock.equals("Pulse > 100")) final_val = final_val + 1;
				if(textSpinnerShock.equals("Systolic BP < 100mmHg")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Cardiac failure")) final_val = final_val + 1;
				if(textSpinnerComorbidity.equals("Ischaemic heart disease")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Renal or liver disease")) final_val = final_val + 3;
				if(textSpinnerComorbidity.equals("Malignancy")) final_val = final_val + 3;
				if(textSpinnerDiagnosis.equals("Mallory-Weiss tear")) final_val = final_val + 1;
				if(textSpinnerDiagnosis.equals("All other diagnoses")) final_val = final_val + 2;
				if(textSpinnerDiagnosis.equals("Upper GI tract malignancy")) final_val = final_val + 3;
				if(textSpinnerBleeding.equals("Blood in upper GI tract")) final_val = final_val + 1;
				if(textSpinnerBleeding.equals("Adherent clot")) final_val = final_val + 2;
				if(textSpinnerBleeding.equals("Visible/spurting vessel")) final_val = final_val + 3;
				if (final_val<3) textview1.setText("Good prognosis");
				if (final_val>2) textview1.setText("Moderate prognosis");
				if (final_val>8) textview1.setText("Poor prognosis");
				TextView textview = (TextView) view.findViewById(R.id.VASCResult);
				textview.setText(Integer.toString(final_val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Same full recomputation, triggered when the comorbidity selection changes.
		comorbidity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String textSpinnerAge = age.getSelectedItem().toString();
				String textSpinnerShock = shock.getSelectedItem().toString();
				String textSpinnerComorbidity = comorbidity.getSelectedItem().toString();
				String textSpinnerDiagnosis = diagnosis.getSelectedItem().toString();
				String textSpinnerBleeding = bleeding.getSelectedItem().toString();
				int final_val = 0;
				TextView textview1 = (TextView) view.findViewById(R.id.curbDeath);
				if(textSpinnerAge.equals("60 to 79")) final_val = final_val + 1;
				if(textSpinnerAge.equals(">= 80")) final_val = final_val + 2;
				if(textSpinnerShock.equals("Pulse > 100")) final_val = final_val + 1;
				if(textSpinnerShock.equals("Systolic BP < 100mmHg")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Cardiac failure")) final_val = final_val + 1;
				if(textSpinnerComorbidity.equals("Ischaemic heart disease")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Renal or liver disease")) final_val = final_val + 3;
				if(textSpinnerComorbidity.equals("Malignancy")) final_val = final_val + 3;
				if(textSpinnerDiagnosis.equals("Mallory-Weiss tear")) final_val = final_val + 1;
				if(textSpinnerDiagnosis.equals("All other diagnoses")) final_val = final_val + 2;
				if(textSpinnerDiagnosis.equals("Upper GI tract malignancy")) final_val = final_val + 3;
				if(textSpinnerBleeding.equals("Blood in upper GI tract")) final_val = final_val + 1;
				if(textSpinnerBleeding.equals("Adherent clot")) final_val = final_val + 2;
				if(textSpinnerBleeding.equals("Visible/spurting vessel")) final_val = final_val + 3;
				if (final_val<3) textview1.setText("Good prognosis");
				if (final_val>2) textview1.setText("Moderate prognosis");
				if (final_val>8) textview1.setText("Poor prognosis");
				TextView textview = (TextView) view.findViewById(R.id.VASCResult);
				textview.setText(Integer.toString(final_val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Same full recomputation, triggered when the diagnosis selection changes.
		diagnosis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String textSpinnerAge = age.getSelectedItem().toString();
				String textSpinnerShock = shock.getSelectedItem().toString();
				String textSpinnerComorbidity = comorbidity.getSelectedItem().toString();
				String textSpinnerDiagnosis = diagnosis.getSelectedItem().toString();
				String textSpinnerBleeding = bleeding.getSelectedItem().toString();
				int final_val = 0;
				TextView textview1 = (TextView) view.findViewById(R.id.curbDeath);
				if(textSpinnerAge.equals("60 to 79")) final_val = final_val + 1;
				if(textSpinnerAge.equals(">= 80")) final_val = final_val + 2;
				if(textSpinnerShock.equals("Pulse > 100")) final_val = final_val + 1;
				if(textSpinnerShock.equals("Systolic BP < 100mmHg")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Cardiac failure")) final_val = final_val + 1;
				if(textSpinnerComorbidity.equals("Ischaemic heart disease")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Renal or liver disease")) final_val = final_val + 3;
				if(textSpinnerComorbidity.equals("Malignancy")) final_val = final_val + 3;
				if(textSpinnerDiagnosis.equals("Mallory-Weiss tear")) final_val = final_val + 1;
				if(textSpinnerDiagnosis.equals("All other diagnoses")) final_val = final_val + 2;
				if(textSpinnerDiagnosis.equals("Upper GI tract malignancy")) final_val = final_val + 3;
				if(textSpinnerBleeding.equals("Blood in upper GI tract")) final_val = final_val + 1;
				if(textSpinnerBleeding.equals("Adherent clot")) final_val = final_val + 2;
				if(textSpinnerBleeding.equals("Visible/spurting vessel")) final_val = final_val + 3;
				if (final_val<3) textview1.setText("Good prognosis");
				if (final_val>2) textview1.setText("Moderate prognosis");
				if (final_val>8) textview1.setText("Poor prognosis");
				TextView textview = (TextView) view.findViewById(R.id.VASCResult);
				textview.setText(Integer.toString(final_val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Same full recomputation, triggered when the bleeding selection changes.
		bleeding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String textSpinnerAge = age.getSelectedItem().toString();
				String textSpinnerShock = shock.getSelectedItem().toString();
				String textSpinnerComorbidity = comorbidity.getSelectedItem().toString();
				String textSpinnerDiagnosis = diagnosis.getSelectedItem().toString();
				String textSpinnerBleeding = bleeding.getSelectedItem().toString();
				int final_val = 0;
				TextView textview1 = (TextView) view.findViewById(R.id.curbDeath);
				if(textSpinnerAge.equals("60 to 79")) final_val = final_val + 1;
				if(textSpinnerAge.equals(">= 80")) final_val = final_val + 2;
				if(textSpinnerShock.equals("Pulse > 100")) final_val = final_val + 1;
				if(textSpinnerShock.equals("Systolic BP < 100mmHg")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Cardiac failure")) final_val = final_val + 1;
				if(textSpinnerComorbidity.equals("Ischaemic heart disease")) final_val = final_val + 2;
				if(textSpinnerComorbidity.equals("Renal or liver disease")) final_val = final_val + 3;
				if(textSpinnerComorbidity.equals("Malignancy")) final_val = final_val + 3;
				if(textSpinnerDiagnosis.equals("Mallory-Weiss tear")) final_val = final_val + 1;
				if(textSpinnerDiagnosis.equals("All other diagnoses")) final_val = final_val + 2;
				if(textSpinnerDiagnosis.equals("Upper GI tract malignancy")) final_val = final_val + 3;
				if(textSpinnerBleeding.equals("Blood in upper GI tract")) final_val = final_val + 1;
				if(textSpinnerBleeding.equals("Adherent clot")) final_val = final_val + 2;
				if(textSpinnerBleeding.equals("Visible/spurting vessel")) final_val = final_val + 3;
				if (final_val<3) textview1.setText("Good prognosis");
				if (final_val>2) textview1.setText("Moderate prognosis");
				if (final_val>8) textview1.setText("Poor prognosis");
				TextView textview = (TextView) view.findViewById(R.id.VASCResult);
				textview.setText(Integer.toString(final_val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		
		// Mode 0 is Context.MODE_PRIVATE; the default "" means a key with no stored entry reads as
		// an empty string rather than null.
		SharedPreferences sp = this.getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
        String star = sp.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        // The star starts on only when the stored string equals this screen's class-and-display
        // value; if mValueInPref is null, equals returns false and the star starts off.
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        // Each click checks rememberID, writes or removes the preference, then updates the icon,
        // shows a toast and sets rememberID to the opposite state, so the next click does the
        // reverse.
        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not bookmarked yet: store mValueInPref under mKey.
                if (rememberID == 2) {
                    SharedPreferences sp = Rockall.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks",
                            0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    // commit writes synchronously before the icon and rememberID change; its
                    // boolean result is not checked.
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    // Called after every successful toggle in either direction, so other parts of
                    // the app can react to the bookmark change.
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = Rockall.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks",
                            0);
                    SharedPreferences.Editor editor = sp.edit();
                    // Un-bookmarking removes the key entirely, so a later read falls back to the
                    // "" default and compares unequal.
                    editor.remove(mKey);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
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
	 * Copies each of the three argument strings only when its key is present, so absent keys leave
	 * the fields at their previous values.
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

			// The stored value is built only when both parts are non-empty; otherwise mValueInPref
			// keeps its earlier value, which is null on a fresh fragment.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
