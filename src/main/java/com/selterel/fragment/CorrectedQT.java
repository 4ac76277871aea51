/*
 * Computes a heart-rate-corrected QT interval, Bazett style, by dividing QT by the square root of
 * the RR interval in seconds. It recalculates on every edit of either field through a shared
 * TextWatcher and labels the result as prolonged, normal or short. It also reads a favourite key
 * and a class/display name pair from the fragment arguments. A star icon adds or removes that pair
 * in the "bookmarks" preferences, with rememberID tracking the saved state.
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

public class CorrectedQT extends Fragment {
	private static final String TAG = CorrectedQT.class.getSimpleName();
	private EditText mHeartRateEdt, mQtIntervalEdt;
	private TextView mResultScoreLbl, mInterpretationLbl;
	private Context mContext;
	private EditTextWatcher mEditTextWatcher;
	  private ImageView mStarImage;
	    private String mKey, mClassName, mDisplayName, mValueInPref;
	    /**
	     * 1 means bookmarked and 2 means not; it is set from the stored preference and flipped on
	     * each star click.
	     */
	    private int rememberID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_corrected_qt,
				container, false);

		mContext = getActivity();
		// Reading the arguments first gives initComponents the key and pair it compares with the
		// stored bookmark.
		getDataFromBundle();
		initComponents(view);

		return view;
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
				mDisplayName = bundle
						.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + ","
						+ mDisplayName;
			}
		}
	}
	private void initComponents(View view) {

		mEditTextWatcher = new EditTextWatcher();

		mHeartRateEdt = (EditText) view
				.findViewById(R.id.corrected_qt_heart_rate_edt);
		mQtIntervalEdt = (EditText) view
				.findViewById(R.id.corrected_qt_qt_interval_edt);

		// Both fields share one watcher, so a change in either recomputes the result.
		mHeartRateEdt.addTextChangedListener(mEditTextWatcher);
		mQtIntervalEdt.addTextChangedListener(mEditTextWatcher);

		mResultScoreLbl = (TextView) view
				.findViewById(R.id.corrected_qt_result_score);
		mInterpretationLbl = (TextView) view
				.findViewById(R.id.corrected_qt_result);
		mStarImage = (ImageView)view.findViewById(R.id.starBmi);
	    SharedPreferences sp = mContext.getSharedPreferences(
			"bookmarks", Context.MODE_PRIVATE);
	String star=sp.getString(mKey, "");	
	mStarImage = (ImageView)view.findViewById(R.id.starBmi);
	
	// Matches only when the value stored under mKey equals className,displayName exactly; a
	// missing entry yields the empty default and shows the star off.
	if(star.equals(mValueInPref)){  
		mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
		rememberID=1;
	}
	else{
		mStarImage.setImageResource(R.drawable.btn_star_big_off);
		rememberID=2;
	}
        mStarImage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(rememberID==2)
                    
			{                        
				SharedPreferences sp = mContext.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = sp.edit();

			    // Stores the pair under mKey with a synchronous commit, then signals that the
			    // favourites changed.
			    editor.putString(mKey, mValueInPref);
				
			editor.commit();
				mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
				Toast.makeText(mContext, "Saved as Favourite", Toast.LENGTH_LONG).show();
				rememberID=1;
                                Utils.notifyFavoriteModified(mContext);
			}
			else if(rememberID==1) {

				SharedPreferences sp = mContext.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = sp.edit();

			
				
			    // Deleting the key restores the empty-default state seen on the next load.
			    editor.remove(mKey);
			editor.commit();
				 mStarImage.setImageResource(R.drawable.btn_star_big_off);
				 Toast.makeText(mContext, "Removed from Favourites", Toast.LENGTH_LONG).show();
				rememberID=2;
                                Utils.notifyFavoriteModified(mContext);
			}
			 else {
             Toast.makeText(mContext, rememberID, Toast.LENGTH_LONG).show();
			 }
		}
	});
	}

	private void calculateCorrectedQt() {
		String heartRateTxt = mHeartRateEdt.getText().toString();
		String qtIntervalTxt = mQtIntervalEdt.getText().toString();

		// If either field is empty, the result resets to the zero string and the normal text.
		if (TextUtils.isEmpty(heartRateTxt) || TextUtils.isEmpty(qtIntervalTxt)) {
			mResultScoreLbl.setText(getString(R.string.zero));
			mInterpretationLbl.setText("Likely normal QT interval");
		} else {
			try {
				// A rate of zero parses fine; 60 / 0 is infinite, so the score becomes 0 and reads
				// as short.
				double heartRate = Double.parseDouble(heartRateTxt);
				double qtInterval = Double.parseDouble(qtIntervalTxt);

				// 60 divided by the heart rate gives RR in seconds. For example, a rate of 90
				// gives 0.667, its square root is 0.8165, and a QT of 360 becomes 440.9.
				double rr = 60 / heartRate;
				rr = Math.sqrt(rr);
				double score = qtInterval / rr;

				// Math.round gives whole milliseconds, so 440.9 displays as 441 msec.
				mResultScoreLbl.setText(String.valueOf(Math.round(score)) + " msec");
				
				// Comparisons use the unrounded score: 440.9 is above 440 and reads prolonged,
				// while a rate of 60 with a QT of 400 gives exactly 400 and reads normal.
				if (score > 440) {
					mInterpretationLbl.setText("Likely prolonged QT interval");
				} else if (score > 350) {
					mInterpretationLbl.setText("Likely normal QT interval");
				} else if (score <= 350) {
					mInterpretationLbl.setText("Likely short QT interval");
				}

			} catch (NumberFormatException e) {
				
			}

		}

	}

	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

			// Any exception from the calculation is caught and printed here; unparseable input is
			// already swallowed inside, leaving the previous result shown.
			try {
				calculateCorrectedQt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
