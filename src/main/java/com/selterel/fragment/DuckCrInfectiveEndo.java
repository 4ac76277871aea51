/*
 * Shows a checklist of endocarditis findings and turns the ticked boxes into a Definite, Possible
 * or Rejected result, with an explanation whose visibility follows a toggle. onCreateView reads
 * the bookmark arguments, binds the views, hooks every checkbox and the toggle to one click
 * handler that reruns calculatePoints, and runs it once so a result shows at once. A star image
 * adds or removes this screen in the "bookmarks" shared preferences, with rememberID tracking
 * which of the two states it is in.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selterel.R;
import com.selterel.utils.Utils;

/**
 * Each check counts 1 point through getPoint, and the points are summed into three independent
 * groups before any rule is applied.
 */
public class DuckCrInfectiveEndo extends Fragment {
	private static final String TAG = DuckCrInfectiveEndo.class.getSimpleName();

	private Context mCtx;
	private CheckBox mChkBloodCulPositive, mChkEvidenceEndoInvo;
	private CheckBox mChkFever, mChkImmunologicPheno, mChkMicroVeget;
	private CheckBox mChkMicrobioEvidence, mChkPathLesion,
			mChkPredHeardCond, mChkVascularPheno;
	private TextView mTvResult, mTvResultDesc;
	/**
	 * mKey is the bookmark preference key; mValueInPref is "className,displayName" and stays null
	 * unless both parts arrived non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means bookmarked (star on), 2 means not bookmarked; set once when the view is built and
	 * flipped on each star click.
	 */
	private int rememberID;
	private ToggleButton mToggle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.medi_frag_duck_cr_infective_endo, container, false);
		// mCtx must be set before getDataFromBundle and the keyboard call, since both the toasts
		// and the system service lookup use it.
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly, and only hides
		// it otherwise.
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mChkMicroVeget = (CheckBox)view.findViewById(R.id.act_dcie_chk_MicroVeget);
		mChkPathLesion = (CheckBox)view.findViewById(R.id.act_dcie_chk_PathLesion);
		mChkBloodCulPositive = (CheckBox)view.findViewById(R.id.act_dcie_chk_BloodCulPositive);
		mChkEvidenceEndoInvo = (CheckBox)view.findViewById(R.id.act_dcie_chk_EvidenceEndoInvo);
		mChkPredHeardCond = (CheckBox)view.findViewById(R.id.act_dcie_chk_PredHeardCond);
		mChkFever = (CheckBox)view.findViewById(R.id.act_dcie_chk_Fever);
		mChkVascularPheno = (CheckBox)view.findViewById(R.id.act_dcie_chk_VascularPheno);
		mChkImmunologicPheno = (CheckBox)view.findViewById(R.id.act_dcie_chk_ImmunologicPheno);
		mChkMicrobioEvidence = (CheckBox)view.findViewById(R.id.act_dcie_chk_MicrobioEvidence);
		mTvResult = (TextView)view.findViewById(R.id.act_dcie_tv_Result);
		mTvResultDesc = (TextView)view.findViewById(R.id.act_dcie_tv_Result_desc);
		mToggle = (ToggleButton) view.findViewById(R.id.act_dcie_Toggel);
		// Listeners are bound first and the score is computed once, so the result matches whatever
		// check states the layout starts with; with nothing ticked that is "Rejected".
		registerEvent();
		calculatePoints();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);
		// String.equals(null) is false, so a missing mValueInPref always starts with the star off.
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
				// A click in state 2 stores mValueInPref under mKey, and a click in state 1
				// removes the key; commit() writes synchronously before the star image and state
				// change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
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
	 * Binds the event listeners for components
	 */
	private void registerEvent() {
		// All nine checkboxes and the toggle share the same recalculation, so toggling only
		// re-applies description visibility through showDecs.
		try {
			mChkBloodCulPositive.setOnClickListener(new DuckCheckChange());
			mChkEvidenceEndoInvo.setOnClickListener(new DuckCheckChange());
			mChkFever.setOnClickListener(new DuckCheckChange());
			mChkImmunologicPheno.setOnClickListener(new DuckCheckChange());
			mChkMicrobioEvidence.setOnClickListener(new DuckCheckChange());
			mChkMicroVeget.setOnClickListener(new DuckCheckChange());
			mChkPredHeardCond.setOnClickListener(new DuckCheckChange());
			mChkVascularPheno.setOnClickListener(new DuckCheckChange());
			mChkPathLesion.setOnClickListener(new DuckCheckChange());
			mToggle.setOnClickListener(new DuckCheckChange());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calculate score based on the checked items and show the result
	 */
	private void calculatePoints() {
		try {
			int pathologicCri, majorClinicalCri, minorClinicalCri;
			String msg = "";
			// Both labels are cleared first so a failure later in the try block never leaves a
			// stale verdict.
			mTvResult.setText("");
			mTvResultDesc.setText("");
			// Each group is a count of ticked boxes: 0-2 pathologic, 0-2 major, 0-5 minor.
			pathologicCri = getPoint(mChkMicroVeget.isChecked())
					+ getPoint(mChkPathLesion.isChecked());

			majorClinicalCri = getPoint(mChkBloodCulPositive.isChecked())
					+ getPoint(mChkEvidenceEndoInvo.isChecked());

			minorClinicalCri = getPoint(mChkPredHeardCond.isChecked())
					+ getPoint(mChkFever.isChecked())
					+ getPoint(mChkVascularPheno.isChecked())
					+ getPoint(mChkImmunologicPheno.isChecked())
					+ getPoint(mChkMicrobioEvidence.isChecked());

			// Pathologic criteria are checked first and win regardless of the clinical counts.
			if (pathologicCri > 0) {
				msg += "This patient meets pathologic criteria for Definite Infective endocarditis.";
				mTvResult.setText("Definite Infective Endocarditis");
				showDecs();
				mTvResultDesc.setText(msg);
			} else if (majorClinicalCri > 1 || (majorClinicalCri > 0 && minorClinicalCri > 2)
					|| minorClinicalCri > 4) {
				msg += "This patient meets clinilcal criteria for Definite Infective endocarditis.";
				mTvResult.setText("Definite Infective Endocarditis");
				showDecs();
				mTvResultDesc.setText(msg);
			} else if ((majorClinicalCri > 0 && minorClinicalCri > 0)
					|| minorClinicalCri > 2) {
				msg += "This patient meets clinilcal criteria for Possible Infective endocarditis.";
				mTvResult.setText("Possible Infective Endocarditis");
				showDecs();
				mTvResultDesc.setText(msg);
			} else {
				// Anything below Possible, including all boxes empty, shows this fixed rejection
				// text.
				msg += "Endocarditis is typically rejected as a diagnosis when:\n"
						+ "1. Firm alternate diagnosis explaining evidence of infective endocarditis;\n"
						+ "2. Resolution of infective endocarditis syndrome with antibiotic therapy for <= 4 days;\n"
						+ "3. No pathologic evidence of infective endocarditis at surgery or autopsy, with antibiotic therapy for <= 4 days;\n"
						+ "4. Does not meet criteria for possible infective endocarditis, as above.";
				mTvResult.setText("Rejected Infective Endocarditis");
				showDecs();
				mTvResultDesc.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show or hide the description based on the toggle button status
	 * */
	private void showDecs() {
		// Called in every branch so the description's visibility always tracks the toggle's
		// current state after each recalculation.
		try {
			if (mToggle.isChecked()) {
				mTvResultDesc.setVisibility(View.VISIBLE);
			} else {
				mTvResultDesc.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys absent from the arguments leave the matching fields null; mValueInPref is built only
	 * when both class and display names are non-empty.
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
			if (!(TextUtils.isEmpty(mClassName))
					&& !(TextUtils.isEmpty(mDisplayName))) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * @param status
	 * @return 1: if status is true 0: if status is false
	 * */
	private int getPoint(boolean status) {
		// Converts a checkbox state to a count of 0 or 1 so groups can be summed.
		int result = 0;
		if (status) {
			result = 1;
		}
		return result;
	}

	/**
	 * A single click listener reused by every input; any click reruns the full calculation rather
	 * than updating one group.
	 */
	class DuckCheckChange implements View.OnClickListener {

		/**
		 * calculate points when any of the checkbox or toggle state is changed.
		 */
		@Override
		public void onClick(View v) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
