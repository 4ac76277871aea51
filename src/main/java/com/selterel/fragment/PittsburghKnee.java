/*
 * Scores the Pittsburgh Knee Rules from four checkboxes and offers the same favourite-star
 * bookmarking as PhenyCorrAlbRenal. onCreateView reads the arguments, binds the views, attaches a
 * listener to each checkbox and runs calculatePoints once, so the initial score and message show
 * before any tap. Each toggle recomputes from the live checkbox states, so no score is kept
 * between calls. The star state comes from the "bookmarks" preferences, and rememberID holds it
 * between clicks.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class PittsburghKnee extends Fragment {

	private static final String TAG = PittsburghKnee.class.getSimpleName();
	private CheckBox mChkAge12, mChkAge50, mChkweightED, mChkMechanism;
	private TextView mTvResult, mTvScoreResult;
	private Context mCtx;
	// 1 = saved as favourite, 2 = not saved
	private int rememberID;
	/**
	 * mKey is the preference key and mValueInPref the stored "className,displayName" value;
	 * mValueInPref is null unless both names are non-empty.
	 */
	private String mValueInPref, mKey, mDisplayName, mClassName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_pittsburgh_knee,
				container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mChkMechanism = (CheckBox) view.findViewById(R.id.act_pk_chk_Mechanism);
		mChkAge12 = (CheckBox) view.findViewById(R.id.act_pk_chk_Age12);
		mChkAge50 = (CheckBox) view.findViewById(R.id.act_pk_chk_Age50);
		mChkweightED = (CheckBox) view.findViewById(R.id.act_pk_chk_weightED);

		mTvResult=(TextView)view.findViewById(R.id.act_pk_tv_Result);
		mTvScoreResult=(TextView)view.findViewById(R.id.act_pk_tv_ScoreResult);
		registrEvent();
		// Runs after the listeners are attached; with every box unchecked it shows a score of 0
		// and the none-of-the-criteria message.
		calculatePoints();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Activity.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// Starred only on an exact match; a missing entry yields "", and a null mValueInPref never
		// matches.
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

				// Toggles the bookmark: writes or removes the entry with a synchronous commit,
				// flips the icon and rememberID, then notifies favourite listeners.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast toast = Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG);
					toast.show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast toast = Toast.makeText(mCtx,
							"Removed from Favourites", Toast.LENGTH_LONG);
					toast.show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);

				} else {
					Toast toast = Toast.makeText(mCtx, rememberID,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		return view;
	}

	private void registrEvent() {

		try {
			// Each box gets its own listener instance, but the instances hold no state, and each
			// one only calls calculatePoints.
			mChkAge12.setOnCheckedChangeListener(new PittsburghKneeCheckChange());
			mChkAge50.setOnCheckedChangeListener(new PittsburghKneeCheckChange());
			mChkMechanism
					.setOnCheckedChangeListener(new PittsburghKneeCheckChange());
			mChkweightED
					.setOnCheckedChangeListener(new PittsburghKneeCheckChange());
		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
			e.printStackTrace();

		}

	}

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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;

			}
		}

	}

	/**
	 * The score u is the number of checked boxes, 0 to 4, and each box adds one whichever it is.
	 */
	public void calculatePoints() {
		try {
			String msg="";
			int u=0;
			if(mChkAge12.isChecked())
				u++;
			if(mChkAge50.isChecked())
				u++;
			if(mChkMechanism.isChecked())
				u++;
			if(mChkweightED.isChecked())
				u++;

			// The three checks run in order, and later ones overwrite earlier ones. Two or more
			// checked including mechanism gives the imaging message, exactly one or no mechanism
			// gives the "besides mechanism" message, and none gives the "none of the criteria" message.
			if(u>1 && mChkMechanism.isChecked())
				msg="If any of the above criteria are met along with 'mechanism', the Pittsburgh Knee Rules suggest this patient may need knee imaging.";

			// This test is the exact complement of the one above, so exactly one of the two sets
			// msg. Examples: age 50 plus mechanism gives u=2 and the imaging message; mechanism
			// alone gives u=1 and this message; age 12 plus weight without mechanism gives u=2 and
			// also this message.
			if(u<2 || !mChkMechanism.isChecked())
				msg="If no other criteria are met besides mechanism, the Pittsburgh Knee Rules suggest imaging is not indicated.";

			if(u==0)
				msg="If none of the criteria (or just 'mechanism') are met, the Pittsburgh Knee Rules suggest imaging is not indicated.";

			// Shows the raw count beside the message.
			mTvScoreResult.setText(String.valueOf(u));

			mTvResult.setText(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared check listener; any toggle recomputes both the score and the message from the current
	 * states of all four boxes.
	 */
	class PittsburghKneeCheckChange implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton CompoundButton,
				boolean arg1) {

			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
