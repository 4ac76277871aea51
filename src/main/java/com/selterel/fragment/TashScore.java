/*
 * Hosts two scoring calculators, each an Android fragment wired the same way. onCreateView
 * inflates the layout, reads the favorite key and names from the arguments, binds the inputs, and
 * points every input listener at one recompute method. That method reads all current inputs and
 * writes both result views. A star image toggles a "bookmarks" SharedPreferences entry, and
 * rememberID tracks its current state. Here the recompute method adds points from three spinners
 * and five checkboxes, then maps the total to a percentage string.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class TashScore extends Fragment {

	Context mCtx;

	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	/**
	 * One instance is shared by all five checkboxes, so toggling any of them recomputes the whole
	 * score.
	 */
	private CheckBoxClickListener mCheckBoxClickListener;


	private static final String TAG = TashScore.class.getSimpleName();
	public Spinner spinnerOne;
	public Spinner spinnerTwo;
	public Spinner spinnerThree;
	private TextView tv2;
	private TextView tv;
	public CheckBox checkOne;
	public CheckBox checkTwo;
	public CheckBox checkThree;
	public CheckBox checkFour;
	public CheckBox checkFive;
	/**
	 * 1 means the entry is stored as a favorite and 2 means it is not; onCreateView sets it from
	 * preferences and the star click handler flips it.
	 */
	int rememberID;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_tash_score, container,
				false);

		// The context and bundle data must be set before the adapters and the preference lookup
		// below use them.
		mCtx = getActivity();
		getDataFromBundle();
		mCheckBoxClickListener = new CheckBoxClickListener();
		// Every checkbox, spinner and result view is bound before any listener is attached,
		// because the recompute reads all of them whichever one fired.
		checkOne = (CheckBox)view.findViewById(R.id.checkOne);
		checkTwo = (CheckBox)view.findViewById(R.id.checkTwo);
		checkThree = (CheckBox)view.findViewById(R.id.checkThree);
		checkFour = (CheckBox)view.findViewById(R.id.checkFour);
		checkFive = (CheckBox)view.findViewById(R.id.checkFive);
		

		checkOne.setOnClickListener(mCheckBoxClickListener);
		checkTwo.setOnClickListener(mCheckBoxClickListener);
		checkThree.setOnClickListener(mCheckBoxClickListener);
		checkFour.setOnClickListener(mCheckBoxClickListener);
		checkFive.setOnClickListener(mCheckBoxClickListener);
		

		spinnerOne = (Spinner) view.findViewById(R.id.spinnerOne);
		spinnerTwo = (Spinner) view.findViewById(R.id.spinnerTwo);
		spinnerThree = (Spinner) view.findViewById(R.id.spinnerThree);
		tv2 = (TextView) view.findViewById(R.id.VASCDeathResult);
		tv = (TextView) view.findViewById(R.id.VASCResult);

		// CheckboxClicked scores by exact item text, so an array entry that matches none of its
		// literals adds 0 points.
		ArrayAdapter<CharSequence> adapterOne = ArrayAdapter.createFromResource(
				mCtx, R.array.Hemoglobin, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterTwo = ArrayAdapter.createFromResource(
				mCtx, R.array.baseExcess, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterThree = ArrayAdapter.createFromResource(
				mCtx, R.array.systolicBP, android.R.layout.simple_spinner_item);

		adapterOne
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterTwo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterThree
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOne.setAdapter(adapterOne);
		spinnerTwo.setAdapter(adapterTwo);
		spinnerThree.setAdapter(adapterThree);

		// Android reports a spinner's initial selection once it is laid out, so the score is
		// filled in without user input.
		spinnerOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CheckboxClicked();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CheckboxClicked();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CheckboxClicked();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Mode 0 opens the file privately, and the stored value is compared against mValueInPref
		// to restore the star.
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		// A missing key yields "", which never equals mValueInPref because that value always
		// contains a comma; if mValueInPref is null the star also starts off.
		String star = sp.getString(mKey, "");
		// Initializing the star button in the fragment
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// Set favorite state on screen rotation.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// State 2 writes mKey with the class and display name, and state 1 removes it;
				// commit writes synchronously before the change is announced.
				if (rememberID == 2) {
					// Saved as Favorite
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}

				else if (rememberID == 1) {
					// Removed from Favorites
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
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

	// Method to grab individual calculator information from saved bundle
		private void getDataFromBundle() {
			// Each field is read only if its key is present; mValueInPref is built only when both
			// names are non-empty, e.g. "A" and "B" give "A,B".
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("favorite_key"))
					mKey = bundle.getString("favorite_key");
				if (bundle.containsKey("class_name"))
					mClassName = bundle.getString("class_name");
				if (bundle.containsKey("display_name"))
					mDisplayName = bundle.getString("display_name");

				if (!TextUtils.isEmpty(mClassName)
						&& !TextUtils.isEmpty(mDisplayName))
					mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	
	
	/**
	 * Forwards any checkbox click to the full recompute; the clicked view is not inspected.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckboxClicked();
		}
	}

	/**
	 * Recomputes from scratch on every call, so the order of input changes never matters;
	 * getSelectedItem needs each adapter to hold at least one item.
	 */
	public void CheckboxClicked() {
		String spinnerOneFinal = spinnerOne.getSelectedItem()
				.toString();
		String spinnerTwoFinal = spinnerTwo.getSelectedItem()
				.toString();
		String spinnerThreeFinal = spinnerThree.getSelectedItem()
				.toString();

		int totalPoints = 0;

		// Only one hemoglobin string can match, worth 8, 6, 4, 3, 2 or 0 points.
		if (spinnerOneFinal.equals("< 7 g/dL"))
			totalPoints = totalPoints + 8;
		if (spinnerOneFinal.equals("< 9 g/dL"))
			totalPoints = totalPoints + 6;
		if (spinnerOneFinal.equals("< 10 g/dL"))
			totalPoints = totalPoints + 4;
		if (spinnerOneFinal.equals("< 11 g/dL"))
			totalPoints = totalPoints + 3;
		if (spinnerOneFinal.equals("< 12 g/dL"))
			totalPoints = totalPoints + 2;
		if (spinnerOneFinal.equals(">= 12 g/dL"))
			totalPoints = totalPoints + 0;


		// Base excess tiers add 4, 3, 1 or 0 points.
		if (spinnerTwoFinal.equals("< -10 mmol/L"))
			totalPoints = totalPoints + 4;
		if (spinnerTwoFinal.equals("< -6 mmol/L"))
			totalPoints = totalPoints + 3;
		if (spinnerTwoFinal.equals("< -2 mmol/L"))
			totalPoints = totalPoints + 1;
		if (spinnerTwoFinal.equals(">= -2 mmol/L"))
			totalPoints = totalPoints + 0;


		// Blood pressure tiers add 4, 1 or 0 points.
		if (spinnerThreeFinal.equals("< 100 mm Hg"))
			totalPoints = totalPoints + 4;
		if (spinnerThreeFinal.equals("< 120 mm Hg"))
			totalPoints = totalPoints + 1;
		if (spinnerThreeFinal.equals(">= 120 mm Hg"))
			totalPoints = totalPoints + 0;

		// The checkbox weights are 3, 6, 3, 1 and 2, so the highest total is 8+4+4+3+6+3+1+2 = 31.
		if (checkOne.isChecked())
			totalPoints = totalPoints + 3;

		if (checkTwo.isChecked())
			totalPoints = totalPoints + 6;

		if (checkThree.isChecked())
			totalPoints = totalPoints + 3;

		if (checkFour.isChecked())
			totalPoints = totalPoints + 1;
		
		if (checkFive.isChecked())
			totalPoints = totalPoints + 2;




		// Totals below 9 show "< 5%", 9 through 23 each have their own string, and above 23 show
		// "> 85%". For example, "< 9 g/dL" (6), "< -6 mmol/L" (3) and checkTwo (6) give 15, which
		// shows "29%".
		if (totalPoints < 9)
			tv2.setText("< 5%");
		if (totalPoints == 9)
			tv2.setText("6%");
		if (totalPoints == 10)
			tv2.setText("8%");
		if (totalPoints == 11)
			tv2.setText("11%");
		if (totalPoints == 12)
			tv2.setText("14%");
		if (totalPoints == 13)
			tv2.setText("18%");
		if (totalPoints == 14)
			tv2.setText("23%");
		if (totalPoints == 15)
			tv2.setText("29%");
		if (totalPoints == 16)
			tv2.setText("35%");
		if (totalPoints == 17)
			tv2.setText("43%");
		if (totalPoints == 18)
			tv2.setText("50%");
		if (totalPoints == 19)
			tv2.setText("57%");
		if (totalPoints == 20)
			tv2.setText("65%");
		if (totalPoints == 21)
			tv2.setText("71%");
		if (totalPoints == 22)
			tv2.setText("77%");
		if (totalPoints == 23)
			tv2.setText("82%");
		if (totalPoints > 23)
			tv2.setText("> 85%");
		
		// The raw point total goes to the other result view, next to the percentage.
		tv.setText(Integer.toString(totalPoints));

	}
}
