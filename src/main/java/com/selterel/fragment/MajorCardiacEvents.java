/*
 * Estimates major adverse cardiac event risk from four dropdowns and six risk-factor checkboxes,
 * and lets the user star this screen as a favourite. onCreateView reads the favourite arguments
 * before initComponents, because the star's starting state depends on them. Every spinner
 * selection and checkbox click goes through one of two shared listeners into
 * calculateMajorCardiacRisk, which rebuilds the whole score from the current widget state and
 * writes one of three risk texts into mResult. The star toggles one entry in the "bookmarks"
 * preferences, and rememberID records whether that entry is stored.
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

public class MajorCardiacEvents extends Fragment {

	private static final String TAG = MajorCardiacEvents.class.getSimpleName();

	private Context mCtx;

	private TextView mResult;

	/**
	 * Each spinner's selected position is used directly as its point value, so the order of
	 * entries in the matching array resource sets the scoring.
	 */
	private Spinner mAgeSpinner, mHistorySpinner, mECGSpinner,
	mSerumTroponinSpinner;
	/**
	 * One instance serves all four spinners, and any selection triggers a full recalculation.
	 */
	private SpinnerItemSelectedListener mSpinnerItemSelectedListener;

	/**
	 * Only how many of these boxes are checked affects the score, not which ones.
	 */
	private CheckBox mHypercholesterolemiaChk, mHypertensionChk,
	mDiabetesMellitusChk, mCigaretteSmokingChk, mPositiveFamilyChk,
	mObesityChk;
	private CheckBoxClickListener mCheckBoxClickListener;

	private ImageView mStarImage;
	/**
	 * 1 when the favourite entry is stored and the star is on, 2 when it is not.
	 */
	private int rememberID;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Stored value for the favourite, built as class name, comma, display name; null unless both
	 * parts are non-empty.
	 */
	private String mValueInPref;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.medi_frag_major_cardiac_events, container, false);

		mCtx = getActivity();

		// retrieve Favorite(HashKey|Findout "ClassNameModuleName" in Child
		// Fragment) contains unique key of each Favorite record, class-name of
		// current class & display name to display in list
		getDataFromBundle();

		// Must follow getDataFromBundle, since initComponents reads mKey and mValueInPref to set
		// up the star.
		initComponents(view);

		return view;
	}

	/**
	 * Initialize all view components e.g. spinners, checkboxes
	 * 
	 * @param view
	 */
	private void initComponents(final View view) {

		mResult = (TextView) view.findViewById(R.id.major_cardiac_result);

		// Age, History, ECG, Serum Troponin spinners
		mSpinnerItemSelectedListener = new SpinnerItemSelectedListener();

		mAgeSpinner = (Spinner) view
				.findViewById(R.id.major_cardiac_age_spinner);

		mHistorySpinner = (Spinner) view
				.findViewById(R.id.major_cardiac_history_spinner);

		mECGSpinner = (Spinner) view
				.findViewById(R.id.major_cardiac_ecg_spinner);

		mSerumTroponinSpinner = (Spinner) view
				.findViewById(R.id.major_cardiac_serum_troponin_spinner);

		// Each adapter loads its entries from a string-array resource; an entry's position becomes
		// its points in calculateMajorCardiacRisk.
		final ArrayAdapter<CharSequence> mAgeSpinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.major_cardiac_age,
						android.R.layout.simple_spinner_item);

		final ArrayAdapter<CharSequence> mHistorySpinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.major_cardiac_history,
						android.R.layout.simple_spinner_item);

		final ArrayAdapter<CharSequence> mECGSpinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.major_cardiac_ecg,
						android.R.layout.simple_spinner_item);

		final ArrayAdapter<CharSequence> mSerumTroponinSpinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.major_cardiac_serum_troponin,
						android.R.layout.simple_spinner_item);

		mAgeSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mHistorySpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mECGSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSerumTroponinSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mAgeSpinner.setAdapter(mAgeSpinnerAdapter);
		mHistorySpinner.setAdapter(mHistorySpinnerAdapter);
		mECGSpinner.setAdapter(mECGSpinnerAdapter);
		mSerumTroponinSpinner.setAdapter(mSerumTroponinSpinnerAdapter);

		// Attaching the same listener to all four means every change recomputes from all inputs,
		// not just the one that changed.
		mAgeSpinner.setOnItemSelectedListener(mSpinnerItemSelectedListener);
		mHistorySpinner.setOnItemSelectedListener(mSpinnerItemSelectedListener);
		mECGSpinner.setOnItemSelectedListener(mSpinnerItemSelectedListener);
		mSerumTroponinSpinner
				.setOnItemSelectedListener(mSpinnerItemSelectedListener);

		/**
		 * Checkboxes 1.Hypercholesterolemia 2.Hypertension 3.Diabetes Mellitus
		 * 4.Cigarette smoking 5.Positive family history 6.Obesity
		 */
		mCheckBoxClickListener = new CheckBoxClickListener();

		mHypercholesterolemiaChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_hypercholesterolemia_chk);
		mHypertensionChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_hypertension_chk);
		mDiabetesMellitusChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_diabetes_mellitus_chk);
		mCigaretteSmokingChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_cigarette_smoking_chk);
		mPositiveFamilyChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_positive_family_history_chk);
		mObesityChk = (CheckBox) view
				.findViewById(R.id.major_cardiac_Obesity_chk);

		// A checkbox toggles before its click listener runs, so isChecked in the calculation
		// already sees the new state.
		mHypercholesterolemiaChk.setOnClickListener(mCheckBoxClickListener);
		mHypertensionChk.setOnClickListener(mCheckBoxClickListener);
		mDiabetesMellitusChk.setOnClickListener(mCheckBoxClickListener);
		mCigaretteSmokingChk.setOnClickListener(mCheckBoxClickListener);
		mPositiveFamilyChk.setOnClickListener(mCheckBoxClickListener);
		mObesityChk.setOnClickListener(mCheckBoxClickListener);

		mStarImage = (ImageView) view.findViewById(R.id.starBmi);

		// retrive starred items from preferences
		final SharedPreferences sp = mCtx.getSharedPreferences(
				"bookmarks", Context.MODE_PRIVATE);

		// A missing key gives "", which never equals a built value of the form "class,name", so
		// the star starts off.
		final String star = sp.getString(mKey, "");

		// show the current favourite state
		if (star.equals(mValueInPref)) {
			mStarImage
			.setImageResource(R.drawable.btn_star_big_on_pressed);

			rememberID = 1;
		} else {
			mStarImage.setImageResource(R.drawable.btn_star_big_off);

			rememberID = 2;

		}

		mStarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Not starred: stores mValueInPref under mKey and commits before updating the
				// image and state.
				if (rememberID == 2) {

					final SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);

					final SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);

					editor.commit();

					mStarImage
					.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();

					rememberID = 1;

					Utils.notifyFavoriteModified(mCtx);

				}

				else if (rememberID == 1) {

					// Starred: removes the key, so the next load finds "" and shows the star off.
					final SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);

					final SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();

					mStarImage.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();

					rememberID = 2;

					Utils.notifyFavoriteModified(mCtx);
				}

				else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();

				}

			}
		});
	}

	/**
	 * Computes the score from the spinners and risk factors and shows the
	 * matching risk interpretation
	 */
	private void calculateMajorCardiacRisk() {
		
		// Position 0 of each spinner counts as 0 points. For example, age at 1, history at 2, ECG
		// at 1 and troponin at 0 give 4 spinner points.
		int agePoint = mAgeSpinner.getSelectedItemPosition();

		int radebar = mHistorySpinner.getSelectedItemPosition();
		int In = mECGSpinner.getSelectedItemPosition();
		int Da = mSerumTroponinSpinner.getSelectedItemPosition();
		

		

		// Counts checked risk factors, from 0 to 6, before they are collapsed into 0, 1 or 2
		// points below.
		int add = 0;

		if (mHypercholesterolemiaChk.isChecked()) {
			add++;
		}

		if (mHypertensionChk.isChecked()) {
			add++;
		}

		if (mDiabetesMellitusChk.isChecked()) {
			add++;
		}

		if (mCigaretteSmokingChk.isChecked()) {
			add++;
		}

		if (mPositiveFamilyChk.isChecked()) {
			add++;
		}

		if (mObesityChk.isChecked()) {
			add++;
		}
		
// 3 or more risk factors = 2 points, 1-2 = 1 point, none = 0
if(add>=3){add=2;}
else if(add>=1){add=1;} else{add=0;}
	
// Sum of all points. Continuing the example with three checked factors gives 4 + 2 = 6, which
// falls in the moderate band; one more spinner step makes 7, which is high.
int  none = add+agePoint+radebar+In+Da;
		String Moderate="Moderate Major Adverse Cardiac  Event risk of 12-16.6%";
		String Low="Major Adverse Cardiac  Event  risk of 0.9-1.7%";
		String High = "High Major Adverse Cardiac  Event risk of 50-65%";
		String end = "";

 
		// Bands: a total of 0 to 3 is low, 4 to 6 is moderate, and 7 or more is high. The highest
		// reachable total depends on how many entries the spinner arrays hold.
		if (none>6)  { end=High;}
		else if (none>3)  { end=Moderate;}
		else { end=Low;}
	
// Each call replaces the previous text, so the result reflects the latest inputs.
mResult.setText(end);;

	}


	/**
	 * Get Values passed along
	 */
	private void getDataFromBundle() {
		// retrieve Favorite(HashKey|Findout "ClassNameModuleName" in Child
		// Fragment) contains unique key of each Favorite record, class-name of
		// current class & display name to display in list
		final Bundle bundle = this.getArguments();
		// Without arguments every favourite field stays null, so mValueInPref cannot match a
		// stored entry and the star starts off.
		if (null != bundle) {
			/*** Unique key of each Favorite **/
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			/*** Class Name to which this favorite module belongs **/
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			/*** "DISPLAY_NAME" to Display value for Favorite List **/
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}
			/*** "value" to value stored in preferences for a key **/
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				// With class name "A" and display name "B" this gives "A,B", the value compared
				// against and written to the preferences.
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	/**
	 * Routes each spinner selection to calculateMajorCardiacRisk; onNothingSelected does nothing
	 * and leaves the last result shown.
	 */
	class SpinnerItemSelectedListener implements
	AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {

			calculateMajorCardiacRisk();

		}

		@Override
		public void onNothingSelected(final AdapterView<?> parent) {

		}
	}

	
	/**
	 *  on click listener
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// A click on any of the six checkboxes recomputes the full score.
			calculateMajorCardiacRisk();
		}

	}

}
