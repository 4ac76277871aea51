/*
 * Scores a checklist of eight findings and shows the total with a matching text band, and lets the
 * user star the screen as a favourite. All checkboxes share one listener that calls
 * curbCheckboxClicked. That method recounts every box from scratch, so the score never depends on
 * click order. The star reads and writes one entry in the "bookmarks" preferences, keyed by the
 * favorite_key argument.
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

import com.selterel.R;
import com.selterel.utils.Utils;

public class Alvarado extends Fragment{ 

   /**
    * Each checked box adds to the score: iliac and leukocytosis weigh 2 and the rest 1, for a
    * maximum of 10.
    */
   private CheckBox iliac, leukocytosis, migrate, anorexia, nausea, rebound,temperature, neutrophilia;
   /**
    * tv shows the numeric score and tv3 its text band.
    */
   private TextView tv, tv3;
   private static final String TAG = Alvarado.class
           .getSimpleName(); 
   private Context mCtx;
    private String mKey, mClassName, mDisplayName,mValueInPref; // Variable to
    															// manage
    															// favorite
    															// functionality

    private int rememberID;
    /**
     * One shared listener for all eight boxes; every click triggers a full recount.
     */
    private CheckBoxClickListener mCheckBoxClickListener;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   {
    // The last two arguments ensure LayoutParams are inflated
    // properly.
    View rootView = inflater.inflate(R.layout.medi_frag_alvarado, container, false);
    mCtx = getActivity();
    // Arguments are read first so mKey and mValueInPref are ready for the star lookup below.
    getDataFromBundle();
       // Hides the soft keyboard, if shown, using the window token of the activity's decor view;
       // mCtx is cast to Activity to reach that window.
       InputMethodManager im = (InputMethodManager) mCtx
               .getSystemService(Context.INPUT_METHOD_SERVICE);

       im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
               .getDecorView().getWindowToken(),
               InputMethodManager.HIDE_NOT_ALWAYS);
       mCheckBoxClickListener = new CheckBoxClickListener();
       iliac = (CheckBox) rootView.findViewById(R.id.alvaradoIliac);
       leukocytosis = (CheckBox) rootView.findViewById(R.id.alvaradoLeukocytosis);
       migrate = (CheckBox) rootView.findViewById(R.id.alvaradoMigrates);  
       anorexia = (CheckBox) rootView.findViewById(R.id.alvaradoAnorexia);
       nausea = (CheckBox) rootView.findViewById(R.id.alvaradoNausea);
       rebound = (CheckBox) rootView.findViewById(R.id.alvaradoRebound);
       temperature = (CheckBox) rootView.findViewById(R.id.alvaradoTemperature);
       neutrophilia = (CheckBox) rootView.findViewById(R.id.alvaradoNeutrophilia);

       iliac.setOnClickListener(mCheckBoxClickListener);
       leukocytosis.setOnClickListener(mCheckBoxClickListener);
       migrate.setOnClickListener(mCheckBoxClickListener); 
       anorexia.setOnClickListener(mCheckBoxClickListener);
       nausea.setOnClickListener(mCheckBoxClickListener);
       rebound.setOnClickListener(mCheckBoxClickListener);
       temperature.setOnClickListener(mCheckBoxClickListener);
       neutrophilia.setOnClickListener(mCheckBoxClickListener);
       tv3 = (TextView) rootView.findViewById(R.id.VASCRecommendaiton);
       tv = (TextView) rootView.findViewById(R.id.VASCResult);

    
       /*Favorite functionality*/
        SharedPreferences sp = getActivity().getApplicationContext()
                .getSharedPreferences("bookmarks", 0);

        // The star is lit only when the stored value equals the "className,displayName" string
        // built from the arguments.
        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) rootView.findViewById(R.id.starHem);
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        // rememberID 1 means saved and 2 means not saved; each tap flips the preference entry, the
        // icon and the flag together and notifies through Utils.
        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rememberID == 2) {
                    SharedPreferences sp = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite",
                            Toast.LENGTH_LONG).show();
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
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    return rootView;
   }
   
   private void getDataFromBundle() {
       Bundle bundle = this.getArguments();
       if (bundle != null) {
           if (bundle.containsKey("favorite_key")) {
               mKey = bundle.getString("favorite_key");
           }
           if (bundle.containsKey("class_name")) {
               mClassName = bundle
                       .getString("class_name");
           }
           if (bundle.containsKey("display_name")) {
               mDisplayName = bundle
                       .getString("display_name");
           }
           if (!TextUtils.isEmpty(mClassName)
                   && !TextUtils.isEmpty(mDisplayName)) {
               // Both names are needed; otherwise mValueInPref stays null and the star starts off.
               mValueInPref = mClassName + "," + mDisplayName;
           }
       }
   }
   
   public void curbCheckboxClicked() {
       // Recomputed from every box on each click. Example: iliac, leukocytosis and nausea checked
       // give 2 + 2 + 1 = 5, shown as "Possible acute Appendicitis".
       int points = 0;
       if(iliac.isChecked())
           points=points+2;
       if(leukocytosis.isChecked())
           points=points+2;
       if(migrate.isChecked())
           points++;
       if(anorexia.isChecked())
           points++;
       if(nausea.isChecked())
           points++;
       if(rebound.isChecked())
           points++;
       if(temperature.isChecked())
           points++;
       if(neutrophilia.isChecked())
           points++;
          // Bands: below 5 is unlikely, 5–6 possible, 7–8 probable and 9–10 very probable. The
          // conditions do not overlap, so exactly one sets the text, and 10 is the highest
          // reachable score.
          if (points<5)
              tv3.setText("Appendicitis is unlikely");
          if (points==5)
              tv3.setText("Possible acute Appendicitis");
          if (points==6)
              tv3.setText("Possible acute Appendicitis");
          if (points==7)
              tv3.setText("Probable Appendicitis");
          if (points==8)
              tv3.setText("Probable Appendicitis");
          if (points==9)
              tv3.setText("Very probable Appendicitis");
          if (points==10)
              tv3.setText("Very probable Appendicitis");
          tv.setText(Integer.toString(points));
  }
   /**
    * An inner class, so it can call the fragment's recount directly.
    */
   class CheckBoxClickListener implements View.OnClickListener {
       @Override
       public void onClick(View v) {
           curbCheckboxClicked();
       }
   }
}
