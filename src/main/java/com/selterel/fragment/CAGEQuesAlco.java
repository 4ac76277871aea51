/*
 * Scores a four-question alcohol screen in which each checked box counts one point, and shows the
 * total plus an interpretation message once it reaches 2. onCreateView reads the favourite key and
 * label from the fragment arguments, hides the soft keyboard and binds the checkboxes. It
 * registers a checked-change listener on each box and runs calculatePoints once so the texts match
 * the boxes from the start. Every later check change reruns calculatePoints, which rebuilds the
 * score and message from all four boxes. The star icon toggles an entry in the "bookmarks"
 * preferences, and rememberID tracks whether it is stored.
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

public class CAGEQuesAlco extends Fragment {

    private static final String TAG = CAGEQuesAlco.class.getSimpleName();

    private Context context;
    private Context mCtx;

    private TextView mTvResult, mTvScoreResult;
    private CheckBox mChkCutDown, mChkCriticizing, mChkGuilty, mChkEyeOpener;

    /**
     * mValueInPref is "class_name,display_name" from the arguments, stored under the preference
     * key mKey.
     */
    private String mKey, mClassName, mDisplayName, mValueInPref;
    /**
     * 1 when the favourite is stored and 2 when it is not, flipped on each star tap.
     */
    private int rememberID;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.medi_frag_cage_ques_alco, container, false);

        mCtx = getActivity();

        getDataFromBundle();

        // Hides the soft keyboard for the activity's window. HIDE_NOT_ALWAYS leaves the keyboard
        // up if the user opened it explicitly. The cast holds because mCtx comes from
        // getActivity().
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        mChkCutDown = (CheckBox) view.findViewById(R.id.act_cqa_chk_CutDown);
        mChkCriticizing = (CheckBox) view.findViewById(R.id.act_cqa_chk_Criticizing);
        mChkGuilty = (CheckBox) view.findViewById(R.id.act_cqa_chk_Guilty);
        mChkEyeOpener = (CheckBox) view.findViewById(R.id.act_cqa_chk_EyeOpener);

        mTvResult = (TextView) view.findViewById(R.id.act_cqa_tv_Result);
        mTvScoreResult = (TextView) view.findViewById(R.id.act_cqa_tv_ScoreResult);

        registrEvent();
        // The first run sets the score text from the current boxes. With none checked, it shows 0
        // and an empty message.
        calculatePoints();

        // ------ Star Saving ------

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

        // A missing key reads as an empty string, so the star starts off unless the stored value
        // equals mValueInPref.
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

                // Saving writes mValueInPref under mKey, and removing deletes the key. commit
                // completes before the icon, the toast and rememberID change.
                if (rememberID == 2) {

                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();

                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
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

    /**
     * Each box gets its own listener instance, and each one calls calculatePoints. Checked-change
     * listeners also fire when setChecked is called from code, so states set that way update the
     * score as well.
     */
    private void registrEvent() {
        try {
            mChkCriticizing.setOnCheckedChangeListener(new CAGEQuesAlcoCheckChange());
            mChkCutDown.setOnCheckedChangeListener(new CAGEQuesAlcoCheckChange());
            mChkEyeOpener.setOnCheckedChangeListener(new CAGEQuesAlcoCheckChange());
            mChkGuilty.setOnCheckedChangeListener(new CAGEQuesAlcoCheckChange());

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

            // Both names must be non-empty to build the stored value. Otherwise mValueInPref is
            // left unset.
            if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = new StringBuilder().append(mClassName).append(",")
                        .append(mDisplayName).toString();
            }
        }
    }

    /**
     * Rebuilds the result from scratch each time, so the message clears when the score drops below
     * 2. Example: Cut down and Guilty checked give 1 + 1 = 2, which shows score 2 and the
     * sensitivity message. Unchecking Guilty gives 1 and an empty message.
     */
    public void calculatePoints() {
        try {
            String msg = "";
            int _CutDown = 0, _Criticizing = 0, _Guilty = 0, _EyeOpener = 0;
            if (mChkCutDown.isChecked()) _CutDown = 1;
            if (mChkCriticizing.isChecked()) _Criticizing = 1;
            if (mChkEyeOpener.isChecked()) {
                _EyeOpener = 1;
            }
            if (mChkGuilty.isChecked()) {
                _Guilty = 1;
            }

            int u = _CutDown + _Criticizing + _EyeOpener + _Guilty;
            // The message appears only for totals of 2 to 4, and its text ends with a newline.
            if (u > 1) msg += "Scores of 2 or higher had a 93% sensitivity /76% specificity for the identification of 'excessive drinking'and a 91% sensitivity/77% specificity for the identification of alcoholism.\n";

            mTvScoreResult.setText(String.valueOf(u));
            mTvResult.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CAGEQuesAlcoCheckChange implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                calculatePoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
