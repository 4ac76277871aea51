/*
 * Computes mean arterial pressure from systolic and diastolic entries and shows it rounded, in mm
 * Hg. It also has the same favourite star, backed by the "bookmarks" preferences. onCreateView
 * reads the arguments, binds the two inputs and the score view, attaches a text watcher to each
 * input, and runs one calculation so the score starts as the zero string. Each later edit reruns
 * calculatePoints. The star state lives in rememberID and is flipped together with the stored
 * preference on each tap.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

/**
 * Fragment class for perform MAP calculation operation.
 */
public class MAP extends Fragment {
	/** TAG for class name */
	private static final String TAG = MAP.class.getSimpleName();
	/** String variable For  Key Get */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;

	/** EditText View of mSystolicBP */
	private EditText mEdtSystolicBP;
	private EditText mEdtDiastolicBP;

	/** TextView for MAP score */
	private TextView mTvScore;
	/** Context */
	private Context mCtx;

	/** rememberID for saved information in preferences */
	private int rememberID;

	/**
	 * The watchers are registered and the first calculation runs only after the EditText and score
	 * fields are bound, because both steps read them.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.medi_frag_map, container,
				false);
		mCtx = getActivity();

		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mEdtSystolicBP = (EditText) layout
				.findViewById(R.id.act_map_edt_systolicBP);
		mEdtDiastolicBP = (EditText) layout
				.findViewById(R.id.act_map_edt_DiastolicBP);
		mTvScore = (TextView) layout.findViewById(R.id.act_map_tv_Score);
		registrEvent();
		// With both fields empty at creation, this shows R.string.zero in the score view.
		calculatePoints();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);

		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) layout
				.findViewById(R.id.starHem);
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// rememberID 2 means not a favourite, so this branch stores mValueInPref under
				// mKey, lights the star and calls Utils.notifyFavoriteModified; rememberID 1 takes
				// the removal branch below.
				if (rememberID == 2) {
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
				} else if (rememberID == 1) {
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

		return layout;
	}

	/**
	 * Reads the favourite key, class name and display name from the
	 * fragment arguments.
	 */
	private void getDataFromBundle() {
		final Bundle bundle = getArguments();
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * calculate the MAP between Systolic BP Diastolic BP
	 */
	private void calculatePoints() {
		// Weights systolic by 0.33 and diastolic by 0.67, then rounds to the nearest whole number.
		// Example: systolic 120 and diastolic 80 give 39.6 + 53.6 = 93.2, shown as "93 mm Hg".
		double weight = 0;
		double val1by3 = 0.33;
		double val2by3 = 0.67;
		try {

			if (TextUtils.isEmpty(mEdtDiastolicBP.getText().toString())
					|| TextUtils.isEmpty(mEdtSystolicBP.getText().toString())) {
				// If either field is empty, the score resets to the zero string instead of keeping
				// the last result.
				mTvScore.setText(getString(R.string.zero));
			} else {
				// A non-numeric entry makes parseDouble throw; the catch only logs it, so the
				// previous score stays on screen.
				double MAPdbp = Double.parseDouble(mEdtDiastolicBP.getText()
						.toString());
				double MAPsbp = Double.parseDouble(mEdtSystolicBP.getText()
						.toString());
				
				weight=(val1by3*MAPsbp)+val2by3*MAPdbp;
				mTvScore.setText(String.valueOf(Math.round(weight))+ " mm Hg");
			}
		} catch (Exception e) {
			Log.d(TAG, "Error In registrEvent()--");
			e.printStackTrace();
		}
	}

	/**
	 * Register edittext through TextWatcher
	 */
	private void registrEvent() {
		try {
			mEdtDiastolicBP.addTextChangedListener(new MAPTextWatcher());
			mEdtSystolicBP.addTextChangedListener(new MAPTextWatcher());
		} catch (Exception e) {
			Log.e(TAG, "Error In registrEvent()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when both fields have text, and true otherwise, including when reading the
	 * fields throws.
	 */
	private boolean chkValid() {
		try {
			if (!TextUtils.isEmpty(mEdtDiastolicBP.getText().toString())
					&& !TextUtils.isEmpty(mEdtSystolicBP.getText().toString())) {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error In chkValid()==" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * TextWatcher for MAP Calculation
	 */
	public class MAPTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Each character change triggers a full recalculation from both fields.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				Log.e(TAG, "Error In ()--" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
