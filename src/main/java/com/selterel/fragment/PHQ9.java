/*
 * Shows a PHQ-9 questionnaire as ten drop-down spinners, recomputes a score and an interpretation
 * whenever any selection changes, and offers a bookmark star toggle. onCreateView reads the
 * fragment arguments, binds the views, attaches adapters and then registers one selection listener
 * per spinner that calls calculatePoint. Nine spinners share arrSame, and the selected position of
 * each is its item score; the tenth uses arrDifficult and only adds a line of text. Bookmark state
 * is kept in the "bookmarks" SharedPreferences under mKey and mirrored by rememberID, which
 * getDataFromBundle and the star click handler rely on.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class PHQ9 extends Fragment {
    /**
     * Only the nine symptom spinners feed the total; mSpnDifficult contributes text but no points.
     */
    private Spinner mSpnInterest;
    private Spinner mSpnDown;
    private Spinner mSpnSleep;
    private Spinner mSpnTired;
    private Spinner mSpnAppetite;
    private Spinner mSpnFeelingBad;
    private Spinner mSpnConcentrating;
    private Spinner mSpnMoving;
    private Spinner mSpnThoughts;
    private Spinner mSpnDifficult;

    private TextView mTvScoreResult;
    private TextView mTvResult;

    /**
     * Order matters because a spinner's position is used directly as its score, so "Not at all"
     * counts 0 and "Nearly every day" counts 3.
     */
    private String[] arrSame = {"Not at all", "Several days", "More than half the days", "Nearly every day"};
    /**
     * Positions 0 to 3 in this array choose one of four functional-difficulty sentences in
     * calculatePoint and never add to the total.
     */
    private String[] arrDifficult = {"Not at all", "Somewhat difficult", "Very difficult", "Extremely difficult"};

    private Context mCtx;
    private String mKey;
    private String mClassName;
    private String mDisplayName;
    private String mValueInPref;
    private static final String TAG = PHQ9.class.getSimpleName();

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_phq9, container, false);

        // The host activity is used as context and cast to Activity below, so the fragment must be
        // attached here.
        mCtx = getActivity();
        // Runs before the bookmark lookup, which needs mKey and mValueInPref.
        getDataFromBundle();
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard via the decor view's window token; HIDE_NOT_ALWAYS keeps it
        // if it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), im.HIDE_NOT_ALWAYS);

        mSpnAppetite = (Spinner) view.findViewById(R.id.act_phq9_spn_Appetite);
        mSpnConcentrating = (Spinner) view.findViewById(R.id.act_phq9_spn_Concentrating);
        mSpnDifficult = (Spinner) view.findViewById(R.id.act_phq9_spn_Difficult);
        mSpnDown = (Spinner) view.findViewById(R.id.act_phq9_spn_Down);
        mSpnFeelingBad = (Spinner) view.findViewById(R.id.act_phq9_spn_FeelingBad);
        mSpnInterest = (Spinner) view.findViewById(R.id.act_phq9_spn_Interest);
        mSpnMoving = (Spinner) view.findViewById(R.id.act_phq9_spn_Moving);
        mSpnSleep = (Spinner) view.findViewById(R.id.act_phq9_spn_Sleep);
        mSpnThoughts = (Spinner) view.findViewById(R.id.act_phq9_spn_Thoughts);
        mSpnTired = (Spinner) view.findViewById(R.id.act_phq9_spn_Tired);
        mTvResult = (TextView) view.findViewById(R.id.act_phq9_tv_Result);
        mTvScoreResult = (TextView) view.findViewById(R.id.act_phq9_tv_ScoreResult);

        // Nine adapters show arrSame and one shows arrDifficult; that one must stay paired with
        // mSpnDifficult, since calculatePoint reads its position as the difficulty level.
        ArrayAdapter<String> adpAppetite = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpConcentrating = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpDifficult = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrDifficult);
        ArrayAdapter<String> adpDown = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpFeelingBad = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpInterest = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpMoving = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpSleep = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpThoughts = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);
        ArrayAdapter<String> adpTired = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSame);

        adpAppetite.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpConcentrating.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpDifficult.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpDown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpFeelingBad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpInterest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpMoving.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpSleep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpThoughts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpTired.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpnAppetite.setAdapter(adpAppetite);
        mSpnConcentrating.setAdapter(adpConcentrating);
        mSpnDifficult.setAdapter(adpDifficult);
        mSpnDown.setAdapter(adpDown);
        mSpnFeelingBad.setAdapter(adpFeelingBad);
        mSpnInterest.setAdapter(adpInterest);
        mSpnMoving.setAdapter(adpMoving);
        mSpnSleep.setAdapter(adpSleep);
        mSpnThoughts.setAdapter(adpThoughts);
        mSpnTired.setAdapter(adpTired);

        // No direct calculatePoint call follows; the score and message are filled when the
        // spinners report their initial selection through the listeners registered here.
        registerEvent();

        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        // An empty default never equals a non-null mValueInPref, so a missing bookmark shows the
        // star off.
        String restoredText = settings.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        // rememberID tells the click handler the current state: 1 means stored, 2 means not
        // stored.
        if (restoredText.equals(mValueInPref)) {
        	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }

        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the off state this writes mKey with mValueInPref, commits synchronously,
                // flips icon and state, and only then calls Utils.notifyFavoriteModified.
                if (rememberID == 2) {
                    SharedPreferences settings = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(mKey, mValueInPref);
                    // Commit the edits!
                    editor.commit();
                    starimage
                            .setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite",
                            Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences settings = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove(mKey);
                    // Commit the edits!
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
    private int rememberID;
    /**
     * Each spinner gets a separate listener instance; if any view is null, the exception skips the
     * remaining registrations and is only printed.
     */
    private void registerEvent() {
        try {
            mSpnAppetite.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnConcentrating.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnDifficult.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnDown.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnFeelingBad.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnInterest.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnMoving.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnSleep.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnThoughts.setOnItemSelectedListener(new PHQ9ItemSelected());
            mSpnTired.setOnItemSelectedListener(new PHQ9ItemSelected());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores which spinner and position fired and recomputes from all ten, so one listener class
     * serves every spinner.
     */
    class PHQ9ItemSelected implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> argO, View argView, int argInt, long argLong) {
            try {
                calculatePoint();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Leaves the last score and message on screen.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Copies the three optional string arguments, and mValueInPref is set only when both
     * class_name and display_name are non-empty; for example "X" and "Y" give "X,Y".
     */
    private void getDataFromBundle() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("favorite_key")) {
                mKey = args.getString("favorite_key");
            }
            if (args.containsKey("class_name")) {
                mClassName = args.getString("class_name");
            }
            if (args.containsKey("display_name")) {
                mDisplayName = args
                        .getString("display_name");
            }
            if (!TextUtils.isEmpty(mClassName)
                    && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = new StringBuilder(mClassName).append(",").append(
                        mDisplayName).toString();
            }
        }
    }

    /**
     * Sums the nine symptom positions, picks a severity band and then appends a difficulty line.
     * Example: positions 2,1,1,3,0,0,2,1,0 give total 10, which falls in the moderate band, and
     * Difficulty 1 appends the "Somewhat" line.
     */
    public void calculatePoint() {
        try {
            int Interest = mSpnInterest.getSelectedItemPosition();
            int Down = mSpnDown.getSelectedItemPosition();
            int Sleep = mSpnSleep.getSelectedItemPosition();
            int Tired = mSpnTired.getSelectedItemPosition();
            int Appetite = mSpnAppetite.getSelectedItemPosition();
            int FeelingBad = mSpnFeelingBad.getSelectedItemPosition();
            int Concentrating = mSpnConcentrating.getSelectedItemPosition();
            int Moving = mSpnMoving.getSelectedItemPosition();
            int Thoughts = mSpnThoughts.getSelectedItemPosition();
            int Difficulty = mSpnDifficult.getSelectedItemPosition();
            String msg = "";
            // Difficulty is not part of the sum, so with four answers per item the displayed score
            // ranges from 0 to 27.
            int total = Interest + Down + Sleep + Tired + Appetite
                    + FeelingBad + Concentrating + Moving + Thoughts;

            // The bands are contiguous and disjoint (below 5, 5 to 9, 10 to 14, 15 to 19, and 20
            // or more), so exactly one message is chosen for any total.
            if (total < 5)
                msg = "Minimal depression:may not require treatment.";
            if (total > 4 && total < 10)
                msg = "Mild depression : may require only watchful waiting and followup.";
            if (total > 9 && total < 15)
                msg = "Moderate depression severity : counselling, followup, and/or pharmacotherapy.";
            if (total > 14 && total < 20)
                msg = "Moderately severe depression:immediate initiation of pharmacotherapy and/or psychotherapy.";
            if (total > 19)
                msg = "Severe depression:immediate initiation of pharmacotherapy and expedited referral to mental health specialist.";
            // Exactly one of the four Difficulty checks matches for positions 0 to 3, and its
            // sentence goes after the band message on a new line.
            if (Difficulty == 0)
                msg = msg + "\n No functional limitations due to symptoms.";
            if (Difficulty == 1)
                msg = msg + "\n Somewhat functional difficulty with life tasks";
            if (Difficulty == 2)
                msg = msg
                        + "\n Patient finding it \"very difficult\" to perform life tasks";
            if (Difficulty == 3)
                msg = msg
                        + "\n Patient finding it \"extremely difficult\" to perform life tasks.";

            // Score and message go to separate TextViews, with the score written as plain digits.
            mTvScoreResult.setText(String.valueOf(total));
            mTvResult.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
