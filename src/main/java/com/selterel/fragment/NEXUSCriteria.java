/*
 * Applies a five-item checklist to decide whether imaging is needed, and lets the user star this
 * screen as a favourite. Each checkbox click goes through the shared CheckBoxClickListener to
 * curbCheckboxClicked, which counts the checked boxes, shows the count in tv and shows in tv3
 * whether imaging is required. onCreateView reads the favourite arguments first so that the star's
 * starting state, and the "bookmarks" preference entry it toggles, use the right key and value;
 * rememberID records whether that entry is stored.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class NEXUSCriteria extends Fragment{

	private static final String TAG = NEXUSCriteria.class.getSimpleName();
	Context mCtx;
	/**
	 * tv shows the number of checked boxes; tv3 shows the imaging recommendation.
	 */
	private TextView tv, tv3;
	
	private CheckBox tenderness, intoxication, alert, deficit, distracting;

	private CheckBoxClickListener mCheckBoxClickListener;

	/**
	 * 1 when the favourite entry is stored and the star is on, 2 when it is not.
	 */
	int rememberID;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_nexuscriteria, container, false);

		mCtx = getActivity();
		
		// retrieve Favorite(HashKey|Findout "ClassNameModuleName" in Child
		// Fragment) contains unique key of each Favorite record, class-name of
		// current class & display name to display in list
		getDataFromBundle();

		// Both result views stay as the layout defines them until the first checkbox click.
		tv3 = (TextView) view.findViewById(R.id.VASCRecommendaiton);

		tv = (TextView) view.findViewById(R.id.VASCResult);

		/**
		 * Checkboxes 1.Tenderness 2.Intoxication 3.Alertness
		 * 4.Focal Neurologic Deficit 5.Distracting Injury
		 */
		mCheckBoxClickListener = new CheckBoxClickListener();

		tenderness = (CheckBox) view.findViewById(R.id.nexusTenderness);
		
		intoxication = (CheckBox) view.findViewById(R.id.nexusIntoxication);
		
		alert = (CheckBox) view.findViewById(R.id.nexusAlert);
		
		deficit = (CheckBox) view.findViewById(R.id.nexusDeficit);
		
		distracting = (CheckBox) view.findViewById(R.id.nexusDistracting);



		// All five boxes share one listener, so any click recomputes from every box.
		tenderness.setOnClickListener(mCheckBoxClickListener);
		intoxication.setOnClickListener(mCheckBoxClickListener);
		alert.setOnClickListener(mCheckBoxClickListener);
		deficit.setOnClickListener(mCheckBoxClickListener);
		distracting.setOnClickListener(mCheckBoxClickListener);
		


		// retrive starred items from preferences
		final SharedPreferences sp = getActivity()
				.getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);

		// A missing key gives "", which never equals a built value of the form "class,name", so
		// the star starts off.
		final String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);

		// show the current favourite state
		if (star.equals(mValueInPref)) {
			starimage
					.setImageResource(R.drawable.btn_star_big_on_pressed);

			rememberID = 1;
		}

		else {
			starimage.setImageResource(R.drawable.btn_star_big_off);

			rememberID = 2;

		}
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Not starred: stores mValueInPref under mKey and commits before updating the
				// image and state.
				if (rememberID == 2) {

					final SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey,
							mValueInPref);

					editor.commit();

					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();
					rememberID = 1;

					Utils.notifyFavoriteModified(mCtx);

				}

				else if (rememberID == 1) {

					// Starred: removes the key, so the next load finds "" and shows the star off.
					final SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx,
							"Removed from Favourites", Toast.LENGTH_LONG)
							.show();

					rememberID = 2;

					Utils.notifyFavoriteModified(mCtx);
				}

				else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
							.show();

				}
			}

		});
		return view;
	}

	/**
	 * Copies the favourite arguments into fields; a key missing from the arguments leaves its
	 * field unchanged, and with class name "A" and display name "B" the stored value becomes
	 * "A,B".
	 */
	private void getDataFromBundle() {
		// retrieve Favorite(HashKey|Findout "ClassNameModuleName" in Child
		// Fragment) contains unique key of each Favorite record, class-name of
		// current class & display name to display in list
		final Bundle bundle = this.getArguments();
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
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	public void curbCheckboxClicked() {

		
		
		// Counts checked boxes, from 0 to 5; every box has the same weight.
		int add = 0;

		if (tenderness.isChecked()) {
			add++;
		}

		if (intoxication.isChecked()) {
			add++;
		}

		if (alert.isChecked()) {
			add++;
		}

		if (deficit.isChecked()) {
			add++;
		}

		if (distracting.isChecked()) {
			add++;
		}

		

		// Since the count is never negative, exactly one of these two messages applies: any
		// checked box means imaging is required, none means it is not. With two boxes checked, tv3
		// shows the required message and tv shows "2".
		if(add>0){  tv3.setText("Imaging is required");
		}
		 if(add<1){  tv3.setText("Imaging is not requried");
		}

		tv.setText(String.valueOf(add));

	}

	/**
	 * on click listener
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// Recounts from the current state of all five boxes on every click.
			curbCheckboxClicked();
		}

	}
	
		
}
