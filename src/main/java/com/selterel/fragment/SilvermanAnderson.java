/*
 * Builds a scoring screen in which five radio groups each set a sub-score of 0, 1 or 2, and any
 * change re-sums them into a "Score: N" label. onCreateView inflates the layout, reads the
 * fragment arguments, hides the soft keyboard, then gives each group a listener that writes its
 * own score field and calls updateScore. The same view has a star image that adds or removes this
 * screen's entry in the "bookmarks" SharedPreferences file, tracked by rememberID.
 * getDataFromBundle must run before the star state is read, because it supplies mKey and
 * mValueInPref.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class SilvermanAnderson extends Fragment {

	/**
	 * Host activity, captured in onCreateView and used for the input-method lookup, toasts and
	 * favourite notifications.
	 */
	private Context mCtx;
	private static final String TAG = SimplifiedPESI.class.getSimpleName();
	/**
	 * Preference key for this screen's bookmark; it stays null when the arguments carry no
	 * "favorite_key".
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Bookmark value in the form "className,displayName". It is set only when both parts are
	 * non-empty, so without them it stays null and never equals a stored string.
	 */
	private String mValueInPref;
	/**
	 * Star state: 1 means the stored value matches mValueInPref, 2 means it does not; each star
	 * click switches between the two.
	 */
	private int rememberID;

	private RadioGroup upperChestRadioGroup;
	private RadioGroup lowerChestRadioGroup;
	private RadioGroup xiphoidRadioGroup;
	private RadioGroup nasalRadioGroup;
	private RadioGroup expiratoryRadioGroup;

	/**
	 * Sub-scores start at the int default of 0, so a group with nothing selected adds nothing to
	 * the total.
	 */
	private int upperChestScore;
	private int lowerChestScore;
	private int xiphoidScore;
	private int nasalScore;
	private int expiratoryScore;

	private int totalScore;

	private TextView scoreText;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sis) {
		final View view= inf.inflate(R.layout.medi_frag_silverman_anderson, vg, false);
		mCtx = getActivity();
		// Must come before the preference lookup further down, which needs mKey and mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS closes the keyboard unless it was shown forcibly; the decor view
		// supplies the window token.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		registrEvent();
		
		
		scoreText = (TextView) view.findViewById(R.id.scoreTextView);
		
		upperChestRadioGroup = (RadioGroup) view.findViewById(R.id.upperChestRadioGroup);
		lowerChestRadioGroup = (RadioGroup) view.findViewById(R.id.lowerChestRadioGroup);
		xiphoidRadioGroup = (RadioGroup) view.findViewById(R.id.xiphoidRetractionsRadioGroup);
		nasalRadioGroup = (RadioGroup) view.findViewById(R.id.nasalFlaringRadioGroup);
		expiratoryRadioGroup = (RadioGroup) view.findViewById(R.id.expiratoryRadioGroup);
		
		// Each group's listener maps the checked button id to 0, 1 or 2 and refreshes the label.
		// An id outside the three cases, such as -1 when a selection is cleared, matches no case,
		// so the old score and text stay. Example: choosing upperChestRadio2 and then
		// lowerChestRadio1 shows "Score: 3".
		upperChestRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find which radio button is selected
				switch(checkedId) {
				case R.id.upperChestRadio0:
						upperChestScore = 0;
						updateScore();
						break;
				case R.id.upperChestRadio1:
					upperChestScore = 1;
					updateScore();
					break;
				case R.id.upperChestRadio2:
					upperChestScore = 2;
					updateScore();
					break;
				}
				
			}
		});
		
lowerChestRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find which radio button is selected
				switch(checkedId) {
				case R.id.lowerChestRadio0:
						lowerChestScore = 0;
						updateScore();
						break;
				case R.id.lowerChestRadio1:
					lowerChestScore = 1;
					updateScore();
					break;
				case R.id.lowerChestRadio2:
					lowerChestScore = 2;
					updateScore();
					break;
				}
				
			}
		});

xiphoidRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// find which radio button is selected
		switch(checkedId) {
		case R.id.xiphoidRadio0:
				xiphoidScore = 0;
				updateScore();
				break;
		case R.id.xiphoidRadio1:
			xiphoidScore = 1;
			updateScore();
			break;
		case R.id.xiphoidRadio2:
			xiphoidScore = 2;
			updateScore();
			break;
		}
		
	}
});

nasalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// find which radio button is selected
		switch(checkedId) {
		case R.id.nasalRadio0:
				nasalScore = 0;
				updateScore();
				break;
		case R.id.nasalRadio1:
			nasalScore = 1;
			updateScore();
			break;
		case R.id.nasalRadio2:
			nasalScore = 2;
			updateScore();
			break;
		}
		
	}
});

expiratoryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// find which radio button is selected
		switch(checkedId) {
		case R.id.expiratoryRadio0:
				expiratoryScore = 0;
				updateScore();
				break;
		case R.id.expiratoryRadio1:
			expiratoryScore = 1;
			updateScore();
			break;
		case R.id.expiratoryRadio2:
			expiratoryScore = 2;
			updateScore();
			break;
		}
		
	}
});
		
		
		// A missing key returns the "" default, which never equals mValueInPref, so the star
		// starts off.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",	Context.MODE_PRIVATE);	
		String star =sp.getString(mKey, "");
		final ImageView starimage=(ImageView) view.findViewById(R.id.starHem);
		if(star.equals(mValueInPref)){// if already saved as favourite
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		}
		else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}	
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// State 2 (not saved): commit writes the value synchronously, so the entry is
				// stored before the notification goes out.
				if(rememberID==2)
						{
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(mKey, mValueInPref);
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
							Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
							rememberID=1;
							Utils.notifyFavoriteModified(mCtx);
						}
						else if(rememberID==1){
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.remove(mKey);
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_off);
							Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
							rememberID=2;
							Utils.notifyFavoriteModified(mCtx);
						}
						else Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
					}
		});
		return view;
	
}
	
	/**
	 * Each part is 0–2, so the sum runs from 0 to 10.
	 */
	private int getTotalScore() {
		return upperChestScore + lowerChestScore + xiphoidScore + nasalScore + expiratoryScore;
	}
	
	/**
	 * Runs only from the radio listeners, so the label keeps its layout text until the first
	 * selection.
	 */
	private void updateScore() {
		int totalScore = getTotalScore();
				
		scoreText.setText("Score: " + totalScore);
	}
	
private void registrEvent() {
	}
	

	/**
	 * Each of the three arguments is optional: an absent key, or a null bundle, leaves its field
	 * null, and mValueInPref is then not built.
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName+","+mDisplayName;
			}
		}
	}
	
	}
