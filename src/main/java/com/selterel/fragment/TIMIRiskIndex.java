/*
 * Shows a calculator that derives a risk value from heart rate, age and systolic blood pressure
 * typed into three fields, plus a star that bookmarks the screen. onCreateView reads the bundle
 * arguments first, then attaches a TIMIRiskIndTextWatcher to each field. Every text change reruns
 * calculatePoints, which writes the rounded value and a low or intermediate/high verdict into two
 * text views. The star's state lives both in rememberID and in the "bookmarks" SharedPreferences
 * entry under mKey, and each click flips both together.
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

public class TIMIRiskIndex extends Fragment {
    // -------------------------------------------------------------------------------------------
    // CLASS FIELDS
    //
    // -------------------------------------------------------------------------------------------

    // Generates Log with Class Name
    private static final String TAG = TIMIRiskIndex.class.getSimpleName();

    private Context mCtx;
    private EditText mEdtHeartRate;
    private EditText mEdtAge;
    private EditText mEdtSystolicBP;
    private TextView mTvScoreResult;
    private TextView mTvResult;
    private String mClassName;
    private String mDisplayName;
    /**
     * Preference key for this screen's bookmark; stays null when the arguments lack favorite_key.
     */
    private String mKey;
    /**
     * Bookmark value stored under mKey, the class name and display name joined by a comma; stays
     * null unless both are non-empty.
     */
    private String mValueInPref;
    /**
     * Star state: 1 means bookmarked and 2 means not; set once in onCreateView and flipped by each
     * star click.
     */
    private int rememberID;

    // -------------------------------------------------------------------------------------------
    // EVENTS CALLBACKS
    //
    // -------------------------------------------------------------------------------------------

    /**
     * OnCreateView fragment override method
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.medi_frag_timi_risk_index, container, false);
        mCtx = getActivity();
        // Must run before the bookmark lookup below, which reads mKey and mValueInPref.
        getDataFromBundle();
        // hide soft keyboard
        InputMethodManager im = (InputMethodManager) mCtx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the activity's decor view, so a keyboard left open by the
        // previous screen is closed when this view is built.
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
                .getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // init UI
        mEdtHeartRate = (EditText) view.findViewById(R.id.act_timiri_Edt_HeartRate);
        mEdtAge = (EditText) view.findViewById(R.id.act_timiri_Edt_Age);
        mEdtSystolicBP = (EditText) view.findViewById(R.id.act_timiri_edt_SystolicBP);
        mTvScoreResult = (TextView) view.findViewById(R.id.act_sasc_tv_ScoreResult);
        mTvResult = (TextView) view.findViewById(R.id.act_timiri_tv_result);

        // register Event Listener
        registrEvent();

        // Initial Calculate Points
        calculatePoints();

        // Runs after calculatePoints has had one pass at creation; with empty fields that pass
        // returns at once and the result views keep their inflated text.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Activity.MODE_PRIVATE);
        String star = sp.getString(mKey, "");
        ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        // The star starts on only when the stored string equals mValueInPref; if mValueInPref is
        // null, equals returns false and the star starts off.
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

                // State 2 adds the bookmark and state 1 removes it; commit writes synchronously,
                // so the entry is on disk before the toast and the change notice.
                if (rememberID == 2) {

                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;

                    // Notify that the favorites have been modified
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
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

    // -------------------------------------------------------------------------------------------
    // PRIVATE METHODS
    //
    // -------------------------------------------------------------------------------------------

    /**
     * Calculate Points
     */
    private void calculatePoints() {
        try {
            String text = "";

            // If any field is empty quit calculate operation
            if (TextUtils.isEmpty(mEdtHeartRate.getText().toString())
                    || TextUtils.isEmpty(mEdtAge.getText().toString())
                    || TextUtils.isEmpty(mEdtSystolicBP.getText().toString())) {
                // Returning here leaves both result views showing their previous text, so clearing
                // a field does not reset the last result.
                return;
            }

            // Compute  Risk Index
            double heartRate = Double.parseDouble(mEdtHeartRate.getText().toString());
            double systolicBP = Double.parseDouble(mEdtSystolicBP.getText().toString());
            // Age is divided by ten before squaring. Example: age 60, rate 80, pressure 120 gives
            // 6 * 6 * 80 / 120 = 24, low; age 70, rate 100, pressure 120 gives 49 * 100 / 120 ≈
            // 40.8, shown as 41, intermediate/high.
            double age = (Double.parseDouble(mEdtAge.getText().toString()) / 10);
            double value = (age * age * heartRate) / systolicBP;

            // The two tests together cover every finite value; a NaN result, as from age 0 with
            // pressure 0 (0 / 0), matches neither and leaves text empty.
            if (value < 30) {
                text = "TIMI Risk Index \nClassified as low TRI by the study, which denoted an in-hospital mortality ~10% or less.";
            }
            if (value >= 30) {
                text = "TIMI Risk Index \nClassified as intermediate/high TRI by the study, which denoted an in-hospital mortality > 10%.";
            }

            // Math.round on a double yields a long, so the score is shown without decimals.
            mTvScoreResult.setText(String.valueOf(Math.round(value)));
            mTvResult.setText(text);


        } catch (Exception ex) {
            Log.d(TAG, "Error In calculatePoints()--");
            ex.printStackTrace();
        }
    }

    /**
     * Registers all the event listeners that are required by this fragment.
     */
    private void registrEvent() {
        try {
            // Each field gets its own watcher instance, but the watchers hold no state, so an edit
            // in any field recomputes from all three.
            mEdtHeartRate.addTextChangedListener(new TIMIRiskIndTextWatcher());
            mEdtAge.addTextChangedListener(new TIMIRiskIndTextWatcher());
            mEdtSystolicBP.addTextChangedListener(new TIMIRiskIndTextWatcher());
        } catch (Exception ex) {
            Log.e(TAG, "Error In registrEvent()--" + ex.getMessage());
            ex.printStackTrace();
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
            // Both names must be non-empty; otherwise mValueInPref keeps its earlier value, null
            // on a fresh fragment.
            if (!TextUtils.isEmpty(mClassName)
                    && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = mClassName + "," + mDisplayName;
            }
        }
    }

    /**
     * Only onTextChanged acts; it recalculates after every edit so the result follows typing,
     * while the other two callbacks are left empty.
     */
    public class TIMIRiskIndTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                // Calculate Points
                calculatePoints();

            } catch (Exception ex) {
                Log.e(TAG, "Error In onTextChanged()--" + ex.getMessage());
                ex.printStackTrace();
            }

        }

    }
}
