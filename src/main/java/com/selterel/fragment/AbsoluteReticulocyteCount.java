/*
 * Computes an absolute reticulocyte count and reticulocyte index from hematocrit, reticulocyte
 * number and normal hematocrit, adds an adequate or hypoproliferative verdict, and lets the user
 * bookmark the calculator. onCreateView reads the bookmark identity from the arguments before
 * initComponents binds the views, because the star setup there needs mKey and mValueInPref. One
 * EditTextWatcher instance is shared by the three inputs and reruns the whole calculation on each
 * change, reading all fields afresh every time.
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

public class AbsoluteReticulocyteCount extends Fragment {
	private EditText mHematocritEdt;
	private EditText mReticulocyteNumberEdt;
	private EditText mNormalHematocritEdt;
	private TextView mReticulocyteCountTxt;
	private TextView mReticulocyteIndexTxt;
	private TextView mInterpretatoinTxt;
	/**
	 * Single watcher registered on all three inputs; it does not distinguish which field changed.
	 */
	private EditTextWatcher mWatcher;
	private String mKey;

	private String mClassName;

	private String mDisplayName;

	private String mValueInPref;

	/**
	 * 1 when bookmarked, 2 when not; flipped by each star click.
	 */
	private int rememberID;
	private ImageView mStarImage;

	private Context mCtx;
	private static final String TAG = AbsoluteReticulocyteCount.class
			.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.medi_frag_absolute_reticulocyte_count, container,
				false);
		mCtx = getActivity();
		// Must precede initComponents, which compares the stored bookmark with mValueInPref.
		getDataFromBundle();
		initComponents(view);
		return view;
	}

	/**
	 * Initialize component
	 * 
	 * @param view
	 */
	private void initComponents(View view) {
		mReticulocyteCountTxt = (TextView) view
				.findViewById(R.id.abosolute_reticulocyte_count);
		mReticulocyteIndexTxt = (TextView) view
				.findViewById(R.id.abosolute_reticulocyte_index);
		mInterpretatoinTxt = (TextView) view
				.findViewById(R.id.abosolute_reticulocyte_interpretation);
		mWatcher = new EditTextWatcher();
		mHematocritEdt = (EditText) view
				.findViewById(R.id.abosolute_reticulocyte_hematocrit_edt);
		mReticulocyteNumberEdt = (EditText) view
				.findViewById(R.id.abosolute_reticulocyte_number_reticulocyte__edt);
		mNormalHematocritEdt = (EditText) view
				.findViewById(R.id.abosolute_reticulocyte_normal_hemotocrit_edt);
		// Any edit in these fields triggers calculateAbsoluteReticulocyteCount.
		mHematocritEdt.addTextChangedListener(mWatcher);
		mReticulocyteNumberEdt.addTextChangedListener(mWatcher);
		mNormalHematocritEdt.addTextChangedListener(mWatcher);
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		/**
		 * Read the bookmark state from preferences
		 */
		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);
		// An unset key returns "", which never matches a non-null mValueInPref, so the star starts
		// off.
		String star = sp.getString(mKey, "");

		if (star.equals(mValueInPref)) {
			mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;

		} else {
			mStarImage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;

		}
		mStarImage.setOnClickListener(new View.OnClickListener() {
			/**
			 * Save the updated data to preference and remove from the preference
			 */
			@Override
			public void onClick(View v) {

				// Not bookmarked: store the value, show the filled star and notify others; the
				// else-if branch reverses each step.
				if (rememberID == 2) {
					SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Do absolute reticulocyte calculation
	 */
	private void calculateAbsoluteReticulocyteCount() {
		String hematocritTxt = mHematocritEdt.getText().toString();
		String numberReticulocyteTxt = mReticulocyteNumberEdt.getText()
				.toString();
		String normalHematocritTxt = mNormalHematocritEdt.getText().toString();

		// With any field empty both outputs show the zero string and the verdict reads "Adequate
		// response", not the hypoproliferation label.
		if (TextUtils.isEmpty(hematocritTxt)
				|| TextUtils.isEmpty(numberReticulocyteTxt)
				|| TextUtils.isEmpty(normalHematocritTxt)) {
			mReticulocyteCountTxt.setText(getString(R.string.zero));
			mReticulocyteIndexTxt.setText(getString(R.string.zero));
			mInterpretatoinTxt.setText("Adequate response");
		} else {
			try {
				double hematocrit = Double.parseDouble(hematocritTxt);
				double numberReticulocyte = Double
						.parseDouble(numberReticulocyteTxt);
				double normalHematocrit = Double
						.parseDouble(normalHematocritTxt);
				// Scales the reticulocyte number by measured over normal hematocrit; for example 4
				// × (30 / 45) ≈ 2.67.
				double absoluteReticulocyteCount = numberReticulocyte
						* (hematocrit / normalHematocrit);
				double maturationFactor = 0d;
				// Maturation factor by hematocrit band: below 20 gives 2.5, 20 to under 25 gives
				// 2.0, 25 to under 35 gives 1.5, 35 and above gives 1.0.
				if (hematocrit < 20) {
					maturationFactor = 2.5;
				} else if (hematocrit < 25) {
					maturationFactor = 2.0;
				} else if (hematocrit < 35) {
					maturationFactor = 1.5;
				} else if (hematocrit >= 35) {
					maturationFactor = 1.0;
				}
				// Continuing the example, hematocrit 30 picks 1.5, so the index is 2.67 / 1.5 ≈
				// 1.78.
				double reticulocyteIndex = absoluteReticulocyteCount
						/ maturationFactor;
				String interprettion;
				// Only an index strictly above 2 counts as adequate; 1.78 and exactly 2 both give
				// "Hypoproliferation".
				if (reticulocyteIndex > 2) {
					interprettion = "Adequate response";
				} else {
					interprettion = "Hypoproliferation";
				}
				// The "##.#" pattern rounds to one decimal, so 2.67 shows as "2.7" and 1.78 as
				// "1.8".
				mReticulocyteCountTxt.setText(new DecimalFormat("##.#")
						.format(absoluteReticulocyteCount));
				mReticulocyteIndexTxt.setText(new DecimalFormat("##.#")
						.format(reticulocyteIndex));
				mInterpretatoinTxt.setText(interprettion);
			} catch (NumberFormatException e) {
				Toast toast = Toast.makeText(mCtx,
						getString(R.string.invalid_number), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");// Get favorite
																	// key
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");// Get
																				// class
																				// name
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle
						.getString("display_name");// Get
																	// display
																	// name
			}

			// Both name parts must be non-empty; otherwise mValueInPref stays null and the
			// bookmark never matches.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName; // Set data
																// string to a
																// Preference
			}
		}
	}

	/**
	 * Recalculation hooks into onTextChanged only; the before and after callbacks are left empty.
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			calculateAbsoluteReticulocyteCount();

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
}
